/*
 * Maps each pixel's colour through a 256x256 RGB table texture. Red and green together pick a
 * texel whose red and green become the output, blue alone picks a texel in the row at y = 0 whose
 * blue is used, and alpha passes through. The table is read from a raw resource, uploaded on the
 * GL thread to texture unit 3, bound before each draw and unbound after it, and freed on destroy.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.opengl.GLES20;

import com.peldatia.bandpix.BandPixApplication;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.b.GlTextureUtils;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class LookupFilter extends GPUImageFilter {
	private static final String TAG = "LookupFilter";

	public static final String VERTEX_SHADER = "" +
			"attribute vec4 position;\n" +
			"attribute vec4 inputTextureCoordinate;\n" +
			"attribute vec4 inputTextureCoordinate2;\n" +
			" \n" +
			"varying vec2 textureCoordinate;\n" +
			" \n" +
			"void main()\n" +
			"{\n" +
			"    gl_Position = position;\n" +
			"    textureCoordinate = inputTextureCoordinate.xy;\n" +
			"}";

	public static final String FRAGMENT_SHADER = "" +
			" \n" +
			" varying highp vec2 textureCoordinate;\n" +
			"\n" +
			" uniform sampler2D inputImageTexture;\n" +
			" uniform sampler2D inputImageTexture2;\n" +
			" \n" +
			" void main()\n" +
			" {\n" +
			"   lowp vec4  sourceColor = texture2D(inputImageTexture, textureCoordinate);\n" +
			"   lowp vec2  rg = texture2D(inputImageTexture2, vec2(sourceColor.r, sourceColor.g)).rg;\n" +
			"   lowp float b = texture2D(inputImageTexture2, vec2(sourceColor.b, 0.0)).b;\n" +
			"\n" +
			"   gl_FragColor = vec4(rg.x, rg.y, b, sourceColor.a);\n" +
			" }";

	/**
	 * NO_TEXTURE means no texture has been uploaded; the upload only happens while it holds it, and
	 * onDestroy restores it.
	 */
	public int lookupTexture = OpenGlUtils.NO_TEXTURE;
	/**
	 * Sampler uniform location for the table, filled in onInit.
	 */
	public int lookupLocation;

	public LookupFilter() {
		this(VERTEX_SHADER, FRAGMENT_SHADER);
	}

	public LookupFilter(int lookupResourceId) {
		this(VERTEX_SHADER, FRAGMENT_SHADER);
		loadLookupTexture(lookupResourceId);
	}

	public LookupFilter(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
		setRotation(Rotation.NORMAL, false, false);
	}

	/**
	 * Returns the whole resource wrapped in a heap buffer. On an IOException it instead returns a
	 * zero-filled direct buffer of 256 × 256 × 3 = 196608 bytes, the size of one RGB table.
	 */
	public static ByteBuffer loadLookupBuffer(int lookupResourceId) {
		byte[] allBytes;
		try {
			InputStream raw = BandPixApplication.getContext().getResources().openRawResource(lookupResourceId);
			allBytes = GlTextureUtils.readBytes(raw, false);
			raw.close();
		} catch (IOException e) {
			e.printStackTrace();
			// empty 256x256 RGB lookup table
			return ByteBuffer.allocateDirect(196608);
		}
		return ByteBuffer.wrap(allBytes);
	}

	public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
		float[] TEXTURE = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);

		// 32 bytes hold 8 floats, the (s, t) pairs of four quad corners, in native byte order.
		FloatBuffer textureBuffer = ByteBuffer.allocateDirect(32)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		textureBuffer.put(TEXTURE);
		textureBuffer.flip();
	}

	public void loadLookupTexture(final int lookupResourceId) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				// Uploads only while no texture is held, so repeated calls before onDestroy keep
				// the first table.
				if (lookupTexture == OpenGlUtils.NO_TEXTURE) {
					// Unit 3 keeps the table off unit 0, which holds the input image. It must
					// match the sampler index set in onDrawArraysPre.
					GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
					ByteBuffer buffer = loadLookupBuffer(lookupResourceId);
					lookupTexture = GlTextureUtils.loadTexture(buffer,
							256,
							256,
							GLES20.GL_RGB,
							OpenGlUtils.NO_TEXTURE);
					// clear resets the buffer's position and limit; it does not free its memory.
					buffer.clear();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Resetting to NO_TEXTURE lets a later loadLookupTexture upload again instead of reusing a
		// deleted name.
		GLES20.glDeleteTextures(1, new int[] {lookupTexture}, 0);
		lookupTexture = OpenGlUtils.NO_TEXTURE;
	}

	@Override
	public void onInit() {
		super.onInit();

		lookupLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
	}

	@Override
	protected void onDrawArraysPre() {
		// This runs before the draw call, after the base class has bound the input image on unit
		// 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
		GLES20.glUniform1i(lookupLocation, 3);
	}

	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		super.onDraw(textureId, cubeBuffer, textureBuffer);
		// Unbinds the table so a later pass that uses unit 3 does not sample it.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// restore the default texture unit
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	}
}
