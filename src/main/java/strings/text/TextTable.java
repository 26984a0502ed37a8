package strings.text;

/**
 * Texts of the frame factories.
 */
public class TextTable {
    /** Start of the message refusing a message a frame factory can't build, as its sibling factories word it. */
    public static final String errorPrefix = "Can't create MtFrame from ";
}
