package com.simple.apps.wallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.simple.apps.wallpaper.gif.decoder.CustomGifDecoder;

import java.io.InputStream;

/**
 * Reads the first frame of a GIF, through Glide's GIF decoder as CustomGifDecoder does.
 */
public class GIFDecoder {

    private final Context context;

    public GIFDecoder(Context context) {
        this.context = context;
    }

    /**
     * The first frame of the GIF in the stream, which is closed; null when it is no readable GIF.
     */
    public Bitmap getBitmap(InputStream inputStream) {
        byte[] bytes;
        try (InputStream in = inputStream) {
            bytes = CommonUtil.streamToBytes(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        GifDecoder decoder = new StandardGifDecoder(new CustomGifDecoder.MockProvider());
        decoder.setData(new GifHeaderParser().setData(bytes).parseHeader(), bytes);
        if (decoder.getStatus() != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            return null;
        }
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        decoder.clear();
        return frame;
    }
}
