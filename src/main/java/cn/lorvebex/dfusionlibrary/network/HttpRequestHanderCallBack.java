/*
 * Base class that callers extend: the three success overloads do nothing unless overridden, and
 * failure by default shows the message through ToastDialog with the request's context.
 */
package cn.lorvebex.dfusionlibrary.network;

import android.content.Context;
import android.graphics.Bitmap;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;

public abstract class HttpRequestHanderCallBack {

    public void onReqSuccess(String data) {
    }

    public void onReqSuccess(byte[] bytes) {}

    public void onReqSuccess(Bitmap bitmap){

    }

    public void onReqFailed(Context context, String errorMsg) {
        ToastDialog.show(context, errorMsg);
    }
}
