package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;

/**
 * 相机状态：预览、照片待确认、视频待确认
 */
interface State {
    void start(SurfaceHolder holder, float screenProp);

    void swtich(SurfaceHolder holder, float screenProp);

    void capture();

    void record(Surface surface, float screenProp);

    void stopRecord();

    void foucs(float x, float y, CameraInterface.FocusCallback callback);

    void cancle(SurfaceHolder holder, float screenProp);

    void confirm();

    void zoom(float distance, int type);
}
