/*
 * Wraps the app's REST calls to one server. Each public method builds a parameter map and passes
 * it to a private sendGet, sendPost, sendPatch or sendDelete helper, which prefixes HOST and
 * delegates to HttpRequest. On success the JSON reply is parsed into model objects and handed to a
 * small callback interface. Requests show a dialog by default, but historyStatistical and
 * synchrodata pass false. Only methods that override onReqFailed report failures to their own
 * callback; the rest rely on HttpRequestHanderCallBack's default handling. historyDelete also
 * reads the logged-in user from ConstantUtil.user, so that must be set first.
 */
package cn.lorvebex.obstructivesleepapneaadult.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;
import cn.lorvebex.dfusionlibrary.network.HttpResponse;
import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;
import cn.lorvebex.obstructivesleepapneaadult.model.Organization;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 接口工具类
 */
public class HttpUtil {

    /**
     * 接口地址，读一次系统属性 osa.api.url，未设置时为正式地址
     */
    private static final String HOST = System.getProperty("osa.api.url", "https://osa-api.service.example/v1/");

    /**
     * 获取所有医院
     */
    public static void hospitalList(Context context, CallBackHospitalList callBack) {
        // No query parameters are needed.
        sendGet(context, "organizations", new HashMap<>(), new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                // The array under "organizations" is pulled out as a JSON string first, then
                // Organization.toBean turns it into the list given to the callback.
                String organizations = HttpResponse.getArrayString(response, "organizations");
                callBack.getHospitals(Organization.toBean(organizations));
            }
        });
    }

    /**
     * Receives the hospital list parsed from a successful reply.
     */
    public interface CallBackHospitalList {

        void getHospitals(List<Organization> organizations);
    }

    /**
     * 登录，输入手机号和密码

     */
    public static void login(Context context, String tel, String password, CallBackRegister callBack) {
        // Phone and password travel as GET parameters to the login search endpoint.
        Map<String, Object> params = new HashMap<>();
        params.put("userPhoneNumber", tel);
        params.put("loginPassword", password);
        sendGet(context, "users/search/login", params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                // The "users" object in the reply becomes a RegisterUser, which may be null if
                // parsing finds nothing.
                String user = HttpResponse.getObjectString(response, "users");
                callBack.getUser(RegisterUser.toBean(user));
            }
        });
    }

    /**
     * Receives the user parsed from the login or lookup reply.
     */
    public interface CallBackRegister {

        void getUser(RegisterUser user);
    }

    /**
     * 注册阶段-按手机号查询用户
     */
    public static void signupVerification(Context context, String tel, CallBackOid callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("userPhoneNumber", tel);
        sendGet(context, "users/search/userPhoneNumber", params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                String user = HttpResponse.getObjectString(response, "users");
                RegisterUser registerUser = RegisterUser.toBean(user);
                // A null oid passed on means no user could be parsed for that phone number.
                if (registerUser != null) {
                    callBack.getOid(registerUser.getOid());
                } else {
                    callBack.getOid(null);
                }
            }
        });
    }

    /**
     * Receives a user's oid, or null when none was found.
     */
    public interface CallBackOid {

        void getOid(Long oid);
    }

    /**
     * 注册阶段-更改注册用户信息
     */
    public static void signupUpdate(Context context, Long oid, String tel, String password, String userName, CallBackNull callBack) {
        Map<String, Object> params = new HashMap<>();
        // Only non-null arguments go into the PATCH body, so passing null for a field leaves it
        // out of the request entirely.
        if (tel != null) {
            params.put("userPhoneNumber", tel);
        }
        if (password != null) {
            params.put("loginPassword", password);
        }
        if (userName != null) {
            params.put("userName", userName);
        }
        // Every update stamps gmtModified with the current time in epoch milliseconds.
        params.put("gmtModified", new Date().getTime());
        sendPatch(context, "users/" + oid, params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                callBack.ok();
            }
        });
    }

    /**
     * Signals completion of a request whose reply carries nothing the caller needs.
     */
    public interface CallBackNull {

        void ok();
    }

    /**
     * 注册阶段-保存注册用户信息
     */
    public static void signupSave(Context context, RegisterUser registerUser, CallBackNull callBack) {
        // MapTool flattens the whole RegisterUser into the POST body for creating the user.
        Map<String, Object> params = MapTool.convertToMap(registerUser);
        sendPost(context, "users", params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                callBack.ok();
            }
        });
    }

    /**
     * 检索患者
     */
    public static void patientSearch(Context context, Long userId, String identity, CallBackPatient callBack) {
        Map<String, Object> params = new HashMap<>();
        // The search is scoped by both the identity string and the current user's id.
        params.put("identity", identity);
        params.put("userId", userId);
        sendGet(context, "obstructiveSleepApneaAdults/search/searchIdentity", params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                String patient = HttpResponse.getObjectString(response, "obstructiveSleepApneaAdults");
                callBack.getPatient(Patient.toBean(patient));
            }
        });
    }

    public interface CallBackPatient {

        void getPatient(Patient patient);
    }

    /**
     * 统计当前用户的信息、检查和图片数量，失败或缺少字段时返回 0
     */
    public static void historyStatistical(Context context, Long userId, CallBackStatistical callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // The statistics request runs without the dialog, because false is passed as the last
        // argument below.
        sendGet(context, "obstructiveSleepApneaAdults/search/statistics", params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // All three keys must be present, or every count falls back to 0. For example,
                    // {"infoCount":3,"checkCount":1} yields 0, 0, 0.
                    if (json.has("infoCount") && json.has("checkCount") && json.has("pictureCount")) {
                        callBack.getStatistical(json.getInt("infoCount"), json.getInt("checkCount"), json.getInt("pictureCount"));
                    } else {
                        callBack.getStatistical(0, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(Context context, String response) {
                System.out.println(response);
                // A failed request reports zero counts instead of an error.
                callBack.getStatistical(0, 0, 0);
            }
        }, false);
    }

    public interface CallBackStatistical {

        /**
         * Arguments map by position: infoCount becomes patientNum, checkCount becomes csaNum, and
         * pictureCount becomes pictureNum.
         */
        void getStatistical(int patientNum, int csaNum, int pictureNum);
    }

    /**
     * 检索历史病例列表

     */
    public static void historyQuery(Context context, Long userId, int currentPage, int pageSize, Map<String, Object> condition, CallBackPatientList callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("page", currentPage);
        params.put("size", pageSize);
        // The condition map is nested as a single parameter value alongside the paging fields.
        params.put("condition", condition);
        sendGet(context, "obstructiveSleepApneaAdults/search/history", params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                String patients = HttpResponse.getArrayString(response, "obstructiveSleepApneaAdults");
                // The total comes from HttpResponse.getElementsTotal on the raw reply, independent
                // of how many patients this page holds.
                callBack.getPatients(Patient.toBeanList(patients), HttpResponse.getElementsTotal(response));
            }

            @Override
            public void onReqFailed(Context context, String response) {
                // The default failure handling runs first, then the caller is told through onFail.
                super.onReqFailed(context, response);

                callBack.onFail();
            }
        });
    }

    public interface CallBackPatientList {

        void getPatients(List<Patient> patients, int total);

        void onFail();
    }

    /**
     * 删除患者的一条记录
     */
    public static void historyDelete(Context context, Patient patient, int index, CallBackNull callBack) {
        // When section02 has exactly one entry, removing it would leave nothing, so the whole
        // patient record is deleted instead of patched.
        if (patient.getSection02().size() == 1) {
            // 直接删除患者
            sendDelete(context, "obstructiveSleepApneaAdults/" + patient.getOid(), new HttpRequestHanderCallBack() {

                @Override
                public void onReqSuccess(String response) {
                    callBack.ok();
                }
            });
        } else {
            // 更改患者信息
            Map<String, Object> params = new HashMap<>();
            // Mutates the caller's Patient in place before sending. The index must be in range or
            // remove throws. For example, with three entries and index 1, the remaining two are
            // sent.
            patient.getSection02().remove(index);
            params.put("section02", patient.getSection02());
            // Audit fields come from the logged-in user held in ConstantUtil.user.
            params.put("modifiedUserId", ConstantUtil.user.getOid());
            params.put("modifiedUserName", ConstantUtil.user.getUserName());
            params.put("modifiedOrganizationId", ConstantUtil.user.getUserOrganizationId());
            params.put("modifiedOrganizationName", ConstantUtil.user.getUserOrganizationName());
            params.put("gmtModified", new Date().getTime());
            params.put("modifiedDevice", ConstantUtil.device(context));
            sendPatch(context, "obstructiveSleepApneaAdults/" + patient.getOid(), params, new HttpRequestHanderCallBack() {

                @Override
                public void onReqSuccess(String response) {
                    callBack.ok();
                }
            });
        }
    }

    // #region 同步数据

    /**
     * 上传图片
     */
    public static void uploadFiles(Context context, List<File> files, String organizationUuid, String patientUuid, CallBackSynchrodataFile callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("organizationUUID", organizationUuid);
        params.put("patientUUID", patientUuid);

        // Builds the URL directly from HOST and sends a multipart upload, with every file under
        // the part name "files".
        HttpRequest.upload(context, HOST + "files", files, "files", params, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String response) {
                // The reply body is expected to be a JSON array of strings, one per uploaded file.
                List<String> url = GsonTool.fromJson(response, new TypeToken<List<String>>() {
                }.getType());

                callBack.onSuccess(url);
            }

            @Override
            public void onReqFailed(Context context, String response) {
                System.out.println(response);
                callBack.onFail();
            }
        });
    }

    /**
     * Receives the strings returned for uploaded files, or a failure signal.
     */
    public interface CallBackSynchrodataFile {

        void onSuccess(List<String> url);

        void onFail();
    }

    /**
     * 同步数据
     */
    public static void synchrodata(Context context, Patient patient, CallBackSynchrodataData callBack) {
        // The entire Patient is flattened into the PATCH body and sent without a dialog.
        Map<String, Object> params = MapTool.convertToMap(patient);

        sendPatch(context, "obstructiveSleepApneaAdults/synchronization", params, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String response) {
                callBack.onSuccess();
            }

            @Override
            public void onReqFailed(Context context, String response) {
                System.out.println(response);
                callBack.onFail();
            }
        }, false);
    }

    /**
     * Reports whether the synchronization PATCH succeeded.
     */
    public interface CallBackSynchrodataData {

        void onSuccess();

        void onFail();
    }

    // #endregion

    // #region API

    private static void sendGet(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack back) {
        // The short form always shows the dialog.
        sendGet(context, url, params, back, true);
    }

    private static void sendGet(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack back, boolean showDialog) {
        // Every GET goes to HOST joined with the relative url.
        HttpRequest.sendGet(context, HOST, url, params, back, showDialog);
    }

    private static void sendPost(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack back) {
        // POST has no dialog-free variant.
        HttpRequest.sendPost(context, HOST, url, params, back, true);
    }

    private static void sendPatch(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack back) {
        // The short form always shows the dialog.
        sendPatch(context, url, params, back, true);
    }

    private static void sendPatch(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack back, boolean showDialog) {
        HttpRequest.sendPatch(context, HOST, url, params, back, showDialog);
    }

    private static void sendDelete(Context context, String url, HttpRequestHanderCallBack back) {
        // DELETE sends no parameters; the target is encoded in the url path.
        HttpRequest.sendDelete(context, HOST, url, back, true);
    }

    // #endregion

}
