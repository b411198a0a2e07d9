/*
 * Sets a password for a new registration or for an existing account, with the mode taken from the
 * launching Intent. When KEY_ORG is present, saveData builds a new RegisterUser from the phone,
 * authentication text and organization extras and sends it with signupSave. Otherwise it sends
 * only the new password for KEY_USER_ID with signupUpdate. KEY_RESET adds an old-password field
 * that must match the cached user's password. A shared TextWatcher keeps the button disabled until
 * every visible field holds 6 to 16 characters. Success sets ConstantUtil.thisActivityClose to
 * true before finishing, while leaving through the back confirmation sets it to false.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.model.Organization;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneaadult.util.AlertUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.HttpUtil;
import cn.lorvebex.obstructivesleepapneaadult.util.ToastUtil;

/**
 * 注册设置密码
 */

public class SignupPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Intent extra keys read by this screen; SettingAccountActivity, for one, fills the title, the
     * user id and the reset flag.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_ORG = "key_org";
    public static final String KEY_AUTHENTICATION = "key_authentication";
    public static final String KEY_RESET = "key_reset";


    private EditText firstEdit, sureEdit, oldEdit;
    private Button nextBtn;
    private RelativeLayout oldLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_password);
        setNavigationTitle(getIntent().getStringExtra(KEY_TITLE));
        initNavigationBack();
        initWidget();
        initAction();
    }

    private void initWidget() {
        oldLayout = findViewById(R.id.signup_password_layout_old);
        oldEdit = findViewById(R.id.signup_password_editText_old);
        firstEdit = findViewById(R.id.signup_password_editText_first);
        sureEdit = findViewById(R.id.signup_password_editText_sure);
        nextBtn = findViewById(R.id.signup_password_button_next);
        TextView tipText = findViewById(R.id.signup_password_textView_tip);
        // A positive user id only changes the button and tip wording; the choice between
        // registration and update in saveData rests on KEY_ORG.
        if (getIntent().getLongExtra(KEY_USER_ID, 0) > 0) {
            nextBtn.setText(getResources().getString(R.string.signup_password_action_update));
            tipText.setText(getResources().getString(R.string.signup_password_text_tip_update));
        }
        // The visibility of the old-password row is also how saveData and afterTextChanged learn
        // that reset mode is on.
        if (getIntent().getBooleanExtra(KEY_RESET, false)) {
            oldLayout.setVisibility(View.VISIBLE);
        } else
            oldLayout.setVisibility(View.GONE);
    }

    private void initAction() {
        oldEdit.addTextChangedListener(this);
        firstEdit.addTextChangedListener(this);
        sureEdit.addTextChangedListener(this);
        nextBtn.setOnClickListener(this);
        // Registered after initNavigationBack in onCreate, so if that set a listener on this view,
        // this one replaces it and going back asks for confirmation first.
        findViewById(R.id.navigation_back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                AlertUtil.signupBack(this, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        ConstantUtil.thisActivityClose = false;
                        finish();
                    }
                });
                break;
            case R.id.signup_password_button_next:
                //下一步
                saveData();
                break;
        }
    }

    private void saveData() {
        //保存数据
        if (oldLayout.getVisibility() == View.VISIBLE) {
            // Compared with the cached ConstantUtil.user, so reset mode relies on a logged-in user
            // being loaded.
            if (!oldEdit.getText().toString().equals(ConstantUtil.user.getLoginPassword())) {
                ToastUtil.showSignupOldPasswordError(this);
                return;
            }
        }
        // The two new entries are compared exactly as typed, while the value sent afterwards is
        // the trimmed confirmation text.
        if (!firstEdit.getText().toString().equals(sureEdit.getText().toString())) {
            ToastUtil.showSignupPasswordError(this);
            return;
        }
        if (getIntent().hasExtra(KEY_ORG)) {
            RegisterUser user = new RegisterUser();
            user.setUserPhoneNumber(getIntent().getStringExtra(KEY_PHONE));
            user.setLoginPassword(sureEdit.getText().toString().trim());
            user.setUserAuthentication(getIntent().getStringExtra(KEY_AUTHENTICATION));
            Organization organization = (Organization) getIntent().getSerializableExtra(KEY_ORG);
            user.setUserOrganizationId(organization.getOid());
            user.setUserOrganizationUuid(organization.getUuid());
            user.setUserOrganizationName(organization.getName());
            // The display name is the authentication text up to its first hyphen, e.g. "A-B" gives
            // "A". With no hyphen, the whole text is used.
            user.setUserName(user.getUserAuthentication().split("-")[0]);
            HttpUtil.signupSave(this, user, new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    ConstantUtil.thisActivityClose = true;
                    ToastUtil.showCommonSaveSuccess(SignupPasswordActivity.this);
                    finish();
                }
            });
        } else {
            HttpUtil.signupUpdate(this, getIntent().getLongExtra(KEY_USER_ID, 0), null, sureEdit.getText().toString().trim(), null, new HttpUtil.CallBackNull() {
                @Override
                public void ok() {
                    // The null checks come first, so getOid() is unboxed only when present. The
                    // cached user is changed and saved only if it is the account whose password
                    // was just updated.
                    if (ConstantUtil.user != null && ConstantUtil.user.getOid() != null && ConstantUtil.user.getOid() == getIntent().getLongExtra(KEY_USER_ID, 0)) {
                        ConstantUtil.user.setLoginPassword(sureEdit.getText().toString().trim());
                        RegisterUser.saveToLocal(SignupPasswordActivity.this, ConstantUtil.user);
                    }
                    ConstantUtil.thisActivityClose = true;

                    finish();
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: a first entry "abc123" (6 characters) with a confirmation "abc12" (5) leaves
        // the button disabled. The old field is checked only when its row is visible and the other
        // two already pass.
        boolean enabled = true;
        if (firstEdit.getText().length() < 6 || firstEdit.getText().length() > 16)
            enabled = false;
        if (sureEdit.getText().length() < 6 || sureEdit.getText().length() > 16)
            enabled = false;
        if (oldLayout.getVisibility() == View.VISIBLE) {
            if (enabled) {
                if (oldEdit.getText().length() < 6 || oldEdit.getText().length() > 16)
                    enabled = false;
            }
        }
        // Runs after an edit to any of the three fields, since all of them share this watcher.
        nextBtn.setEnabled(enabled);
    }
}
