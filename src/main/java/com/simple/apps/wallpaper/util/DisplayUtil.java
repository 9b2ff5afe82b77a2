/*
 * Screen-measurement and system-bar helpers for activities and windows. getScreenSize asks the
 * display for its real pixel size. When that comes back as zero, it rebuilds the size from the app
 * area plus status and navigation bar heights read from framework dimension resources. hasNavBar
 * either reads a framework flag or compares the full size with the app-area size. Other helpers
 * tint the bars, hide views when there is no navigation bar, fit one size to another's aspect
 * ratio and convert between px and dp. The nested SystemUi class keeps a chosen set of system UI
 * flags on a window and reapplies them whenever the system changes bar visibility.
 */
package com.simple.apps.wallpaper.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class DisplayUtil
{
	/**
	 * Returns the full display size in pixels, including areas under the system bars:
	 * getRealMetrics from API 28, getRealSize before that.
	 */
	public static Point getScreenSize(Activity activity)
	{
		Point p = new Point();

		WindowManager manager = activity.getWindow().getWindowManager();
		Display display = manager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) // 28 이상
		{
			display.getRealMetrics(displayMetrics);
			p.x = displayMetrics.widthPixels;
			p.y = displayMetrics.heightPixels;
		}
		else
		{
			display.getRealSize(p);
		}

		// (0,0) means the real size was not available. The app-area size from getMetrics then gets
		// the navigation bar height added when hasNavBar finds a bar, and from API 28 the status
		// bar height as well. For example, 1080x1794 plus a 126 px bar gives 1080x1920.
		if (p.equals(0, 0)) // 실제 크기를 얻지 못하면 고전적인 방식으로 구한다
		{
			manager.getDefaultDisplay().getMetrics(displayMetrics);
			p.x = displayMetrics.widthPixels;
			p.y = displayMetrics.heightPixels;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) // 28 이상
			{
				int statusBarHeight = getStatusBarHeight(activity);
				p.y += statusBarHeight;
			}

			int navigationBarHeight = 0;

			if (hasNavBar(activity))
			{
				navigationBarHeight = getNavigationBarHeight(activity);
			}

			p.y += navigationBarHeight;
		}

		return p;
	}

	/**
	 * Same computation as the Activity overload, but it reaches the WindowManager through the
	 * context's system service, so no activity is needed.
	 */
	public static Point getScreenSize(Context context)
	{
		Point p = new Point();

		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) // 28 이상
		{
			display.getRealMetrics(displayMetrics);
			p.x = displayMetrics.widthPixels;
			p.y = displayMetrics.heightPixels;
		}
		else
		{
			display.getRealSize(p);
		}

		if (p.equals(0, 0)) // 실제 크기를 얻지 못하면 고전적인 방식으로 구한다
		{
			manager.getDefaultDisplay().getMetrics(displayMetrics);
			p.x = displayMetrics.widthPixels;
			p.y = displayMetrics.heightPixels;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) // 28 이상
			{
				int statusBarHeight = getStatusBarHeight(context);
				p.y += statusBarHeight;
			}

			int navigationBarHeight = 0;

			if (hasNavBar(context))
			{
				navigationBarHeight = getNavigationBarHeight(context);
			}

			p.y += navigationBarHeight;
		}

		return p;
	}

	/**
	 * Returns the height of the first rectangle whose top edge is not 0; rectangles at the top are
	 * skipped. A null list, an empty list or a list whose rectangles all start at the top gives 0.
	 * For [(0,0,100,80), (0,2000,100,2080)] the result is 80.
	 */
	public static int getNorchHeight(List<Rect> rects)
	{

		if (rects != null && rects.size() > 0)
		{
			for (Rect rect : rects)
			{
				if (rect.top == 0)
				{
					continue;
				}

				return rect.height();
			}
		}

		return 0;
	}

	/**
	 * Looks up the framework's status_bar_height dimension by name; an id of 0 means it is absent,
	 * and 0 px is returned.
	 */
	public static int getStatusBarHeight(Context context)
	{
		Resources resources = context.getResources();
		int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");

		if (statusBarHeightId > 0)
		{
			return resources.getDimensionPixelSize(statusBarHeightId);
		}

		return 0;
	}

	/**
	 * Same lookup for navigation_bar_height. This is the framework's configured value, and it is
	 * returned whether or not a bar is showing.
	 */
	public static int getNavigationBarHeight(Context context)
	{
		Resources resources = context.getResources();
		int navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

		if (navigationBarHeightId > 0)
		{
			return resources.getDimensionPixelSize(navigationBarHeightId);
		}

		return 0;
	}

	/**
	 * Prefers the framework's config_showNavigationBar flag. Without it, reports a bar when the
	 * size from getScreenSize exceeds the app area from getMetrics in either dimension.
	 */
	public static boolean hasNavBar(Activity activity)
	{
		int id = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");

		if (id > 0)
		{
			return activity.getResources().getBoolean(id);
		}
		else
		{
			// Check for keys
			Point size = getScreenSize(activity);
			Display d = activity.getWindow().getWindowManager().getDefaultDisplay();
			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			d.getMetrics(realDisplayMetrics);
			int realHeight = realDisplayMetrics.heightPixels;
			int realWidth = realDisplayMetrics.widthPixels;

			return size.x - realWidth > 0 || size.y - realHeight > 0;
		}
	}

	/**
	 * Context twin of the method above; its fallback calls getScreenSize, which in turn calls
	 * hasNavBar when the real size comes back as (0,0).
	 */
	public static boolean hasNavBar(Context context)
	{
		int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");

		if (id > 0)
		{
			return context.getResources().getBoolean(id);
		}
		else
		{
			// Check for keys
			Point size = getScreenSize(context);
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Display d = windowManager.getDefaultDisplay();
			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			d.getMetrics(realDisplayMetrics);
			int realHeight = realDisplayMetrics.heightPixels;
			int realWidth = realDisplayMetrics.widthPixels;

			return size.x - realWidth > 0 || size.y - realHeight > 0;
		}
	}

	/**
	 * Compares real metrics with app-area metrics of the given manager's display, and any extra
	 * width or height counts as a navigation bar. For 1080x2340 real and 1080x2214 app area, the
	 * 126 px difference gives true.
	 */
	public static boolean hasNavBar(Context context, WindowManager windowManager)
	{
		// Get the real screen size
		Display d = windowManager.getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		d.getRealMetrics(realDisplayMetrics);
		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		// Get the screen size
		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);
		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		// Calculate the different, if > 0 it means we have a navigation bar
		return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
	}

	/**
	 * The window paints a bar color only when it draws system bar backgrounds itself and the
	 * translucent flag is off, hence the two flag changes first. colorResId is passed as is to
	 * Window.setStatusBarColor, which takes an ARGB color value.
	 */
	public static void setStatusBarColor(Window window, int colorResId)
	{
		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Exceptions and Errors are both swallowed, so a platform lacking this method, which
		// raises NoSuchMethodError, leaves the bar unchanged instead of crashing.
		try
		{
			// finally change the color
			window.setStatusBarColor(colorResId);
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{
		}
	}

	/**
	 * Navigation bar counterpart of setStatusBarColor; it clears FLAG_TRANSLUCENT_NAVIGATION
	 * instead.
	 */
	public static void setNavigationBarColor(Window window, int colorResId)
	{
		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// clear FLAG_TRANSLUCENT_NAVIGATION flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		try
		{
			// finally change the color
			window.setNavigationBarColor(colorResId);
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{
		}
	}

	/**
	 * Sets each listed view to GONE only when the window shows no navigation bar. Ids not found in
	 * the layout are skipped, and when a bar is present nothing changes.
	 */
	public static void hideNavigationSpaceIfExists(Activity activity, int... resIds)
	{
		if (!hasNavBar(activity, activity.getWindowManager()))
		{
			for (int resId : resIds)
			{
				View view = activity.findViewById(resId);

				if (view != null)
				{
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Tries two boxes with parent's aspect ratio: one as tall as the smaller height, one as wide
	 * as the smaller width. It keeps the width-based box if it contains draw, else the
	 * height-based box if that does, else returns the parent instance itself. For draw 500x800 in
	 * parent 1080x1920, the candidates are 450x800 and 500x888; 500x888 is returned. For draw
	 * 1000x2000 neither box fits, so parent is returned.
	 */
	public static Point getRatioSize(Point draw, Point parent)
	{
		int maxParentWidth = Math.min(draw.x, parent.x);
		int maxParentHeight = Math.min(draw.y, parent.y);

		int testWidth = (int)(parent.x * maxParentHeight * 1.0F / parent.y);
		int testHeight = (int)(parent.y * maxParentWidth * 1.0F / parent.x);

		// 세로 폭을 구하기 위한 measure
		Point heightPoint = new Point(testWidth, maxParentHeight);
		Point widthPoint = new Point(maxParentWidth, testHeight);

		Point empty = new Point();

		if (draw.x > heightPoint.x || draw.y > heightPoint.y)
		{
			heightPoint = empty;
		}

		if (draw.x > widthPoint.x || draw.y > widthPoint.y)
		{
			widthPoint = heightPoint;
		}

		Point calculate = widthPoint;

		if (calculate.equals(0, 0))
		{
			calculate = parent;
		}

		return calculate;
	}

	/**
	 * Divides by the density scale and truncates: 100 px at density 3.0 gives 33 dp.
	 */
	public static int getPxToDp(Context context, int pixel)
	{
		float density = context.getResources().getDisplayMetrics().density;
		return (int)(pixel / density);
	}

	/**
	 * Adds 0.5 before the cast to round to the nearest pixel: 10 dp at density 2.625 gives 26.25 +
	 * 0.5 = 26.75, so 26.
	 */
	public static int getDpToPix(Context context, double dp)
	{
		float res = context.getResources().getDisplayMetrics().density;
		return (int)(dp * res + 0.5);
	}

	/**
	 * Simple helper to mange different View visibilities on systemUiVisibilityChanges
	 * of the decorView.
	 */
	public static class SystemUi implements View.OnSystemUiVisibilityChangeListener
	{
		/**
		 * The STRICKY modes hide bars with immersive-sticky, so a swipe shows them only briefly.
		 * The OVERLAY modes only lay content out behind the bars, and NONE clears all of these
		 * flags.
		 */
		public enum MODE
		{
			FULLSCREEN_STRICKY, STATUSBAR_STRICKY, NAVIGATIONBAR_STRICKY, FULLSCREEN_OVERLAY, STATUSBAR_OVERLAY, NAVIGATIONBAR_OVERLAY, NONE
		}

		/**
		 * Set by apply; until then onSystemUiVisibilityChange and onResume do nothing.
		 */
		private Window window;
		private int uiOptions;

		private SystemUi()
		{
		}

		public static SystemUi getInstance()
		{
			return new SystemUi();
		}

		/**
		 * Builds uiOptions from the decor view's current flags plus the mode's flags; a null mode
		 * matches no case and keeps the current flags. It then registers this object as the decor
		 * view's visibility listener and applies the flags at once.
		 */
		public SystemUi apply(MODE mode, Window window, View... views)
		{
			this.window = window;
			this.uiOptions = MODE.FULLSCREEN_STRICKY.equals(mode) ? fullscreenStricky(window)
					: MODE.STATUSBAR_STRICKY.equals(mode) ? statusBarStricky(window)
					: MODE.NAVIGATIONBAR_STRICKY.equals(mode) ? navigationBarStricky(window)
					: MODE.FULLSCREEN_OVERLAY.equals(mode) ? fullscreenOverlay(window)
					: MODE.STATUSBAR_OVERLAY.equals(mode) ? statusBarOverlay(window)
					: MODE.NAVIGATIONBAR_OVERLAY.equals(mode) ? navigationBarOverlay(window)
					: MODE.NONE.equals(mode) ? none(window)
					: window.getDecorView().getSystemUiVisibility();

			window.getDecorView().setOnSystemUiVisibilityChangeListener(this);
			onSystemUiVisibilityChange(0);

			if (MODE.NONE.equals(mode))
			{
				return this;
			}

			// Except in NONE, each view's top margin grows by the status bar height so the view
			// sits below the bar area. Each view must have MarginLayoutParams, and calling apply
			// again adds the height a second time.
			int statusBarHeight = getStatusBarHeight(window.getDecorView().getContext());

			if (views != null)
			{
				for (View view : views)
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
					params.topMargin += statusBarHeight;
				}
			}

			return this;
		}

		/**
		 * Changes the stored flags and pushes them to the window immediately; the added bits then
		 * survive every later reapplication.
		 */
		public void addUiOptions(int options)
		{
			this.uiOptions |= options;
			onResume();
		}

		public void clearUiOptions(int options)
		{
			this.uiOptions &= ~options;
			onResume();
		}

		/**
		 * Reapplies the stored flags to the window; it does nothing before apply has set one.
		 */
		public void onResume()
		{
			onSystemUiVisibilityChange(0);
		}

		/**
		 * Ignores the reported visibility and sets uiOptions again, so the chosen mode is restored
		 * whenever the system changes the bars.
		 */
		@Override
		public void onSystemUiVisibilityChange(int visibility)
		{
			if (window != null)
			{
				window.getDecorView().setSystemUiVisibility(uiOptions);
			}
		}

		private int fullscreenStricky(Window window)
		{
			return
					window.getDecorView().getSystemUiVisibility()
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		private int statusBarStricky(Window window)
		{
			return
					window.getDecorView().getSystemUiVisibility()
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		private int navigationBarStricky(Window window)
		{
			return
					window.getDecorView().getSystemUiVisibility()
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		private int fullscreenOverlay(Window window)
		{
			return
					window.getDecorView().getSystemUiVisibility()
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}

		private int statusBarOverlay(Window window)
		{
			return
					window.getDecorView().getSystemUiVisibility()
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}

		private int navigationBarOverlay(Window window)
		{
			return
					window.getDecorView().getSystemUiVisibility()
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}

		/**
		 * Starts from the current flags and removes the five hide and layout flags the other modes
		 * add; any other flags are left in place.
		 */
		private int none(Window window)
		{
			return
					window.getDecorView().getSystemUiVisibility()
							& ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							& ~View.SYSTEM_UI_FLAG_FULLSCREEN
							& ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							& ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							& ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		public int getUiOptions()
		{
			return uiOptions;
		}
	}
}
