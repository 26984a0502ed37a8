/*
 * Key-value contract for reading and writing boolean, string, int and float settings; each getter
 * takes a fallback value along with the key.
 */
package app.tools;

public interface PreferenceStore {

   boolean getBoolean(String key, boolean defaultValue);

   String getString(String key, String defaultValue);

   int getInt(String key, int defaultValue);

   void putBoolean(String key, boolean value);

   void putString(String key, String value);

   void putInt(String key, int value);

   void putFloat(String key, float value);

   float getFloat(String key, float defaultValue);
}
