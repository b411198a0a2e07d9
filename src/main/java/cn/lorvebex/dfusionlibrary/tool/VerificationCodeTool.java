/*
 * Sends a templated SMS through a gateway. sendMessage builds a body of app id, template id, phone
 * and parameters and posts it with HttpRequest. fail shows a toast when the answer cannot be
 * parsed, when its code is not 0, or when the request itself fails. A successful send gives no
 * feedback.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 短信验证码：通过短信网关按模板发送
 */
public class VerificationCodeTool {

    /**
     * 短信网关地址，读一次系统属性 osa.sms.url，未设置时为正式地址
     */
    private static final String HOST = System.getProperty("osa.sms.url", "https://sms.service.example/");

    /**
     * 发送短信：POST JSON {appId, templateId, phone, params}，网关回答 {code, msg}，code 为 0 表示已发送；
     * 验证码短信的 params 为 {序号, 验证码}。发送失败时提示。
     */
    public static void sendMessage(Context context, String phone, String[] params, String appId, String templateId) {
        Map<String, Object> body = new HashMap<>();
        body.put("appId", appId);
        body.put("templateId", templateId);
        body.put("phone", phone);
        // params must not be null, because Arrays.asList would throw; the list is sent as a JSON
        // array.
        body.put("params", Arrays.asList(params));
        HttpRequest.sendPost(context, HOST, "", body, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String data) {
                JSONObject answer = null;
                try {
                    answer = new JSONObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing code reads as -1, so an answer without a code counts as a failure.
                if (answer == null || answer.optInt("code", -1) != 0) {
                    // The gateway's msg is passed on as the reason when it is present.
                    fail(context, answer == null ? null : answer.optString("msg", null));
                }
            }

            @Override
            public void onReqFailed(Context context, String errorMsg) {
                fail(context, errorMsg);
            }
        }, false);
    }

    private static void fail(Context context, String reason) {
        String text = context.getString(R.string.verification_code_send_fail);
        // The reason is appended after a full-width colon only when it is non-empty; otherwise
        // only the base message is shown.
        ToastDialog.show(context, reason == null || reason.isEmpty() ? text : text + "：" + reason);
    }
}
