// Stands in for androidndkgif's native GIF encoder (GifEncoder's natives, built for devices only): writes an animated GIF through javax.imageio.
package com.peldatia.stubs;

import android.graphics.Bitmap;

import com.waynejo.androidndkgif.GifEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes all frames into one ImageIO GIF sequence, opened by nativeInit and ended by nativeClose,
 * and adds the endless-loop extension to the first frame only. Unlike the native encoder, the
 * handle is always 1, encodingType and threadCount are ignored, and each frame keeps its own
 * bitmap's size rather than the width and height given to nativeInit.
 */
@Implements(GifEncoder.class)
public class ShadowGifEncoder {
    private static final String FORMAT = "javax_imageio_gif_image_1.0";
    private ImageWriter writer;
    private ImageOutputStream out;
    private boolean first;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long nativeInit(int width, int height, String path, int encodingType, int threadCount) throws IOException {
        new FileOutputStream(path).close();
        out = ImageIO.createImageOutputStream(new File(path));
        writer = ImageIO.getImageWritersByFormatName("gif").next();
        writer.setOutput(out);
        writer.prepareWriteSequence(null);
        first = true;
        return 1;
    }

    @Implementation
    protected boolean nativeEncodeFrame(long handle, Bitmap frame, int delayMs) throws IOException {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        IIOMetadataNode root = new IIOMetadataNode(FORMAT);
        IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
        control.setAttribute("disposalMethod", "none");
        control.setAttribute("userInputFlag", "FALSE");
        control.setAttribute("transparentColorFlag", "FALSE");
        control.setAttribute("delayTime", String.valueOf(delayMs / 10));
        control.setAttribute("transparentColorIndex", "0");
        root.appendChild(control);
        if (first) { // loops forever
            IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
            loop.setAttribute("applicationID", "NETSCAPE");
            loop.setAttribute("authenticationCode", "2.0");
            loop.setUserObject(new byte[]{1, 0, 0});
            IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
            extensions.appendChild(loop);
            root.appendChild(extensions);
            first = false;
        }
        meta.mergeTree(FORMAT, root);
        writer.writeToSequence(new IIOImage(image, null, meta), null);
        return true;
    }

    @Implementation
    protected void nativeClose(long handle) throws IOException {
        writer.endWriteSequence();
        out.close();
    }
}
