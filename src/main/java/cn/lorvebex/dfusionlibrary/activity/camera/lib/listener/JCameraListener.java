package cn.lorvebex.dfusionlibrary.activity.camera.lib.listener;

import android.graphics.Bitmap;

/**
 * 相机结果回调
 */
public interface JCameraListener {
    /** 返回 */
    void back();

    /** 打开相册 */
    void openLibrary();

    /**
     * 录像完成
     * @param url        视频文件
     * @param firstFrame 第一帧，可能为null
     */
    void recordSuccess(String url, Bitmap firstFrame);

    /**
     * 拍照完成
     * @param url 照片文件
     */
    void captureSuccess(String url);
}
