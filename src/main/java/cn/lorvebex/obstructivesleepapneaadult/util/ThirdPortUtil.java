/*
 * Sends a face photo with height, weight, neck and age to a face-analysis service, then turns its
 * reply into a processed image, plan texts, a BMI and probability scores for CallBack. post stores
 * the Context in the static mContext and decides how to get the photo. A remote image is first
 * downloaded to a temporary file, while a local path is used directly; both routes end in
 * sendPost. sendPost rejects files over 10 MB, uploads the photo, and parses the JSON into Model
 * and Data. Every failure path shows a message and calls fail().
 */
package cn.lorvebex.obstructivesleepapneaadult.util;

import android.content.Context;
import android.os.Environment;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 第三方接口
 */
public class ThirdPortUtil {

    /**
     * 面部诊断服务地址，读一次系统属性 osa.face.url，未设置时为正式地址
     */
    private static final String FACE_URL = System.getProperty("osa.face.url", "https://api.service.example:32904/face/OSAv1/");

    /**
     * Set by each post call and read by every later step and callback. A new post therefore
     * replaces the context used by an earlier request still in flight.
     */
    private static Context mContext;

    public static void post(Context context, String path, int height, int weight, String neck, String age, CallBack callBack) {
        mContext = context;

        // Paths that AssistTool.isHttp accepts are downloaded first; anything else is treated as a
        // local file path.
        if (AssistTool.isHttp(path)) {
            downloadImage(path, height, weight, neck, age, callBack);
        } else {
            sendPost(height, weight, neck, age, new File(path), callBack);
        }
    }

    private static void sendPost(int height, int weight, String neck, String age, File file, CallBack callBack) {
        // Returns megabytes as a two-decimal string, or an empty string when the file cannot be
        // read.
        String size = size(file);
        // An unreadable file has no size; the upload below then reports the failure.
        if (size.length() > 0 && Float.parseFloat(size) > 10) {
            // Example: 12,582,912 bytes gives "12.00", which is above 10 and rejected. Exactly
            // "10.00" passes.
            AlertDialog.showDialog(mContext, "图片不能超过10M，当前图片为" + size + "M");
            callBack.fail();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Form fields must be strings, so the ints are concatenated with an empty string.
        params.put("height", height + "");
        params.put("weight", weight + "");
        params.put("neck", neck);
        params.put("age", age);

        List<File> files = new ArrayList<>();
        files.add(file);

        // The single photo is sent under the multipart part name "img".
        HttpRequest.upload(mContext, FACE_URL, files, "img", params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                Model model = Model.toBean(response);
                // A non-zero status means the service failed, and its msg is shown as a toast.
                if (model.getStatus() != 0) {
                    ToastDialog.show(mContext, model.getMsg());
                    callBack.fail();
                } else {
                    List<Data> data = model.getData();
                    // Only the first Data element of the reply is read.
                    Data fdata = data.get(0);

                    List<String> plan = new ArrayList<>();
                    // Each plan map becomes a "方案N：" header followed by key：value lines, in the
                    // map's iteration order. For example, i=0 with {a=1, b=2} gives
                    // "方案1：\na：1\nb：2".
                    for (int i = 0; i < fdata.getThreapy_plan().size(); i++) {
                        Map<String, String> map = fdata.getThreapy_plan().get(i);
                        StringBuilder builder = new StringBuilder();

                        for (String key : map.keySet()) {
                            // The newline goes only between entries, so no line ends with a stray
                            // separator.
                            if (builder.length() > 0) {
                                builder.append("\n");
                            }

                            builder.append(key);
                            builder.append("：");
                            builder.append(map.get(key));
                        }

                        plan.add("方案" + (i + 1) + "：\n" + builder);
                    }
                    callBack.success(fdata.getProcessed_img(), plan, fdata.getBmi(), fdata.getPredict_proba());
                }
            }

            @Override
            public void onReqFailed(Context context, String response) {
                // The failure text from the request layer is shown to the user as is.
                ToastDialog.show(mContext, response);
                callBack.fail();
            }
        });
    }

    private static void downloadImage(String path, int height, int weight, String neck, String age, CallBack callBack) {
        // The downloaded bytes are written to a temporary file, then go through the same size
        // check and upload as a local image.
        HttpRequest.download(mContext, path, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(byte[] bytes) {
                File file = byte2File(bytes);
                // A null file means byte2File could not write the bytes.
                if (file != null) {
                    sendPost(height, weight, neck, age, file, callBack);
                } else {
                    ToastDialog.show(mContext, "远程图片下载失败！");
                    callBack.fail();
                }
            }

            @Override
            public void onReqFailed(Context context, String errorMsg) {
                // The default failure handling runs before the caller is notified.
                super.onReqFailed(context, errorMsg);
                callBack.fail();
            }
        });
    }

    /**
     * On success, receives the processed image string, the formatted plans, the BMI and the
     * probability list.
     */
    public static interface CallBack {

        void success(String image, List<String> scheme, int bmi, List<Float> score);

        void fail();
    }

    /**
     * 接口返回数据
     * <p>
     * status => 状态，非0时失败
     * msg => 失败时显示的消息
     * -- data => 数据
     * -- bmi => 体质指数
     * -- threapy_plan => 方案列表
     * -- processed_img => 处理后的图片
     * -- predict_proba => 概率值
     */
    public static class Model implements Serializable {

        /**
         * A status of 0 means success; any other value means failure.
         */
        private int status;
        private String msg;
        private List<Data> data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<Data> getData() {
            return data;
        }

        public void setData(List<Data> data) {
            this.data = data;
        }

        /**
         * Gson fills the fields by matching JSON key names.
         */
        public static Model toBean(String json) {
            return GsonTool.fromJson(json, new TypeToken<Model>() {
            }.getType());
        }
    }

    /**
     * Field names equal the JSON keys inside the data array, so Gson can fill them without
     * annotations.
     */
    class Data implements Serializable {

        private int bmi;
        /**
         * Each map is one plan, whose entries are later rendered as key：value lines.
         */
        private List<Map<String, String>> threapy_plan;
        private String processed_img;
        private List<Float> predict_proba;

        public int getBmi() {
            return bmi;
        }

        public void setBmi(int bmi) {
            this.bmi = bmi;
        }

        public List<Float> getPredict_proba() {
            return predict_proba;
        }

        public void setPredict_proba(List<Float> predict_proba) {
            this.predict_proba = predict_proba;
        }

        public String getProcessed_img() {
            return processed_img;
        }

        public void setProcessed_img(String processed_img) {
            this.processed_img = processed_img;
        }

        public List<Map<String, String>> getThreapy_plan() {
            return threapy_plan;
        }

        public void setThreapy_plan(List<Map<String, String>> threapy_plan) {
            this.threapy_plan = threapy_plan;
        }
    }

    /**
     * 将byte[]数组转换为File
     */
    private static File byte2File(byte[] buf) {
        File file = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            // Uses a fixed folder on external storage and creates it if missing.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "obstructive_sleep_apnea_adult");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The fixed file name means each download overwrites the previous temporary image.
            file = new File(dir.getPath() + File.separator + "temp_face.png");
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing usable was written.
            file = null;
        } finally {
            // The buffered stream is closed first so its bytes are flushed into fos before fos
            // itself is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        System.out.println("临时图片文件：" + file);
        return file;
    }

// #region 工具

    /**
     * 获取文件大小（MB，保留两位小数），失败时返回空字符串
     */
    private static String size(File file) {
        String sizeString = "";
        try {
            // The byte count is taken from available() on a freshly opened stream.
            FileInputStream fis = new FileInputStream(file);
            long length = fis.available();
            fis.close();
            double size = length;
            // Bytes are converted to MB by dividing by 1024 twice. For example, 5,242,880 bytes
            // gives 5.00.
            size = size / 1024 / 1024;


            // Locale.ROOT keeps a dot as the decimal mark, so Float.parseFloat in sendPost can
            // read the string under any device locale.
            sizeString = String.format(Locale.ROOT, "%.2f", size);
        } catch (Exception e) {
            // On any error the result stays empty, which sendPost treats as no size.
            e.printStackTrace();
        }

        return sizeString;
    }

}
