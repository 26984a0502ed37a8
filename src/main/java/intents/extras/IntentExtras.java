package intents.extras;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class IntentExtras {
    /** DoorFront: start of a door front ("door"); drawer fronts start otherwise. */
    public static final String FRONT_PREFIX = "do";
}
