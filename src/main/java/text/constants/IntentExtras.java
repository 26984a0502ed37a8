package text.constants;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class IntentExtras {
    /** ObjWriter: OBJ statement that selects a material. */
    public static final String MATERIAL_TOKEN = "usemtl ";
}
