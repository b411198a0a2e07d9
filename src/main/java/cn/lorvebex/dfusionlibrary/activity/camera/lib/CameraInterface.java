/*
 * Process-wide singleton wrapping the android.hardware.Camera API for the capture screen. It picks
 * a back or front camera, previews it on a SurfaceHolder, takes rotated JPEG photos, records MP4
 * video through MediaRecorder, and handles zoom, tap focus and flash. An accelerometer listener
 * keeps angle, the device orientation, which feeds photo and video rotation and turns the switch
 * and flash icons. Calls run in the order doOpenCamera, doStartPreview, then takePicture or
 * startRecord/stopRecord, and finally doDestroyCamera, with isPreviewing and isRecording guarding
 * against repeated starts. Results reach callers through the nested callbacks, where a null path
 * means failure.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.util.FileUtil;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机操作（android.hardware.Camera），单例
 */
public class CameraInterface {

    /** 拍照时的缩放 */
    public static final int TYPE_CAPTURE = 0x091;

    /**
     * Created lazily by getInstance and never cleared, so the chosen camera id and flash mode
     * carry over between screens.
     */
    private static CameraInterface instance;

    private Camera mCamera;
    /**
     * Camera id in use, or -1 when there is none. backCamera and frontCamera hold the ids found by
     * findCameras, each -1 when that facing is absent.
     */
    private int selectedCamera = -1;
    private int backCamera = -1;
    private int frontCamera = -1;
    private boolean isPreviewing;
    /**
     * Last positive screen ratio (height/width) passed in, kept so that calls passing 0 reuse it
     * for size selection.
     */
    private float screenProp;

    // 设备方向：0、90、180、270
    private int angle;
    private SensorManager sensorManager;
    private View switchView;
    private View flashView;

    private String saveVideoPath;
    private MediaRecorder mediaRecorder;
    /**
     * Path of the clip being recorded or last recorded; stopRecord either deletes it or hands it
     * on.
     */
    private String videoFile;
    private boolean isRecording;
    /**
     * Remembered even while the camera is closed, and applied at the next doStartPreview if the
     * camera supports it.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    public interface CameraOpenOverCallback {
        void cameraHasOpened();
    }

    public interface FocusCallback {
        void focusSuccess();
    }

    /** 拍照结果：照片文件与是否竖拍；失败时path为null */
    public interface TakePictureCallback {
        void captureResult(String path, boolean isVertical);
    }

    /** 录像结果：视频文件与第一帧；失败时path为null */
    public interface StopRecordCallback {
        void recordResult(String path, Bitmap firstFrame);
    }

    private CameraInterface() {
        findCameras();
    }

    private void findCameras() {
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            // With several cameras, the last front-facing id and the first back-facing id are
            // kept.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCamera = i;
            } else if (backCamera < 0) {
                backCamera = i;
            }
        }
        // The back camera is preferred, and a front-only device uses its front camera. With no
        // camera at all selectedCamera stays -1, so doOpenCamera opens nothing.
        selectedCamera = backCamera >= 0 ? backCamera : frontCamera;
    }

    public static synchronized CameraInterface getInstance() {
        if (instance == null) {
            instance = new CameraInterface();
        }
        return instance;
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            // Readings are gravity in m/s², and the axis with the larger magnitude decides. For
            // example, x = 9, y = 1 gives 270 and x = 1, y = 9 gives 0. Readings inside the dead
            // zones (|x| ≤ 4 or |y| ≤ 7 on the dominant axis) keep the previous angle, so a phone
            // lying flat does not flip.
            float x = event.values[0], y = event.values[1];
            int newAngle = angle;
            if (Math.abs(x) > Math.abs(y)) {
                if (x > 4) newAngle = 270;
                else if (x < -4) newAngle = 90;
            } else {
                if (y > 7) newAngle = 0;
                else if (y < -7) newAngle = 180;
            }
            if (newAngle != angle) {
                angle = newAngle;
                // 图标随设备方向转正
                if (switchView != null) switchView.setRotation(angle);
                if (flashView != null) flashView.setRotation(angle);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void registerSensorManager(Context context) {
        // The SensorManager is fetched once from the first context passed and reused on later
        // calls.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterSensorManager(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * 切换摄像头与闪光灯按钮：只有一个摄像头时隐藏切换按钮；随设备方向旋转
     */
    public void setSwitchView(View switchView, View flashView) {
        this.switchView = switchView;
        this.flashView = flashView;
        if (switchView != null) {
            switchView.setVisibility(frontCamera >= 0 && backCamera >= 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setSaveVideoPath(String path) {
        this.saveVideoPath = path;
        // Creates the directory if absent; photos and videos are both written here.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 打开相机，已打开时直接回调
     */
    public synchronized void doOpenCamera(CameraOpenOverCallback callback) {
        // Rescans when the earlier scan found no camera.
        if (selectedCamera < 0) {
            findCameras();
        }
        if (mCamera == null && selectedCamera >= 0) {
            try {
                mCamera = Camera.open(selectedCamera);
            } catch (RuntimeException e) {
                LogUtil.i("打开相机失败：" + e.getMessage());
                mCamera = null;
            }
        }
        if (mCamera != null && callback != null) {
            callback.cameraHasOpened();
        }
    }

    /**
     * 开始预览，预览尺寸按屏幕比例（高/宽）选择
     */
    public synchronized void doStartPreview(SurfaceHolder holder, float screenProp) {
        if (screenProp > 0) {
            this.screenProp = screenProp;
        }
        // Returns when there is no camera, a preview is already running or there is no surface.
        // The ratio above is recorded first so a later call can still use it.
        if (mCamera == null || isPreviewing || holder == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size preview = bestSize(params.getSupportedPreviewSizes(), this.screenProp);
            // The picture size is chosen by the same ratio as the preview, so both come as close
            // as possible to the screen's shape.
            Camera.Size picture = bestSize(params.getSupportedPictureSizes(), this.screenProp);
            if (preview != null) params.setPreviewSize(preview.width, preview.height);
            if (picture != null) params.setPictureSize(picture.width, picture.height);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode)) {
                params.setFlashMode(flashMode);
            }
            params.setPictureFormat(android.graphics.ImageFormat.JPEG);
            params.setJpegQuality(100);
            mCamera.setParameters(params);
            mCamera.setPreviewDisplay(holder);
            // The display orientation is the camera's mount angle alone.
            mCamera.setDisplayOrientation(cameraInfo().orientation);
            mCamera.startPreview();
            isPreviewing = true;
        } catch (IOException | RuntimeException e) {
            LogUtil.i("预览失败：" + e.getMessage());
        }
    }

    public synchronized void doStopPreview() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(null);
            } catch (IOException | RuntimeException e) {
                LogUtil.i("停止预览失败：" + e.getMessage());
            }
        }
        // Reset even without a camera, so a later doStartPreview is not blocked.
        isPreviewing = false;
    }

    public synchronized void doDestroyCamera() {
        if (isRecording) {
            // An active recording is stopped first, so MediaRecorder gives the camera back and
            // relocks it before Camera.release.
            releaseRecorder();
        }
        if (mCamera != null) {
            doStopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 切换前后摄像头并重新预览
     */
    public synchronized void switchCamera(SurfaceHolder holder, float screenProp) {
        if (frontCamera < 0 || backCamera < 0) {
            return;
        }
        // Toggles between the two ids. The old camera is released and the new id opened, because a
        // Camera object is bound to one id.
        selectedCamera = selectedCamera == backCamera ? frontCamera : backCamera;
        doDestroyCamera();
        doOpenCamera(null);
        doStartPreview(holder, screenProp);
    }

    /**
     * 拍照：照片按设备方向转正后存到保存目录
     */
    public void takePicture(final TakePictureCallback callback) {
        if (mCamera == null) {
            // With no camera, failure is reported at once on the caller's thread.
            callback.captureResult(null, true);
            return;
        }
        // Rotation, facing and orientation are fixed now, before the JPEG arrives, so a turn of
        // the device in between does not change the result.
        final int rotation = pictureRotation();
        final boolean front = selectedCamera == frontCamera;
        // An angle of 0 or 180 counts as vertical, and 90 or 270 as horizontal.
        final boolean isVertical = angle % 180 == 0;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The camera stops its preview after takePicture, so the flag is cleared to let
                // the next doStartPreview run.
                isPreviewing = false;
                callback.captureResult(savePicture(data, rotation, front), isVertical);
            }
        });
    }

    private String savePicture(byte[] data, int rotation, boolean front) {
        if (data == null || data.length == 0 || saveVideoPath == null) {
            return null;
        }
        // A back-camera shot that needs no rotation is written byte for byte, skipping a decode
        // and re-encode.
        if (rotation == 0 && !front) {
            File file = new File(saveVideoPath, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
                return file.getPath();
            } catch (IOException e) {
                return null;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        if (front) {
            // Front images are mirrored horizontally after rotating, so the photo matches the
            // mirror image shown in the front preview.
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return FileUtil.saveBitmap(saveVideoPath, upright);
    }

    private int pictureRotation() {
        Camera.CameraInfo info = cameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a back camera mounted at 90 with angle 270 gives (90 + 270) % 360 = 0.
            // A front camera mounted at 270 with angle 90 gives (270 - 90 + 360) % 360 = 180.
            return (info.orientation - angle + 360) % 360;
        }
        return (info.orientation + angle) % 360;
    }

    private Camera.CameraInfo cameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // With no camera selected, a default CameraInfo is returned, with orientation 0.
        if (selectedCamera >= 0) {
            Camera.getCameraInfo(selectedCamera, info);
        }
        return info;
    }

    /**
     * 开始录像，视频存到保存目录
     */
    public synchronized void startRecord(Surface surface, float screenProp) {
        if (mCamera == null || isRecording || saveVideoPath == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = params.getPreviewSize();
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again.
            mCamera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(mCamera);
            // MediaRecorder requires this order: sources, then output format, then encoders and
            // sizes, then output file, then prepare and start.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (size != null) {
                // Recording uses the preview size that doStartPreview chose.
                mediaRecorder.setVideoSize(size.width, size.height);
            }
            // 2 * 1024 * 1024 = 2,097,152 bits per second.
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            // Same rotation as a photo, stored as an MP4 hint so players turn the clip upright.
            mediaRecorder.setOrientationHint(pictureRotation());
            videoFile = new File(saveVideoPath, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
            mediaRecorder.setOutputFile(videoFile);
            mediaRecorder.setPreviewDisplay(surface);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
        } catch (IOException | RuntimeException e) {
            LogUtil.i("录像失败：" + e.getMessage());
            // A failed setup releases the recorder and relocks the camera, leaving isRecording
            // false.
            releaseRecorder();
        }
    }

    /**
     * 停止录像；isShort为true时丢弃视频
     */
    public synchronized void stopRecord(boolean isShort, StopRecordCallback callback) {
        if (!isRecording) {
            callback.recordResult(null, null);
            return;
        }
        boolean ok = releaseRecorder();
        doStopPreview();
        // Clips the caller marks as too short, and clips whose recorder failed to stop, are
        // deleted and reported as null.
        if (isShort || !ok) {
            FileUtil.deleteFile(videoFile);
            callback.recordResult(null, null);
            return;
        }
        Bitmap firstFrame = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFile);
            // With no time argument, a frame near the start is returned. If it cannot be read,
            // firstFrame stays null but the video is still delivered.
            firstFrame = retriever.getFrameAtTime();
            retriever.release();
        } catch (RuntimeException | IOException e) {
            LogUtil.i("读取视频帧失败：" + e.getMessage());
        }
        callback.recordResult(videoFile, firstFrame);
    }

    private boolean releaseRecorder() {
        boolean ok = true;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                ok = false;
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Cleared even when no recorder existed, so startRecord can run again.
        isRecording = false;
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                LogUtil.i("相机加锁失败：" + e.getMessage());
            }
        }
        return ok;
    }

    /**
     * 缩放：distance为两指距离变化，正为放大
     */
    public synchronized void setZoom(float distance, int type) {
        if (mCamera == null || type != TYPE_CAPTURE) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        // Each call moves one zoom level whatever the distance. For example, zoom 3 with a maximum
        // of 10 becomes 4 on a positive distance, and the clamp keeps the level within 0..max.
        int zoom = params.getZoom() + (distance > 0 ? 1 : -1);
        params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), zoom)));
        mCamera.setParameters(params);
    }

    /**
     * 点击对焦：把触点换算到相机坐标（-1000..1000）后自动对焦
     */
    public synchronized void handleFocus(Context context, float x, float y, final FocusCallback callback) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        if (params.getMaxNumFocusAreas() <= 0) {
            // Devices without focus areas report success at once, so the caller's focus display
            // still completes.
            callback.focusSuccess();
            return;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // 预览顺时针转了90度：屏幕的y对应相机的x
        int cx = clamp((int) (y / height * 2000 - 1000));
        // For example, on a 1080x1920 screen a tap at (270, 480) gives cx = 480/1920*2000-1000 =
        // -500 and cy = (1080-270)/1080*2000-1000 = 500.
        int cy = clamp((int) ((width - x) / width * 2000 - 1000));
        List<Camera.Area> areas = new ArrayList<>();
        // The focus area is a 200-unit square around the point, trimmed at the -1000..1000 edges,
        // with the maximum weight of 1000.
        areas.add(new Camera.Area(new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100)), 1000));
        try {
            // Any running autofocus is cancelled before the new area is applied.
            mCamera.cancelAutoFocus();
            params.setFocusAreas(areas);
            if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(params);
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // A failed focus calls nothing back.
                    if (success) {
                        callback.focusSuccess();
                    }
                }
            });
        } catch (RuntimeException e) {
            LogUtil.i("对焦失败：" + e.getMessage());
        }
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    /**
     * 闪光灯模式，打开相机前设置的在预览时生效
     */
    public synchronized void setFlashMode(String mode) {
        // Stored first so the mode also takes effect when the camera opens later. An unsupported
        // mode is kept but not applied.
        this.flashMode = mode;
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            mCamera.setParameters(params);
        }
    }

    /**
     * 与屏幕比例（高/宽）最接近的尺寸；相机尺寸是横的，所以比较宽/高
     */
    private static Camera.Size bestSize(List<Camera.Size> sizes, float prop) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (best == null) {
                best = s;
                continue;
            }
            // For example, with prop 1.78, 1920x1080 gives d ≈ |1.778 - 1.78| = 0.002 and 1280x960
            // gives ≈ 0.447, so 1920x1080 wins. Ratios within 0.01 of each other count as a tie,
            // which the larger area wins.
            float d = Math.abs((float) s.width / s.height - prop);
            float bd = Math.abs((float) best.width / best.height - prop);
            if (d < bd - 0.01f || (Math.abs(d - bd) <= 0.01f && s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best;
    }
}
