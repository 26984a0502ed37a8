package app.render.torus;

/**
 * Settings of the 3D view, read from the preferences when the view opens.
 */
public final class RenderSettings {
    /**
     * Whether furniture and other symbols are built into the scene (preference symbolsVisible).
     */
    public static boolean symbolsVisible = true;

    /**
     * Camera controls (preference tour3dCameraControls): 0 walks inside the model and orbits
     * outside it, 1 always walks, 2 always orbits.
     */
    public static int cameraControls;

    private RenderSettings() {
    }
}
