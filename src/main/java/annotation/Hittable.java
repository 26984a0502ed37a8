package annotation;

/**
 * Something the user can touch in the plan view; AppSettings decides from these whether it may be
 * interacted with and how many of it count.
 */
public interface Hittable {
    /** Whether it takes part in interaction at all. */
    boolean isActive();

    /** Whether it is hidden; hidden ones count only when the settings include hidden items. */
    boolean isHidden();

    /** How many it counts for. */
    int getCount();
}
