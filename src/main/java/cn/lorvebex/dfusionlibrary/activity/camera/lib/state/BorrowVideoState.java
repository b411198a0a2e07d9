/*
 * State while a recorded clip awaits review; each action ends in the preview state. Unlike the
 * photo state, the machine holds no path for the clip, so retaking relies on the view to delete
 * the file.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;

/**
 * 视频待确认：确定交出视频，重录时界面删除视频并回到预览
 */
class BorrowVideoState implements State {
    private final CameraMachine machine;

    BorrowVideoState(CameraMachine machine) {
        this.machine = machine;
    }

    @Override
    public void start(SurfaceHolder holder, float screenProp) {
        CameraInterface.getInstance().doStartPreview(holder, screenProp);
        machine.setState(machine.getPreviewState());
    }

    @Override
    public void cancel(SurfaceHolder holder, float screenProp) {
        // resetState deletes the clip and restarts the preview through start()
        machine.getView().resetState();
        machine.setState(machine.getPreviewState());
    }

    @Override
    public void confirm() {
        // The view delivers the clip; no path is passed from here.
        machine.getView().confirmState();
        machine.setState(machine.getPreviewState());
    }
}
