/*
 * Holds an ordered list of frames, each with an index, a delay and either a bitmap or a media item
 * to load on demand, plus a shared cursor frameIndex. Frames come from a GIF stream, decoded in
 * full up front through Glide's StandardGifDecoder, or from a list of media items, where only a
 * single-item list gets its bitmap loaded at read time. read(InputStream) and read(Context,
 * ArrayList) both begin with onDestroy, which releases old bitmaps and resets the counters.
 * Playback walks the list with next(Context, Callback), which moves frameIndex with wrap-around
 * and hands the bitmap to a callback, synchronously when isGif is set and on a new thread
 * otherwise.
 */
package com.simple.apps.wallpaper.gif.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.simple.apps.wallpaper.util.DisplayUtil;
import com.simple.apps.wallpaper.util.ImageUtil;
import com.simple.apps.wallpaper.util.media.MediaStoreItem;
import com.simple.apps.wallpaper.util.media.MediaStoreUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class CustomGifDecoder {
    public interface Callback{
        void onCallback(Bitmap bitmap);
    }

    /**
     * Number of frames from the last read; removeCurrentFrame keeps it equal to frames.size(),
     * while a GIF read sets it to the decoder's frame count.
     */
    public int frameCount;
    /**
     * Fallback delay in milliseconds that getDelay returns for an index past the end; a GIF read
     * leaves it at the last frame's delay, an item read at 1000.
     */
    public int frameDelay;
    public GifDecoder decoder;
    private Context context;
    public ArrayList<CustomGifFrame> frames = new ArrayList<>();
    private MockProvider provider = new MockProvider();
    /**
     * Picks the threading of next(Context, Callback) and getFrame(Context, int, Callback), where
     * true runs the load on the caller's thread. onDestroy resets it to true, so a GIF stream read
     * keeps it true; an item read sets it false unless the list holds one item whose extension
     * contains "gif".
     */
    public boolean isGif;
    /**
     * Cursor shared by prev, curr, next and removeCurrentFrame; only next(Context, Callback) and
     * removeCurrentFrame move it.
     */
    public int frameIndex;

    public CustomGifDecoder(Context context) {
        this.context = context;
    }

    /**
     * Builds one frame per item, each with a delay of 1000 ms, and returns true when frames were
     * added; a null or empty list returns false after the old frames are already released. Only a
     * single-item list loads its bitmap now; with more items the bitmaps stay null and are loaded
     * per call in next(Context, Callback).
     */
    public boolean read(Context context, ArrayList<MediaStoreItem> items) {
        onDestroy();
        if (items != null && items.size() > 0) {
            try {
                isGif = false;
                for (int i = 0; i < items.size(); i++) {
                    MediaStoreItem item = items.get(i);
                    Bitmap bitmap = null;
                    if (items.size() == 1) {
                        String ext = MediaStoreItem.getExtension(context,item).toLowerCase();
                        if (ext.contains("gif")) {
                            isGif = true;
                        }
                        bitmap = getBitmap(context, item);
                    }
                    // The assignment inside the argument also sets frameDelay to 1000, the value
                    // getDelay falls back to.
                    frames.add(new CustomGifFrame(i, item, bitmap, frameDelay = 1000));
                }
                return (frameCount = frames.size())!=0;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Wraps a file path in a MediaStoreItem and reads it as a GIF stream through read(Context,
     * MediaStoreItem).
     */
    public boolean read(Context context, String file) {
        MediaStoreItem item = new MediaStoreItem();
        item.setFilePath(file);
        return read(context, item);
    }

    public boolean read(Context context, MediaStoreItem item) {
        // When the stream is null this returns false without calling onDestroy, so the previous
        // frames stay loaded.
        InputStream is = MediaStoreUtil.getInputStream(context, item);
        if (is != null) {
            return read(is);
        } else {
            return false;
        }
    }

    /**
     * Reads the whole stream into memory, parses the GIF header and decodes every frame up front
     * into its own bitmap with its own delay, so playback needs no further decoder work.
     */
    public boolean read(InputStream is) {
        onDestroy();

        byte[] gifBytes = isToBytes(is);
        // isToBytes returns null only for a null stream; a stream that fails mid-read yields the
        // bytes read so far.
        if(gifBytes == null) return false;

        GifHeaderParser parser = new GifHeaderParser();
        parser.setData(gifBytes);
        GifHeader header = parser.parseHeader();

        decoder = new StandardGifDecoder(provider);
        decoder.setData(header, gifBytes);

        // A header or data error returns false with the decoder set and the frame list empty.
        if(decoder.getStatus()!= GifDecoder.STATUS_OK){
            return false;
        }

        frameCount = decoder.getFrameCount();
        // advance must come before each getNextFrame, since it moves the decoder to the frame
        // whose index, bitmap and delay are read next. A frame that throws is skipped, and the
        // read succeeds if any frame was decoded.
        for (int i = 0; i < frameCount; i++) {
            try {
                decoder.advance();
                int index = decoder.getCurrentFrameIndex();
                Bitmap bm = decoder.getNextFrame();
                frameDelay = decoder.getNextDelay();
                CustomGifFrame frame = new CustomGifFrame(index, bm, frameDelay);
                frames.add(frame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return frames!= null && frames.size()>0;
    }

    /**
     * Overrides the delay of every frame as well as the fallback, so after setDelay(200) getDelay
     * returns 200 for every frame and for indexes past the end.
     */
    public void setDelay(int milliseconds) {
        if (frames != null) {
            for (CustomGifFrame frame : frames) {
                if (frame != null) {
                    frame.delay = milliseconds;
                }
            }
        }
        frameDelay = milliseconds;
    }

    /**
     * An empty list or an index past the last frame returns frameDelay instead of throwing.
     */
    public int getDelay(int n) {
        if(frames==null || frames.size()==0) return frameDelay;
        if (n>frames.size()-1) return frameDelay;
        return frames.get(n).delay;
    }

    public CustomGifFrame getCustomGifFrame(int n) {
        if(frames==null || frames.size()==0) return null;
        if (n>frames.size()-1) return null;
        return frames.get(n);
    }

    /**
     * Returns only the stored bitmap; for frames from a multi-item list that stays null, because
     * the loaders here never store what they load.
     */
    public Bitmap getFrame(int n) {
        if(frames==null || frames.size()==0) return null;
        if (n>frames.size()-1) return null;
        try {
            return frames.get(n).bitmap;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Peeks at the frame before frameIndex without moving the cursor: with 4 frames and frameIndex
     * 0 it returns frame 3. The second check sends a cursor beyond the end, such as 5 with 4
     * frames, to frame 0.
     */
    public Bitmap prev(){
        if(frames==null || frames.size()==0) return null;
        int requestIndex = frameIndex-1;
        if(requestIndex<0){
            requestIndex =  frames.size()-1;
        }
        if(requestIndex > frames.size() - 1){
            requestIndex = 0;
        }
        return getFrame(requestIndex);
    }

    public Bitmap curr() {
        return getFrame(frameIndex);
    }

    /**
     * Peeks at the frame after frameIndex without moving it, wrapping from the last frame to 0.
     */
    public Bitmap next() {
        if(frames==null || frames.size()==0) return null;
        int requestIndex = frameIndex+1;
        if(requestIndex > frames.size() - 1){
            requestIndex = 0;
        }
        return getFrame(requestIndex);
    }

    /**
     * Advances frameIndex with wrap-around (3 frames and frameIndex 2 gives 0), then passes that
     * frame's bitmap to the callback, loading it from the frame's media item at screen size when
     * none is stored. The callback gets null for an empty list or a failed load, and a loaded
     * bitmap is not kept in the frame, so each visit loads it again.
     */
    public void next(Context context, CustomGifDecoder.Callback callback) {
        if (isGif) {
            Bitmap bitmap = null;
            try {
                if(frames==null || frames.size()==0){
                    if(callback!=null)callback.onCallback(null);
                    return;
                }
                frameIndex++;
                if(frameIndex > frames.size() - 1){
                    frameIndex = 0;
                }

                bitmap = frames.get(frameIndex).bitmap;
                if (bitmap == null) {
                    MediaStoreItem item = frames.get(frameIndex).item;
                    bitmap = getBitmap(context, item);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(callback!=null)callback.onCallback(bitmap);
        } else {
            // For item lists each call starts a new thread, and both the callback and the
            // frameIndex change happen on that thread rather than the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        if(frames==null || frames.size()==0){
                            if(callback!=null)callback.onCallback(null);
                            return;
                        }
                        frameIndex++;
                        if(frameIndex > frames.size() - 1){
                            frameIndex = 0;
                        }
                        bitmap = frames.get(frameIndex).bitmap;
                        if (bitmap == null) {
                            MediaStoreItem item = frames.get(frameIndex).item;
                            bitmap = getBitmap(context, item);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(callback!=null)callback.onCallback(bitmap);
                }
            }).start();
        }
    }

    /**
     * Takes the frame at position n the way next(Context, Callback) takes the next one, but leaves
     * frameIndex alone, so a second view can play the same frames in its own order.
     */
    public void getFrame(final Context context, final int n, final CustomGifDecoder.Callback callback) {
        // The n < frames.size() check keeps the fallback load from indexing past the end, where
        // getFrame(n) has already returned null.
        Runnable load = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getFrame(n);
                try {
                    if (bitmap == null && n < frames.size()) {
                        bitmap = getBitmap(context, frames.get(n).item);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(callback!=null)callback.onCallback(bitmap);
            }
        };
        // Same threading rule as next(Context, Callback): inline for GIF data, a new thread
        // otherwise.
        if (isGif) {
            load.run();
        } else {
            new Thread(load).start();
        }
    }

    /**
     * Removes the frame just before frameIndex (the last one when frameIndex is 0), passes its
     * bitmap to ImageUtil.clearBitmap and returns its media item, or null for an empty list or an
     * exception. With 5 frames and frameIndex 2, frame 1 goes and frameIndex becomes 1, which now
     * holds the old frame 2; with frameIndex 0, frame 4 goes and frameIndex wraps from 4 to 0 in
     * the 4-frame list.
     */
    public MediaStoreItem removeCurrentFrame(){
        try {
            if(frames==null || frames.size()==0) return null;
            int requestIndex = frameIndex-1;
            if(requestIndex<0){
                requestIndex =  frames.size()-1;
            }
            if(requestIndex > frames.size() - 1){
                requestIndex = 0;
            }
            frameIndex = requestIndex;

            ImageUtil.clearBitmap(frames.get(requestIndex).bitmap);
            MediaStoreItem item = frames.get(frameIndex).item;
            frames.remove(frameIndex);
            // frameCount follows the list size so getFrameCount stays in step after a removal.
            frameCount = frames.size();

            if(frameIndex > frames.size() - 1){
                frameIndex = 0;
            }

            return item;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resets the cursor, counts and delay, passes every stored bitmap to ImageUtil.clearBitmap
     * before emptying the list, then clears and drops the decoder; isGif goes back to true.
     */
    public void onDestroy() {
        frameCount = 0;
        frameIndex = 0;
        frameDelay = 0;
        isGif = true;

        if(frames!=null) {
            try {
                for (CustomGifFrame frame : frames) {
                    if (frame != null) {
                        ImageUtil.clearBitmap(frame.bitmap);
                    }
                }
            }catch (ConcurrentModificationException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            frames.clear();
        }

        if(decoder!=null) {
            decoder.clear();
            decoder = null;
        }
    }

    public int getFrameCount(){
        return frameCount;
    }

    /**
     * Loads the item scaled to the screen size and rotates it by its stored orientation; a 0x0
     * screen size falls back to the display metrics, and a failed rotation returns the unrotated
     * bitmap.
     */
    private Bitmap getBitmap(Context context, MediaStoreItem item){
        Point windowPoint = DisplayUtil.getScreenSize(context);
        if(windowPoint.equals(0,0)){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            windowPoint = new Point(dm.widthPixels,dm.heightPixels);
        }

        Bitmap bm = MediaStoreUtil.getBitmap(context, item, windowPoint.x, windowPoint.y);
        float orientaion = MediaStoreUtil.getOrientation(context, item);
        try {
            bm = ImageUtil.getRotatedBitmap(bm, orientaion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Opens the named file and copies it with isToBytes(InputStream); a missing file or other
     * exception returns null.
     */
    private byte[] isToBytes(String fileName) {
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            return isToBytes(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Copies the stream in 1024-byte chunks and closes it in every case; a read error ends the
     * copy early and the bytes so far are returned.
     */
    private byte[] isToBytes(InputStream inputStream) {
        if(inputStream!=null){
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            try {
                while ((n = inputStream.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bos.toByteArray();
        }
        return null;
    }

    /**
     * A decoded GIF frame has a bitmap and no item, a frame from a multi-item list has an item and
     * a null bitmap, and a single-item list gives both.
     */
    public class CustomGifFrame {
        public int index;
        public MediaStoreItem item;
        public Bitmap bitmap;
        public int delay;

        public CustomGifFrame(int index, Bitmap bitmap, int delay) {
            this(index,null,bitmap,delay);
        }

        public CustomGifFrame(int index, MediaStoreItem item, Bitmap bitmap, int delay) {
            this.index = index;
            this.item = item;
            this.bitmap = bitmap;
            this.delay = delay;
        }
    }

    /**
     * Allocates a fresh bitmap or array on every request and ignores every release, so nothing it
     * hands out is pooled or recycled by it.
     */
    public static class MockProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public void release(int[] array) {
        }
    }
}
