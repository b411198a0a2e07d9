/*
 * Shows the logged-in account held in ConstantUtil.user and lets the user change the nickname, the
 * phone number or the password. Nickname and phone edits go through InputWindow dialogs, whose
 * results come back in onActivityResult keyed by request code. A phone change first asks for the
 * current password and compares it with the stored one. Only on a match does it open a second
 * dialog for the new number. A successful server update writes the new value into
 * ConstantUtil.user, saves it locally and redraws the rows through saveCommit, while password
 * changes are delegated to SignupPasswordActivity in reset mode.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.window.input.InputWindow;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.HttpUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ToastUtil;

/**
 * 账户信息
 */

public class SettingAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which InputWindow returned; the phone flow chains from
     * REQUEST_VERIFICATION_PASSWORD to REQUEST_UPDATE_PHONE.
     */
    private static final int REQUEST_VERIFICATION_PASSWORD = 1;
    private static final int REQUEST_UPDATE_PHONE = 2;
    private static final int REQUEST_UPDATE_NICK_NAME = 3;
    private TextView uuidDetail,
            nickNameDetail,
            phoneDetail,
            passwordDetail,
            authenticationDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        setNavigationTitle(getResources().getString(R.string.setting_item1));

        initNavigationBack();
        initWidget();
        initAction();
    }

    private void initWidget() {
        uuidDetail = findViewById(R.id.setting_account_uuid_detail);
        nickNameDetail = findViewById(R.id.setting_account_nick_name_detail);
        phoneDetail = findViewById(R.id.setting_account_phone_detail);
        passwordDetail = findViewById(R.id.setting_account_password_detail);
        authenticationDetail = findViewById(R.id.setting_account_authentication_detail);
        initData();
    }

    private void initAction() {
        findViewById(R.id.setting_account_uuid).setOnClickListener(this);
        findViewById(R.id.setting_account_nick_name).setOnClickListener(this);
        findViewById(R.id.setting_account_phone).setOnClickListener(this);
        findViewById(R.id.setting_account_password).setOnClickListener(this);
    }

    /**
     * Redraws every row from ConstantUtil.user, so it runs both at setup and after each successful
     * update.
     */
    private void initData() {
        uuidDetail.setText(ConstantUtil.user.getUuid());
        nickNameDetail.setText(ConstantUtil.user.getUserName());
        String phone = ConstantUtil.user.getUserPhoneNumber();
        // Masks the middle of the number: 13812345678 becomes 138****5678, since characters 3 to 6
        // are replaced by four asterisks.
        phone=phone.substring(0,3)+"****"+phone.substring(7);
        phoneDetail.setText(phone);
        // Shows a strength label computed by AssistTool, not the password text.
        passwordDetail.setText(AssistTool.judgePasswordStrength(ConstantUtil.user.getLoginPassword()));
        // Only state value 1 is shown as authenticated; any other value is shown as not
        // authenticated.
        authenticationDetail.setText(ConstantUtil.user.getUserAuthenticationState() == 1 ? "已认证" : "未认证");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled dialogs return here without touching the account, so the result data is read
        // only for RESULT_OK.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_VERIFICATION_PASSWORD) {
            // A wrong password ends the flow with no message; only a match opens the new-phone
            // dialog under REQUEST_UPDATE_PHONE.
            if (data.getStringExtra(InputWindow.RESULT_VALUE).equals(ConstantUtil.user.getLoginPassword())) {
                InputWindow.show(this, getString(R.string.setting_account_prompt_update_phone_title), 11, InputType.TYPE_CLASS_NUMBER, REQUEST_UPDATE_PHONE);
            }
        } else if (requestCode == REQUEST_UPDATE_PHONE) {
            //更新
            final String phone = data.getStringExtra(InputWindow.RESULT_VALUE);
            // The number is checked locally before any request; an invalid one shows a dialog and
            // is not sent.
            if (!AssistTool.isPhoneNumber(phone)) {
                ToastDialog.show(this, getString(R.string.login_prompt_phone_disabled));
                return;
            }
            // Only the phone slot is filled and the other two are null. The cached user changes
            // only in ok(), after the server accepts the update.
            HttpUtil.signupUpdate(this, ConstantUtil.user.getOid(), phone, null, null, new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    ConstantUtil.user.setUserPhoneNumber(phone);
                    saveCommit();
                }
            });
        } else if (requestCode == REQUEST_UPDATE_NICK_NAME) {
            //更新
            final String nickName = data.getStringExtra(InputWindow.RESULT_VALUE);
            // The nickname goes to the server with only its own slot filled; the cached name
            // changes once ok() runs.
            HttpUtil.signupUpdate(this, ConstantUtil.user.getOid(), null, null, nickName, new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    ConstantUtil.user.setUserName(nickName);
                    saveCommit();
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets the shared close flag when this screen returns to the foreground. For example,
        // SignupPasswordActivity sets it to true after a successful password change.
        ConstantUtil.thisActivityClose = false;
    }

    /**
     * The in-memory user is already updated when this runs, so saving it and then calling initData
     * persists and shows the same new value.
     */
    private void saveCommit() {
        RegisterUser.saveToLocal(this, ConstantUtil.user);
        ToastUtil.showCommonUpdateSuccess(this);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The identifier row has a click listener but no action.
            case R.id.setting_account_uuid:
                break;
            case R.id.setting_account_nick_name:
                InputWindow.show(this, getString(R.string.setting_account_item3), 30, REQUEST_UPDATE_NICK_NAME);
                break;
            case R.id.setting_account_phone:
                InputWindow.show(this, getString(R.string.setting_account_prompt_verifation_password_title), 16, InputType.TYPE_TEXT_VARIATION_PASSWORD, REQUEST_VERIFICATION_PASSWORD);
                break;
            case R.id.setting_account_password:

                // KEY_RESET makes that screen ask for the old password, and a positive KEY_USER_ID
                // switches it to update wording and its signupUpdate path.
                Intent intent = new Intent(this, SignupPasswordActivity.class);
                intent.putExtra(SignupPasswordActivity.KEY_TITLE, getResources().getString(R.string.setting_account_reset_password));
                intent.putExtra(SignupPasswordActivity.KEY_USER_ID, ConstantUtil.user.getOid());
                intent.putExtra(SignupPasswordActivity.KEY_RESET, true);
                startActivity(intent);
                break;
        }
    }

}
