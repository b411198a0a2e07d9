/*
 * Covers registration, password reset and the hospital picker, starting from the login screen's
 * buttons through LoginTest's helpers. open builds SignupRegisterActivity from the intent the
 * login screen started, and requestCode asks StandInServer for an SMS code and reads it back.
 * passwordScreen waits for the SignupPasswordActivity intent and takes it, and setPassword
 * completes that screen. Tests then log in through MainActivity to show the account works. The
 * hospital tests filter by Chinese text, full pinyin and initials.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.organization.HospitalActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.organization.searchList.SearchModel;
import cn.lorvebex.obstructivesleepapneaadult.model.Organization;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Register, forgot password and the hospital list, from the login screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    /**
     * The StandInServer singleton, reset before each test; it also records sent SMS codes and can
     * approve accounts.
     */
    private final StandInServer server = StandInServer.get();

    @Before
    public void setUp() {
        server.reset();
        // Static state left by earlier tests is cleared: no logged-in user and no pending quit.
        ConstantUtil.user = null;
        ConstantUtil.thisActivityClose = false;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void clickDialogYes() {
        // The confirm dialog comes from dfusionlibrary, so its button id comes from that R class.
        ShadowDialog.getLatestDialog().findViewById(cn.lorvebex.dfusionlibrary.R.id.button_yes).performClick();
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(cn.lorvebex.dfusionlibrary.R.id.message);
        // Gives null when the latest dialog has no message view, so polling with it fails the
        // comparison instead of throwing.
        return message == null ? null : message.getText().toString();
    }

    /** Opens the register (or forget) screen from the login screen, with the phone typed on it. */
    private SignupRegisterActivity open(int button, String phone) {
        MainActivity main = LoginTest.start();
        // The phone typed on the login form travels with the button's intent; it is typed again on
        // the register screen as well.
        type(main, R.id.login_editText_phone, phone);
        main.findViewById(button).performClick();
        // Consumes the started intent, so the register screen is built from exactly what the login
        // button sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SignupRegisterActivity activity = Robolectric.buildActivity(SignupRegisterActivity.class, intent).setup().get();
        type(activity, R.id.signup_register_editText_phone_number, phone);
        return activity;
    }

    /** Asks for the code, confirms, and returns the code the SMS gateway got. */
    private String requestCode(SignupRegisterActivity activity, String phone) {
        activity.findViewById(R.id.signup_register_button_verification_code).performClick();
        // The code is only sent once the confirmation dialog is accepted.
        clickDialogYes();
        // The server records the code after the request completes, so it shows up later.
        Await.until(() -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    private static Intent passwordScreen(Activity activity) {
        // started only peeks, so the intent is still there to be taken next.
        Await.until(() -> LoginTest.started(activity, SignupPasswordActivity.class));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void setPassword(Intent intent, String password) {
        SignupPasswordActivity activity = Robolectric.buildActivity(SignupPasswordActivity.class, intent).setup().get();
        // Both fields get the same password so the match check passes.
        type(activity, R.id.signup_password_editText_first, password);
        type(activity, R.id.signup_password_editText_sure, password);
        activity.findViewById(R.id.signup_password_button_next).performClick();
        // The screen finishes once the password is set, which happens asynchronously, hence the
        // wait.
        Await.until(activity::isFinishing);
    }

    @Test
    public void registerNewAccountWithCodeAndHospitalPickedByInitials() {
        String phone = "13700137000";
        SignupRegisterActivity activity = open(R.id.login_button_register, phone);
        // requestCode runs first and returns the sent code, which is then typed into the field.
        type(activity, R.id.signup_register_editText_verification_code, requestCode(activity, phone));

        activity.findViewById(R.id.signup_register_button_hospital).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        HospitalActivity hospitals = Robolectric.buildActivity(HospitalActivity.class, pick).setup().get();
        ListView list = hospitals.findViewById(R.id.search_list_listView);
        // The hospital list loads asynchronously, and all four entries must arrive before
        // filtering.
        Await.until(() -> list.getAdapter().getCount() == 4);
        // "schx" leaves exactly one hospital, matched by its initials.
        type(hospitals, R.id.search_list_search_bar, "schx");
        assertEquals(1, list.getAdapter().getCount());
        // Tapping row 0 sets the picked organization as the result, which is then handed back to
        // the register screen.
        list.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(pick, shadowOf(hospitals).getResultCode(), shadowOf(hospitals).getResultIntent());
        assertEquals("四川华西医院", ((TextView) activity.findViewById(R.id.signup_register_editText_hospital)).getText().toString());

        type(activity, R.id.signup_register_editText_authentication_name, "王芳");
        type(activity, R.id.signup_register_editText_authentication_department, "呼吸内科");
        activity.findViewById(R.id.signup_register_button_next).performClick();
        // Next leads to the password screen, where the new password completes the registration.
        setPassword(passwordScreen(activity), "abc12345");

        // The server must now hold the new user with the typed name and the picked hospital.
        assertTrue(server.users().stream().anyMatch(u -> phone.equals(u.get("userPhoneNumber"))
                && "王芳".equals(u.get("userName")) && "四川华西医院".equals(u.get("userOrganizationName"))));
        MainActivity main = LoginTest.start();
        LoginTest.login(main, phone, "abc12345");
        // A new account is refused until approve is called; after that the same login opens home.
        String notApproved = main.getString(R.string.login_prompt_login_state_error);
        Await.until(() -> notApproved.equals(ShadowToast.getTextOfLatestToast()));
        server.approve(phone);
        LoginTest.login(main, phone, "abc12345");
        Await.until(() -> LoginTest.started(main, HomeActivity.class));
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        String phone = "13800138000";
        // The forget-password button opens the same register screen, here for the demo phone that
        // already exists.
        SignupRegisterActivity activity = open(R.id.login_button_forget_password, phone);
        type(activity, R.id.signup_register_editText_verification_code, requestCode(activity, phone));
        activity.findViewById(R.id.signup_register_button_next).performClick();
        Intent intent = passwordScreen(activity);
        // The password screen carries the user to reset; the value 0 would mean the extra is
        // absent.
        assertEquals(1L, intent.getLongExtra(SignupPasswordActivity.KEY_USER_ID, 0));
        SignupPasswordActivity left = Robolectric.buildActivity(SignupPasswordActivity.class, intent).setup().get();
        // Leaving with back asks for confirmation first, and yes closes the screen without setting
        // a password.
        left.findViewById(R.id.navigation_back).performClick();
        assertEquals(left.getString(R.string.signup_password_action_back_alert), dialogMessage());
        clickDialogYes();
        assertTrue(left.isFinishing());
        // A new screen built from the same intent then sets the password.
        setPassword(intent, "654321");

        MainActivity main = LoginTest.start();
        LoginTest.login(main, phone, "654321");
        Await.until(() -> LoginTest.started(main, HomeActivity.class));
    }

    @Test
    public void wrongCodeAndExistingPhoneAreRefused() {
        String phone = "13800138000";
        SignupRegisterActivity activity = open(R.id.login_button_register, phone);
        String code = requestCode(activity, phone);
        // Picks a code that differs from the one sent: "000000", or "111111" if the real code was
        // "000000".
        type(activity, R.id.signup_register_editText_verification_code, code.equals("000000") ? "111111" : "000000");
        type(activity, R.id.signup_register_editText_hospital, "北京协和医院");
        type(activity, R.id.signup_register_editText_authentication_name, "王芳");
        type(activity, R.id.signup_register_editText_authentication_department, "呼吸内科");
        // typing during the countdown leaves the code button off, so no second code and timer
        assertFalse(activity.findViewById(R.id.signup_register_button_verification_code).isEnabled());
        activity.findViewById(R.id.signup_register_button_next).performClick();
        // The wrong code is refused with a toast that appears without any wait.
        assertEquals(activity.getString(R.string.signup_register_prompt_verification_code_error), ShadowToast.getTextOfLatestToast());

        // With the right code, the phone is checked with the server, which reports that it already
        // exists.
        type(activity, R.id.signup_register_editText_verification_code, code);
        activity.findViewById(R.id.signup_register_button_next).performClick();
        String exists = activity.getString(R.string.signup_register_prompt_phone_verification_exist);
        Await.until(() -> exists.equals(dialogMessage()));
        // The refusal keeps the password screen from opening.
        assertFalse(LoginTest.started(activity, SignupPasswordActivity.class));
    }

    @Test
    public void hospitalListFiltersByChineseAndPinyinAndATapPicksTheRowShown() {
        HospitalActivity activity = Robolectric.buildActivity(HospitalActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.search_list_listView);
        // Unfiltered, the first of the four rows is 北京协和医院.
        Await.until(() -> list.getAdapter().getCount() == 4);
        assertEquals("北京协和医院", ((SearchModel) list.getAdapter().getItem(0)).getName());
        // Each pair is a search text and the single hospital it must leave: a Chinese substring,
        // then full pinyin.
        String[][] cases = {{"华西", "四川华西医院"}, {"zhongshan", "广州中山医院"}};
        for (String[] c : cases) {
            type(activity, R.id.search_list_search_bar, c[0]);
            assertEquals(c[0], 1, list.getAdapter().getCount());
            assertEquals(c[1], ((SearchModel) list.getAdapter().getItem(0)).getName());
        }
        type(activity, R.id.search_list_search_bar, "\n"); // a pasted line break, with no search listener set
        type(activity, R.id.search_list_search_bar, "xyz");
        // After the line break and "xyz", the tap returns 广州中山医院 rather than the full list's first
        // row. So the pick follows the rows shown after the last filter that matched.
        list.performItemClick(null, 0, 0);
        // The pick comes back as a serialized Organization under KEY_BACK_MODEL.
        Organization picked = (Organization) shadowOf(activity).getResultIntent().getSerializableExtra(HospitalActivity.KEY_BACK_MODEL);
        assertEquals("广州中山医院", picked.getName());
    }
}
