/*
 * Compiles and links the lit, per-vertex-coloured shader program and returns its GL handle.
 * buildProgram supplies both sources, and linkProgram compiles them through the renderer's
 * listener, links them, checks for GL errors between the steps and releases the shader objects.
 */
package app.render.torus;

import messages.gl.MessageStrings;

import android.opengl.GLES20;

import labels.shaders.ShaderLabels;

abstract class ShaderProgram
{
	
	static int buildProgram (LayerRenderer renderer)
	{
		// Position and normal are both transformed by u_MVPMatrix; the vertex colour is passed
		// through unchanged.
		final String beta = "uniform mat4 u_MVPMatrix;" +
				"uniform mat4 u_MVMatrix;" +
				"attribute vec4 a_Position;" +
				"attribute vec3 a_Normal;" +
				"attribute vec3 a_Color;" +
				"varying vec3 v_Position;" +
				"varying vec3 v_Normal;" +
				"varying vec3 v_Color;" +
				"void main() {  v_Position = vec3(u_MVPMatrix * a_Position);" +
				"  v_Color = a_Color;" +
				"  v_Normal = vec3(u_MVPMatrix * vec4(a_Normal, 0.0));" +
				"  gl_Position = u_MVPMatrix * a_Position;" +
				"}";
		// Diffuse light is attenuated by 1/(1+0.015·d²), which is 0.4 at d=10. Brightness is then
		// 0.6+0.4·diffuse, so it never drops below 60%, and the colour is multiplied by alpha.
		final String gamma = "precision mediump float;" +
				"uniform vec3 u_LightPos;" +
				"uniform float u_Alpha;" +
				"varying vec3 v_Position;" +
				"varying vec3 v_Normal;" +
				"varying vec3 v_Color;" +
				"void main() {  float distance = length(u_LightPos - v_Position);" +
				"  vec3 lightVector = normalize(u_LightPos - v_Position);" +
				"  float diffuse = max(dot(normalize(v_Normal), lightVector), 0.0);" +
				"  diffuse = diffuse * (1.0 / (1.0 + (0.015 * distance * distance)));" +
				"  float mult = 0.6 + 0.4*diffuse;" +
				"  gl_FragColor = vec4(v_Color*mult*u_Alpha, u_Alpha);" +
				"}";
		return linkProgram(renderer,
			/* vertex */beta,
			/* fragment */gamma, ShaderLabels.PROGRAM_NAME);
	}
	
	static int linkProgram (LayerRenderer renderer, final String vertexSrc, final String fragmentSrc, final String name)
	{
		// 35633 and 35632 are the values of GLES20.GL_VERTEX_SHADER and GL_FRAGMENT_SHADER.
		int vertexShader = renderer.listener.resolveCode(35633,
			vertexSrc);
		int fragmentShader = renderer.listener.resolveCode(35632,
			fragmentSrc);
		int program = GLES20.glCreateProgram();
		renderer.checkGlError("s.gs#" + 1 + "-" + name);
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		renderer.checkGlError(MessageStrings.LINK_CHECK_PREFIX + name);
		// A linked program no longer needs its shader objects, so they are detached and deleted
		// before the handle is returned.
		GLES20.glDetachShader(program, vertexShader);
		GLES20.glDetachShader(program, fragmentShader);
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		renderer.checkGlError("s.gs#" + 3 + "-" + name);
		return program;
	}
	
}
