/*
 * Internal result channel: success carries a string, bytes or a Bitmap, and failure carries a
 * message.
 */
package cn.lorvebex.dfusionlibrary.network;

import android.graphics.Bitmap;

interface HttpRequestCallBack {

    void onReqSuccess(String data, byte[] bytes, Bitmap bitmap);

    void onReqFailed(String errorMsg);

}
