/*
 * Default state in which the live preview runs. It forwards switching, zoom and tap focus to
 * CameraInterface, and moves to the photo or video review state when a capture or recording
 * succeeds. A failed capture or a discarded recording resets the view and stays in preview.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;

/**
 * 预览中：可拍照、录像、切换、对焦、缩放
 */
class PreviewState implements State {
    // 短于1.5秒的录像丢弃
    private static final long MIN_RECORD_MILLIS = 1500;

    private final CameraMachine machine;
    /**
     * Time at which recording was requested, used by stopRecord to measure the clip length.
     */
    private long recordStart;

    PreviewState(CameraMachine machine) {
        this.machine = machine;
    }

    @Override
    public void start(SurfaceHolder holder, float screenProp) {
        CameraInterface.getInstance().doStartPreview(holder, screenProp);
    }

    @Override
    public void switchCamera(SurfaceHolder holder, float screenProp) {
        CameraInterface.getInstance().switchCamera(holder, screenProp);
    }

    @Override
    public void capture() {
        CameraInterface.getInstance().takePicture(new CameraInterface.TakePictureCallback() {
            @Override
            public void captureResult(String path, boolean isVertical) {
                if (path == null) {
                    // 拍照失败：回到预览
                    machine.getView().resetState();
                    return;
                }
                // Kept in the machine so the review state can delete the file on retake.
                machine.setPictureUrl(path);
                machine.getView().showPicture(isVertical, path);
                machine.setState(machine.getBorrowPictureState());
            }
        });
    }

    @Override
    public void record(Surface surface, float screenProp) {
        recordStart = System.currentTimeMillis();
        CameraInterface.getInstance().startRecord(surface, screenProp);
    }

    @Override
    public void stopRecord() {
        // For example, starting at 10,000 ms and stopping at 11,200 ms gives 1,200 < 1,500, so the
        // clip is discarded.
        boolean isShort = System.currentTimeMillis() - recordStart < MIN_RECORD_MILLIS;
        CameraInterface.getInstance().stopRecord(isShort, new CameraInterface.StopRecordCallback() {
            @Override
            public void recordResult(String path, Bitmap firstFrame) {
                if (path == null) {
                    machine.getView().resetState();
                    return;
                }
                // firstFrame may be null when the frame could not be read.
                machine.getView().playVideo(firstFrame, path);
                machine.setState(machine.getBorrowVideoState());
            }
        });
    }

    @Override
    public void focus(float x, float y, CameraInterface.FocusCallback callback) {
        // The camera is asked to focus only when the view accepts the tap.
        if (machine.getView().handlerFocus(x, y)) {
            CameraInterface.getInstance().handleFocus(machine.getContext(), x, y, callback);
        }
    }

    @Override
    public void zoom(float distance, int type) {
        CameraInterface.getInstance().setZoom(distance, type);
    }
}
