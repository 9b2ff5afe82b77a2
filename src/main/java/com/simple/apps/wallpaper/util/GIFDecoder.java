package com.simple.apps.wallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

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
        GifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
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
