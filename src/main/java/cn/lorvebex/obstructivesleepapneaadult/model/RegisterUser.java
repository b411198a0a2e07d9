/*
 * Account record for the logged-in user, parsed from JSON through GsonTool. Between runs it is
 * kept as Gson JSON text in a private SharedPreferences file. saveToLocal writes the whole object
 * under one key, and getFromLocal reads it back through toBean, so a missing or unreadable entry
 * comes back as null.
 */
package cn.lorvebex.obstructivesleepapneaadult.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import com.google.gson.Gson;

/**
 * 注册用户（登录账号）
 */
public class RegisterUser {

    /**
     * saveToLocal and getFromLocal must use the same file name and key, or a saved user will not
     * be found again.
     */
    private static final String PREFERENCES_NAME = "register_user";
    private static final String PREFERENCES_KEY = "user";

    /**
     * oid, uuid, userAuthenticationState and gmtModified have no setters, so only JSON parsing
     * fills them.
     */
    private Long oid;
    private String uuid;
    private String userName;
    private String userPhoneNumber;
    private String loginPassword;
    /**
     * 姓名-科室
     */
    private String userAuthentication;
    /**
     * 审核状态：0 未通过，1 已通过
     */
    private int userAuthenticationState;
    private Long userOrganizationId;
    private String userOrganizationUuid;
    private String userOrganizationName;
    private Long gmtModified;

    /**
     * 解析用户 JSON；null 或无法解析时返回 null
     */
    public static RegisterUser toBean(String json) {
        if (json == null) {
            return null;
        }
        try {
            return GsonTool.fromJson(json, RegisterUser.class);
        } catch (Exception e) {
            // A parse failure is printed and turned into null, so a corrupt saved entry reads the
            // same as having no saved user.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取本地保存的登录用户，没有时返回 null
     */
    public static RegisterUser getFromLocal(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // When nothing is stored, the default null goes to toBean, which returns null.
        return toBean(preferences.getString(PREFERENCES_KEY, null));
    }

    /**
     * 保存登录用户到本地（应用私有存储）
     */
    public static void saveToLocal(Context context, RegisterUser user) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A getFromLocal call right after therefore sees the new user before the write finishes.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREFERENCES_KEY, new Gson().toJson(user))
                .apply();
    }

    public Long getOid() {
        return oid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public String getUserAuthentication() {
        return userAuthentication;
    }

    public void setUserAuthentication(String userAuthentication) {
        this.userAuthentication = userAuthentication;
    }

    public int getUserAuthenticationState() {
        return userAuthenticationState;
    }

    public Long getUserOrganizationId() {
        return userOrganizationId;
    }

    public void setUserOrganizationId(Long userOrganizationId) {
        this.userOrganizationId = userOrganizationId;
    }

    public String getUserOrganizationUuid() {
        return userOrganizationUuid;
    }

    public void setUserOrganizationUuid(String userOrganizationUuid) {
        this.userOrganizationUuid = userOrganizationUuid;
    }

    public String getUserOrganizationName() {
        return userOrganizationName;
    }

    public void setUserOrganizationName(String userOrganizationName) {
        this.userOrganizationName = userOrganizationName;
    }
}
