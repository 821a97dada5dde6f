// Stands in for android-gif-drawable's GifDecoder (its native decoder is built for devices only): reads the GIF file through javax.imageio.
package com.peldatia.stubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.InputSource;

/**
 * Decodes every frame when built, through ImageIO, into full-canvas ARGB arrays that the getters
 * and seekToFrame then serve. The native decoder takes any InputSource and applies the GifOptions
 * sample size and each frame's disposal method. Here only a source with an mPath field works, the
 * options are ignored, and the disposal method is never read.
 */
@Implements(GifDecoder.class)
public class ShadowGifDecoder {
    private final List<int[]> frames = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();
    private int width;
    private int height;

    /** Each frame is drawn over the ones before it; a delay of 10 ms or less reads as 100 ms. */
    @Implementation
    protected void __constructor__(InputSource source, GifOptions options) throws IOException {
        File file = new File((String) ReflectionHelpers.getField(source, "mPath"));
        // The native decoder refuses any other file with GifIOException, an IOException.
        try (InputStream head = new FileInputStream(file)) {
            if (head.read() != 'G' || head.read() != 'I' || head.read() != 'F') throw new IOException("Not a GIF: " + file);
        }
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            Element screen = (Element) ((IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"))
                    .getElementsByTagName("LogicalScreenDescriptor").item(0);
            width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < reader.getNumImages(true); i++) {
                IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Element place = (Element) meta.getElementsByTagName("ImageDescriptor").item(0);
                canvas.createGraphics().drawImage(reader.read(i), Integer.parseInt(place.getAttribute("imageLeftPosition")),
                        Integer.parseInt(place.getAttribute("imageTopPosition")), null);
                frames.add(canvas.getRGB(0, 0, width, height, null, 0, width));
                NodeList control = meta.getElementsByTagName("GraphicControlExtension");
                int delay = control.getLength() == 0 ? 0 : 10 * Integer.parseInt(((Element) control.item(0)).getAttribute("delayTime"));
                durations.add(delay <= 10 ? 100 : delay);
            }
        }
    }

    /** The native decoder frees its frames and closes the file; here the frames are dropped. */
    @Implementation
    protected void recycle() {
        frames.clear();
    }

    @Implementation
    protected boolean isAnimated() {
        return frames.size() > 1;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected int getNumberOfFrames() {
        return frames.size();
    }

    @Implementation
    protected void seekToFrame(int frameIndex, Bitmap buffer) {
        buffer.setPixels(frames.get(frameIndex), 0, width, 0, 0, width, height);
    }

    @Implementation
    protected int getFrameDuration(int index) {
        return durations.get(index);
    }
}
