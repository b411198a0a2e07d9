/*
 * Shows short user-facing messages through ToastDialog, one static method per situation. Each
 * method looks up a string resource through the given Context, except showCommonNull and
 * showCommonLoadError, which pass fixed Chinese text. The methods keep no state and return
 * nothing, so they can be called in any order from any screen that has a Context.
 */
package cn.lorvebex.obstructivesleepapneaadult.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.obstructivesleepapneaadult.R;

/**
 * Toast管理
 */
public class ToastUtil {

    /**
     * 登录-登录错误
     */
    public static void showLoginError(Context context) {
        // getResources().getString and the shorter context.getString used further down resolve the
        // same resource in the current locale.
        ToastDialog.show(context, context.getResources().getString(R.string.login_prompt_login_error));
    }

    /**
     * 登录-登录状态错误
     */
    public static void showLoginStateError(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.login_prompt_login_state_error));
    }

    /**
     * 登录-注册-验证码错误
     */
    public static void showSignupCodeError(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.signup_register_prompt_verification_code_error));
    }

    /**
     * 登录-密码-原密码错误
     */
    public static void showSignupOldPasswordError(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.signup_password_prompt_old_password_error));
    }

    /**
     * 登录-密码-密码错误
     */
    public static void showSignupPasswordError(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.signup_password_prompt_password_error));
    }

    /**
     * 主页-主页-身份证不存在
     */
    public static void showHomeKeyNull(Context context) {
        // A resource id missing at runtime would make getString throw Resources.NotFoundException
        // instead of showing a toast.
        ToastDialog.show(context, context.getString(R.string.home_prompt_id_is_null));
        }

    /**
     * 主页-主页-颈围警告
     */
    public static void showHomeCircumferenceError(Context context) {
        ToastDialog.show(context, context.getString(R.string.home_prompt_neck_circumference_error));
    }

    /**
     * 主页-信息-AHI警告
     */
    public static void showHomeAHIError(Context context) {
        ToastDialog.show(context, context.getString(R.string.home_prompt_ahi_error));
    }

    /**
     * 主页-信息-最低氧饱和度错误
     */
    public static void showHomeLowestOxygenError(Context context) {
        ToastDialog.show(context, context.getString(R.string.home_prompt_lowest_oxygen_saturation_error));
    }

    /**
     * 公共-提示-退出确认
     */
    public static void showCommonQuit(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.common_tip_back_exist));
    }

    /**
     * 公共-提示-无记录
     */
    public static void showCommonNull(Context context) {
        // A literal string is not localized, so this text stays the same whatever language the
        // device uses.
        ToastDialog.show(context, "无记录");
    }

    /**
     * 公共-提示-更新成功
     */
    public static void showCommonUpdateSuccess(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.common_tip_update_success));
    }

    /**
     * 公共-提示-保存成功
     */
    public static void showCommonSaveSuccess(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.common_tip_save_success));
    }

    /**
     * 公共-提示-保存失败
     */
    public static void showCommonSaveFail(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.common_tip_save_fail));
    }

    /**
     * 公共-提示-加载失败
     */
    public static void showCommonLoadError(Context context) {
        // Like showCommonNull, this passes fixed text rather than a resource, so translations do
        // not apply.
        ToastDialog.show(context, "加载失败");
    }

}
