package app.project.source;

/**
 * A source of the plan's background images (Resources2.imageLoader).
 */
public interface ImageSource {
}
