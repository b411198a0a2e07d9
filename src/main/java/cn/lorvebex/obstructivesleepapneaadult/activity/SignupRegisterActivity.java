/*
 * Collects a phone number and an SMS verification code and, outside forget mode, a hospital plus a
 * name and department, then opens SignupPasswordActivity with them. The activity is both the click
 * listener and the text watcher for every input, and each text change works out again which
 * buttons are enabled. Requesting a code stores a locally generated code pair and starts a
 * background thread. That thread ticks once per second into MyHandler, which counts timeLength
 * down on the main thread and restores the button at zero. Next compares the typed code with the
 * stored one, asks the server about the phone, and branches on the forget extra.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.VerificationCodeTool;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.activity.organization.HospitalActivity;
import cn.lorvebex.obstructivesleepapneaadult.model.Organization;
import cn.lorvebex.obstructivesleepapneaadult.util.AlertUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.HttpUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 注册
 */
public class SignupRegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Matched in onActivityResult to recognise the reply from the hospital picker.
     */
    private static final int REQUEST_CODE_ORG = 1;
    /**
     * Length of the countdown in handler ticks, one per second.
     */
    private static final int TIME_LENGTH_MAX = 60;
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_PHONE = "key_phone";
    /**
     * When true, the hospital and authentication rows are hidden and the phone must already exist
     * on the server instead of being new.
     */
    public static final String KEY_IS_FORGET = "key_is_forget";
    private EditText phoneNumber;
    private EditText verificationCode;
    private EditText hospital;
    private RelativeLayout authenticationLayout;
    private RelativeLayout hospitalLayout;
    private EditText authenticationName;
    private EditText authenticationDepartment;
    private Button verificationCodeBtn;
    private Button nextBtn;
    /**
     * Seconds left before another code may be requested; zero or less means no countdown, which
     * setVerificationCodeBtnEnabled requires.
     */
    private int timeLength = 0;
    /**
     * Created with the activity on the main thread, so messages from the countdown thread are
     * handled there.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Null until a code is sent; index 1 is the code checked in nextButtonClicked and index 0 is
     * appended to the code field's hint.
     */
    String[] verificationCodeParams;

    /**
     * Set only by the hospital picker; when present, the phone and authentication text also go
     * into the next screen's bundle.
     */
    private Organization orgModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_register);
        setNavigationTitle(getIntent().getStringExtra(KEY_TITLE));
        initNavigationBack();
        initWidget();
        initAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and HospitalActivity's result code must match, so a cancelled
        // picker leaves orgModel unchanged; setting the text fires afterTextChanged, which may
        // enable Next.
        if (requestCode == REQUEST_CODE_ORG && resultCode == HospitalActivity.RESULT_REQUEST_RESULT_CODE.intValue()) {
            orgModel = (Organization) data.getSerializableExtra(HospitalActivity.KEY_BACK_MODEL);
            hospital.setText(orgModel.getName());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the shared flag is set, coming back to this screen finishes it at once instead of
        // showing it again.
        if (ConstantUtil.thisActivityClose) {
            this.finish();
        }
    }

    private void initWidget() {
        phoneNumber = findViewById(R.id.signup_register_editText_phone_number);
        verificationCode = findViewById(R.id.signup_register_editText_verification_code);
        hospitalLayout = findViewById(R.id.signup_register_layout_hospigtal);
        hospital = findViewById(R.id.signup_register_editText_hospital);
        authenticationLayout = findViewById(R.id.signup_register_layout_authentication);
        authenticationName = findViewById(R.id.signup_register_editText_authentication_name);
        authenticationDepartment = findViewById(R.id.signup_register_editText_authentication_department);
        verificationCodeBtn = findViewById(R.id.signup_register_button_verification_code);
        nextBtn = findViewById(R.id.signup_register_button_next);
        // The prefill runs before initAction adds the text watcher, so the code button state is
        // computed by hand on the next line.
        phoneNumber.setText(getIntent().getStringExtra(KEY_PHONE));
        setVerificationCodeBtnEnabled();
        if (getIntent().getBooleanExtra(KEY_IS_FORGET, false)) {
            hospitalLayout.setVisibility(View.GONE);
            authenticationLayout.setVisibility(View.GONE);
        }

    }


    private void initAction() {
        verificationCodeBtn.setOnClickListener(this);
        findViewById(R.id.signup_register_button_hospital).setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        phoneNumber.addTextChangedListener(this);
        verificationCode.addTextChangedListener(this);
        hospital.addTextChangedListener(this);
        authenticationName.addTextChangedListener(this);
        authenticationDepartment.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signup_register_button_verification_code://获取验证码
                verificationButtonClicked();
                break;
            case R.id.signup_register_button_hospital://医院
                hospitalButtonClicked();
                break;
            case R.id.signup_register_button_next://下一步
                nextButtonClicked();
                break;
            default:
                break;
        }
    }


    private void verificationButtonClicked() {
        // The check uses the untrimmed text, while the request below sends the trimmed number.
        if (!AssistTool.isPhoneNumber(phoneNumber.getText().toString())) {
            ToastDialog.show(this, getResources().getString(R.string.login_prompt_phone_disabled));
            return;
        }

        // The code is generated and sent only after the user confirms the number in the dialog.
        AlertUtil.signupVerificationCode(this, phoneNumber.getText().toString().trim(), new AlertUtil.CallBack() {
            @Override
            public void ok() {
                sendVerificationCode();
            }
        });
    }

    private void hospitalButtonClicked() {
        Intent it = new Intent(this, HospitalActivity.class);
        it.putExtra(KEY_TITLE, getResources().getString(R.string.signup_register_text_hospital_hint));
        startActivityForResult(it, REQUEST_CODE_ORG);
    }

    private void nextButtonClicked() {
        // The code is checked against the locally stored pair; with no code sent yet, or on a
        // mismatch, only an error toast appears and no server call is made.
        if (verificationCodeParams != null && verificationCodeParams.length != 0 && verificationCodeParams[1].equals(verificationCode.getText().toString().trim())) {
            //验证手机号
            HttpUtil.signupVerification(this, phoneNumber.getText().toString().trim(), new HttpUtil.CallBackOid() {
                @Override
                public void getOid(Long oid) {
                    // In forget mode a null oid stops the flow because the phone is not
                    // registered; in register mode a positive oid stops it because the phone is
                    // taken; every other case goes on.
                    if (getIntent().getBooleanExtra(KEY_IS_FORGET, false)) {
                        if (oid == null) {//手机号不存在
                            AlertUtil.signupPhoneNull(SignupRegisterActivity.this);
                            return;
                        }
                    } else {
                        if (oid != null && oid > 0) {//手机号已存在
                            AlertUtil.signupPhoneExist(SignupRegisterActivity.this);
                            return;
                        }
                    }
                    Bundle b = new Bundle();
                    b.putString(SignupPasswordActivity.KEY_TITLE, getIntent().getStringExtra(KEY_TITLE));
                    // Only a positive oid is passed, so password reset carries the found user id
                    // and registration normally carries none.
                    if (oid != null && oid > 0)
                        b.putLong(SignupPasswordActivity.KEY_USER_ID, oid);
                    if (orgModel != null) {
                        b.putSerializable(SignupPasswordActivity.KEY_ORG, orgModel);
                        b.putString(SignupPasswordActivity.KEY_PHONE, phoneNumber.getText().toString().trim());
                        // Joined with a hyphen, e.g. name "A" and department "B" give "A-B".
                        b.putString(SignupPasswordActivity.KEY_AUTHENTICATION, authenticationName.getText().toString().trim() + "-" + authenticationDepartment.getText().toString().trim());
                    }
                    Intent it = new Intent(SignupRegisterActivity.this, SignupPasswordActivity.class);
                    it.putExtras(b);
                    startActivity(it);
                }
            });
        } else {
            ToastUtil.showSignupCodeError(this);
        }
    }


    private void sendVerificationCode() {
        // A new pair on each request, so a code from an earlier request no longer matches.
        verificationCodeParams = new String[]{AssistTool.getRandomNumber(2), AssistTool.getRandomNumber(6)};
        VerificationCodeTool.sendMessage(this,
                phoneNumber.getText().toString().trim(),
                verificationCodeParams,
                "YOUR_SMS_APP_ID",
                "563112");
        // A positive timeLength keeps setVerificationCodeBtnEnabled from re-enabling the button
        // while the phone is edited during the countdown.
        timeLength = TIME_LENGTH_MAX;
        verificationCodeBtn.setEnabled(false);
        verificationCode.setHint(getResources().getString(R.string.signup_register_edit_verification_code_hint) + verificationCodeParams[0]);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread never changes timeLength; it only reads it, while MyHandler lowers it
                // on the main thread.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        Message message = new Message();
                        message.what = 1;
                        // Once the handler has brought the count to zero, message 2 is sent and
                        // the thread ends.
                        if (timeLength <= 0) {
                            message.what = 2;
                            handler.sendMessage(message);
                            break;
                        } else {
                            handler.sendMessage(message);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt only logs, and the loop goes on to the next tick.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        setVerificationCodeBtnEnabled();
        // Next needs an 11-character phone and a 6-character code; each visible row adds its own
        // check, so in forget mode only these two count.
        boolean enabled = phoneNumber.getText().toString().trim().length() == 11
                && verificationCode.getText().toString().trim().length() == 6;

        if (hospitalLayout.getVisibility() == View.VISIBLE)
            enabled = enabled && hospital.getText().length() > 0;
        if (authenticationLayout.getVisibility() == View.VISIBLE)
            enabled = enabled && authenticationName.getText().toString().trim().length() > 0
                    && authenticationDepartment.getText().toString().trim().length() > 0;
        nextBtn.setEnabled(enabled);
    }

    private void setVerificationCodeBtnEnabled() {
        // The button stays off while the countdown runs.
        if (phoneNumber.getText().toString().trim().length() == 11 && timeLength <= 0) {
            verificationCodeBtn.setEnabled(true);
        } else {
            verificationCodeBtn.setEnabled(false);
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // A weak reference lets a finished activity be collected while messages are still
            // queued; ticks arriving after that are dropped.
            SignupRegisterActivity activity = (SignupRegisterActivity) reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.verificationCodeBtn.setEnabled(false);
                    // The post-decrement shows the value and then lowers it: the first tick shows
                    // 60 and the last shows 1, leaving timeLength at 0 so the thread sends message
                    // 2 on its next tick.
                    activity.verificationCodeBtn.setText(String.format("%s%s", String.valueOf(activity.timeLength--),
                            activity.getResources().getString(R.string.signup_register_action_verification_code_timer)));
                    break;
                case 2:
                    // Re-enabled here directly, without the phone length check in
                    // setVerificationCodeBtnEnabled, until the next text change runs that check
                    // again.
                    activity.verificationCodeBtn.setEnabled(true);
                    activity.verificationCodeBtn.setText(activity.getResources().getString(R.string.signup_register_action_verification_code));
                    break;
                default:
                    break;
            }
        }
    }
}
