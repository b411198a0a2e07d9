/*
 * Provides a camera screen widget that previews through a VideoView surface, takes photos or
 * records clips through a CameraMachine, and shows the result for confirm or cancel. The
 * constructor first computes a 4:3 preview size, then inflates the layout and wires the navigation
 * toggles (grid, timer, flash, camera switch) and the capture bar callbacks, which drive the
 * machine. The host calls onResume and onPause. Surface creation and onResume both open the shared
 * CameraInterface instance, and its open callback here starts the preview. The CameraView methods
 * implemented below are where captured results arrive; they switch views and hand paths to the
 * JCameraListener.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.listener.CaptureLayoutListener;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.listener.JCameraListener;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.state.CameraMachine;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.util.FileUtil;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.util.LogUtil;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.CameraView;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.CaptureLayout;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.GridView;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.LoadingView;
import cn.lorvebex.dfusionlibrary.tool.ScreenTool;

import java.io.IOException;
import java.util.Date;

public class JCameraView extends FrameLayout implements CameraInterface.CameraOpenOverCallback, SurfaceHolder.Callback, CameraView {

    /**
     * Chooses which outputs the capture bar offers; setTakeModel maps it onto the starting
     * CurrentType.
     */
    public enum TakeModel {
        ONLY_CAPTURE,//仅拍照
        ONLY_RECORDER,//仅录像
        BOTH         //两个都可以
    }

    /**
     * Decides whether a capture-button click takes a photo or starts and stops recording, and
     * whether resetState treats the shown result as a clip or a picture.
     */
    public enum CurrentType {
        PHOTO,//照片
        VIDEO//视频
    }

    private Context mContext;

    /**
     * Flash states for type_flash, passed only through the switch in setFlashRes.
     */
    private static final int TYPE_FLASH_AUTO = 0x021;
    private static final int TYPE_FLASH_OFF = 0x023;

    //照相机
    private CameraMachine machine;
    //录像模型
    private TakeModel takeModel;
    //当前输出类型
    private CurrentType currentType = CurrentType.PHOTO;

    /**
     * Preview size in pixels, fixed once in initData and applied to the preview frame and grid
     * overlay.
     */
    private int layout_width;
    private int layout_height;
    /**
     * Height-to-width ratio passed to every machine and preview call; it stays 0 until the first
     * onMeasure sets it.
     */
    private float screenProp = 0.0f;

    //相关变量
    private int type_flash = TYPE_FLASH_OFF;
    /**
     * True while the next video click should start recording, false while a recording is running;
     * resetState sets it back to true.
     */
    private boolean isVideoClickFirst = true;
    /**
     * Path of the last recorded clip; resetState deletes this file in VIDEO mode, and confirmState
     * hands it to the listener and then nulls it.
     */
    private String videoUrl;
    /**
     * Path of the last photo, set in showPicture and passed to captureSuccess on confirm.
     */
    private String captureUrl;
    private Bitmap firstFrame;
    private MediaPlayer mMediaPlayer;
    private JCameraListener jCameraListener;

    /**
     * Pinch distance in pixels that counts as one zoom step, a sixteenth of the preview width.
     */
    private int zoomGradient = 0;
    /**
     * True when the next two-finger move should record a new baseline distance in
     * firstTouchLength.
     */
    private boolean firstTouch = true;
    private float firstTouchLength = 0;

    /**
     * Wall-clock milliseconds when recording began; the timer measures elapsed seconds from it.
     */
    private long startTime;
    private Handler timerHandler = null;
    private TimerRunnable timerRunnable = null;

    /************* View ************/
    private FrameLayout mFramelayout;
    private VideoView mVideoView;
    private TextView mVideoTime;
    private ImageView mPhotoView;

    private LinearLayout mNavigationLayout;
    private CheckBox mNavigationGrid;
    private CheckBox mNavigationTimer;
    private CheckBox mNavigationFlashLamp;
    private ImageButton mNavigationCamera;

    private GridView mGridView;
    private CaptureLayout mCaptureLayout;
    private LoadingView mLoadingView;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // The styled attributes are obtained and recycled without reading any values.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.CameraView,defStyleAttr,0);
        a.recycle();

        // Both photo and video are offered until setTakeModel says otherwise.
        takeModel = TakeModel.BOTH;

        // initData must run first: initView sizes views from layout_width/layout_height and,
        // through setFlashRes, calls machine.flash.
        initData();
        initView();
    }

    private void initData() {
        // The width becomes the shorter screen side and the height is derived from it at 4:3. For
        // a 1080x1920 screen, width stays 1080, height becomes 1080*4/3 = 1440, and zoomGradient
        // becomes (int)(1080/16f) = 67.
        layout_width = ScreenTool.getScreenWidth(mContext);
        layout_height = ScreenTool.getScreenHeight(mContext);

        if(layout_width > layout_height){
            layout_width = ScreenTool.getScreenHeight(mContext);
            layout_height = ScreenTool.getScreenHeight(mContext);
        }

        layout_height = (layout_width * 4) / 3;

        zoomGradient = (int) (layout_width / 16f);

        // The machine gets this view so it can call the CameraView methods below.
        machine = new CameraMachine(getContext(), this);
    }

    private void initView() {

        // A FrameLayout skips drawing by default; this turns drawing back on for the widget.
        setWillNotDraw(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.camera_view, this);
        mFramelayout = view.findViewById(R.id.preview_frame);

        //surface
        LayoutParams layoutParams = (LayoutParams) mFramelayout.getLayoutParams();
        layoutParams.width = layout_width;
        layoutParams.height = layout_height;
        mFramelayout.setLayoutParams(layoutParams);

        mVideoView = view.findViewById(R.id.video_preview);
        // The video surface reuses the preview frame's params object, so it gets the same fixed
        // width and height.
        mVideoView.setLayoutParams(layoutParams);
        mVideoTime = view.findViewById(R.id.video_time);
        mVideoTime.setVisibility(GONE);
        mPhotoView = view.findViewById(R.id.image_photo);

        //导航
        mNavigationLayout = view.findViewById(R.id.navigation_layout);
        mNavigationGrid = view.findViewById(R.id.navigation_grid);
        mNavigationTimer = view.findViewById(R.id.navigation_timer);
        mNavigationFlashLamp = view.findViewById(R.id.navigation_flash);
        mNavigationCamera = view.findViewById(R.id.navigation_camera);

        //grid
        mGridView = view.findViewById(R.id.image_grid_view);
        ViewGroup.LayoutParams gridParams = mGridView.getLayoutParams();
        gridParams.width = layout_width;
        gridParams.height = layout_height;
        mGridView.setLayoutParams(gridParams);
        mCaptureLayout = view.findViewById(R.id.capture_layout);
        mLoadingView = view.findViewById(R.id.loading_view);
        mLoadingView.setVisibility(GONE);

        // Registers this view for surface events, so creating the surface opens the camera and
        // destroying it releases the camera.
        mVideoView.getHolder().addCallback(this);

        //Clicked Grid
        view.findViewById(R.id.navigation_grid_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationGrid.setChecked(!mNavigationGrid.isChecked());
                updateGridView();
            }
        });

        //Clicked Timer
        view.findViewById(R.id.navigation_timer_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationTimer.setChecked(!mNavigationTimer.isChecked());
            }
        });

        // Applies the starting flash state (OFF) so the checkbox and camera agree before any tap.
        setFlashRes();

        //Clicked Flash
        view.findViewById(R.id.navigation_flash_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches between OFF and AUTO.
                type_flash = type_flash == TYPE_FLASH_AUTO ? TYPE_FLASH_OFF : TYPE_FLASH_AUTO;
                setFlashRes();
            }
        });

        //Clicked Switch Camera
        view.findViewById(R.id.navigation_camera_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                machine.switchCamera(mVideoView.getHolder(), screenProp);
            }
        });

        mCaptureLayout.setCaptureLayoutListener(new CaptureLayoutListener() {

            //拍照
            @Override
            public void captureButtonClick() {
                // Photo path: hides navigation, grid and every capture-bar button and shows the
                // spinner until a picture arrives. The controls come back through showPicture,
                // resetState or confirmState.
                if (currentType == CurrentType.PHOTO) {
                    mNavigationLayout.setVisibility(View.GONE);
                    mGridView.setVisibility(View.GONE);
                    mCaptureLayout.hiddenCaptureButtonVisibility();
                    mCaptureLayout.hiddenReturnBtnVisibility();
                    mCaptureLayout.hiddenPhotoBtnVisibility();
                    mLoadingView.setVisibility(View.VISIBLE);
                    machine.capture();
                } else {
                    //录像
                    if (isVideoClickFirst) {
                        mNavigationLayout.setVisibility(View.INVISIBLE);
                        mCaptureLayout.hiddenReturnBtnVisibility();
                        mCaptureLayout.hiddenPhotoBtnVisibility();
                        mLoadingView.setVisibility(View.GONE);
                        startTimer();
                        machine.record(mVideoView.getHolder().getSurface(), screenProp);
                        isVideoClickFirst = false;
                    } else {
                        mNavigationLayout.setVisibility(View.INVISIBLE);
                        mGridView.setVisibility(View.GONE);
                        mCaptureLayout.hiddenCaptureButtonVisibility();
                        mLoadingView.setVisibility(View.VISIBLE);
                        stopTimer();
                        machine.stopRecord();
                    }
                }
            }

            @Override
            public void captureStateChanged(CurrentType type) {
                // Switching between photo and video resets the screen so the capture bar and time
                // label match the new type.
                currentType = type;
                resetState();
            }

            @Override
            public void back() {
                if (jCameraListener != null) {
                    jCameraListener.back();
                }
            }

            @Override
            public void openLibrary() {
                if (jCameraListener != null) {
                    jCameraListener.openLibrary();
                }
            }

            @Override
            public void cancel() {
                // Cancel and confirm go through the machine, which is given the surface and ratio
                // so it can restart the preview.
                machine.cancel(mVideoView.getHolder(), screenProp);
            }

            @Override
            public void confirm() {
                machine.confirm();
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Done only once, after layout_width and layout_height are already fixed. With 1080x1440
        // the ratio is 1440/1080 ≈ 1.333.
        if(screenProp == 0){
            screenProp = layout_height / (float)layout_width;
        }
    }


    @Override
    public void cameraHasOpened() {
        // Runs when CameraInterface reports the camera open; it starts the preview on the video
        // surface with the current ratio.
        CameraInterface.getInstance().doStartPreview(mVideoView.getHolder(), screenProp);
    }


    /**
     * 生命周期onResume
     */
    public void onResume() {
        // Order matters: resetState restores views and the VIDEO-mode clip state first, then
        // sensors and the switch/flash views are given to CameraInterface before the camera is
        // opened and the machine started.
        resetState();
        CameraInterface.getInstance().registerSensorManager(mContext);
        CameraInterface.getInstance().setSwitchView(mNavigationCamera, mNavigationFlashLamp);
        CameraInterface.getInstance().doOpenCamera(JCameraView.this);
        machine.start(mVideoView.getHolder(), screenProp);
    }

    /**
     * 生命周期onPause
     */
    public void onPause() {
        // Playback of the recorded clip is stopped before resetState runs, and in VIDEO mode
        // resetState deletes that clip's file unless it was confirmed.
        stopVideo();
        resetState();
        CameraInterface.getInstance().unregisterSensorManager(mContext);
    }


    //=====================================================================================================

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.i("=== SurfaceView生命周期 创建 ===");
        // Opens the camera on a new thread instead of the UI thread that delivers surface
        // callbacks.
        new Thread(){
            @Override
            public void run() {
                CameraInterface.getInstance().doOpenCamera(JCameraView.this);
            }
        }.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
        LogUtil.i("=== SurfaceView生命周期 改变 ===");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogUtil.i("=== SurfaceView生命周期 销毁 ===");
        // Releases the camera whenever the surface goes away, so a later surfaceCreated or
        // onResume has to open it again.
        CameraInterface.getInstance().doDestroyCamera();
    }

    //=====================================================================================================

    /********************************************************
     ************************touch事件*********************
     ********************************************************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One finger down focuses at the touch point. Two fingers moving zoom by pinch distance,
        // and lifting any finger or moving with one finger clears the pinch baseline.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(event.getPointerCount() == 1){
                    focusAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    firstTouch = true;
                }
                if (event.getPointerCount() == 2){
                    float point_1_X = event.getX(0);
                    float point_1_Y = event.getY(0);
                    float point_2_X = event.getX(1);
                    float point_2_Y = event.getY(1);
                    // Euclidean distance between the two pointers, in pixels.
                    float result = (float) Math.sqrt(Math.pow(point_1_X - point_2_X, 2) + Math.pow(point_1_Y - point_2_Y, 2));
                    if (firstTouch) {
                        firstTouchLength = result;
                        firstTouch = false;
                    }
                    // The difference is truncated to int and then divided, so zoom fires only
                    // after the distance changes by at least zoomGradient. With zoomGradient 67, a
                    // change of 70 gives 1 and zooms by 70, while 50 gives 0 and nothing happens.
                    // A zoom resets firstTouch, so the next move measures from a new baseline.
                    if ((int) (result - firstTouchLength) / zoomGradient != 0) {
                        firstTouch = true;
                        machine.zoom(result - firstTouchLength, CameraInterface.TYPE_CAPTURE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                firstTouch = true;
                break;
        }
        return true;
    }

    /**
     * 对焦逻辑处理
     * @param x
     * @param y
     */
    private void focusAt(float x, float y) {
        // The focus callback does nothing, so a successful focus changes no views.
        machine.focus(x, y, new CameraInterface.FocusCallback() {
            @Override
            public void focusSuccess() {
            }
        });
    }


    /**
     * 对背景网格隐藏的处理
     */
    private void updateGridView() {
        // The grid overlay follows the checkbox; resetState calls this too so the grid comes back
        // after a capture hid it.
        if (mNavigationGrid.isChecked()) {
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置保存视频的路径
     * @param path
     */
    public void setSaveVideoPath(String path) {
        // Forwards the folder path to the shared CameraInterface, which records into it.
        CameraInterface.getInstance().setSaveVideoPath(path);
    }

    /********************************************************
     ***********************公开API***********************
     ********************************************************/
    /**
     * 设置相机回调
     * @param listener
     */
    public void setJCameraLisenter(JCameraListener listener) {
        this.jCameraListener = listener;
    }

    /**
     * Only currentType changes here; the capture bar reflects the new model on the next
     * resetState. BOTH starts in photo mode.
     */
    public void setTakeModel(TakeModel model) {
        this.takeModel = model;
        switch (takeModel){
            case BOTH:
            case ONLY_CAPTURE:
                currentType = CurrentType.PHOTO;
                break;
            case ONLY_RECORDER:
                currentType = CurrentType.VIDEO;
                break;
        }
    }

    /********************************************************
     ***************** 逻辑函数 *********************
     ********************************************************/

    @Override
    public void resetState() {
        isVideoClickFirst = true;
        // The time label is zeroed on every reset, in photo mode as well, though only video mode
        // shows it.
        mVideoTime.setText(formatTime(0));
        // In VIDEO mode every reset deletes the file at videoUrl. Only confirmState passes the
        // recording on without deleting it, and clears videoUrl so later resets keep it.
        if (currentType == CurrentType.VIDEO) {
            stopVideo();
            FileUtil.deleteFile(videoUrl);
            // The video view goes back to filling its parent before the machine restarts the
            // preview on its surface.
            mVideoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            machine.start(mVideoView.getHolder(), screenProp);
            mVideoTime.setVisibility(VISIBLE);
            mVideoTime.setText(formatTime(0));
        } else {
            mPhotoView.setVisibility(INVISIBLE);
            mVideoTime.setVisibility(GONE);
        }
        mNavigationLayout.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(GONE);
        // The capture bar is rebuilt for the current model and type, bringing back the buttons a
        // capture hid.
        mCaptureLayout.resetCaptureLayout(takeModel, currentType);
        updateGridView();
    }

    @Override
    public void confirmState() {
        // Video confirm stops playback, restarts the preview, reports the clip and its first
        // frame, then clears videoUrl. Photo confirm hides the picture and reports captureUrl.
        if (currentType == CurrentType.VIDEO) {
            stopVideo();
            mVideoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            machine.start(mVideoView.getHolder(), screenProp);
            if (jCameraListener != null) {
                jCameraListener.recordSuccess(videoUrl, firstFrame);
            }
            videoUrl = null;
        } else {
            mPhotoView.setVisibility(INVISIBLE);
            if (jCameraListener != null) {
                jCameraListener.captureSuccess(captureUrl);
            }
        }
        mCaptureLayout.resetCaptureLayout(takeModel, currentType);
    }

    @Override
    public void showPicture(boolean isVertical, String url) {
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        captureUrl = url;
        // Decodes the whole file at full size on the calling thread. The result goes into
        // mPhotoView, which lies over the preview until resetState or confirmState hides it.
        Bitmap bitmap = BitmapFactory.decodeFile(url);

        mPhotoView.setImageBitmap(bitmap);
        mPhotoView.setVisibility(View.VISIBLE);
        mCaptureLayout.startTypeBtnAnimator();
        mLoadingView.setVisibility(GONE);
    }

    @Override
    public void playVideo(Bitmap firstFrame, final String url){
        // Saves the clip path and first frame for confirmState, hides the time label and spinner,
        // and starts the capture bar's animation.
        videoUrl = url;
        mVideoTime.setVisibility(GONE);
        mCaptureLayout.startTypeBtnAnimator();
        mLoadingView.setVisibility(GONE);
        this.firstFrame = firstFrame;
        // The player is set up on a new thread. An existing player is reset and reused, and
        // otherwise a new one is made. prepare blocks that thread, and the prepared listener
        // starts looping playback on the video surface. An IOException is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMediaPlayer == null) {
                        mMediaPlayer = new MediaPlayer();
                    } else {
                        mMediaPlayer.reset();
                    }
                    mMediaPlayer.setDataSource(url);
                    mMediaPlayer.setSurface(mVideoView.getHolder().getSurface());
                    mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {

                        }
                    });
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mMediaPlayer.start();
                        }
                    });

                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } ).start();
    }

    @Override
    public void stopVideo() {
        // The player is stopped and released only when it is playing. If it is not playing, it is
        // kept, and playVideo resets and reuses it.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean handlerFocus(float x, float y) {
        // Always returns true.
        return true;
    }

    /********************************************************
     ********************设置闪光灯模式********************
     ********************************************************/

    private void setFlashRes() {
        // The checkbox is checked when flash is OFF and unchecked when it is AUTO, and each branch
        // sends the matching Camera.Parameters mode to the machine.
        switch (type_flash) {
            case TYPE_FLASH_AUTO:
                mNavigationFlashLamp.setChecked(false);
                machine.flash(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case TYPE_FLASH_OFF:
                mNavigationFlashLamp.setChecked(true);
                machine.flash(Camera.Parameters.FLASH_MODE_OFF);
                break;
        }
    }

    /********************************************************
     ********************录像功能********************
     ********************************************************/

    private class TimerRunnable implements Runnable {
        /**
         * Sets the label from the time elapsed since startTime, not from a tick count, then posts
         * itself again one second later. For example, 2500 ms elapsed shows 2 seconds, as "00:02".
         */
        @Override
        public void run() {

            long currentTime = new Date().getTime();
            int time = (int) ((currentTime - startTime) / 1000);

            mVideoTime.setText(formatTime(time));
            timerHandler.postDelayed(this, 1000);
        }
    }

    private void startTimer() {
        // startTime is taken before the first run so the label starts at "00:00".
        startTime = new Date().getTime();

        if (timerHandler == null) {
            timerHandler = new Handler();
        }

        if (timerRunnable == null) {
            timerRunnable = new TimerRunnable();
        }

        // The runnable is posted at once and also run directly, so the label updates before this
        // method returns.
        timerHandler.postDelayed(timerRunnable, 0);
        timerRunnable.run();

    }

    private void stopTimer() {
        // Removes the posted runnable and drops it, so the next startTimer builds a new one.
        timerHandler.removeCallbacks(timerRunnable);

        timerRunnable = null;
    }

    /**
     * Formats seconds as two-digit minutes and seconds with no hours part: 7 gives "00:07", 45
     * gives "00:45", 125 gives m=2, s=5 and "02:05", and 754 gives "12:34". Minutes keep counting
     * past 59, so 3700 gives "61:40".
     */
    private String formatTime(int seconds) {
        String hh = "00:";
        String mm = "00:";
        if (seconds < 60) {
            hh = "00:";
            if (seconds < 10) {
                mm = "0";
                mm += seconds;
            } else {
                mm = seconds + "";
            }
            return hh + mm;
        } else {
            int m = seconds / 60;
            int s = seconds % 60;

            mm = "0";

            if (m < 10) {
                mm += m + ":";
            } else {
                mm = m + ":";
            }

            if (s < 10) {
                mm += "0" + s;
            } else {
                mm += "" + s;
            }
        }

        return mm;
    }
}
