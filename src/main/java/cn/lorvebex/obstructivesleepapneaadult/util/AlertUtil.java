/*
 * Shows the library AlertDialog with messages taken from string resources. The methods come in two
 * forms. Confirm dialogs pass a message, a confirm label, a listener and a cancel label, and the
 * listener forwards the click to the caller's CallBack.ok. Notice dialogs pass only a message and
 * take no callback, so the caller learns nothing about how they were closed. Each method needs a
 * Context that can show a dialog and read resources.
 */
package cn.lorvebex.obstructivesleepapneaadult.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.obstructivesleepapneaadult.R;

public class AlertUtil {

    /**
     * Receives the confirmation. ok is called on it directly from the button listener, so callers
     * must pass a non-null instance.
     */
    public interface CallBack{
        void ok();
    }

    /**
     * Asks before switching accounts, with a yes label and a no label from the login strings.
     */
    public static void loginChange(Context context, final CallBack callBack){
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.login_prompt_change_account),
                context.getResources().getString(R.string.login_prompt_change_account_yes),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.login_prompt_change_account_no)
        );
    }

    /**
     * The phone number is appended straight after the resource text with no separator, so any
     * spacing must be part of the resource string.
     */
    public static void signupVerificationCode(Context context, String phoneNumber, final CallBack callBack){
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.signup_register_verfication_code_alert_content) + phoneNumber,
                context.getResources().getString(R.string.common_dialog_yes_ok),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.common_dialog_no_cancel)
        );
    }

    /**
     * Asks before leaving the signup password step, using a back label on the confirm button.
     */
    public static void signupBack(Context context, final CallBack callBack){
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.signup_password_action_back_alert),
                context.getResources().getString(R.string.common_dialog_yes_back),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.common_dialog_no_cancel)
        );
    }

    /**
     * Notice only: tells the user to enter or verify a phone number.
     */
    public static void signupPhoneNull(Context context){
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.signup_register_prompt_phone_verification)
        );
    }

    /**
     * Notice only: the phone number is already registered.
     */
    public static void signupPhoneExist(Context context){
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.signup_register_prompt_phone_verification_exist)
        );
    }

    /**
     * Notice only: shows the setting_email text.
     */
    public static void showEmail(Context context){
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.setting_email)
        );
    }

    /**
     * The message is a fixed literal rather than a resource, so unlike the other dialogs it does
     * not follow the app's locale.
     */
    public static void showClearCatch(Context context, final CallBack callBack){
        AlertDialog.showDialog(context,
                "确定清理缓存？",
                context.getResources().getString(R.string.common_dialog_yes_sure),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.common_dialog_no_cancel)
        );
    }

    /**
     * Notice only: tells the user an upload is in progress.
     */
    public static void showHistoryUploading(Context context){
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.common_tip_uploading)
        );
    }

    /**
     * Generic delete confirmation. ok runs only through the listener passed with the confirm
     * label.
     */
    public static void showCommonDelete(Context context, final CallBack callBack){
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.common_tip_delete),
                context.getResources().getString(R.string.common_dialog_yes_sure),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.common_dialog_no_cancel)
        );
    }

}
