/*
 * Groups three fixed integer identifiers as constants for use by other code.
 */
package app.resids;

public abstract class DimenIds {
    public static final int firstId = 2131165336;
    public static final int secondId = 2131165337;
    public static final int thirdId = 2131165338;
}
