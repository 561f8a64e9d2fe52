/*
 * Exposes a single video player to script calls. Open inflates a layout that holds an
 * IjkVideoView, wires its listeners, places it in the current window and loads a vid or a path;
 * the other jsmethod_ calls then act on that player through the shared videoSmall and videoview
 * fields. Those fields stay null until open and become null again after close or onClean, so every
 * call that touches the player or its view returns without acting or answering outside that span.
 * Player events go back through the context of the open call that built the view, while resetPath
 * and stop go through the most recent open context. Full-screen switching moves the same view
 * between two sizes and saves the play position for the prepared listener; brightness and volume
 * calls work on system settings and need no open player.
 */
package com.dorrobex.module;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorrobex.polyv.PolyvVideoViewLayout;
import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放模块。
 */
public class PolyvVideoModule extends UZModule {

    private static final String TAG = PolyvVideoModule.class.getSimpleName();

	/**
	 * Root layout inflated by open and inserted into the window; gestures are registered on it. It
	 * is null before open and after close or onClean.
	 */
	private PolyvVideoViewLayout videoSmall = null;
	/**
	 * Player found inside videoSmall; it is always set and cleared together with videoSmall.
	 */
	private IjkVideoView videoview = null;
	/**
	 * Context of the latest open call. It carries the resetPath and stop events, and it is not
	 * cleared by close.
	 */
	private UZModuleContext openModuleContext = null;
	private int marginX = 0;			// 模块距左边距
	private int marginY = 0;			// 模块距上边距
	private int smallWidth = 0;			// 视频宽度
	private int smallHeight = 0;		// 视频高度
	private boolean autoPlay = false; 	// 是否自动播放
	private String fixedOn = ""; 		// 绑定frame
	private boolean fixed = false;		// 是否固定

	private boolean fullScreen = false; // 全屏状态

	/**
	 * Set by stop and cleared by pause and start. While it is true, the player's onPause sends no
	 * pause event, because stop reports its own stop event.
	 */
	private boolean pauseIsFromStop = false; // onPause是从stop触发的么

	private int bigWidth = 0;			// 全屏宽度
	private int bigHeight = 0;			// 全屏高度
	private int stopPosition = 0; 		// 停止位置，全屏状态切换时记录，视频准备好后跳转到该位置
	
    public PolyvVideoModule(UZWebView webView) {
        super(webView);
    }
    
	/**
	 * 打开插件
	 * @param moduleContext
	 */
	public void jsmethod_open(final UZModuleContext moduleContext) {
		
		this.openModuleContext = moduleContext;

		JSONObject rectJsonObj = moduleContext.optJSONObject("rect");
		if (rectJsonObj == null) {
			marginX = 0;
			marginY = 0;
			smallWidth = 0;
			smallHeight = 0;
		} else {
			marginX = rectJsonObj.optInt("x", 0);
			marginY = rectJsonObj.optInt("y", 0);
			smallWidth = rectJsonObj.optInt("w", 0);
			smallHeight = rectJsonObj.optInt("h", 0);
		}

		String vid = moduleContext.optString("vid", "");
		String path = moduleContext.optString("path", "");
		autoPlay = moduleContext.optBoolean("autoPlay", false);

		fixedOn = moduleContext.optString("fixedOn", "");
		fixed = moduleContext.optBoolean("fixed", false);
		
		// 计算真正的大小
		Point pointSize = new Point();
		WindowManager windowManager = mContext.getWindowManager();
		android.view.Display display = windowManager.getDefaultDisplay();
		display.getSize(pointSize);
		// Full-screen width comes from the display height and height from the display width, so
		// the size is the display turned a quarter: a 1080x1920 display gives bigWidth 1920 and
		// bigHeight 1080.
		bigWidth = pointSize.y;
		bigHeight = pointSize.x;
		// A missing or zero width falls back to the full display width.
		if (smallWidth == 0) {
			smallWidth = pointSize.x;
		}
		if (smallHeight == 0) {
			// A missing height is derived from the width at 4:3, rounded up: width 1000 gives
			// 1000/1.3333334 = 749.99996, so the height is 750.
			float ASPECT_RATIO_4_3 = 4.0f/3.0f;
			smallHeight = (int) Math.ceil(smallWidth/ASPECT_RATIO_4_3);
		}
		
		// 开始添加视图
		if (videoSmall == null) {
			// Runs only when no view exists. A later open keeps the existing view, its placement
			// and its listeners, and only refreshes the stored rect, autoPlay and fixed values and
			// the video; the new rect is applied on the next cancelFullScreen.
			videoSmall = (PolyvVideoViewLayout) View.inflate(mContext, UZResourcesIDFinder.getResLayoutID("mo_polyv_video_small"), null);
			videoview = videoSmall.findViewById(UZResourcesIDFinder.getResIdID("videoview"));
			ProgressBar loadingprogress = videoSmall.findViewById(UZResourcesIDFinder.getResIdID("loadingprogress"));
			
			// 设置缓冲加载指示器
			videoview.setMediaBufferingIndicator(loadingprogress);
			// 设置缩放模式
			videoview.setVideoLayout(1);
			// 视频准备监听
	        videoview.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(IMediaPlayer mp) {
					
					// Every prepare reapplies the layout mode. If the position saved by the last
					// full-screen switch is above 0, it seeks back to it (a new video clears it), and
					// it stays paused unless the last open set autoPlay.
					videoview.setVideoLayout(1);
					
					if (stopPosition > 0) {
			    		Log.d(TAG, "seek to stopPosition:" + stopPosition);
			    		videoview.seekTo(stopPosition);
			    	}

					if (!autoPlay) {
						videoview.pause(true);
					}
				}
			});
			// 错误
	        videoview.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
					Log.e(TAG, String.format("%d : %d", framework_err, impl_err));
					JSONObject callbackJson = new JSONObject();
	                try {
	                    callbackJson.put("msg", "播放错误，请截图联系客服");
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
					// This is the moduleContext of the open call that built the view, not the
					// latest one, so a later open with a new context does not redirect error or
					// play events.
					moduleContext.error(null, callbackJson, false);
					return true;
				}
			});
			// 更新网络缓存
			videoview.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(IMediaPlayer mp, int percent) {
					
				}
			});
			// 查找完成
	        videoview.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(IMediaPlayer mp) {
					
				}
			});
			// 信息监听
	        videoview.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(IMediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			// 视频状态监听
	        videoview.setOnVideoStatusListener(new IjkVideoView.OnVideoStatusListener() {
				@Override
				public void onStatus(int status) {
					
				}
			});
			// 错误
	        videoview.setOnVideoPlayErrorLisener(new IjkVideoView.OnVideoPlayErrorLisener() {
				@Override
				public boolean onVideoPlayError(IjkVideoView.ErrorReason errorReason) {
					Log.e(TAG, String.format("%s : %s", errorReason.getType().toString(), errorReason.getCause().getMessage()));
					JSONObject callbackJson = new JSONObject();
	                try {
	                    // Unlike the fixed text used by the other error listener, msg here holds
	                    // the cause object itself.
	                    callbackJson.put("msg", errorReason.getCause());
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
					moduleContext.error(null, callbackJson, false);
					return true;
				}
			});
			// 播放暂停监听
			videoview.setOnPlayPauseListener(new IjkVideoView.OnPlayPauseListener() {
				@Override
				public void onPlay() {
					JSONObject callbackJson = new JSONObject();
	                try {
	                	callbackJson.put("eventType", "start");
	                } catch (JSONException e) {
						e.printStackTrace();
					}
					// Start, pause and complete events reuse the same open context as the error
					// events, each tagged by eventType.
					moduleContext.success(callbackJson, false);
				}
				
				@Override
				public void onPause() {
					if (!pauseIsFromStop) {
						JSONObject callbackJson = new JSONObject();
		                try {
		                	callbackJson.put("eventType", "pause");
		                } catch (JSONException e) {
							e.printStackTrace();
						}
						moduleContext.success(callbackJson, false);
					}
				}
				
				@Override
				public void onCompletion() {
					JSONObject callbackJson = new JSONObject();
	                try {
	                	callbackJson.put("eventType", "complete");
	                } catch (JSONException e) {
						e.printStackTrace();
					}
					moduleContext.success(callbackJson, false);
				}
			});

			// Pixel values from rect pass through UZCoreUtil.pixToDip before use, and the view is
			// placed at the margins from rect.
			RelativeLayout.LayoutParams rlpSmall = new RelativeLayout.LayoutParams(UZCoreUtil.pixToDip(smallWidth),
					UZCoreUtil.pixToDip(smallHeight));
			rlpSmall.leftMargin = UZCoreUtil.pixToDip(marginX);
			rlpSmall.topMargin = UZCoreUtil.pixToDip(marginY);
			insertViewToCurWindow(videoSmall, rlpSmall, fixedOn, fixed, false);
		}
		
		// A vid takes priority over a path. If both are empty, the current video keeps playing and
		// only the show event below is sent.
		if (!TextUtils.isEmpty(vid)) {
			// Cleared before the new source is set, so the prepared listener does not seek the new
			// video to a position saved from the old one.
			stopPosition = 0;
			videoview.setVid(vid);
		} else if (!TextUtils.isEmpty(path)) {
			stopPosition = 0;
			videoview.setVideoPath(path);
		}
		
		// The show event is sent on every open call, including repeat opens that reuse the view
		// and opens with no video.
		JSONObject callbackJson = new JSONObject();
        try {
        	callbackJson.put("eventType", "show");
        } catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(callbackJson, false);
	}
	
	/** 设置视频id */
	public void jsmethod_setVid(final UZModuleContext moduleContext) {
		
		// Before open or after close, the call returns without setting anything and without any
		// callback.
		if (videoview == null) {
			return;
		}
		
		String videoId = moduleContext.optString("vid", "");
		if (!TextUtils.isEmpty(videoId)) {
			stopPosition = 0;
			videoview.setVid(videoId);
			// The resetPath event goes to the open context, not to the caller; the caller's
			// context is never answered.
			if (openModuleContext != null) {
				JSONObject callbackJson = new JSONObject();
		        try {
		        	callbackJson.put("eventType", "resetPath");
		        } catch (JSONException e) {
					e.printStackTrace();
				}
				openModuleContext.success(callbackJson, false);
			}
		}
	}
	
	/** 设置视频路径 */
	public void jsmethod_setPath(final UZModuleContext moduleContext) {
		
		// Works like setVid, with a path instead of a vid.
		if (videoview == null) {
			return;
		}
		
		String path = moduleContext.optString("path", "");
		if (!TextUtils.isEmpty(path)) {
			stopPosition = 0;
			videoview.setVideoPath(path);
			if (openModuleContext != null) {
				JSONObject callbackJson = new JSONObject();
		        try {
		        	callbackJson.put("eventType", "resetPath");
		        } catch (JSONException e) {
					e.printStackTrace();
				}
				openModuleContext.success(callbackJson, false);
			}
		}
	}

	/**
	 * 关闭插件
	 * @param moduleContext
	 */
	public void jsmethod_close(final UZModuleContext moduleContext) {
		// The view is taken out of the window before the player is stopped and released.
		if (videoview != null) {
			removeViewFromCurWindow(videoSmall);
			videoview.stopPlayback();
			videoview.release(true);
			// Nulling both fields makes the next open inflate a new view and register fresh
			// listeners.
			videoview = null;
			videoSmall = null;
		}
	}
	
	/** 显示播放器 */
	public void jsmethod_show(final UZModuleContext moduleContext) {
		if (videoSmall != null) {
			// Visibility is the only change; playback state is left alone.
			videoSmall.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏播放器 */
	public void jsmethod_hide(final UZModuleContext moduleContext) {
		if (videoSmall != null) {
			// INVISIBLE, not GONE, so the hidden view still keeps its space in the layout.
			videoSmall.setVisibility(View.INVISIBLE);
		}
	}

	/** 视频全屏 */
	public void jsmethod_fullScreen(final UZModuleContext moduleContext) {
		if (videoview == null) {
			return;
		}
		// The position is saved before the view is moved so the prepared listener can seek back to
		// it if the player prepares again.
		stopPosition = videoview.getCurrentPosition();
		// The view is removed and inserted again with new layout parameters, using the same
		// fixedOn and fixed values that open stored.
		removeViewFromCurWindow(videoSmall);
		RelativeLayout.LayoutParams rlpBig = new RelativeLayout.LayoutParams(UZCoreUtil.pixToDip(bigWidth),
				UZCoreUtil.pixToDip(bigHeight));
		insertViewToCurWindow(videoSmall, rlpBig, fixedOn, fixed, false);
		// The gesture listeners added by addEventListener report only while this flag or fixed is
		// true.
		fullScreen = true;
		moduleContext.interrupt();
	}

	/** 取消视频全屏 */
	public void jsmethod_cancelFullScreen(final UZModuleContext moduleContext) {
		if (videoview == null) {
			return;
		}
		// Same steps as fullScreen, but the view returns to the rect from the latest open, or to
		// the derived default size.
		stopPosition = videoview.getCurrentPosition();
		removeViewFromCurWindow(videoSmall);
		RelativeLayout.LayoutParams rlpSmall = new RelativeLayout.LayoutParams(UZCoreUtil.pixToDip(smallWidth),
				UZCoreUtil.pixToDip(smallHeight));
		rlpSmall.leftMargin = UZCoreUtil.pixToDip(marginX);
		rlpSmall.topMargin = UZCoreUtil.pixToDip(marginY);
		insertViewToCurWindow(videoSmall, rlpSmall, fixedOn, fixed,false);
		fullScreen = false;
		moduleContext.interrupt();
	}

	/** 从当前位置播放视频 */
	public void jsmethod_start(final UZModuleContext moduleContext) {
		if (videoview != null) {
			// Clearing the flag makes pauses after this start report normally again.
			pauseIsFromStop = false;
			videoview.start();
			moduleContext.interrupt();
		}
	}

	/** 暂停视频播放 */
	public void jsmethod_pause(final UZModuleContext moduleContext) {
		if (videoview != null) {
			pauseIsFromStop = false;
			videoview.pause();
			moduleContext.interrupt();
		}
	}
	
	/** 停止视频播放 */
	public void jsmethod_stop(final UZModuleContext moduleContext) {
		if (videoview != null) {
			// The flag stays true until the next start or pause call, so pauses the player reports
			// in the meantime also send no event.
			pauseIsFromStop = true;
			// 跳回开头后暂停
			videoview.seekTo(0L);
			// The seek to 0 comes first so that a later start plays from the beginning.
			videoview.pause();

			// The stop event goes to the open context, not to the caller.
			if (openModuleContext != null) {
				JSONObject callbackJson = new JSONObject();
		        try {
		        	callbackJson.put("eventType", "stop");
		        } catch (JSONException e) {
					e.printStackTrace();
				}
				openModuleContext.success(callbackJson, false);
			}
		}
	}
	
	/** 视频快进 */
	public void jsmethod_forward(final UZModuleContext moduleContext) {
		if (videoview != null) {
			// seconds is whole seconds and positions are milliseconds: at 10000 ms, seconds 5
			// gives 15000.
			int seconds = moduleContext.optInt("seconds", 0);
			int forward = videoview.getCurrentPosition() + seconds*1000;
			
			// Capped at the duration, so with a 12000 ms video the example above seeks to 12000.
			if (forward > videoview.getDuration()) {
				forward = videoview.getDuration();
			}
			videoview.seekTo(forward);
		}
	}

	/** 视频快退 */
	public void jsmethod_rewind(final UZModuleContext moduleContext) {
		if (videoview != null) {
			int seconds = moduleContext.optInt("seconds", 0);
			// At 3000 ms, seconds 5 gives -2000, which is raised to 0 below.
			int rewind = videoview.getCurrentPosition() - seconds*1000;
			
			if (rewind < 0) {
				rewind = 0;
			}
			videoview.seekTo(rewind);
		}
	}
	
	/** 获取视频总长度 */
	public void jsmethod_getDuration(final UZModuleContext moduleContext) {
		if (videoview != null) {
			JSONObject callbackJson = new JSONObject();
	        try {
	        	// Duration in milliseconds, the same unit that forward and rewind use.
	        	callbackJson.put("duration", videoview.getDuration());
	        } catch (JSONException e) {
				e.printStackTrace();
			}
			
			moduleContext.success(callbackJson, false);
		}
	}
	
	/** 获取当前视频播放点 */
	public void jsmethod_getCurrentPosition(final UZModuleContext moduleContext) {
		if (videoview != null) {
			JSONObject callbackJson = new JSONObject();
	        try {
	        	// Position in milliseconds, read directly from the player.
	        	callbackJson.put("currentPosition", videoview.getCurrentPosition());
	        } catch (JSONException e) {
				e.printStackTrace();
			}
			
			moduleContext.success(callbackJson, false);
		}
	}

	/** 跳到指定的时间位置播放视频 */
	public void jsmethod_seekTo(final UZModuleContext moduleContext) {
		if (videoview != null) {
			// Negative values are raised to 0; seekTo takes milliseconds.
			long seconds = moduleContext.optLong("seconds", 0L);
			if (seconds < 0L) {
				seconds = 0L;
			}
			// seconds 90 seeks to 90000 ms.
			videoview.seekTo(seconds * 1000);
			moduleContext.interrupt();
		}
	}
	
	/** 设置当前视频亮度 */
	public void jsmethod_setBrightness(final UZModuleContext moduleContext) {
		
		// A missing value means 80, and the value is then clamped to 0 to 100.
		int brightness = moduleContext.optInt("brightness", 80);
		if (brightness < 0) {
			brightness = 0;
		} else if (brightness > 100) {
			brightness = 100;
		}
		
		// 改变亮度前关闭自动亮度
		int mode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		// If the mode cannot be read, mode stays AUTOMATIC, so the switch to manual is still
		// attempted.
		try {
			mode = Settings.System.getInt(mContext.getContentResolver(),  
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
		}
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			try {
				Settings.System.putInt(mContext.getContentResolver(),  
						Settings.System.SCREEN_BRIGHTNESS_MODE, 
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			} catch (Exception e) {
				Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
			}
		}
		
		// Maps percent to the 0 to 255 system range, truncated: 80 gives 204, 100 gives 255, 1
		// gives 2.
		brightness = (int) (brightness*255.0f/100.0f);
		// Writing system settings needs the write-settings permission. A failure of either write is
		// only logged, and the call still ends normally.
		try {
			Settings.System.putInt(mContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
		}
		
		moduleContext.interrupt();
	}
	
	/** 获取当前视频亮度 */
	public void jsmethod_getBrightness(UZModuleContext moduleContext) {
		
		// A missing setting yields -1, which the conversion below truncates to 0.
		int currBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
		// Converts back to percent, truncated: 204 gives 80.0, so 80; 128 gives 50.19, so 50.
		currBrightness = (int) (currBrightness/255.0f*100.0f);
		JSONObject callbackJson = new JSONObject();
        try {
        	callbackJson.put("brightness", currBrightness);
        } catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(callbackJson, false);
	}
	
	/** 设置音量 */
	public void jsmethod_setVolume(final UZModuleContext moduleContext) {
		
		// A missing value defaults to 0.0, so a call without volume sets the music stream to its
		// minimum.
		double volume = moduleContext.optDouble("volume", 0.0d);
		if (volume < 0) {
			volume = 0;
		} else if (volume > 1) {
			volume = 1;
		}
		
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		
		int mediaMaxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The fraction of the stream maximum is truncated: a maximum of 15 with volume 0.5 gives
		// 7.
		int mediaSettingValue = (int) (mediaMaxValue*volume);
		// A flags value of 0 passes no AudioManager flags.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaSettingValue, 0);
		
		moduleContext.interrupt();
	}
	
	/** 获取当前音量 */
	public void jsmethod_getVolume(final UZModuleContext moduleContext) {
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		
		int mediaCurrValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int mediaMaxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Returns a 0 to 1 fraction of the maximum: 7 of 15 gives 0.4667.
		double volume = (double)mediaCurrValue/mediaMaxValue;
		JSONObject callbackJson = new JSONObject();
        try {
        	callbackJson.put("volume", volume);
        } catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(callbackJson, false);
	}

	/** 添加事件监听 */
	public void jsmethod_addEventListener(final UZModuleContext moduleContext) {

        if (videoSmall == null) {
            return;
        }

        String name = moduleContext.optString("name", "");
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // Detection is switched on before the name is matched, so an unknown name still enables it
        // without registering any listener.
        videoSmall.setNeedGestureDetector(true);

        // Each gesture has one slot, so adding the same name again replaces the earlier listener
        // and its context.
        if ("leftUp".equals(name)) {

            videoSmall.setLeftUp(new PolyvVideoViewLayout.LeftUp() {

                @Override
                public void callback(boolean start, boolean end) {
                    // Gestures on the windowed, unfixed view are dropped and do not reach script.
                    if (fullScreen || fixed) {
                        Log.d(TAG, String.format("leftUp starrt:%b end:%b", start, end));

                        JSONObject callbackJson = new JSONObject();
                        try {
                            callbackJson.put("start", start);
                            callbackJson.put("end", end);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each gesture answers through the context of its own addEventListener
                        // call.
                        moduleContext.success(callbackJson, false);
                    }
                }
            });

        } else if ("leftDown".equals(name)) {

            videoSmall.setLeftDown(new PolyvVideoViewLayout.LeftDown() {

                @Override
                public void callback(boolean start, boolean end) {
                    if (fullScreen || fixed) {
                        Log.d(TAG, String.format("leftDown starrt:%b end:%b", start, end));

                        JSONObject callbackJson = new JSONObject();
                        try {
                            callbackJson.put("start", start);
                            callbackJson.put("end", end);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(callbackJson, false);
                    }
                }
            });

        } else if ("rightUp".equals(name)) {

            videoSmall.setRightUp(new PolyvVideoViewLayout.RightUp() {

                @Override
                public void callback(boolean start, boolean end) {
                    if (fullScreen || fixed) {
                        Log.d(TAG, String.format("rightUp starrt:%b end:%b", start, end));

                        JSONObject callbackJson = new JSONObject();
                        try {
                            callbackJson.put("start", start);
                            callbackJson.put("end", end);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(callbackJson, false);
                    }
                }
            });

        } else if ("rightDown".equals(name)) {

            videoSmall.setRightDown(new PolyvVideoViewLayout.RightDown() {

                @Override
                public void callback(boolean start, boolean end) {
                    if (fullScreen || fixed) {
                        Log.d(TAG, String.format("rightDown starrt:%b end:%b", start, end));

                        JSONObject callbackJson = new JSONObject();
                        try {
                            callbackJson.put("start", start);
                            callbackJson.put("end", end);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(callbackJson, false);
                    }
                }
            });

        } else if ("swipeLeft".equals(name)) {

            videoSmall.setSwipeLeft(new PolyvVideoViewLayout.SwipeLeft() {

                @Override
                public void callback(boolean start, boolean end) {
                    if (fullScreen || fixed) {
                        Log.d(TAG, String.format("swipeLeft starrt:%b end:%b", start, end));

                        JSONObject callbackJson = new JSONObject();
                        try {
                            callbackJson.put("start", start);
                            callbackJson.put("end", end);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(callbackJson, false);
                    }
                }
            });

        } else if ("swipeRight".equals(name)) {

            videoSmall.setSwipeRight(new PolyvVideoViewLayout.SwipeRight() {

                @Override
                public void callback(boolean start, boolean end) {
                    if (fullScreen || fixed) {
                        Log.d(TAG, String.format("swipeRight starrt:%b end:%b", start, end));

                        JSONObject callbackJson = new JSONObject();
                        try {
                            callbackJson.put("start", start);
                            callbackJson.put("end", end);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(callbackJson, false);
                    }
                }
            });

        } else if ("click".equals(name)) {

            videoSmall.setClick(new PolyvVideoViewLayout.Click() {

                @Override
                public void callback(boolean start, boolean end) {
                    if (fullScreen || fixed) {
                        Log.d(TAG, String.format("click starrt:%b end:%b", start, end));

                        JSONObject callbackJson = new JSONObject();
                        try {
                            callbackJson.put("start", start);
                            callbackJson.put("end", end);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(callbackJson, false);
                    }
                }
            });

        }
	}

	/** 移除事件监听 */
	public void jsmethod_removeEventListener(final UZModuleContext moduleContext) {

        if (videoSmall == null) {
            return;
        }

        String name = moduleContext.optString("name", "");
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // An unknown name clears nothing, but detection is still recomputed below.
        if ("leftUp".equals(name)) {

            videoSmall.setLeftUp(null);

        } else if ("leftDown".equals(name)) {

            videoSmall.setLeftDown(null);

        } else if ("rightUp".equals(name)) {

            videoSmall.setRightUp(null);

        } else if ("rightDown".equals(name)) {

            videoSmall.setRightDown(null);

        } else if ("swipeLeft".equals(name)) {

            videoSmall.setSwipeLeft(null);

        } else if ("swipeRight".equals(name)) {

            videoSmall.setSwipeRight(null);

        } else if ("click".equals(name)) {

            videoSmall.setClick(null);

        }
        // Detection stays on while another gesture still has a listener.
        videoSmall.setNeedGestureDetector(videoSmall.hasGestureListener());
        moduleContext.interrupt();
	}
	
	/** 视频是否正在播放 */
	public void jsmethod_isPlaying(final UZModuleContext moduleContext) {
		if (videoview != null) {
			JSONObject callbackJson = new JSONObject();
            try {
            	// Reports the player's own playing state at the moment of the call.
            	callbackJson.put("isPlaying", videoview.isPlaying());
            } catch (JSONException e) {
				e.printStackTrace();
			}
			
			moduleContext.success(callbackJson, false);
		}
	}
	
	/** 视频获取缓冲百分比 */
	public void jsmethod_getBufferPercentage(final UZModuleContext moduleContext) {
		if (videoview != null) {
			JSONObject callbackJson = new JSONObject();
            try {
            	// Reports the percentage value the player gives, without any conversion.
            	callbackJson.put("bufferPercentage", videoview.getBufferPercentage());
            } catch (JSONException e) {
				e.printStackTrace();
			}
			
			moduleContext.success(callbackJson, false);
		}
	}
    
    @Override
    protected void onClean() {
		// Releases the player like close does but does not call removeViewFromCurWindow; a later
		// open then builds a new view.
		if (videoview != null) {
			videoview.stopPlayback();
			videoview.release(true);
			videoview = null;
			videoSmall = null;
		}
    }
}
