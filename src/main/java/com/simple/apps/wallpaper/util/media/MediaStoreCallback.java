/*
 * Declares onFinish, a single callback that receives a boolean result.
 */
package com.simple.apps.wallpaper.util.media;

public interface MediaStoreCallback {

	void onFinish(boolean result);

}
