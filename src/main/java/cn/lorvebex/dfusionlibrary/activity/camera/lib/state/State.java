/*
 * Describes the camera's states (preview, photo awaiting confirmation, video awaiting
 * confirmation) through one interface whose operations all default to doing nothing, so an
 * implementation overrides only the calls it handles and the rest are ignored.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;

/**
 * 相机状态：预览、照片待确认、视频待确认；状态不处理的操作什么也不做
 */
interface State {
    default void start(SurfaceHolder holder, float screenProp) {
    }

    default void switchCamera(SurfaceHolder holder, float screenProp) {
    }

    default void capture() {
    }

    default void record(Surface surface, float screenProp) {
    }

    default void stopRecord() {
    }

    default void focus(float x, float y, CameraInterface.FocusCallback callback) {
    }

    default void cancel(SurfaceHolder holder, float screenProp) {
    }

    default void confirm() {
    }

    default void zoom(float distance, int type) {
    }
}
