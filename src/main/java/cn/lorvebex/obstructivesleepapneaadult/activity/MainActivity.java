/*
 * Start screen: shows a welcome page, switches to the login form after about two seconds, and goes
 * straight to HomeActivity when a stored user with a positive oid exists. The stored user from
 * RegisterUser.getFromLocal fills the phone and password fields and is kept in ConstantUtil.user,
 * which the login flow compares against and then replaces. Login validates the input, may ask for
 * confirmation when the phone differs from the stored one, calls HttpUtil.login and, on success,
 * saves the user and opens HomeActivity. Other buttons open SignupRegisterActivity or
 * PropagateActivity with title and page extras.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.CatchFileTool;
import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.dfusionlibrary.tool.PermissionTool;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneaadult.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneaadult.util.AlertUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.HttpUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ToastUtil;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout welcomePage;
    private LinearLayout loginPage;
    private EditText phoneNumber;
    private EditText password;

    /**
     * Created during this activity's field setup, so it runs on the main thread and holds the
     * activity only weakly.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Permission requests are made before the widgets are wired.
        checkPermissions();

        initWidget();
        initAction();

        //初始化数据
        ConstantUtil.user = RegisterUser.getFromLocal(this);
        // Without a stored user the fields stay empty.
        if (ConstantUtil.user != null) {
            phoneNumber.setText(ConstantUtil.user.getUserPhoneNumber());
            password.setText(ConstantUtil.user.getLoginPassword());
        }

        // The thread only queues message 1; the handler counts the two-second delay, so the page
        // switch happens on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessageDelayed(message, 2000);
            }
        }).start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Either way the shared flag is false after this activity restarts.
        if (ConstantUtil.thisActivityClose) {
            ConstantUtil.thisActivityClose = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending two-second message so it cannot switch pages or open HomeActivity
        // after this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message message) {
            // A collected activity is ignored.
            MainActivity activity = (MainActivity) reference.get();
            if (activity != null) {
                activity.welcomePage.setVisibility(View.GONE);
                activity.loginPage.setVisibility(View.VISIBLE);
                // Auto-login needs a stored user whose oid is non-null and greater than 0;
                // otherwise the login form waits for input.
                if (ConstantUtil.user != null && ConstantUtil.user.getOid() != null && ConstantUtil.user.getOid() > 0) {
                    activity.gotoHomeActivity();
                }
            }
        }
    }

    private void initWidget() {
        welcomePage = findViewById(R.id.login_welcome);
        loginPage = findViewById(R.id.login_login);
        phoneNumber = findViewById(R.id.login_editText_phone);
        password = findViewById(R.id.login_editText_password);
        // The welcome page shows first; the handler swaps it for the login page.
        welcomePage.setVisibility(View.VISIBLE);
        loginPage.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.login_textView_app_version)).setText(DeviceTool.getAppVersionName(this));
        ((TextView) findViewById(R.id.login_textView_app_update_date)).setText(DeviceTool.getAppUpdateDate(this));
    }

    private void initAction() {
        findViewById(R.id.login_button_login).setOnClickListener(this);
        findViewById(R.id.login_button_forget_password).setOnClickListener(this);
        findViewById(R.id.login_button_register).setOnClickListener(this);
        findViewById(R.id.login_service).setOnClickListener(this);
        findViewById(R.id.login_privacy).setOnClickListener(this);
    }

    private void checkPermissions() {
        PermissionTool.checkAndRequestPermissions(this);
    }

    private void gotoHomeActivity() {
        // The cache is cleared before HomeActivity starts.
        if (PatientModelDB.getPatientList(this).size() == 0) {// 缓存文件数据与数据库数据不一致需要清理缓存文件
            CatchFileTool.clearCache(this, null);
        }
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Dispatch for the five views registered in initAction; other ids are ignored.
        switch (v.getId()) {
            case R.id.login_button_login:
                login();
                break;
            case R.id.login_button_forget_password:
                forgetPassword();
                break;
            case R.id.login_button_register:
                register();
                break;
            case R.id.login_service:
                showPolicy(true);
                break;
            case R.id.login_privacy:
                showPolicy(false);
                break;
        }
    }

    /**
     * Passes the typed phone as is and sets KEY_IS_FORGET to true for SignupRegisterActivity.
     */
    private void forgetPassword() {
        Intent intent = new Intent(this, SignupRegisterActivity.class);
        intent.putExtra(SignupRegisterActivity.KEY_TITLE, getResources().getString(R.string.signup_register_text_navigation_title_forget));
        intent.putExtra(SignupRegisterActivity.KEY_PHONE, phoneNumber.getText().toString());
        intent.putExtra(SignupRegisterActivity.KEY_IS_FORGET, true);
        startActivity(intent);
    }

    private void register() {
        Intent intent = new Intent(this, SignupRegisterActivity.class);
        intent.putExtra(SignupRegisterActivity.KEY_TITLE, getResources().getString(R.string.signup_register_text_navigation_title_register));
        startActivity(intent);
    }

    /**
     * true opens the service agreement asset, false the privacy policy asset, each with its own
     * title.
     */
    private void showPolicy(boolean isService) {
        Intent intent = new Intent(this, PropagateActivity.class);
        if (isService) {
            intent.putExtra(PropagateActivity.INTENT_VALUE_TITLE, getString(R.string.login_policy_title_service));
            intent.putExtra(PropagateActivity.INTENT_VALUE_HTTP, "file:///android_asset/service_agreement.html");
        } else {
            intent.putExtra(PropagateActivity.INTENT_VALUE_TITLE, getString(R.string.login_policy_title_privacy));
            intent.putExtra(PropagateActivity.INTENT_VALUE_HTTP, "file:///android_asset/privacy_policy.html");
        }
        startActivity(intent);
    }

    /**
     * Invalid input shows a toast and stops. If a stored user exists and its phone does not end
     * with the trimmed input, the user must confirm the change before the account is checked;
     * otherwise it is checked at once. The same full number, or any tail of the stored one, counts
     * as unchanged.
     */
    private void login() {
        String tip = judgeValue();
        if (tip != null) {
            ToastDialog.show(this, tip);
        } else if (ConstantUtil.user != null && !ConstantUtil.user.getUserPhoneNumber().endsWith(phoneNumber.getText().toString().trim())) {
            AlertUtil.loginChange(this, new AlertUtil.CallBack() {
                @Override
                public void ok() {
                    verificationAccount();
                }
            });
        } else {
            verificationAccount();
        }
    }

    /**
     * Returns the first failing message in this order: empty phone, phone rejected by
     * AssistTool.isPhoneNumber, empty password; null means all pass. The empty checks do not trim,
     * so spaces count as input.
     */
    private String judgeValue() {
        if (phoneNumber.getText().toString().isEmpty()) {
            return getResources().getString(R.string.login_prompt_phone_null);
        } else if (!AssistTool.isPhoneNumber(phoneNumber.getText().toString())) {
            return getResources().getString(R.string.login_prompt_phone_disabled);
        } else if (password.getText().toString().isEmpty()) {
            return getResources().getString(R.string.login_prompt_password_null);
        } else {
            return null;
        }
    }

    /**
     * Sends the untrimmed phone and password. A null user shows a login error and an
     * authentication state of 0 shows a state error; neither changes the stored user.
     */
    private void verificationAccount() {
        HttpUtil.login(this, phoneNumber.getText().toString(), password.getText().toString(), new HttpUtil.CallBackRegister() {
            @Override
            public void getUser(RegisterUser user) {
                if (user == null) {
                    ToastUtil.showLoginError(MainActivity.this);
                } else if (user.getUserAuthenticationState() == 0) {
                    ToastUtil.showLoginStateError(MainActivity.this);
                } else {
                    // 用户登录成功
                    // 1.如果原账号和输入账号不一致，则清空缓存数据
                    if (ConstantUtil.user != null && !ConstantUtil.user.getUserPhoneNumber().endsWith(phoneNumber.getText().toString().trim())) {
                        CatchFileTool.clearAllCache(MainActivity.this, "obstructive_sleep_apnea_adult.db");
                    }
                    // 2.保存登录用户
                    ConstantUtil.user = user;
                    RegisterUser.saveToLocal(MainActivity.this, ConstantUtil.user);
                    // 3.进入用户界面
                    gotoHomeActivity();
                }
            }
        });
    }

}
