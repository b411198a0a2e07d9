package cn.lorvebex.dfusionlibrary.activity.camera.lib.view;

import android.graphics.Bitmap;

/**
 * 相机界面，由状态机驱动
 */
public interface CameraView {
    /** 回到预览 */
    void resetState();

    /** 确认拍照/录像结果 */
    void confirmState();

    /** 显示拍好的照片 */
    void showPicture(boolean isVertical, String url);

    /** 播放录好的视频 */
    void playVideo(Bitmap firstFrame, String url);

    /** 停止播放 */
    void stopVideo();

    /** 对焦，返回false时不对焦 */
    boolean handlerFocus(float x, float y);
}
