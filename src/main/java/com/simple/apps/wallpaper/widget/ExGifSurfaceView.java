package com.simple.apps.wallpaper.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.simple.apps.wallpaper.cache.util.CacheFactory;
import com.simple.apps.wallpaper.gif.decoder.CustomGifDecoder;
import com.simple.apps.wallpaper.service.WallPaperService;
import com.simple.apps.wallpaper.util.GIFManager;
import com.simple.apps.wallpaper.util.ImageUtil;
import com.simple.apps.wallpaper.util.LogUtil;
import com.simple.apps.wallpaper.util.media.MediaStoreItem;

import java.util.Locale;

/**
 * 
 * 라이브 배경화면의 Frame을 계산하는 클래스
 * surfaceView 사용 (GIF, GIF 제외 포맷이 다름)
 */
public class ExGifSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private final Handler handler = new Handler();
	private int bgColor = Color.BLACK;						// 배경색
	private Bitmap bgImage = null;							// 배경이미지
	private Bitmap bitmap, nextMap;
	private CustomGifDecoder decoder;
    private int frameCount;
	private int repeatCount;								//현재 반복 횟수
	private int frameScale = 0;								// 축소,확대,Tile
	private float frameSpeed = 1;							// 에니메이션 속도
	private float userX;									// 사용자가지정한 좌표
	private float userY;
	private long frameDelay = 1000;							// 프레임딜레이
	private int frameRotate = 0;     							// 화면회전
	private float frameZoom = 1f;     					    // 화면배율
	private float frameRatio = 0;      						// 화면비율 (0이면 1로 취급)
	private MediaPlayer audioPlayer; 
	private MediaPlayer ownPlayer;	// created by playAudio while the service holds none
	private SurfaceHolder holder;
	public boolean disableCallback;
	private Context context;
	private CacheFactory cacheFactory;
	private String cacheKey,audioPath;							// 캐시 Key, 오디오 Path

	// 핸들러로 반복 실행되는 프레임 그리기 작업
	private final Runnable drawFrame = new Runnable() {
		@Override
		public void run() {
			ExGifSurfaceView.this.drawFrame();
		}
	};

	/**
     * Bitmap 가져오기
	 * @return 현재 프레임 Bitmap
     */
	public Bitmap getFrameBitmap() { 
		return bitmap;
	}

	/**
     * 멈추고 갖고 있던 캐시 clear
     */
	public void init() {
		handler.removeCallbacks(drawFrame);
		disableCallback = true;
		setFrameinit();
	}

	/**
	 * cache초기화하라
	 */
	public void initCache() {
		if (cacheFactory == null) {
			cacheFactory = CacheFactory.getInstance(context, CacheFactory.CacheType.OBJECT);
		} else {
			cacheFactory.clearCache();
		}
		// A new key per load keeps frames from an earlier image from matching cache lookups.
		cacheKey = String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 프레임 설정 초기화하라
	 */
	private void setFrameinit() {
		initCache();
	}

	public ExGifSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ExGifSurfaceView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 디코더와 GIF확대축소비, 속도, 딜레이 등등 설정값 설정, Canvas초기화
	 * @param decoder
     */
	public void loadImage(CustomGifDecoder decoder) {
		try {
			handler.removeCallbacks(drawFrame);	
			disableCallback = false;
			holder = getHolder();
			holder.addCallback(this);
			if(decoder == null) {
				decoder = new CustomGifDecoder(context);
			}
			this.decoder = decoder;
			if(!decoder.isGif){
				setFrameinit();
			}
			/** 초기화 */
			repeatCount = 0;
			frameCount = 0;
			bgColor = WallPaperService.VALUE_COLOR_BG;			// 배경색 지정
			bgImage = WallPaperService.bgImage;					// 배경 이미지 지정
			bitmap = WallPaperService.bitmap;
			// The service's bitmap takes priority; frame 0 of the decoder is only the fallback.
			if(bitmap == null) {
				bitmap = decoder.getFrame(0);
			}
			frameZoom  = WallPaperService.VALUE_GIF_ZOOM;		// 확대,축소 비율
			frameScale = WallPaperService.VALUE_GIF_SCALE;		// 축소,확대,Tile
			frameSpeed = WallPaperService.VALUE_GIF_SPEED;		// 에니메이션 속도
	        frameDelay = WallPaperService.VALUE_GIF_DELAY;  	// 프레임 간격
			frameRotate = WallPaperService.VALUE_GIF_ROTATE; 	//화면을 회전
			userX = WallPaperService.VALUE_USER_XPOS;			//사용자의 위치 좌표x
			userY = WallPaperService.VALUE_USER_YPOS;			//사용자의 위치 좌표y
			// GIF가 아니면 딜레이를 따로 설정한다.
			if(!decoder.isGif){
				decoder.setDelay((int) WallPaperService.VALUE_GIF_DELAY);
			}
			//--- draw
			handler.post(drawFrame);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 그림을 그리는 작업을 실제하는 함수, Handler로 반복 호출되어 다음 프레임을 그린다.
	 */
	private synchronized void drawFrame() {
		LogUtil.e("abc","11111111-------------------------");
		// Clears any pending draw first, so posts from loadImage, surfaceCreated and removeFrame
		// never stack up into two parallel draw loops.
		handler.removeCallbacks(drawFrame);	
		if(disableCallback) return;	
		setUserPoint();
		if(holder != null) {
			Canvas c = ImageUtil.lockCanvas(holder);
			if(c != null) {
				try {
					long curTime = System.currentTimeMillis();
					// 배경 그리기
					GIFManager.drawBackground(c, bgImage, GIFManager.Scale.FIT_TO_AUTO, bgColor,  WallPaperService.xPixelOffset, WallPaperService.yPixelOffset);
					String key = null;
					//--------  bitmap check
					if(!decoder.isGif){
						int frame = frameCount;
						// frame
						CustomGifDecoder.CustomGifFrame gifFrame = decoder.getCustomGifFrame(frameCount);
						if(gifFrame != null){
							// The cache key uses the decoder's own frame index when a frame entry
							// exists, not the loop position.
							frame = gifFrame.index;
						}
						// The frame is space-padded to width 4, e.g. frame 7 gives cacheKey + "_
						// 7". cacheKey holds only digits from initCache, so it adds no format
						// specifiers.
						key = String.format(Locale.US, cacheKey + "_%4d", frame);
						// memory cache
						Bitmap mCacheBitmap = cacheFactory.getBitmapFromCache(key);
						// On a miss the current bitmap is stored under this key; on a hit the
						// cached bitmap replaces it.
						if (mCacheBitmap == null) {
							try {
								if(bitmap != null) {
									cacheFactory.addBitmapToCache(key, bitmap);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// The canvas is posted before returning so it is not left locked;
								// no next frame is scheduled, so the loop stops here.
								ImageUtil.unlockCanvasAndPost(holder, c);
								return;
							}
						} else {
							bitmap = mCacheBitmap;
						}
					}
					if(nextMap != null) {
						// Only the non-GIF multi-frame path drops the previous bitmap from the
						// cache and clears it before switching to nextMap.
						if(!decoder.isGif && decoder.getFrameCount() > 1){
							// 이전 bitmap
                            try {
                                if(key != null) {
                                    cacheFactory.removeBitmapToCache(key);
                                }
                                ImageUtil.clearBitmap(bitmap);
                                bitmap = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
						// 새 bitmap 설정
		            	bitmap = nextMap;
		            }
					// 그림 그리기
					if(bitmap != null) {
						float ratio = (frameRatio == 0) ? 1 : frameRatio;
						GIFManager.drawImage(c,bitmap,frameScale, userX+ WallPaperService.xPixelOffset, userY+ WallPaperService.yPixelOffset, frameZoom*ratio,frameRotate);
					} else {
						GIFManager.drawBackground(c, bgImage, GIFManager.Scale.FIT_TO_AUTO, bgColor,  WallPaperService.xPixelOffset, WallPaperService.yPixelOffset);
					}
					// canvas UnLock
					ImageUtil.unlockCanvasAndPost(holder, c);
					//---- Next Frame Setting
					LogUtil.e("abc","drawFrame");
					handler.removeCallbacks(drawFrame);
					// Takes the next frame by this view's own position; the wallpaper's cursor stays where it is.
					decoder.getFrame(context, frameCount < decoder.getFrameCount() - 1 ? frameCount + 1 : 0, new CustomGifDecoder.Callback() {
						@Override
						public void onCallback(Bitmap aBitmap) {
							// nextMap is picked up on the following draw, not this one.
							nextMap = aBitmap;
							try {
								long t2time = System.currentTimeMillis();
								// Delay (decoder delay를 먼저 하고 없을경우 기본값으로)
								long delay = Math.round(decoder.getDelay(frameCount) * frameSpeed);
								if(delay == 0) {
									delay = Math.round(frameSpeed * 150f);
								}
								//-- index
								if (frameCount < (decoder.getFrameCount()-1)) {
	    	            				frameCount++;
		    				} else {
			    				frameCount = 0;
			    				repeatCount++;
		    				}	
		    				if(!decoder.isGif) {
		    					// Non-GIF frames subtract the time spent since curTime on drawing
		    					// and loading, e.g. delay 200 with 70 ms elapsed waits 130 ms,
		    					// clamped at 0.
		    					delay = delay - (t2time-curTime);
		    					if(delay < 0) delay = 0;
		    				}
							// With no drawable bitmap the next draw runs immediately instead of
							// waiting out the frame delay.
							if(bitmap == null || bitmap.isRecycled()) delay = 0;
							// Single-frame images are drawn once and not rescheduled; the loop
							// only keeps running when there are at least two frames.
							if(decoder.getFrameCount() - 1 > 0){
								handler.removeCallbacks(drawFrame);
								handler.postDelayed(drawFrame, delay);
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Posts the locked canvas even when drawing fails, so the surface is not left
					// locked.
					ImageUtil.unlockCanvasAndPost(holder, c);
				}
			}
		}		
	}

	public String removeFrame(){
		handler.removeCallbacks(drawFrame);	
		String frameName = null;
		if(decoder != null){
			MediaStoreItem removed = decoder.removeCurrentFrame();
			frameName = removed == null ? null : removed.getFilePath();
			// Realigns the draw position with the decoder after a frame is removed.
			frameCount = decoder.frameIndex;
		} 
		handler.post(drawFrame);
		// Returns null once no frames remain.
		if(decoder != null && decoder.getFrameCount() < 1){
			frameName = null;
		}
		return frameName;
	}

	/**
	 * Surface가 생성되면 핸들러로 프레임 그리기 시작
	 * @param holder
     */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		handler.removeCallbacks(drawFrame);	
		// The first draw runs 10 ms after the surface exists.
		handler.postDelayed(drawFrame, 10);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the draw loop while there is no surface to lock.
		handler.removeCallbacks(drawFrame);	
	}

	public void setAudioPath(String audio) {
		audioPath = audio;
	}

	private int loopCount;

	BroadcastReceiver mRingerMode = null;

	/**
	 * 보이스 재생
	 */
	public void playAudio() {
		audioPlayer = WallPaperService.audioPlayer == null ? null : WallPaperService.audioPlayer.getPlayer();
		if (audioPlayer == null) audioPlayer = ownPlayer;
		if (audioPlayer != null) {
			try {
				// An existing player (the service's, else the one made here before) is only
				// resumed; it is reset and reloaded from audioPath only if resuming throws.
				if(!audioPlayer.isPlaying() ) {
					audioPlayer.start();
				}
				return;
			} catch (Exception e){
				audioPlayer.reset();
			}
		} else {
			audioPlayer = ownPlayer = new MediaPlayer();
		}
		try{
			audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			audioPlayer.setDataSource(audioPath);
			audioPlayer.setVolume(1, 1);
			audioPlayer.setLooping(true); 
			audioPlayer.prepare();
			audioPlayer.start();
			audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * X,Y 사용자가 지정한 좌표
	 * @param x
     */
	public void setUserX(float x) {	// 사용자가 지정한 x좌표
		// Stored coordinates are scaled by frameRatio (0 counts as 1) and the getters divide it
		// back out, e.g. ratio 2 stores 50 as 100 and returns 50.
		userX = (x * ((frameRatio == 0) ? 1 : frameRatio));
	}
	public void setUserY(float y) { // 사용자가 지정한 y좌표
		userY = (y * ((frameRatio == 0) ? 1 : frameRatio));
	}
	public float getUserX() {		// 사용자가 지정한 x좌표
		return userX/((frameRatio == 0) ? 1 : frameRatio);
	}
	public float getUserY() { 		// 사용자가 지정한 y좌표
		return userY/((frameRatio == 0) ? 1 : frameRatio);
	}
	private void setUserPoint() {
		// Scale mode 1 pins X to 0 and modes 2 and 3 pin Y to 0 on every frame, overriding user
		// coordinates.
		if(frameScale == GIFManager.Scale.FIT_TO_WIDTH) {
        	userX = 0;
        }
        if(frameScale == GIFManager.Scale.FIT_TO_HEIGHT || frameScale == GIFManager.Scale.FIT_TO_AUTO) {
        	userY = 0;
        }
	}
	
	private void setRingerMode() {
		AudioManager audman = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  
		switch(audman.getRingerMode()) {  
		   case AudioManager.RINGER_MODE_NORMAL:
			   	LogUtil.i("setRingerMode()", "\ubca8\uc18c\ub9ac \ubaa8\ub4dc\uc785\ub2c8\ub2e4");
			   	if(audioPlayer != null) {
			   		audioPlayer.setVolume(1, 1);
			   		if(!audioPlayer.isPlaying()) {
			   			playAudio();
			   		}
			   	}
			   break;   
		   case AudioManager.RINGER_MODE_SILENT:  
			   	LogUtil.i("setRingerMode()", "\ubb34\uc74c \ubaa8\ub4dc\uc785\ub2c8\ub2e4");
			   	// 무음 모드도 진동 모드와 같이 소리를 끈다
		   case AudioManager.RINGER_MODE_VIBRATE:
			   	LogUtil.i("setRingerMode()", "\uc9c4\ub3d9 \ubaa8\ub4dc\uc785\ub2c8\ub2e4");
			   	if(audioPlayer != null) {
			   		audioPlayer.setVolume(0, 0);
			   		if(audioPlayer.isPlaying()) {
			   			audioPlayer.pause();
			   		}
			   	}
			   break;  
		}  
	}
}
