/*
 * Base for the app's preview screens. It loads a settings object from preferences on creation,
 * tracks whether this app's live wallpaper is the active one, and repaints the GifSurfaceView
 * preview whenever the background image or color changes. Color choices from onSelectColor and
 * onPickupColor lead to onChagedBackground, which paints the surface at once and again from a
 * SurfaceHolder callback. mCommonObj is the in-memory settings copy these methods share, and
 * prefGet and prefCommit read and write the same JSON entry. The options menu opens dialogs for
 * other apps, scrolling, background audio with permission checks, color, wallpaper reset and web
 * pages.
 */
package com.simple.apps.wallpaper.activity;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.cropper.util.BaseImageCropActivity;
import com.simple.apps.wallpaper.preference.CommonObj;
import com.simple.apps.wallpaper.preference.MediaObj;
import com.simple.apps.wallpaper.util.AdmobUtil;
import com.simple.apps.wallpaper.util.ColorPickerDialog;
import com.simple.apps.wallpaper.util.CommonUtil;
import com.simple.apps.wallpaper.util.DialogUtil;
import com.simple.apps.wallpaper.util.DisplayUtil;
import com.simple.apps.wallpaper.util.GIFManager;
import com.simple.apps.wallpaper.util.ImageUtil;
import com.simple.apps.wallpaper.util.LogUtil;
import com.simple.apps.wallpaper.util.media.MediaStoreUtil;
import com.simple.apps.wallpaper.widget.GifSurfaceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends BaseImageCropActivity {

	/**
	 * True only when the current wallpaper belongs to this package, as set in onResume; it also
	 * decides the save button's label.
	 */
	public  boolean isServ;
	/**
	 * Cleared when _Handler receives message 0; nothing shown here sets it to true.
	 */
	public  boolean isExit;

	/**
	 * Kept from onCreateOptionsMenu so menu items can be looked up after inflation.
	 */
	public Menu optionsMenu;
	/**
	 * onSelectColor repaints with tmpMap when it is set and falls back to this bitmap otherwise.
	 */
	public Bitmap imgMap;
	public Bitmap tmpMap;

	public CommonObj mCommonObj;
	public ArrayList<MediaObj> mPrefList;

	/**
	 * Held in a field so the click listener created in onSelectColor can read the chosen color
	 * from the dialog after it closes.
	 */
	public ColorPickerDialog pickerDialog;

	/**
	 * Bound to the main looper, so isExit is only changed on the UI thread.
	 */
	public Handler _Handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				isExit = false;
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// prefGet never returns null; it falls back to a new CommonObj, so init() can be called
		// without a check.
		mCommonObj = prefGet();
		mCommonObj.init();

		mPrefList = new ArrayList<>();

		// Ads and the network check run only when AdmobUtil.hasAdver reports false.
		if(!AdmobUtil.hasAdver(getApplicationContext())){
			if(!isConnectedNetwork(getApplicationContext())){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.popup_title_noti);
				builder.setMessage(R.string.popup_msg_network);
				// The dialog can't be dismissed by back or an outside tap, so OK, which finishes
				// the activity, is the only way out.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.btn_name_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				if(dialog != null){
					dialog.show();
				}
			}
			else{
				// Only MainActivity shows the full-screen ad on creation; subclasses get the
				// network check but no ad.
				if(this instanceof MainActivity){
					AdmobUtil.showFullAdver(this);
					isAdmobShow = true;
				}


			}
		}
	}


	@Override
	public void onWindowFocusChanged(boolean a_hasFocus) {
		// Sizing runs in a posted runnable so it happens after layout, when rootLayout.getHeight()
		// returns a real value.
		if(a_hasFocus){
			final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
			gSurfaceView.post(new Runnable() {
				@Override
				public void run() {
					Point screen = DisplayUtil.getScreenSize(BaseActivity.this);
					FrameLayout rootLayout = findViewById(R.id.ResizLayout);
					// Gives the preview the screen's aspect ratio at the root's height. For
					// example, a 1600 px tall root on a 1080x2400 screen gives 1600*1080/2400 =
					// 720 px. Multiplying before dividing keeps the integer result exact for these
					// sizes.
					int frameWidth = rootLayout.getHeight() * screen.x / screen.y;
					FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)gSurfaceView.getLayoutParams();
					p.gravity = Gravity.CENTER_HORIZONTAL;
					p.width = frameWidth;
					p.height = rootLayout.getHeight();
					gSurfaceView.setLayoutParams(p);

					// Scale between the preview and the real screen, using the view's height when
					// the runnable runs; a 1600 px preview on a 2400 px screen gives about 0.667.
					float ratio = (float)gSurfaceView.getHeight()/screen.y;
					gSurfaceView.setFrameRatio(ratio);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		Button mBtnSave = findViewById(R.id.btn_save);
		// getWallpaperInfo returns null for a static wallpaper, so the NPE on the next line lands
		// in the catch and selects the preview label.
		WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
		try{
			if(getPackageName().equalsIgnoreCase(wallpaperInfo.getPackageName())){
				isServ = true;
				mBtnSave.setText(R.string.btn_name_save);
			}
			else{
				isServ = false;
				mBtnSave.setText(R.string.btn_name_prev);
			}
		}
		catch(Exception e){
			isServ = false;
			mBtnSave.setText(R.string.btn_name_prev);
		}
		super.onResume();
	}


	/**
	 * The one SurfaceHolder callback registered by onChagedBackground; it is kept so a later call
	 * can remove it before adding its own.
	 */
	private SurfaceHolder.Callback baseCallback;
	protected void onChagedBackground(final Bitmap a_bitmap) {
		onChagedBackground(a_bitmap, false);
	}
	/**
	 * Paints the preview in two ways. It draws right away if the canvas can be locked, and it
	 * registers a callback that draws the same content whenever the surface changes. With isInit
	 * true, the placeholder drawable is drawn at full width on light gray. Otherwise a_bitmap is
	 * drawn on the stored color and both are handed to the view.
	 */
	protected void onChagedBackground(final Bitmap a_bitmap, final boolean isInit) {

		final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
		if(isInit){
			gSurfaceView.init();
		}

		SurfaceHolder holder = gSurfaceView.getHolder();
		// Removing the old callback first keeps one callback per holder; otherwise every earlier
		// bitmap would be redrawn on each surface change.
		if(baseCallback != null) {
			holder.removeCallback(baseCallback);
		}
		holder.addCallback(this.baseCallback = new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceCreated(SurfaceHolder a_holder) { }
			@Override
			public void surfaceChanged(SurfaceHolder a_holder, int a_format, int a_width, int a_height) {

				// The surface can be recreated, for example after returning to the screen, so the
				// same drawing is repeated here; a null canvas means there is nothing to draw into
				// yet.
				Canvas surfaceCanvas = ImageUtil.lockCanvas(a_holder);
				if(surfaceCanvas != null){
					if(isInit){
						try{
							Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
							GIFManager.drawBackground(surfaceCanvas, tmp, GIFManager.Scale.FIT_TO_WIDTH, Color.LTGRAY);
							ImageUtil.unlockCanvasAndPost(a_holder, surfaceCanvas);
							// The placeholder is only needed for this one draw, so it is recycled
							// right after posting.
							if(tmp != null && !tmp.isRecycled()){
								tmp.recycle();
								tmp = null;
								System.gc();
							}
						}
						catch (OutOfMemoryError e) {
							// The locked canvas must still be unlocked and posted after a failed
							// draw; a canvas left locked makes later lockCanvas calls on the
							// holder fail.
							ImageUtil.unlockCanvasAndPost(a_holder, surfaceCanvas);
							e.printStackTrace();
						}
					}
					else{
						try{
							GIFManager.drawBackground(surfaceCanvas, a_bitmap, GIFManager.Scale.FIT_TO_AUTO, mCommonObj.getColor());
							ImageUtil.unlockCanvasAndPost(a_holder, surfaceCanvas);
							gSurfaceView.setBgColor(mCommonObj.getColor());
							gSurfaceView.setBgImage(a_bitmap);
						}
						catch (OutOfMemoryError e) {
							ImageUtil.unlockCanvasAndPost(a_holder, surfaceCanvas);
							// On OutOfMemoryError the saved image reference is cleared so the
							// oversized image isn't loaded again, and the user is told with a
							// toast.
							mCommonObj.setBgImageUri(null);
							mCommonObj.setBgImagePath(null);
							e.printStackTrace();
							Toast.makeText(BaseActivity.this, R.string.toast_msg_out_of_memory, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder a_holder) { }
		});

		// Immediate paint for a surface that already exists. If the surface isn't ready, the
		// callback above draws once it is.
		Canvas surfaceCanvas = ImageUtil.lockCanvas(holder);
		if(surfaceCanvas != null){
			if(isInit){
				try{
					Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
					GIFManager.drawBackground(surfaceCanvas, tmp, GIFManager.Scale.FIT_TO_WIDTH, Color.LTGRAY);
					ImageUtil.unlockCanvasAndPost(holder, surfaceCanvas);
					if(tmp != null && !tmp.isRecycled()){
						tmp.recycle();
						tmp = null;
						System.gc();
					}
				}
				catch (OutOfMemoryError e) {
					ImageUtil.unlockCanvasAndPost(holder, surfaceCanvas);
					e.printStackTrace();
				}
			}
			else{
				try{
					GIFManager.drawBackground(surfaceCanvas, a_bitmap, GIFManager.Scale.FIT_TO_AUTO, mCommonObj.getColor());
					ImageUtil.unlockCanvasAndPost(holder, surfaceCanvas);
					gSurfaceView.setBgColor(mCommonObj.getColor());
					gSurfaceView.setBgImage(a_bitmap);
				}
				catch (OutOfMemoryError e) {
					ImageUtil.unlockCanvasAndPost(holder, surfaceCanvas);
					mCommonObj.setBgImageUri(null);
					mCommonObj.setBgImagePath(null);
					e.printStackTrace();
					Toast.makeText(BaseActivity.this, R.string.toast_msg_out_of_memory, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


	protected void onSearchBackground() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.popup_title_select_menu)
		.setItems(R.array.search, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				// Starts as the first entry so an index outside 0..4 still opens a page.
				String url = "https://pixabay.com/";
				switch(position){
				case 0:
					url = "https://pixabay.com/";
					break;
				case 1:
					url = "http://www.pexels.com/";
					break;
				case 2:
					url = "https://unsplash.com/";
					break;
				case 3:
					url = "https://stocksnap.io/view-photos/sort/date/desc/";
					break;
				case 4:
					url = "https://www.iconfinder.com/";
					break;
				}
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton(R.string.btn_name_cancel, null)
		.create().show();
	}

	/**
	 * The listener stores the picked color in mCommonObj and repaints at once, so the preview
	 * follows the choice before it is saved.
	 */
	protected void onSelectColor(int color) {
		pickerDialog = DialogUtil.showColorPicker(BaseActivity.this, color, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int selectPosition) {
				mCommonObj.setColor(pickerDialog.getColor());
				onChagedBackground(tmpMap == null ? imgMap : tmpMap);
			}
		});
	}

	/**
	 * Shows a_bitmap in a dialog; lifting a finger on it picks the pixel under the touch and
	 * passes it to the color picker as the start color. A null bitmap only shows a notice.
	 */
	protected void onPickupColor(final Bitmap a_bitmap){
		if(a_bitmap == null){
			DialogUtil.showDialog(BaseActivity.this, R.string.popup_title_noti, R.string.popup_title_select_image);
			return;
		}
		final AlertDialog pickupDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.popup_title_select_bg)
		.setNegativeButton(R.string.btn_name_cancel, null)
		.create();


		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.show_image, null);
		ImageView imageView = contentView.findViewById(R.id.show_image);
		imageView.setImageBitmap(a_bitmap);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			// Every event is consumed; if ACTION_DOWN weren't, the view would not receive the
			// matching ACTION_UP.
			public boolean onTouch(View v, MotionEvent e) {
				int x = (int) e.getX();
				int y = (int) e.getY();
				if (e.getAction() == MotionEvent.ACTION_UP){
					try {
						v.buildDrawingCache();
						Bitmap bmp = v.getDrawingCache();
						// Touch coordinates are checked against the drawing cache size because
						// getPixel throws for points outside the bitmap.
						if (x < bmp.getWidth() && y < bmp.getHeight()) {
							int mColor = bmp.getPixel(x, y);
							onSelectColor(mColor);
							pickupDialog.dismiss();
							if(bmp != null && !bmp.isRecycled()){
								bmp.recycle();
								bmp = null;
								System.gc();
							}
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
				return true;
			}

		});
		pickupDialog.setView(contentView, 0, 0, 0, 0);
		pickupDialog.show();
	}


	/**
	 * Reads the shared settings object from the JSON string stored under COMMON_PREF in the
	 * private preferences file named after the package. Any failure yields a fresh default object.
	 */
	protected CommonObj prefGet(){
		try {
			SharedPreferences mPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
			String json = mPrefs.getString("COMMON_PREF", null);
			Gson gson = new GsonBuilder().create();
			// A missing key gives a null string, for which Gson returns null, so a new CommonObj
			// is used, as it is when the stored JSON can't be read.
			CommonObj commonObj = gson.fromJson(json, new TypeToken<CommonObj>() {}.getType());
			return commonObj == null ? new CommonObj() : commonObj;
		} catch (Exception e) {
			e.printStackTrace();
			return new CommonObj();
		}
	}

	/**
	 * Writes the whole object back as JSON under the same key that prefGet reads. commit() writes
	 * synchronously, so a following prefGet sees the new value; errors are only logged.
	 */
	protected void prefCommit(CommonObj data){
		try {
			SharedPreferences mPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(data);
			LogUtil.e("json", json);
			editor.putString("COMMON_PREF", json);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		optionsMenu = menu;
		// The scrolling option is hidden on devices whose brand or manufacturer contains
		// "samsung".
		if(IS_SAMSUNG()){
			MenuItem item = optionsMenu.findItem(R.id.menu_scrolling);
			item.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Cases that end in break fall through to super.onOptionsItemSelected, so their return
		// value comes from the parent class. Cases that return true skip it.
		switch (item.getItemId()) {
		case R.id.menu_making:
			new AlertDialog.Builder(this)
			.setTitle(R.string.menu_making)
			.setItems(R.array.spinner_maker, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int position) {
					// Index 1 opens one package; any other index opens the other.
					if(position == 1){	goSimpleWallpaper("com.simple.apps.video.to.gif");	}
					else{				goSimpleWallpaper("com.simple.apps.photo.editor");	}
				}
			})
			.setNegativeButton(R.string.btn_name_cancel, null)
			.create().show();
			return true;
		case R.id.menu_apps:
			new AlertDialog.Builder(this)
			.setTitle(R.string.menu_apps)
			.setItems(R.array.spinner_apps, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					// Starts as the first entry so an unknown index still opens a package.
					String pkgName = "com.simple.apps.wallpaper.video";
					switch(position){
					case 0:pkgName = "com.simple.apps.wallpaper.video";break;
					case 1:pkgName = "com.simple.apps.wallpaper.camera";break;
					case 2:pkgName = "com.simple.apps.lockscreen.video";break;
					case 3:pkgName = "com.simple.apps.lockscreen";break;
					}
					goSimpleWallpaper(pkgName);
				}
			})
			.setNegativeButton(R.string.btn_name_cancel, null)
			.create().show();
			return true;

		case R.id.menu_scrolling:{
			final CommonObj prefs = prefGet();
			// Index 0 means scrolling on and index 1 off, so the preselected row matches the
			// stored flag. A fresh copy from prefGet is updated and committed together with
			// mCommonObj, so only the scrolling value changes in storage.
			DialogUtil.showDialog(BaseActivity.this, R.array.scrolling, R.string.popup_title_noti, !prefs.isScrolling() ? 1 : 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int selectPosition) {
					mCommonObj.setScrolling(selectPosition == 0);
					prefs.setScrolling(mCommonObj.isScrolling());
					prefCommit(prefs);
					dialog.dismiss();
				}
			});
			break;
		}



		case R.id.menu_audio_bg:
			new AlertDialog.Builder(this)
			.setTitle(R.string.popup_title_select_menu)
			.setItems(R.array.audio, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					// Position 0 picks an audio file; any other position removes the background
					// audio.
					if(position == 0){

						// Both names are listed because hasPermissions skips READ_MEDIA_AUDIO
						// below SDK 33 and READ_EXTERNAL_STORAGE from SDK 33 on. Only the one that
						// applies is checked.
						String[] permissions = new String[]{
    							"android.permission.READ_MEDIA_AUDIO",
    							"android.permission.READ_EXTERNAL_STORAGE"
    					};
						if(hasPermissions(permissions)){
							MediaStoreUtil.getAudio(BaseActivity.this);
						}

						else{
							String perName = permissions[0];
							// When the system wants a rationale, the app settings page is opened
							// instead of asking again.
							if(ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, perName)){
								goAppSettings(perName);
							}
							else{
								requestPermissionsLauncher.launch(permissions);
								// The callback assigned here opens the audio picker only when it
								// gets Boolean true.
								callback = new CommonActivity.ActivityForResultCallback() {
									@Override
									public void callback(int resultCode, Object data) {
										if(data instanceof Boolean){
											if((Boolean)data){
												MediaStoreUtil.getAudio(BaseActivity.this);
											}
										}
									}
								};
							}
							// The toast is shown on both paths where the permission is missing.
							Toast.makeText(getApplicationContext(), getString(R.string.toast_msg_audio_permission), Toast.LENGTH_LONG).show();
						}
					}
					else{
						// Stops the audio in the preview and clears the audio reference in memory
						// and in storage, so it doesn't return on the next load.
						GifSurfaceView surfaceView = findViewById(R.id.ExSurfaceView);
						surfaceView.audioRelease();
						mCommonObj.setBgAudioUri(null);
						mCommonObj.setBgAudioPath(null);
						CommonObj prefs = prefGet();
						prefs.setBgAudioUri(null);
						prefs.setBgAudioPath(null);
						prefCommit(prefs);
					}

				}
			})
			.setNegativeButton(R.string.btn_name_cancel, null)
			.create().show();
			return true;

		case R.id.menu_wallpaper:
			CommonUtil.goWallPaper(this);
			break;

		case R.id.menu_image_search:
			onSearchBackground();
			break;
		case R.id.menu_image_bg:
			MediaStoreUtil.getImage(this);
			return true;
		case R.id.menu_initi_bg:
			DialogUtil.showDialog(BaseActivity.this, R.string.popup_title_noti, R.string.popup_msg_init_bg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Message 2 is sent before the clear and message 3 after it, each 100 ms late,
					// around the background work.
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 2), 100);

					// The wallpaper is cleared on a worker thread, and the toast is posted back to
					// the UI thread because toasts and the handler follow the main looper.
					new Thread(new Runnable() {
						@Override
						public void run() {

							try {
								WallpaperManager wallpaperManager = WallpaperManager.getInstance(BaseActivity.this);
								wallpaperManager.clear();
							} catch (Exception e2) {
								e2.printStackTrace();
							}


							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(BaseActivity.this, R.string.toast_msg_init_bg, Toast.LENGTH_SHORT).show();
									m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, 3), 100);
								}
							});

						}
					}).start();
				}
			});
			break;
		case R.id.menu_more_apps:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Example Studio"));
				startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;

		case R.id.menu_privacy_policy:
			try
			{
				// Korean locales get a different page; all others get the default one.
				String lang = getResources().getConfiguration().locale.getLanguage();
				Uri uri = Uri.parse("http://blog.example/2?id=" + getPackageName());

				if("ko".equalsIgnoreCase(lang)) uri = Uri.parse("http://blog.example/1?id=" + getPackageName());

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}break;

		case R.id.menu_color_bg:

			final GifSurfaceView gSurfaceView = findViewById(R.id.ExSurfaceView);
			Bitmap gifBmp = gSurfaceView.getFrameBitmap();
			// Without a current frame there is nothing to sample, so the color picker opens
			// directly.
			if(gifBmp == null){
				onSelectColor(mCommonObj.getColor());
				return true;
			}

			new AlertDialog.Builder(this)
			.setTitle(R.string.popup_title_select_menu)
			.setItems(R.array.color, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int position) {
					// Position 0 samples a color from the current frame; any other position opens
					// the picker.
					if(position == 0){	onPickupColor(gSurfaceView.getFrameBitmap());	}
					else{				onSelectColor(mCommonObj.getColor());	}
				}
			})
			.setNegativeButton(R.string.btn_name_cancel, null).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Scans installed applications for an exact package name match. A match is launched as a new
	 * task; a match with no launch intent only shows a toast. Without a match the name goes to
	 * CommonUtil.goMarket.
	 */
	protected void goSimpleWallpaper(String packageName){
		boolean isFind = false;
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals(packageName)){
				isFind = true;
				PackageManager manager = getPackageManager();
				Intent i = manager.getLaunchIntentForPackage(packageInfo.packageName);
				if (i == null) {
					Toast.makeText(this, "Could not launch", Toast.LENGTH_SHORT).show();
				}
				else{
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				}
				break;
			}
		}

		if(!isFind){
			CommonUtil.goMarket(this, packageName);
		}
	}

	/**
	 * Returns false at once for Korean locales without showing anything. Otherwise it returns the
	 * stored noti flag, which is true by default. When true and the activity isn't finishing, it
	 * shows a dialog whose Never button stores false and whose Yes button opens translateUrl.
	 */
	protected boolean goNoti(final int msg, final String translateUrl){

		String lang = getResources().getConfiguration().locale.getLanguage();
		if(lang.equals(Locale.KOREAN.getLanguage())){
			return false;
		}


		final SharedPreferences mPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		final boolean isShow = mPrefs.getBoolean("noti", true);
		if(isShow){
			if(isFinishing()){
				return isShow;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
			builder.setTitle(R.string.popup_title_noti);
			builder.setMessage(msg);
			builder.setCancelable(false);

			builder.setNegativeButton(R.string.btn_name_never, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putBoolean("noti", false);
					editor.commit();
				}
			});

			builder.setPositiveButton(R.string.btn_name_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					Uri uri = Uri.parse(translateUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			AlertDialog dialog = builder.create();
			if(dialog != null){
				builder.show();
			}
		}

		return isShow;
	}

	/**
	 * Offers the lockscreen app at most once per day, and only while that package isn't installed.
	 * Both buttons save today's yyyyMMdd string under download, so the prompt returns on a later
	 * day with a different string.
	 */
	protected void goDownload(){

		boolean isFind = false;
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals("com.simple.apps.lockscreen")){
				isFind = true;
				break;
			}
		}
		if(isFind)  return;

		final SharedPreferences mPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		final String pref = mPrefs.getString("download", "");
		Date currentTime = new Date();
		final SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd", Locale.getDefault());
		final String currentTimeString = formatter.format (currentTime);
		// Compares the whole formatted day, so a prompt answered earlier on the same day is
		// skipped.
		if(pref.equals(currentTimeString))	return;

		if(isFinishing()){
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
		builder.setTitle(R.string.popup_title_noti);
		builder.setMessage(String.format(Locale.US, getResources().getString(R.string.popup_msg_download), getResources().getString(R.string.new_app_name)));
		builder.setCancelable(false);

		builder.setNegativeButton(R.string.btn_name_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("download", currentTimeString);
				editor.commit();
			}
		});

		builder.setPositiveButton(R.string.btn_name_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CommonUtil.goMarket(BaseActivity.this, "com.simple.apps.lockscreen");
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("download", currentTimeString);
				editor.commit();
			}
		});

		AlertDialog dialog = builder.create();
		if(dialog != null){
			builder.show();
		}
	}



	/**
	 * Returns true when every permission that applies to this SDK level is granted. Below SDK 23
	 * it always returns true, because permissions are granted at install there. The overlay and
	 * write-settings entries return their special check at once, without looking at later entries.
	 */
	public boolean hasPermissions(String[] permissions) {
		int result;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			for (String perms : permissions) {
				// Permissions that don't exist or don't apply on this SDK level are skipped
				if(Build.VERSION.SDK_INT < 30 && "android.permission.ACCESS_MEDIA_LOCATION".equals(perms)) continue;
				if(Build.VERSION.SDK_INT < 33 && "android.permission.POST_NOTIFICATIONS".equals(perms)) continue;
				if(Build.VERSION.SDK_INT < 33 && "android.permission.READ_MEDIA_IMAGES".equals(perms)) continue;
				if(Build.VERSION.SDK_INT < 33 && "android.permission.READ_MEDIA_VIDEO".equals(perms)) continue;
				if(Build.VERSION.SDK_INT < 33 && "android.permission.READ_MEDIA_AUDIO".equals(perms)) continue;
				if(Build.VERSION.SDK_INT > 32 && "android.permission.WRITE_EXTERNAL_STORAGE".equals(perms)) continue;
				if(Build.VERSION.SDK_INT > 32 && "android.permission.READ_EXTERNAL_STORAGE".equals(perms)) continue;

				if("android.permission.SYSTEM_ALERT_WINDOW" == perms){
					return Settings.canDrawOverlays(getApplicationContext());
				}
				else if("android.permission.WRITE_SETTINGS" == perms){
					return Settings.System.canWrite(getApplicationContext());
				}
				else{
					result = ContextCompat.checkSelfPermission(this, perms);
					// Both compat checks must report granted; the second one runs only when the
					// first passed.
					if (result == PackageManager.PERMISSION_GRANTED) result = ActivityCompat.checkSelfPermission(this, perms);
					if (result != PackageManager.PERMISSION_GRANTED) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Chooses the settings screen by permission: overlay, write settings or notification settings,
	 * and the app details page for anything else. A failed notification screen falls back to a
	 * call with null, which opens the details page.
	 */
	private void goAppSettings(String permiss){
		try
		{
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
			if("android.permission.SYSTEM_ALERT_WINDOW".equals(permiss)){
				intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			}
			else if("android.permission.WRITE_SETTINGS".equals(permiss)){
				intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
			}
			else if("android.permission.POST_NOTIFICATIONS".equals(permiss)){

				try{
					intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
				}
				catch (Exception e){
					e.printStackTrace();
					goAppSettings(null);
				}
				return;
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
			Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
		}
	}


	/**
	 * Returns true on any WiFi, WiMAX, mobile or mobile DUN network that is available and
	 * connected or connecting. A missing ConnectivityManager or any exception also counts as
	 * connected, so the no-network dialog only appears when the check completes with no match.
	 */
	public static boolean isConnectedNetwork(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return true;
			}

			// From SDK 23 the active network is tried first; if it doesn't match, the full network
			// list below is still scanned.
			if (Build.VERSION.SDK_INT >= 23) {
				final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null) {
					final int type = info.getType();
					if (type == ConnectivityManager.TYPE_WIFI
							|| type == ConnectivityManager.TYPE_WIMAX
							|| type == ConnectivityManager.TYPE_MOBILE
							|| type == ConnectivityManager.TYPE_MOBILE_DUN) {
						if (info.isAvailable()) {
							if (info.isConnectedOrConnecting() || info.getState() == NetworkInfo.State.CONNECTED) {
								return true;
							}
						}
					}
				}
			}
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					final int type = info[i].getType();
					if (type == ConnectivityManager.TYPE_WIFI
							|| type == ConnectivityManager.TYPE_WIMAX
							|| type == ConnectivityManager.TYPE_MOBILE
							|| type == ConnectivityManager.TYPE_MOBILE_DUN) {
						if (info[i].isAvailable()) {
							if (info[i].isConnectedOrConnecting() || info[i].getState() == NetworkInfo.State.CONNECTED) {
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}


	/**
	 * Matches "samsung" in either BRAND or MANUFACTURER, case-insensitively; an exception gives
	 * false.
	 */
	protected boolean IS_SAMSUNG(){
		try {
			return android.os.Build.BRAND.toLowerCase().contains("samsung") || android.os.Build.MANUFACTURER.toLowerCase().contains("samsung");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
