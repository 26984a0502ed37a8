package app.drawing;

import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.XmlNode;

import app.render.torus.Material;
import app.render.torus.SceneBuilder.MeshPart;

import app.helpers.Button2;
import app.helpers.ErrorPolicyImpl;
import app.helpers.LayerRegistryImpl;
import app.helpers.MessageStore;
import app.helpers.PageFactoryImpl;
import app.helpers.Sized;

import app.project.source.ImageSource;

import com.ml.planik.android.DialogHelper;
import com.ml.planik.android.properties.PreferenceFactory;

import app.styles.StyleFactoryImpl;

import android.app.Activity;
import android.graphics.Paint;

/**
 * Static holder for shared services. initialize must run before anything uses defaultCanvas or the
 * activity-bound helpers.
 */
abstract public class Resources2 {
  public interface ErrorPolicy {
    String errorMessage(Throwable t);

    boolean shouldRetry(String file, Project plan, int retries);
  }

  public interface Logger2 {}

  public interface ChangeListener {
    void onLevelChanged(Level l, MeshPart mesh);

    void onPartUpdated(Level l, MeshPart mesh);

    void onPartSelected(MeshPart level);

    float[] toWorld(float x, float y, float z);

    float[] toLocal(float x, float y, float z);

    void mapVector(float[] world, float[] local);

    void onEnd();

    void onStart();

    int resolveCode(int group, String elev);
  }

  public interface Catalog {
    XmlNode find(Project project, Bounds svgElem);

    boolean isEnabled();

    boolean matches(XmlNode svgElem);
  }

  public interface Codec {
    String encode(byte[] bytes);

    byte[] decode(String code);
  }

  public interface LayerRegistry {
    Material loadFont(String text);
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
   * defaultCanvas stays null until initialize runs; TextBlock measures text through it.
   */
  public static final GameListener fileAccess = new DialogHelper();
  public static final Messages hooks = new MessageStore();
  public static final StyleFactory colorSource = new StyleFactoryImpl();
  public static final Codec errors = new Button2();
  /**
   * Not assigned in this class.
   */
  public static ImageSource imageLoader;
  public static final PageFactory fontCatalog = new PageFactoryImpl();
  public static final LayerRegistry pathSource = new LayerRegistryImpl();;
  public static final ErrorPolicy renderHooks = new ErrorPolicyImpl();
  /**
   * Not assigned in this class.
   */
  public static Catalog textMetrics;
  public static final ChoicePicker properties = new PreferenceFactory();

  /**
   * Returns a new Sized on each call.
   */
  public static GraphicsSurface createCanvas(final int mode) {
    return new Sized(mode);
  }

  /**
   * Binds the activity-dependent helpers and replaces defaultCanvas, so calling it again discards
   * the previous surface.
   */
  public static void initialize(final Activity act) {
    ((DialogHelper) fileAccess).setActivity(act);
    ((MessageStore) hooks).setActivity(act);
    ((LayerRegistryImpl) pathSource).setActivity(act);
    defaultCanvas = new Sized(new Paint(), null, act, null);
    ((ErrorPolicyImpl)renderHooks).setActivity(act);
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
