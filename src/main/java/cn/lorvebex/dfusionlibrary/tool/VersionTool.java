/*
 * Checks whether a newer release exists. version sends appKey and flag as GET parameters and
 * compares the answer's versionCode with the installed one from installedVersionCode. If the
 * answer is newer and has a url, it shows an AlertDialog whose confirm button opens that url with
 * ACTION_VIEW. Parse errors and request failures are only logged.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查更新
 */
public class VersionTool {

    private static final String TAG = VersionTool.class.getSimpleName();

    /**
     * 更新服务地址，读一次系统属性 osa.update.url，未设置时为正式地址
     */
    private static final String HOST = System.getProperty("osa.update.url", "https://update.service.example/");

    /**
     * 询问更新服务应用 appKey 在发布渠道 flag 上的最新版本（回答 {versionCode, versionName, url, description}）；
     * 比已安装的新时弹框，确定后用浏览器打开下载地址。一样或更旧，或请求失败时不打扰用户。
     */
    public static void version(Context context, String appKey, int flag) {
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("flag", flag);
        HttpRequest.sendGet(context, HOST, "", params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String data) {
                try {
                    JSONObject answer = new JSONObject(data);
                    String url = answer.optString("url", "");
                    // A missing versionCode reads as 0, so it is never newer. For example, an
                    // answer of 12 against an installed 12 returns silently, while 13 goes on. An
                    // exception from installedVersionCode ends in the catch block and is logged.
                    if (answer.optLong("versionCode", 0) <= installedVersionCode(context) || url.isEmpty()) {
                        return;
                    }
                    // Showing a dialog on a finishing activity would fail to attach its window, so
                    // the answer is dropped in that case.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }
                    // The message string is formatted with versionName and description as its two
                    // arguments; missing fields become "".
                    String message = context.getString(R.string.version_update_message,
                            answer.optString("versionName", ""), answer.optString("description", ""));
                    AlertDialog.showDialog(context, context.getString(R.string.version_update_title), message,
                            context.getString(R.string.version_update_yes), new AlertDialog.OnDialogButtonClickListener() {

                                @Override
                                public void onDialogButtonClick() {
                                    // The url is opened by whatever app handles ACTION_VIEW for
                                    // its scheme, usually a browser.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }, context.getString(R.string.version_update_no), null);
                } catch (Exception e) {
                    Log.e(TAG, "version answer", e);
                }
            }

            @Override
            public void onReqFailed(Context context, String errorMsg) {
                Log.w(TAG, "update check failed: " + errorMsg);
            }
        }, false);
    }

    @SuppressWarnings("deprecation")
    private static long installedVersionCode(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // getLongVersionCode exists only from API 28. Older releases only have the deprecated int
        // versionCode, which is why the warning is suppressed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }
}
