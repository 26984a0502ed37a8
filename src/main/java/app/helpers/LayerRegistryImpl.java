package app.helpers;

import android.app.Activity;

import app.drawing.Resources2;
import app.render.torus.Material;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The 3D models of furniture parts by name (Resources2.materials): read once from the app's
 * assets (an OBJ file named after the part) and shared afterwards; a part without a file is a box.
 */
public class LayerRegistryImpl implements Resources2.LayerRegistry {
	private final Map<String, Material> materials = new HashMap<>();
	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public synchronized Material get(String name) {
		Material m = materials.get(name);
		if (m == null) {
			m = load(name);
			materials.put(name, m);
		}
		return m;
	}

	private Material load(String name) {
		if (activity != null) {
			for (String path : new String[] { "models/" + name + ".obj", name + ".obj" }) {
				try (InputStream in = activity.getAssets().open(path)) {
					return Material.read(in);
				} catch (Exception e) {
					// not this one
				}
			}
		}
		return Material.box();
	}
}
