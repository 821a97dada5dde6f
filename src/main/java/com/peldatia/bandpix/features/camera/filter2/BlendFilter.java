/*
 * Draws the input frame through a pass-through shader, then, when an overlay texture exists, draws
 * the same quad again with blending on so the overlay lightens the frame. The overlay is chosen by
 * index via getBlendResource. updateBlendTexture queues the decode and upload with runOnDraw, so
 * they run on the GL thread at the next onDraw. onInit replays the stored index, and onDestroy
 * frees the texture.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.R;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

public class BlendFilter extends GPUImageFilter {
    /**
     * Index last applied on the GL thread; values outside 1 to 12 mean no overlay.
     */
    private int blendIndex = 0;
    /**
     * Overlay texture id, or NO_TEXTURE, in which case onDraw skips the blend pass.
     */
    private int blendTexture = OpenGlUtils.NO_TEXTURE;

    public BlendFilter(int blendIndex){
        super( "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
        this.blendIndex = blendIndex;
    }


    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight, boolean isBitmap)
    {
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch the image to the exact size and ignore aspect ratio:
        // 1024x512 to 64x64 scales by 0.0625 and 0.125.
        matrix.setScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());

        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, bm.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // Turns bilinear filtering on or off; updateBlendTexture passes false, so the overlay is
        // shrunk with nearest sampling.
        paint.setFilterBitmap(isBitmap);
        canvas.drawBitmap(bm, matrix, paint);
        return result;
    }


    public static int getBlendResource(int index){
        // Everything outside 1 to 12, including 0, maps to -1, which updateBlendTexture treats as
        // removing the overlay.
        return index == 1 ? R.drawable.blend1
                :index == 2 ? R.drawable.blend2
                :index == 3 ? R.drawable.blend3
                :index == 4 ? R.drawable.blend4
                :index == 5 ? R.drawable.blend5
                :index == 6 ? R.drawable.blend6
                :index == 7 ? R.drawable.blend7
                :index == 8 ? R.drawable.blend8
                :index == 9 ? R.drawable.blend9
                :index == 10 ? R.drawable.blend10
                :index == 11 ? R.drawable.blend11
                :index == 12 ? R.drawable.blend12
                :-1;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        GLES20.glUseProgram(getProgram());
        // Runs after the program is bound, so a queued overlay change is uploaded before this
        // frame's blend pass reads blendTexture.
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }

        floatBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribPosition(), 2, GLES20.GL_FLOAT, false, 0, floatBuffer);
        GLES20.glEnableVertexAttribArray(getAttribPosition());
        floatBuffer2.position(0);
        GLES20.glVertexAttribPointer(getAttribTextureCoordinate(), 2, GLES20.GL_FLOAT, false, 0, floatBuffer2);
        GLES20.glEnableVertexAttribArray(getAttribTextureCoordinate());
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(getUniformTexture(), 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        if(blendTexture != OpenGlUtils.NO_TEXTURE){
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTexture);
            GLES20.glEnable(GLES20.GL_BLEND);            // Turn Blending On

            // Result is src + dst * (1 - src) per channel, a screen blend that only lightens: a
            // frame value of 0.5 under an overlay of 0.5 gives 0.5 + 0.5 * 0.5 = 0.75, and a black
            // overlay leaves the frame unchanged.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisable(GLES20.GL_BLEND);      // Turn Blending Off
        }
        GLES20.glDisableVertexAttribArray(getAttribPosition());
        GLES20.glDisableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }


    /**
     * Only queues the change; it shows from the next drawn frame.
     */
    public void setBlendIndex(int index){
        updateBlendTexture(index);
    }

    public void updateBlendTexture(final int index){
        runOnDraw(new Runnable() {
                          @Override
                          public void run() {
                              int resource = getBlendResource(index);
                              if(resource != -1){
                                  BitmapFactory.Options options = new BitmapFactory.Options();
                                  options.inDither = true;
                                  // Stops density scaling, so scaleBitmap starts from the image's
                                  // own pixel size.
                                  options.inScaled = false;
                                  options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                  options.inPurgeable = true;
                                  Bitmap bitmap = BitmapFactory.decodeResource(BandPixApplication.getContext().getResources(), resource, options);
                                  bitmap = scaleBitmap(bitmap, 64, 64, false);

                                  // The existing id goes to the helper and its returned id is
                                  // stored, so blendTexture always names the texture just loaded.
                                  blendTexture = OpenGlUtils.loadTexture(bitmap, blendTexture, true);
                              } else {
                                    if(blendTexture != OpenGlUtils.NO_TEXTURE){
                                        // Frees the old overlay before the id is cleared, since
                                        // the id is the only handle to it.
                                        GLES20.glDeleteTextures(1, new int[]{blendTexture}, 0);
                                    }
                                  blendTexture = OpenGlUtils.NO_TEXTURE;
                              }
                              // Stored after the texture work, so a later onInit replays the index
                              // last applied.
                              blendIndex = index;
                          }
                      });
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{blendTexture}, 0);
        blendTexture = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    public void onInit() {
        super.onInit();

        // Loading waits for onInit because texture calls need the GL context and program that
        // exist by then; the queued task runs in the first onDraw.
        setBlendIndex(blendIndex);
    }
}
