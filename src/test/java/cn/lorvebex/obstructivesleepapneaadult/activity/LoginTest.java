/*
 * Exercises the login screen through MainActivity. start builds the screen and advances the main
 * looper past the welcome page, and login types a phone and password and clicks. started peeks at
 * the next started activity without consuming it, so Await can poll it. SignupTest reuses these
 * static helpers. Before each test, StandInServer is reset and the logged-in user in ConstantUtil
 * is cleared.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Login, account switch and policy pages, driven through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        StandInServer.get().reset();
        // ConstantUtil.user is static and outlives a single test, so it is cleared here.
        ConstantUtil.user = null;
    }

    /** Starts MainActivity and lets the welcome page pass. */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor advances Robolectric's main-looper clock by 3 s, which runs the delayed switch
        // from welcome to form without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    static void login(MainActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.login_editText_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_editText_password)).setText(password);
        // Returns right after the click; checks that need the server finish later and must be
        // awaited.
        activity.findViewById(R.id.login_button_login).performClick();
    }

    /** Whether the latest screen started is the given one. */
    static boolean started(Activity activity, Class<?> screen) {
        // peek leaves the intent queued, so repeated polling and a later getNextStartedActivity
        // still see it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Gives false when nothing was started or when the intent has no explicit component.
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
    }

    @Test
    public void loginSavesUserAndOpensHome_thenNextStartSkipsForm() {
        MainActivity activity = start();
        login(activity, "13800138000", "123456");
        // Home opens only after the server replies, hence the wait.
        Await.until(() -> started(activity, HomeActivity.class));
        // On success, the server's name for the demo account is saved to local storage.
        assertEquals("演示医生", RegisterUser.getFromLocal(activity).getUserName());

        // A second start with a saved user shows the phone already filled in and opens home
        // without any click.
        MainActivity again = start();
        assertEquals("13800138000", ((TextView) again.findViewById(R.id.login_editText_phone)).getText().toString());
        Await.until(() -> started(again, HomeActivity.class));
    }

    @Test
    public void promptsForBadInputAndWrongPassword() {
        MainActivity activity = start();
        // The first three refusals are toasted at once, before any request, so no wait is needed.
        login(activity, "", "123456");
        assertEquals(activity.getString(R.string.login_prompt_phone_null), ShadowToast.getTextOfLatestToast());
        // This number is refused by the phone check on the form.
        login(activity, "12800138000", "123456");
        assertEquals(activity.getString(R.string.login_prompt_phone_disabled), ShadowToast.getTextOfLatestToast());
        login(activity, "13800138000", "");
        assertEquals(activity.getString(R.string.login_prompt_password_null), ShadowToast.getTextOfLatestToast());
        // A wrong password is only known once the server replies, so this toast is awaited.
        login(activity, "13800138000", "000000");
        String error = activity.getString(R.string.login_prompt_login_error);
        Await.until(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(started(activity, HomeActivity.class));
    }

    @Test
    public void otherAccountAsksBeforeSwitching() {
        // A different account saved locally makes a login with another phone ask for confirmation
        // first.
        RegisterUser old = new RegisterUser();
        old.setUserPhoneNumber("13900139000");
        old.setLoginPassword("abcdef");
        RegisterUser.saveToLocal(org.robolectric.RuntimeEnvironment.getApplication(), old);
        MainActivity activity = start();
        login(activity, "13800138000", "123456");
        // The dialog comes from the dfusionlibrary module, so its view ids are taken from that R
        // class.
        TextView message = ShadowDialog.getLatestDialog().findViewById(cn.lorvebex.dfusionlibrary.R.id.message);
        assertEquals(activity.getString(R.string.login_prompt_change_account), message.getText().toString());
        // Confirming continues the login and replaces the saved user with the new one.
        ShadowDialog.getLatestDialog().findViewById(cn.lorvebex.dfusionlibrary.R.id.button_yes).performClick();
        Await.until(() -> started(activity, HomeActivity.class));
        assertEquals("13800138000", RegisterUser.getFromLocal(activity).getUserPhoneNumber());
    }

    @Test
    public void policyPageOpensWithItsTitle() {
        MainActivity activity = start();
        activity.findViewById(R.id.login_privacy).performClick();
        // getNextStartedActivity consumes the intent; the privacy link points at a page bundled in
        // the app's assets.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///android_asset/privacy_policy.html", intent.getStringExtra(PropagateActivity.INTENT_VALUE_HTTP));
        // A page built from that same intent shows the privacy title in its navigation bar.
        PropagateActivity page = Robolectric.buildActivity(PropagateActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.login_policy_title_privacy),
                ((TextView) page.findViewById(R.id.navigation_title)).getText().toString());
    }
}
