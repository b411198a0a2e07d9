/*
 * Wraps OkHttp for asynchronous calls. Each static send method can show the loading dialog first,
 * then builds a request on a shared, lazily created instance and enqueues it. GET puts parameters
 * in the query string, POST and PATCH send them as JSON, DELETE sends no body, upload builds a
 * multipart form and download expects a picture. The response is read on OkHttp's worker thread,
 * and the result is posted through a main-looper Handler to ThisHttpRequestCallBack, which picks
 * the matching HttpRequestHanderCallBack overload and closes the dialog.
 */
package cn.lorvebex.dfusionlibrary.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.tool.MapTool;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okHttp的封装
 *
 */
public class HttpRequest {

    private final static String TAG = HttpRequest.class.getSimpleName();

    /**
     * Bound to the main looper; every result and failure is posted through it, so the caller's
     * callbacks run on the main thread.
     */
    private Handler okHttpHandler;

    /**
     * One client with 30-second connect, read and write timeouts serves every request.
     */
    private OkHttpClient mOkHttpClient;

    private static final String CONTENT_TYPE_JSON = "application/json";

    private static final String CONTENT_TYPE_WWW_FORM = "application/x-www-form-urlencoded";

    private static final String CONTENT_TYPE_FORM_DATA = "multipart/form-data";

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse(CONTENT_TYPE_JSON + ";charset=utf-8");

    private static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static HttpRequest mInstance;

    /**
     * The dialog appears before the request is enqueued, and ThisHttpRequestCallBack closes it
     * when the success or failure reaches the main thread.
     */
    public static synchronized void sendGet(Context context, String hostUrl, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack, Boolean showLoadingDialog) {
        if (showLoadingDialog) {
            LoadingDialog.show(context);
        }

        HttpRequest.getInstance(context)
                .requestGetByAsyn(hostUrl, url, params, new ThisHttpRequestCallBack(context, showLoadingDialog, callBack));
    }

    public static void sendPost(Context context, String hostUrl, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack, boolean showLoadingDialog) {
        if (showLoadingDialog) {
            LoadingDialog.show(context);
        }

        HttpRequest.getInstance(context)
                .requestPostByAsyn(hostUrl, url, params, new ThisHttpRequestCallBack(context, showLoadingDialog, callBack));
    }

    public static void sendPatch(Context context, String hostUrl, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack, boolean showLoadingDialog) {
        if (showLoadingDialog) {
            LoadingDialog.show(context);
        }

        HttpRequest.getInstance(context)
                .requestPatchByAsyn(hostUrl, url, params, new ThisHttpRequestCallBack(context, showLoadingDialog, callBack));
    }

    public static void sendDelete(Context context, String hostUrl, String url, HttpRequestHanderCallBack callBack, boolean showLoadingDialog) {
        if (showLoadingDialog) {
            LoadingDialog.show(context);
        }

        HttpRequest.getInstance(context)
                .requestDeleteByAsyn(hostUrl, url, new ThisHttpRequestCallBack(context, showLoadingDialog, callBack));

    }

    /**
     * No dialog is shown; the picture flag makes the body arrive as bytes plus a decoded Bitmap.
     */
    public static void download(Context context, String url, HttpRequestHanderCallBack callBack) {
        HttpRequest.getInstance(context)
                .requestDownloadByAsyn(url, new ThisHttpRequestCallBack(context, false, callBack));
    }

    public static void upload(Context context, String url, List<File> files, String type, Map<String, String> params, HttpRequestHanderCallBack callBack) {
        HttpRequest.getInstance(context)
                .requestUploadByAsyn(url, files, type, params, new ThisHttpRequestCallBack(context, false, callBack));
    }

    /**
     * The context only supplies the main looper, and getInstance passes the application context.
     */
    private HttpRequest(Context context) {
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        okHttpHandler = new Handler(context.getMainLooper());
    }



    /**
     * Only the first caller's context is used; once the instance exists, later contexts are
     * ignored.
     */
    private static HttpRequest getInstance(Context context) {

        // 双重检查
        HttpRequest inst = mInstance;

        if (inst == null) {
            synchronized (HttpRequest.class) {
                // Reading again inside the lock means that two threads which both saw null create
                // only one instance.
                inst = mInstance;
                if (inst == null) {
                    inst = new HttpRequest(context.getApplicationContext());
                    mInstance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * 异步get请求
     */
    private void requestGetByAsyn(String hostUrl, String url, Map<String, Object> paramsMap, final HttpRequestCallBack callBack) {
        // For host H, path /a and params q = "x y" and n = 3, this yields H/a?q=x+y&n=3, with
        // pairs in the map's key order; an empty map leaves a trailing question mark.
        String requestUrl = String.format("%s%s?%s", hostUrl, url, getParamsString(paramsMap));

        final Request request = addHeaders(CONTENT_TYPE_WWW_FORM)
                .url(requestUrl)
                .get()
                .build();

        enqueue(request, callBack, false);
    }

    /**
     * 异步post请求
     */
    private void requestPostByAsyn(String hostUrl, String url, Map<String, Object> paramsMap, final HttpRequestCallBack callBack) {
        String json = MapTool.convertToJson(paramsMap);
        RequestBody body = RequestBody.create(json, MEDIA_TYPE_JSON);

        // Host and path are joined with no separator, so the slash must come from one of them.
        String requestUrl = String.format("%s%s", hostUrl, url);

        final Request request = addHeaders(CONTENT_TYPE_JSON)
                .url(requestUrl)
                .post(body)
                .build();

        enqueue(request, callBack, false);
    }

    /**
     * 异步patch请求
     */
    private void requestPatchByAsyn(String hostUrl, String url, Map<String, Object> paramsMap, final HttpRequestCallBack callBack) {
        String json = MapTool.convertToJson(paramsMap);
        RequestBody body = RequestBody.create(json, MEDIA_TYPE_JSON);

        String requestUrl = String.format("%s%s", hostUrl, url);

        final Request request = addHeaders(CONTENT_TYPE_JSON)
                .url(requestUrl)
                .patch(body)
                .build();

        enqueue(request, callBack, false);
    }

    /**
     * 异步下载文件
     */
    private void requestDownloadByAsyn(String url, final HttpRequestCallBack callBack) {

        final Request request = addHeaders(CONTENT_TYPE_WWW_FORM)
                .url(url)
                .get()
                .build();

        enqueue(request, callBack, true);
    }

    /**
     * 异步上传文件
     */
    private void requestUploadByAsyn(String url, List<File> files, String type, Map<String, String> params, final HttpRequestCallBack callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // params may be null, and the text fields go in before the files.
        if (params != null) {
            for (String s : params.keySet()) {
                builder.addFormDataPart(s, params.get(s));
            }
        }

        // Missing files are skipped without notice, and every file goes under the same field name
        // given by type; if no file exists, the form holds only the text fields.
        for (File file : files) {
            if (!file.exists()) {
                continue;
            }

            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_FILE, file);
            builder.addFormDataPart(type, file.getName(), fileBody);
        }

        RequestBody requestBody = builder.build();

        final Request request = addHeaders(CONTENT_TYPE_FORM_DATA)
                .url(url)
                .post(requestBody)
                .build();

        enqueue(request, callBack, false);
    }

    /**
     * 异步delete请求
     */
    private void requestDeleteByAsyn(String hostUrl, String url, final HttpRequestCallBack callBack) {
        // DELETE carries no body and an empty content-type header.
        final Request request = addHeaders("")
                .url(hostUrl + url)
                .delete()
                .build();

        enqueue(request, callBack, false);
    }

    /**
     * isPicture decides how successCallBack reads a 2xx body: as bytes plus a Bitmap, or as a
     * string. Both OkHttp callbacks run on a worker thread.
     */
    private void enqueue(Request request, final HttpRequestCallBack callBack, final boolean isPicture) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedCallBack(e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // successCallBack posts only after the body has been read, so a read failure here
                // becomes the single failure report and the caller never receives both.
                try {
                    successCallBack(response, callBack, isPicture);
                } catch (IOException e) {
                    // The body could not be read, e.g. the connection dropped on the way.
                    failedCallBack(e, callBack);
                }
            }
        });
    }

    /**
     * Adapts the internal three-argument callback to the caller's HttpRequestHanderCallBack. When
     * this request opened the loading dialog, it closes it after the caller's success or failure
     * method returns.
     */
    protected static class ThisHttpRequestCallBack implements HttpRequestCallBack {
        private Context context;
        private Boolean showLoadingDialog;
        private HttpRequestHanderCallBack callBack;

        ThisHttpRequestCallBack(Context context, Boolean showLoadingDialog, HttpRequestHanderCallBack callBack) {
            this.context = context;
            this.showLoadingDialog = showLoadingDialog;
            this.callBack = callBack;
        }

        @Override
        public void onReqSuccess(String data, byte[] bytes, Bitmap bitmap) {
            // The first non-null argument wins. A picture download sets both bytes and bitmap, so
            // only the byte overload runs. The Bitmap overload is reached only when data and bytes
            // are both null, as when a text response has no body, and it then receives null.
            if (data != null) {
                callBack.onReqSuccess(data);
            } else if (bytes != null) {
                callBack.onReqSuccess(bytes);
            } else {
                callBack.onReqSuccess(bitmap);
            }

            if (showLoadingDialog) {
                LoadingDialog.close();
            }
        }

        @Override
        public void onReqFailed(String errorMsg) {
            // The context given at request time lets the default failure handler show a toast.
            callBack.onReqFailed(context, errorMsg);

            if (showLoadingDialog) {
                LoadingDialog.close();
            }
        }
    }

    /**
     * Builds name=value pairs joined by &. String values are URL-encoded, Map values are turned
     * into JSON and then encoded, and any other value is appended unencoded in its string form;
     * names are never encoded.
     */
    private String getParamsString(Map<String, Object> params) {
        StringBuilder stringBuilder = new StringBuilder();

        int index = 0;
        for (String name : params.keySet()) {
            // The counter puts & between pairs but not before the first one.
            if (index > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(name);
            stringBuilder.append("=");

            if (params.get(name) instanceof String) {
                stringBuilder.append(URLEncoder.encode((String) params.get(name)));
            } else if (params.get(name) instanceof Map<?, ?>) {
                stringBuilder.append(URLEncoder.encode(MapTool.convertToJson((Map<String, Object>) params.get(name))));
            } else {
                stringBuilder.append(params.get(name));
            }
            index++;
        }
        return stringBuilder.toString();
    }

    /**
     * Every request carries these device headers, and only the content-type value changes with the
     * method.
     */
    private Request.Builder addHeaders(String contentType) {
        return new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "2")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("systemVersion", Build.VERSION.RELEASE)
                .addHeader("content-type", contentType);
    }

    /**
     * The caller receives only the exception message, while the full exception goes to the log.
     */
    private void failedCallBack(IOException e, HttpRequestCallBack callBack) {
        String errorMsg = e.getMessage();

        failedCallBack(errorMsg, callBack);

        Log.e(TAG, "response ----->\n" + e.toString());
    }

    private void failedCallBack(final String errorMsg, final HttpRequestCallBack callBack) {
        // Posting moves the failure onto the main thread, and a null callBack is ignored.
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }

    private void successCallBack(Response response, final HttpRequestCallBack callBack, boolean isPicture) throws IOException {
        if (response.isSuccessful()) {
            // The body is read on the OkHttp worker thread and the callback runs through the main
            // handler, in both branches.
            if (isPicture) {
                final byte[] bytes = response.body().bytes();

                // decodeByteArray returns null for bytes that are not an image, but bytes stay
                // non-null, so the byte overload still runs.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                okHttpHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onReqSuccess(null, bytes, bitmap);
                    }
                });
            } else {
                // string() reads the whole body and closes it; a missing body yields null.
                final String string = response.body() != null ? response.body().string() : null;

                okHttpHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onReqSuccess(string, null, null);
                    }
                });
            }
        } else {
            // Any non-2xx status is reported with one fixed message, and the response body is
            // closed unread.
            response.close();
            failedCallBack("服务器错误", callBack);
        }
    }

}
