/*
 * Holds process-wide singletons as static fields (dialogs, messages, styles, a codec, logging,
 * materials, error policy, clipboard, preferences and the user library) plus the callback
 * interfaces that these and other drawing code implement. initialize must run with an Activity
 * before the Activity-backed helpers are used: it hands the activity to six of them and creates
 * defaultCanvas, which is null until then. imageLoader and fontCatalog are not set by initialize.
 */
package app.drawing;

import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.XmlNode;

import app.render.torus.Material;
import app.render.torus.SceneBuilder.MeshPart;

import app.helpers.Button2;
import app.helpers.ClipboardImpl;
import app.helpers.ErrorPolicyImpl;
import app.helpers.LayerRegistryImpl;
import app.helpers.MessageStore;
import app.helpers.Sized;

import app.project.source.ImageSource;

import com.ml.planik.android.DialogHelper;
import com.ml.planik.android.activity.userlib.UserLibraryItems;
import com.ml.planik.android.PlanikApplication;
import com.ml.planik.android.properties.PreferenceFactory;

import app.styles.StyleFactoryImpl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;

abstract public class Resources2 {
  public interface ErrorPolicy {
    String errorMessage(Throwable t);

    /**
     * Given the file name, the plan and how many retries have been made, tells whether to try
     * again.
     */
    boolean shouldRetry(String file, Project plan, int retries);
  }

  /**
   * Sends a report line (to the crash page); the context may be null.
   */
  public interface Logger2 {
    void log(String message, Context context, int code);
  }

  /**
   * The return value of exports that write an archive.
   */
  public interface ExportResult {}

  public interface ChangeListener {
    void onLevelChanged(Level l, MeshPart mesh);

    void onPartUpdated(Level l, MeshPart mesh);

    void onPartSelected(MeshPart level);

    /**
     * toWorld and toLocal each map one point and return it as a float array; mapVector fills local
     * from world.
     */
    float[] toWorld(float x, float y, float z);

    float[] toLocal(float x, float y, float z);

    void mapVector(float[] world, float[] local);

    void onEnd();

    void onStart();

    int resolveCode(int group, String elev);
  }

  /**
   * The plan clipboard: copy puts a node (level, room, label, furniture…) on it and tells whether
   * that worked; paste reads it back with fresh ids from loadContext (null when it holds none);
   * hasContent tells whether it holds such a node.
   */
  public interface Clipboard {
    XmlNode paste(Project project, Bounds loadContext);

    boolean hasContent();

    boolean copy(XmlNode node);
  }

  public interface Codec {
    String encode(byte[] bytes);

    byte[] decode(String code);
  }

  public interface LayerRegistry {
    Material get(String text);
  }

  public interface PageFactory {
    SizeListener createPage(VertexWriterFactory factory);
  }

  public interface SizeListener {
    void onSize(int dpi);
  }

  public interface StyleFactory {
    VertexWriter createStyle(int hint);
  }

  /**
   * Default (main) graphics surface.
   */
  public static GraphicsSurface defaultCanvas;
  /**
   * Fields that initialize casts to concrete classes must keep those implementation types, or the
   * casts throw ClassCastException.
   */
  public static final GameListener dialogs = new DialogHelper();
  public static final Messages strings = new MessageStore();
  public static final StyleFactory colorSource = new StyleFactoryImpl();
  public static final Codec codec = new Button2();
  /**
   * Report lines go to the application's crash page.
   */
  public static final Logger2 logger = new Logger2() {
    @Override
    public void log(String message, Context context, int code) {
      // Every argument is passed through unchanged.
      PlanikApplication.reportLog(message, context, code);
    }
  };
  public static ImageSource imageLoader;
  public static PageFactory fontCatalog;
  public static final LayerRegistry materials = new LayerRegistryImpl();
  public static final ErrorPolicy renderHooks = new ErrorPolicyImpl();
  public static final Clipboard clipboard = new ClipboardImpl();
  public static final ChoicePicker properties = new PreferenceFactory();
  /**
   * The catalog's user library category.
   */
  public static final UserLibraryItems userLibrary = new UserLibraryItems();

  /**
   * Each call builds a new Sized from the mode alone, so unlike defaultCanvas it needs no
   * Activity.
   */
  public static GraphicsSurface createCanvas(final int mode) {
    return new Sized(mode);
  }

  public static void initialize(final Activity act) {
    ((DialogHelper) dialogs).setActivity(act);
    ((MessageStore) strings).setActivity(act);
    ((LayerRegistryImpl) materials).setActivity(act);
    // Built with a fresh Paint and the activity, with null as its second and fourth arguments.
    // SvgCanvas measures text and creates buffers through this field, so it must be set before an
    // SVG export lays out text.
    defaultCanvas = new Sized(new Paint(), null, act, null);
    ((ErrorPolicyImpl)renderHooks).setActivity(act);
    ((ClipboardImpl) clipboard).setActivity(act);
    // userLibrary is declared with its concrete type, so it needs no cast.
    userLibrary.setActivity(act);
  }

  public interface VertexWriterFactory {
    void prepare();
  }

  public interface VertexWriter {
    public void addVertex(float x, float y, float z);

    public void finish();

    public void setFlags(int flags);

    public void setIndex(int value);

    public void setOffset(int groups);

    public void setMode(int value);

    public void setScale(float value);

    public int count();
  }
}
