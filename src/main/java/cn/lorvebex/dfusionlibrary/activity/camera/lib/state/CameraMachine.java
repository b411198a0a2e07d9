/*
 * Holds one instance each of the preview, photo-review and video-review states, starts in preview,
 * and forwards each state-dependent screen action to the current state. The states move the
 * machine between themselves through the package-private setState and getters, and they share the
 * pending photo path kept here. Flash changes bypass the state and go straight to CameraInterface.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.view.CameraView;

/**
 * 相机状态机：把界面操作交给当前状态
 */
public class CameraMachine {
    private final Context context;
    private final CameraView view;

    private final State previewState;
    private final State borrowPictureState;
    private final State borrowVideoState;
    private State state;
    /**
     * Path of the photo awaiting confirmation. The preview state sets it after a capture, and it
     * is cleared on confirm or retake.
     */
    private String pictureUrl;

    public CameraMachine(Context context, CameraView view) {
        this.context = context;
        this.view = view;
        previewState = new PreviewState(this);
        borrowPictureState = new BorrowPictureState(this);
        borrowVideoState = new BorrowVideoState(this);
        state = previewState;
    }

    Context getContext() {
        return context;
    }

    CameraView getView() {
        return view;
    }

    /**
     * Only the state classes in this package change the state.
     */
    void setState(State state) {
        this.state = state;
    }

    State getPreviewState() {
        return previewState;
    }

    State getBorrowPictureState() {
        return borrowPictureState;
    }

    State getBorrowVideoState() {
        return borrowVideoState;
    }

    String getPictureUrl() {
        return pictureUrl;
    }

    void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void start(SurfaceHolder holder, float screenProp) {
        // Called when the surface is ready. In a review state it also ends the review and returns
        // to preview.
        state.start(holder, screenProp);
    }

    public void switchCamera(SurfaceHolder holder, float screenProp) {
        state.switchCamera(holder, screenProp);
    }

    public void capture() {
        state.capture();
    }

    public void record(Surface surface, float screenProp) {
        state.record(surface, screenProp);
    }

    public void stopRecord() {
        state.stopRecord();
    }

    public void focus(float x, float y, CameraInterface.FocusCallback callback) {
        state.focus(x, y, callback);
    }

    public void cancel(SurfaceHolder holder, float screenProp) {
        state.cancel(holder, screenProp);
    }

    public void confirm() {
        state.confirm();
    }

    public void zoom(float distance, int type) {
        state.zoom(distance, type);
    }

    public void flash(String flashMode) {
        CameraInterface.getInstance().setFlashMode(flashMode);
    }
}
