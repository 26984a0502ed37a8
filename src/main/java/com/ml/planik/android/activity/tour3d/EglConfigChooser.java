/*
 * Picks an EGL configuration for OpenGL ES 2.0 with at least 4 bits per color channel and a 16-bit
 * depth buffer. It asks EGL how many configs match, fetches them, scores each one and returns the
 * highest. Scoring mostly rewards depth bits, then closeness to 24 total RGB bits, and lightly
 * penalizes alpha, stencil and multisampling. It returns null when EGL fails or nothing matches.
 */
package com.ml.planik.android.activity.tour3d;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Try determine the best configuration, scoring various parts.
 */
class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

	/**
	 * Pairs a config with its score; the natural order is ascending score, so after sorting the
	 * best config is last.
	 */
	private static class ConfigScore implements Comparable {
		/** Higher is better. */
		private final float score;
		private final EGLConfig config;

		/**
		 * Depth earns 1000 per 8 bits, distance from 24 RGB bits costs 100 per 8, alpha plus
		 * stencil costs 10 per 8, each sample costs 1/8, and pos/100 breaks ties toward configs
		 * EGL listed earlier. For example, RGB565 with 16-bit depth scores 2000 − 100 = 1900, and
		 * RGB888 with 24-bit depth, 8 alpha and 8 stencil scores 3000 − 20 = 2980, each less
		 * pos/100.
		 */
		private ConfigScore(final int pos, final EGLConfig config, final EGL10 egl, final EGLDisplay display) {
			this.config = config;
			final int r = attrib(egl, display, config, EGL10.EGL_RED_SIZE);
			final int g = attrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
			final int b = attrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
			final int a = attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
			final int d = attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
			final int samples = attrib(egl, display, config, EGL10.EGL_SAMPLES);
			final int s = attrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);

			// Score is loosely a number of bits, and it's not perfect,
			// it's just something to get some score...
			score = d / 8f * 1000 - Math.abs(24 - r - g - b) / 8f * 100 - (a + s) / 8f * 10 - samples / 8f
					- pos / 100f;

		}

		@Override
		public int compareTo(final Object o) {
			return compareScore((ConfigScore) o);
		}

		public int compareScore(final ConfigScore another) {
			return score > another.score ? 1 : score < another.score ? -1 : 0;
		}

	}

	/**
	 * Get single config attribute.
	 */
	private static int attrib(final EGL10 egl, final EGLDisplay display, final EGLConfig config, final int attr) {
		final int[] value = new int[1];
		egl.eglGetConfigAttrib(display, config, attr, value);
		return value[0];
	}

	@Override
	public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
		/* Query eglChooseConfig: */
		final int[] num_config = new int[1];
		// Renderable type 4 is OpenGL ES 2.0.
		int[] configSpec = {
				EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
		// The first call passes no array and only fills num_config with the match count; the
		// second call fetches that many configs.
		if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config)) {
			return null;
		}

		final int numConfigs = num_config[0];
		final EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config)) {
			return null;
		}
		int pos = 0;
		final List list = new ArrayList<ConfigScore>(numConfigs);
		for (final EGLConfig config : configs) {
			list.add(new ConfigScore(pos++, config, egl, display));
		}
		// The sort is ascending, so the last element scores highest; zero matches leave the list
		// empty and yield null.
		Collections.sort(list);
		/* Find the highest scored config. */
		return list.isEmpty() ? null : ((ConfigScore) list.get(list.size() - 1)).config;

	}

}
