/*
 * State after a photo has been taken and shown for review, with its path held in the machine; each
 * action returns to preview. Confirming hands the photo to the view and keeps the file, while
 * retaking deletes it and restarts the preview.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.util.FileUtil;

/**
 * 照片待确认：确定交出照片，重拍删除照片回到预览
 */
class BorrowPictureState implements State {
    private final CameraMachine machine;

    BorrowPictureState(CameraMachine machine) {
        this.machine = machine;
    }

    @Override
    public void start(SurfaceHolder holder, float screenProp) {
        // A new surface abandons the review and restarts the preview without deleting the photo.
        CameraInterface.getInstance().doStartPreview(holder, screenProp);
        machine.setState(machine.getPreviewState());
    }

    @Override
    public void cancel(SurfaceHolder holder, float screenProp) {
        FileUtil.deleteFile(machine.getPictureUrl());
        machine.setPictureUrl(null);
        CameraInterface.getInstance().doStartPreview(holder, screenProp);
        machine.getView().resetState();
        machine.setState(machine.getPreviewState());
    }

    @Override
    public void confirm() {
        machine.getView().confirmState();
        machine.setPictureUrl(null);
        machine.setState(machine.getPreviewState());
    }
}
