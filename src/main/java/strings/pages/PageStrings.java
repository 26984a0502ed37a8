package strings.pages;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class PageStrings {
    /** ItemProperties: kind of a room's property page, as handleSelection reads it. */
    public static final String PAGE_KIND = "room";
}
