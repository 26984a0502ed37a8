/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection. The method is looked up once, when the nested holder class is first used. The class
 * also hands out a new reporter on each call.
 */
package platform;

import collections.ArrayHelper;

import checks.Checks;

import reporting.DefaultReporter;

import reporting.Reporter;

import java.lang.reflect.Method;

/**
 * Adds suppressed exceptions through reflection when the runtime offers it.
 */
public abstract class SuppressedExceptionStrategy {
  public void addSuppressedTo(
    Throwable cause,
    Throwable exception
  ) {
    // The null checks sit inside the try, so their failures are also rethrown through sneakyThrow;
    // when no matching method was found, the call does nothing.
    try {
      Checks.checkNotNullParameter(cause, "cause");
      Checks.checkNotNullParameter(exception, "exception");

      Method method = SuppressedMethods.addSuppressedMethod;
      if (method != null) method.invoke(cause, exception);
    } catch (Throwable thrown) {
      // Exceptions thrown by addSuppressed itself arrive wrapped in InvocationTargetException by
      // Method.invoke and are rethrown in that wrapper.
      throw sneakyThrow(thrown);
    }
  }

  public Reporter newReporter() {
    return new DefaultReporter();
  }

  /** Rethrows any throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable leaves unchanged even when it is checked; the
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }

  private static final class SuppressedMethods {

    public static final SuppressedMethods INSTANCE = new SuppressedMethods();
    public static final Method addSuppressedMethod;
    public static final Method getSuppressedMethod;

    static {
      Method[] methods = Throwable.class.getMethods();
      Checks.checkNotNull(methods);

      Method addSuppressed = null;
      for (Method item : methods) {
        if (Checks.areEqual(item.getName(), "addSuppressed")) {
          Class<?>[] parameterTypes = item.getParameterTypes();
          Checks.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
          if (Checks.areEqual(ArrayHelper.singleOrNull(parameterTypes), Throwable.class)) {
            addSuppressed = item;
            break;
          }
        }
      }

      Method getSuppressed = null;
      for (Method item : methods) {
        // Matched by name alone; no parameter check is made.
        if (Checks.areEqual(item.getName(), "getSuppressed")) {
          getSuppressed = item;
          break;
        }
      }

      addSuppressedMethod = addSuppressed;
      getSuppressedMethod = getSuppressed;
    }
  }
}
