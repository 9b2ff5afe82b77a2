/*
 * Base type for media holders that must free their player through release(). getInstance builds a
 * SurfaceVideo or SurfaceAudio and returns null for CAMERA or null.
 */
package com.simple.apps.wallpaper.surface.utils;

import android.content.Context;

/**
 * Description : VIDEO,AUDIO,CAMERA
 **/
public abstract class SurfaceFactory {

    public static final String TAG = "SurfaceFactoryTag";

    public enum SURFACE {CAMERA, VIDEO, AUDIO}

    public SurfaceFactory() {
    }

    public static SurfaceFactory getInstance(Context context, SURFACE surface) {
        if (surface == SURFACE.VIDEO)
            return new SurfaceVideo(context);
        else if (surface == SURFACE.AUDIO)
            return new SurfaceAudio(context);
        else
            return null;
    }

    public abstract void release();

}
