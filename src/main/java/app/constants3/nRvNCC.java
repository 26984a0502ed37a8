package app.constants3;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class nRvNCC {
    /** FurnitureCategory: catalog key between living.armchair and living.chairModern. */
    public static final String cbzAMlszYXhtCUM = "living.chair";
}
