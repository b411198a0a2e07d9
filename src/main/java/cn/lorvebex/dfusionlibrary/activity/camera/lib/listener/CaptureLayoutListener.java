package cn.lorvebex.dfusionlibrary.activity.camera.lib.listener;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.JCameraView;

/**
 * 拍照栏按钮回调
 */
public interface CaptureLayoutListener {
    /** 拍照键：拍照，或开始/停止录像 */
    void captureButtonClick();

    /** 照片/视频切换 */
    void captureStateChanged(JCameraView.CurrentType type);

    /** 返回 */
    void back();

    /** 相册 */
    void openLibrary();

    /** 重拍 */
    void cancel();

    /** 确定 */
    void confirm();
}
