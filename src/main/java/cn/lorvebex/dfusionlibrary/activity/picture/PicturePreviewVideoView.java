package cn.lorvebex.dfusionlibrary.activity.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * <p>Description: 视频播放视图</p>
 *
 */

public class PicturePreviewVideoView extends RelativeLayout {
	/**
	 * Path or URL of the video; null until setResource is called, and onFinishInflate passes
	 * it on only once it is set.
	 */
	private String resource;
	
	/**
	 * Length of the video in milliseconds, filled in from metadata on the main thread; it stays 0
	 * until then, so progress is divided by zero before the metadata arrives.
	 */
	private int duration;
	
	private VideoView mVideoView;
	private ImageView mImageView;
	//播放状态标识
	private ImageView mPlayView;
	//当前播放时间
	private TextView mTextProgress;
	//视频时间
	private TextView mTextDuration;
	//播放时间进度
	private ProgressBar mProgressView;

	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				
				// The only what==1 message is sent by initVideo, whose map holds a String
				// "duration" and a Bitmap "bitmap".
				Map<String, Object> map = (Map<String, Object>)msg.obj;
				// The retriever gives a null duration when it cannot read one; then no time shows.
				if (map.get("duration") != null) {
					duration = Integer.parseInt((String)map.get("duration"));
					mTextDuration.setText(formatTime(duration));
				}
				
				mImageView.setImageBitmap((Bitmap)map.get("bitmap"));
			}
		}
	};
	
	public PicturePreviewVideoView(Context context) {
		this(context, null);
	}

	public PicturePreviewVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PicturePreviewVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layoutView(context);
		initView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Reapplies the held path once inflation has finished, if one was set.
		if (resource != null) {
			setResource(resource);
		}
	}

	/**
	 * 设置布局
	 * @param context
	 */
	private void layoutView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.preview_video_view, this, true);
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	private void initView(Context context) {
		mVideoView = findViewById(R.id.picture_preview_video);
		
		mPlayView = findViewById(R.id.picture_preview_video_play);
		ImageView pausePlayView = findViewById(R.id.picture_preview_video_pause);
		
		mTextProgress = findViewById(R.id.picture_preview_video_text_progress);
		mTextDuration = findViewById(R.id.picture_preview_video_text_duration);
		
		mProgressView = findViewById(R.id.picture_preview_video_progress);
		
		mImageView = findViewById(R.id.picture_preview_image);
		
		mPlayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		
		pausePlayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
		
		//监听准备完成
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The animated setProgress overload exists only from API 24 (N) upward.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					mProgressView.setProgress(0, true);
				} else {
		    		mProgressView.setProgress(0);
				}
			}
		});
		
		//完成
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					mProgressView.setProgress(100, true);
				} else {
		    		mProgressView.setProgress(100);
				}
				
				mPlayView.setVisibility(View.VISIBLE);
				// stop() itself shows the play icon and stops the timer only while the video is
				// still playing, so at completion both are done just before it.
				stopTimer();
				stop();
			}
		});
		
		//错误处理
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
	}

	/**
	 * 设置视频资源路径<br/>
	 * <p>视频本地文件端相对sdcard完整路径，或URL</p>
	 * @param resource
	 */
	public void setResource(String resource) {
		this.resource = resource;
		if (mVideoView != null) {
			// Playback is stopped before the path is switched, so the old stream is not left
			// running.
			if (mVideoView.isPlaying()) {
				stop();
			}
			
			//设置播放路径
			if (AssistTool.isHttp(resource)) {
				mVideoView.setVideoURI(Uri.parse(resource));
			} else {
				mVideoView.setVideoPath(resource);
			}
			mTextProgress.setText(formatTime(0));
			mProgressView.setProgress(0);
			
			// Loads the duration and the preview frame off the main thread and shows the cover
			// image until play is pressed.
			initVideo(resource);
		}
	}
	
	/**
	 * 初始化展示视频图片
	 * @param path
	 */
	private void initVideo(final String path) {
		mImageView.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Metadata retrieval may block on network or disk, so it runs on a worker
				// thread and the results go back through handler.
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				try {
					if (AssistTool.isHttp(path)) {
						// An HTTP source needs the header-map overload; it is given an empty map.
						mmr.setDataSource(path, new Hashtable<String, String>());
					} else {
						mmr.setDataSource(path);
					}
					
			        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);   //时长(毫秒)
			        Bitmap bitmap = mmr.getFrameAtTime();
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("duration", duration);
					map.put("bitmap", bitmap);
					
					Message msg = new Message();
					msg.what = 1;
					msg.obj = map;
					handler.sendMessage(msg);
				} catch (RuntimeException e) { // a missing file or an unreachable URL: no time, no frame
					e.printStackTrace();
				} finally {
					// the bitmap it returned is still usable after release
					try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); } // declared from API 29
				}
			}
		}).start();
	}
	
	/**
	 * 播放视频
	 */
	private void play() {
		if (!mVideoView.isPlaying()) {
			mVideoView.start();
			startTimer();
			mPlayView.setVisibility(View.GONE);
		}
		if (mImageView != null) {
			// The cover frame is hidden on every play press, even when the video was already
			// playing.
			mImageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 暂停视频
	 */
	private void pause() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			stopTimer();
			mPlayView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 停止视频
	 */
	private void stop() {
		// Pausing first also stops the timer and shows the play icon before playback is stopped.
		pause();
		
		mVideoView.stopPlayback();
	}

	private Handler timerHandler = null;
	private TimerRunnable timerRunnable = null;
	/**
	 * 开启计时事件
	 */
	private void startTimer() {
		if (timerHandler == null) {
			timerHandler = new Handler();
		}
		if (timerRunnable == null) {
			timerRunnable = new TimerRunnable();
		}
		// This posts an immediate run and also calls run directly, so two 500 ms loops are
		// scheduled. The timer is removed only while the same runnable instance is held.
		timerHandler.postDelayed(timerRunnable, 0);
		timerRunnable.run();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The video view has let its player go by now, so pause would find it not playing.
		if (timerHandler != null) {
			stopTimer();
		}
	}
	
	/**
	 * 取消计时事件
	 */
	private void stopTimer() {
		timerHandler.removeCallbacks(timerRunnable);
		// Clearing the runnable makes the next startTimer build a new instance.
		timerRunnable = null;
	}
	
	/**
	 * 计时事件
	 */
	private class TimerRunnable implements Runnable {
		@Override
		public void run() {
			// Percentage of elapsed time, e.g. 15000 ms of a 60000 ms video gives 25.
			float progress = ((float)mVideoView.getCurrentPosition() / duration) * 100;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mProgressView.setProgress((int) progress, true);
			} else {
				mProgressView.setProgress((int) progress);
			}
		
			mTextProgress.setText(formatTime(mVideoView.getCurrentPosition()));
			
			// Schedules itself again every 500 ms until stopTimer removes it (at pause, at the
			// end of the video, or when the view leaves its window).
			timerHandler.postDelayed(this, 500);
		}
	}
	
	/**
	 * 毫秒转分、秒
	 * @param millis 毫秒
	 * @return
	 */
	private String formatTime(int millis) {
		String str = "";
		
		if (millis < 60000) {
			str = "00:" + (millis >= 10000 ? "" : "0") + (millis / 1000);
		} else {
			long remainder = (millis % 60000);
			String minute = "";
			if (millis < 600000) {
				minute = "0";
			}
			minute += millis / 60000 + ":";
			String second = (remainder >= 10000 ? "" : "0") + remainder / 1000;
			str = minute + second;
		}
		
		return str;
	}
}
