package text.constants;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class LogTemplates {
    /** DoorFront: front choice between drawer_20_20_60 and drawer_33_33_33, as Cabinet lists them. */
    public static final String FRONT_CHOICE = "drawer_20_40_40";
}
