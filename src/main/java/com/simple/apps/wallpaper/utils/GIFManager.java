package com.simple.apps.wallpaper.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Static drawing helpers and option constants for wallpaper GIF playback. Each draw call builds
 * one Matrix and draws the bitmap once, or once per tile in TILE mode.
 */
public class GIFManager {
	
	public static class Delay {
		/* 遅延時間（ミリ秒）デフォルト */
		public static final long DEFAULT = 1000;
		/* 遅延時間（ミリ秒）3秒 */
		public static final long SEC_3 = 3000;
		/* 遅延時間（ミリ秒）5秒 */
		public static final long SEC_5 = 5000;
		/* 遅延時間（ミリ秒）10秒 */
		public static final long SEC_10 = 10000;
		/* 遅延時間（ミリ秒）30秒 */
		public static final long SEC_30 = 30000;
		/* 遅延時間（ミリ秒）60秒 */
		public static final long SEC_60 = 60000;
	}
	
	public static class Color {
		/* 背景色デフォルト ... Black */
		public static final int DEFAULT = 0xFF000000;
	}
	
	public static class Rotate {
		/* 回転角度デフォルト */
		public static final int DEFAULT = 0;
		/* 回転角度90° */
		public static final int ROTATE_90 = 90;
		/* 回転角度180° */
		public static final int ROTATE_180 = 180;
		/* 回転角度270° */
		public static final int ROTATE_270 = 270;
	}
	
	/**
	 * These values are matched by the switch in the seven-argument drawImage. Any other value
	 * takes the default branch: zoomed, pinned to the left edge and centred vertically.
	 */
	public static class Scale {
		/* ＧＩＦ画像スケールデフォルト ... Original Size */
		public static final int DEFAULT = 0;
		/* ＧＩＦ画像スケール ... Fit to Width (Full Width) */
		public static final int FIT_TO_WIDTH = 1;
		/* ＧＩＦ画像スケール ... Fit to Height (Full Height) */
		public static final int FIT_TO_HEIGHT = 2;
		/* ＧＩＦ画像スケール ... Fit to Auto (Full Screen) */
		public static final int FIT_TO_AUTO = 3;
		/* ＧＩＦ画像スケール ... Stretch to Fill Screen */
		public static final int FULLSCREEN = 4;
		/* ＧＩＦ画像スケール ... Center (Keep OriginalSize) */
		public static final int CENTER = 5;
		/* ＧＩＦ画像スケール ... Center Crop */
		public static final int CENTER_CROP = 6;
		/* ＧＩＦ画像スケール ... Tiling */
		public static final int TILE = 7;
	}
	
	/**
	 * Speed multiplies each frame's delay, so a smaller value plays faster. A 100 ms frame lasts
	 * 12.5 ms (rounded to 13) at MAX and 800 ms at MIN.
	 */
	public static class Speed {
		/** フレーム再生速度 Max Speed */
		public static final float MAX = 0.125f;
		/** フレーム再生速度 Faster than Normal (*0.25) */
		public static final float FASTEST = 0.25f;
		/** フレーム再生速度 Speed up (*0.5) */
		public static final float FAST = 0.5f;
		/** フレーム再生速度デフォルト ... Normal Speed (*1.0) */
		public static final float DEFAULT = 1.0f;
		/** フレーム再生速度 Speed down (*2.0) */
		public static final float SLOW = 2.0f;
		/** フレーム再生速度 Slower than Normal (*4.0) */
		public static final float SLOWEST = 4.0f;
		/** フレーム再生速度 Min Speed */
		public static final float MIN = 8.0f;
	}
	
	/**
	 * INTERVAL is the step GIFRunnable subtracts from the zoom when a zoomed frame cannot be
	 * cached.
	 */
	public static class Zoom {
		/** フレーム画像サイズデフォルト ... Original Size */
		public static final float DEFAULT = 1.0f;
		/** フレーム画像サイズインターバル ... 1/8 = 0.125 */
		public static final float INTERVAL = 0.125f;
	}
	
	public static class Scroll {
		/** スクロールデフォルト */
		public static final boolean DEFAULT = false;
	}
	
	/**
	 * 指定のキャンバスに、指定の画像（スケール指定、背景色ブラック固定）を描画する... 
	 * @param canvas
	 * @param image
	 * @param scale - <code>DEFAULT</code>, <code>FIT_TO_WIDTH</code>, <code>FIT_TO_HEIGHT</code>, <code>FIT_TO_AUTO</code>, <code>FULLSCREEN</code>, <code>CENTER</code>, <code>CENTER_CROP</code>, <code>TILE</code> 
	 */
	public static void drawBackground(Canvas canvas, Bitmap image, int scale) {
		drawBackground(canvas, image, scale, Color.DEFAULT);
	}
	
	/**
	 * 指定のキャンバスに、指定の画像（スケール指定、背景色指定）を描画する... 
	 * @param canvas
	 * @param image
	 * @param scale - <code>DEFAULT</code>, <code>FIT_TO_WIDTH</code>, <code>FIT_TO_HEIGHT</code>, <code>FIT_TO_AUTO</code>, <code>FULLSCREEN</code>, <code>CENTER</code>, <code>CENTER_CROP</code>, <code>TILE</code> 
	 * @param bgcolor
	 */
	public static void drawBackground(Canvas canvas, Bitmap image, int scale, int bgcolor) {
		// Scroll 0, 0 draws the image with no extra offset.
		drawBackground(canvas, image, scale, bgcolor, 0, 0);
	}
	
	/**
	 * 指定のキャンバスに、指定の画像（スケール指定、背景色指定）を描画する... 
	 * @param canvas
	 * @param image
	 * @param scale - <code>DEFAULT</code>, <code>FIT_TO_WIDTH</code>, <code>FIT_TO_HEIGHT</code>, <code>FIT_TO_AUTO</code>, <code>FULLSCREEN</code>, <code>CENTER</code>, <code>CENTER_CROP</code>, <code>TILE</code> 
	 * @param bgcolor
	 * @param scrollX
	 * @param scrollY
	 */
	public static void drawBackground(Canvas canvas, Bitmap image, int scale, int bgcolor, float scrollX, float scrollY) {
		/* 背景色設定 */
		canvas.drawColor(bgcolor);
		/* 背景画像描画 */
		drawImage(canvas, image, scale, scrollX, scrollY);
	}

	/**
	 * 指定のキャンバスに、指定の画像を描画する... 
	 * @param canvas
	 * @param image
	 * @param scale - <code>DEFAULT</code>, <code>FIT_TO_WIDTH</code>, <code>FIT_TO_HEIGHT</code>, <code>FIT_TO_AUTO</code>, <code>FULLSCREEN</code>, <code>CENTER</code>, <code>CENTER_CROP</code>, <code>TILE</code> 
	 */
	public static void drawImage(Canvas canvas, Bitmap image, int scale) {
		drawImage(canvas, image, scale, 0, 0);
	}
	
	/**
	 * 指定のキャンバスに、指定の画像を倍率指定して描画する... 
	 * @param canvas
	 * @param image
	 * @param scale - <code>DEFAULT</code>, <code>FIT_TO_WIDTH</code>, <code>FIT_TO_HEIGHT</code>, <code>FIT_TO_AUTO</code>, <code>FULLSCREEN</code>, <code>CENTER</code>, <code>CENTER_CROP</code>, <code>TILE</code> 
	 * @param zoom - 倍率
	 */
	public static void drawImage(Canvas canvas, Bitmap image, int scale, float zoom) {
		// This overload applies no scroll and no rotation.
		drawImage(canvas, image, scale, 0, 0, zoom, 0);
	}
	
	/**
	 * 指定のキャンバスに、指定の画像をスクロールして描画する... 
	 * @param canvas
	 * @param image
	 * @param scale - <code>DEFAULT</code>, <code>FIT_TO_WIDTH</code>, <code>FIT_TO_HEIGHT</code>, <code>FIT_TO_AUTO</code>, <code>FULLSCREEN</code>, <code>CENTER</code>, <code>CENTER_CROP</code>, <code>TILE</code> 
	 * @param scrollX
	 * @param scrollY
	 */
	public static void drawImage(Canvas canvas, Bitmap image, int scale, float scrollX, float scrollY) {
		// This overload uses zoom 1 and no rotation.
		drawImage(canvas, image, scale, scrollX, scrollY, 1, 0);
	}
	
	/**
	 * 指定のキャンバスに、指定の画像を倍率指定して描画する... 
	 * @param canvas
	 * @param image
	 * @param scale - <code>DEFAULT</code>, <code>FIT_TO_WIDTH</code>, <code>FIT_TO_HEIGHT</code>, <code>FIT_TO_AUTO</code>, <code>FULLSCREEN</code>, <code>CENTER</code>, <code>CENTER_CROP</code>, <code>TILE</code> 
	 * @param scrollX
	 * @param scrollY
	 * @param zoom
	 * @param degrees
	 */
	public static void drawImage(Canvas canvas, Bitmap image, int scale, float scrollX, float scrollY, float zoom, float degrees) {
		/* Valid check */
		if (canvas == null || image == null || image.isRecycled()) return;
		
		/* Bitmap全体を回転させる */
		Matrix matrix = new Matrix();
		// The rotation is about the bitmap's own centre. Scale and translate are appended after it
		// with post*, so rotation happens first; switching to pre* would change where the image
		// lands.
		matrix.postRotate(degrees, image.getWidth() / 2.0f, image.getHeight() / 2.0f);
		
		/* アンチエイリアス */
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		/* 画像スケールの種類によって、オフセットとスケールを計算 */
		float scale_offset_x = 0f;
		float scale_offset_y = 0f;
		float scale_scale_w = 1.0f;
		float scale_scale_h = 1.0f;
		// Each branch sets its own offsets and scale before touching the matrix, so the initial
		// values only matter to TILE.
		switch (scale) {
		case Scale.DEFAULT :
		case Scale.CENTER :
			/* 元サイズのまま中央配置 */
			scale_offset_x = (int) ((canvas.getWidth() - image.getWidth() * zoom) * 0.5f + 0.5f);
			scale_offset_y = (int) ((canvas.getHeight() - image.getHeight() * zoom) * 0.5f + 0.5f);
			scale_scale_w = zoom;
			scale_scale_h = zoom;
			/* 画像描画 */
			matrix.postScale(scale_scale_w, scale_scale_h);
			matrix.postTranslate(scale_offset_x + scrollX, scale_offset_y + scrollY);
			canvas.drawBitmap(image, matrix, paint);
			break;
		case Scale.FIT_TO_WIDTH:
			/* 横幅に合わせてスケール */
			scale_offset_x = 0f;
			scale_offset_y = 0f;
			scale_scale_w = (float) canvas.getWidth() / image.getWidth();
			scale_scale_h = scale_scale_w;
			// At exactly 90 or 270 degrees the image's height spans the screen width, so the ratio
			// uses the height instead. Other angles keep the unrotated dimensions.
			if (degrees == Rotate.ROTATE_90 || degrees == Rotate.ROTATE_270) {
				scale_scale_w = (float) canvas.getWidth() / image.getHeight();
				scale_scale_h = scale_scale_w;
			}
			scale_offset_x = (int) ((canvas.getWidth() - image.getWidth() * scale_scale_w) * 0.5f + 0.5f);
			scale_offset_y = (int) ((canvas.getHeight() - image.getHeight() * scale_scale_h) * 0.5f + 0.5f);
			/* 画像描画 */
			matrix.postScale(scale_scale_w, scale_scale_h);
			matrix.postTranslate(scale_offset_x + scrollX, scale_offset_y + scrollY);
			canvas.drawBitmap(image, matrix, paint);
			break;
		case Scale.FIT_TO_HEIGHT:
			/* 縦幅に合わせてスケール */
			scale_offset_x = 0f;
			scale_offset_y = 0f;
			scale_scale_w = (float) canvas.getHeight() / image.getHeight();
			scale_scale_h = scale_scale_w;
			if (degrees == Rotate.ROTATE_90 || degrees == Rotate.ROTATE_270) {
				scale_scale_w = (float) canvas.getHeight() / image.getWidth();
				scale_scale_h = scale_scale_w;
			}
			scale_offset_x = (int) ((canvas.getWidth() - image.getWidth() * scale_scale_w) * 0.5f + 0.5f);
			scale_offset_y = (int) ((canvas.getHeight() - image.getHeight() * scale_scale_h) * 0.5f + 0.5f);
			/* 画像描画 */
			matrix.postScale(scale_scale_w, scale_scale_h);
			matrix.postTranslate(scale_offset_x + scrollX, scale_offset_y + scrollY);
			canvas.drawBitmap(image, matrix, paint);
			break;
		case Scale.FIT_TO_AUTO:
			/* 自動スケール（縦・横の倍率の大きい方に合わせてスケール） */
			scale_offset_x = 0f;
			scale_offset_y = 0f;
			// Taking the larger ratio makes the image cover the whole canvas, with the overflow
			// centred and cropped. Example: canvas 1080x1920, image 480x480 gives max(2.25, 4.0) =
			// 4.0, which is 1920x1920 with x offset (int)(-419.5) = -419.
			scale_scale_w = Math.max((float) canvas.getWidth() / image.getWidth(), (float) canvas.getHeight() / image.getHeight());
			scale_scale_h = scale_scale_w;
			if (degrees == Rotate.ROTATE_90 || degrees == Rotate.ROTATE_270) {
				scale_scale_w = Math.max((float) canvas.getWidth() / image.getHeight(), (float) canvas.getHeight() / image.getWidth());
				scale_scale_h = scale_scale_w;
			}
			scale_offset_x = (int) ((canvas.getWidth() - image.getWidth() * scale_scale_w) * 0.5f + 0.5f);
			scale_offset_y = (int) ((canvas.getHeight() - image.getHeight() * scale_scale_h) * 0.5f + 0.5f);
			/* 画像描画 */
			matrix.postScale(scale_scale_w, scale_scale_h);
			matrix.postTranslate(scale_offset_x + scrollX, scale_offset_y + scrollY);
			canvas.drawBitmap(image, matrix, paint);
			break;
		case Scale.FULLSCREEN:
			/* 画面全体に引き伸ばし */
			scale_offset_x = 0f;
			scale_offset_y = 0f;
			// The two ratios are independent, so the aspect ratio is not kept.
			scale_scale_w = (float) canvas.getWidth() / image.getWidth();
			scale_scale_h = (float) canvas.getHeight() / image.getHeight();
			if (degrees == Rotate.ROTATE_90 || degrees == Rotate.ROTATE_270) {
				scale_scale_w = (float) canvas.getWidth() / image.getHeight();
				scale_scale_h = (float) canvas.getHeight() / image.getWidth();
			}
			scale_offset_x = (int) ((canvas.getWidth() - image.getWidth() * scale_scale_w) * 0.5f + 0.5f);
			scale_offset_y = (int) ((canvas.getHeight() - image.getHeight() * scale_scale_h) * 0.5f + 0.5f);
			/* 画像描画 */
			matrix.postScale(scale_scale_w, scale_scale_h);
			matrix.postTranslate(scale_offset_x + scrollX, scale_offset_y + scrollY);
			canvas.drawBitmap(image, matrix, paint);
			break;
		case Scale.CENTER_CROP:
			
			/* Center Crop */
			scale_offset_x = 0f;
			scale_offset_y = 0f;
			// The aspect ratios are compared by cross-multiplying instead of dividing. True means
			// the image is relatively wider than the canvas, so it is fitted to the height and its
			// sides are cropped.
			if(image.getWidth() * canvas.getHeight() > canvas.getWidth() * image.getHeight()) {
				scale_scale_w = (float) canvas.getHeight() / image.getHeight();
				scale_scale_h = scale_scale_w;
				scale_offset_x = (canvas.getWidth() - image.getWidth() * scale_scale_w) * 0.5f;
			}else {
				scale_scale_w = (float) canvas.getWidth() / image.getWidth();
				scale_scale_h = scale_scale_w;
				scale_offset_y = (canvas.getHeight() - image.getHeight() * scale_scale_h) * 0.5f;
			}
			/* スクロール幅を設定 */
			scale_offset_x += scrollX;
			scale_offset_y += scrollY;
			/* 画像描画 */
			matrix.postScale(scale_scale_w, scale_scale_h);
			matrix.postTranslate((int) (scale_offset_x + 0.5f), (int) (scale_offset_y + 0.5f));
			canvas.drawBitmap(image, matrix, paint);
			break;
		case Scale.TILE:
			
			/* Tiling */
			int tiling_col_cnt = canvas.getWidth() / image.getWidth() + 1;
			int tiling_row_cnt = canvas.getHeight() / image.getHeight() + 1;
			for(int row = 0; row < tiling_row_cnt; row++) {
				for(int col = 0; col < tiling_col_cnt; col++) {
					/* タイルごとに回転のみの行列から位置を設定 */
					Matrix tile_matrix = new Matrix(matrix);
					tile_matrix.postTranslate(image.getWidth() * col, image.getHeight() * row);
					canvas.drawBitmap(image, tile_matrix, paint);
				}
			}
			break;
		default:
			/* 倍率指定で縦方向のみ中央配置 */
			scale_offset_x = 0f;
			scale_offset_y = (int) ((canvas.getHeight() - image.getHeight() * zoom) * 0.5f + 0.5f);
			scale_scale_w = zoom;
			scale_scale_h = zoom;
			/* 画像描画 */
			matrix.postScale(scale_scale_w, scale_scale_h);
			matrix.postTranslate(scrollX + scale_offset_x, scale_offset_y + scrollY);
			canvas.drawBitmap(image, matrix, paint);
			break;
		}
	}
	
}
