/*
 * Converts each Bitmap by hand into a jcodec RGB picture and passes it to the sequence encoder,
 * which compresses it into the open channel. The calls must come in this order: the constructor,
 * encodeFrame once per frame, finish to complete the file, then release to close the channel;
 * release does not finish the file.
 */
package com.zenmerex.fastcam;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;

/**
 * Writes Bitmaps as the frames of an H.264 MP4 through jcodec, each frame shown for
 * frameDuration ms. jcodec's encoder takes no bit rate, so bitRate is not used.
 */
public class VideoEncoder {

    private final int width;
    private final int height;
    private final SeekableByteChannel channel;
    private final SequenceEncoder encoder;

    public VideoEncoder(String filename, int width, int height, int bitRate, int frameDuration) throws IOException {
        this.width = width;
        this.height = height;
        channel = NIOUtils.writableChannel(new File(filename));
        // A rate of 1000/frameDuration frames per second gives each frame frameDuration ms
        encoder = SequenceEncoder.createWithFps(channel, Rational.R(1000, frameDuration));
    }

    /**
     * Appends one frame of the encoder's size.
     */
    public void encodeFrame(Bitmap frame) throws IOException {
        // Reads width*height pixels from the top-left corner, so a bitmap smaller than the
        // encoder's size makes getPixels throw, and a larger one is cropped.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        // jcodec keeps RGB bytes as value - 128
        byte[] data = picture.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            // Each ARGB int becomes three bytes in R, G, B order, with alpha dropped; for example,
            // 255 is stored as 127 and 0 as -128.
            data[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            data[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        encoder.encodeNativeFrame(picture);
    }

    /**
     * Writes the MP4's index; the file is complete after this.
     */
    public void finish() throws IOException {
        encoder.finish();
    }

    /**
     * Closes the file.
     */
    public void release() {
        NIOUtils.closeQuietly(channel);
    }
}
