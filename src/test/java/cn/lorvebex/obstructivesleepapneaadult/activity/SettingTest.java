/*
 * Drives the settings screens while logged in as the demo account; setUp finds that account in
 * StandInServer's users and makes it ConstantUtil.user. answer plays each screen opened for a
 * result: it builds the started InputWindow, types, confirms and hands the result back to the
 * opener. The tests cover nickname and phone changes, clearing the cache after a camera capture,
 * and quitting, which closes HomeActivity when it next restarts.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.activity.camera.CameraActivity;
import cn.lorvebex.dfusionlibrary.window.input.InputWindow;
import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneaadult.activity.home.HomePhotosTest;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;

import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Settings screens driven as a user does, with the demo account logged in. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The demo account's record as the server lists it; tests poll it to see what the server
     * stored.
     */
    private Map<String, Object> demo;

    @Before
    public void setUp() {
        StandInServer.get().reset();
        // Scans every user and keeps the one with the demo phone; demo stays null if none matches.
        for (Map<String, Object> user : StandInServer.get().users()) {
            if ("13800138000".equals(user.get("userPhoneNumber"))) {
                demo = user;
            }
        }
        // Round-trips the map through Gson JSON so that RegisterUser.toBean can build the
        // logged-in user from it.
        ConstantUtil.user = RegisterUser.toBean(new Gson().toJson(demo));
        // The quit flag is static, so it is cleared before each test.
        ConstantUtil.thisActivityClose = false;
    }

    /** Opens the InputWindow the activity just started, types the text and confirms it; returns its result. */
    private static Intent answer(Activity from, String text) {
        // Consumes the started intent, so successive calls answer the windows in the order they
        // were opened.
        Intent started = shadowOf(from).getNextStartedActivity();
        InputWindow window = Robolectric.buildActivity(InputWindow.class, started).setup().get();
        ((EditText) window.findViewById(R.id.window_input_edit)).setText(text);
        window.findViewById(R.id.window_bottom_view_forward).performClick();
        // The forward button must close the window with RESULT_OK.
        assertTrue(window.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        // receiveResult hands the window's result intent to the opener, matched to the request
        // that started the window.
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, shadowOf(window).getResultIntent());
        return started;
    }

    @Test
    public void changeNickname_savedOnServerAndShown() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first settings item opens the account screen.
        setting.findViewById(R.id.setting_item1).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        SettingAccountActivity account = Robolectric.buildActivity(SettingAccountActivity.class, next).setup().get();
        TextView phone = account.findViewById(R.id.setting_account_phone_detail);
        // The phone is shown masked, keeping its first three and last four digits.
        assertEquals("138****8000", phone.getText().toString());

        account.findViewById(R.id.setting_account_nick_name).performClick();
        // The new name reaches the server asynchronously. The server record changes first, then
        // the detail text, and local storage is updated too.
        answer(account, "王医生");

        Await.until(() -> "王医生".equals(demo.get("userName")));
        TextView nickName = account.findViewById(R.id.setting_account_nick_name_detail);
        Await.until(() -> "王医生".equals(nickName.getText().toString()));
        assertEquals("王医生", RegisterUser.getFromLocal(account).getUserName());
    }

    @Test
    public void phoneChange_onlyAfterRightPassword() {
        SettingAccountActivity account = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        // Changing the phone first opens a password prompt; peek leaves its intent queued for
        // answer.
        account.findViewById(R.id.setting_account_phone).performClick();
        InputWindow window = Robolectric.buildActivity(InputWindow.class,
                shadowOf(account).peekNextStartedActivity()).setup().get();
        // The caller passes the password variation alone; the window takes it as a text class.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) window.findViewById(R.id.window_input_edit)).getInputType());

        // A wrong password starts nothing further.
        answer(account, "000000");
        assertNull(shadowOf(account).getNextStartedActivity());

        account.findViewById(R.id.setting_account_phone).performClick();
        // The right password opens a second InputWindow for the new number.
        answer(account, "123456");
        Intent phoneInput = shadowOf(account).peekNextStartedActivity();
        assertEquals(InputWindow.class.getName(), phoneInput.getComponent().getClassName());
        // A five-digit number is refused with the invalid-phone toast.
        answer(account, "12345");
        assertEquals(account.getString(R.string.login_prompt_phone_disabled), ShadowToast.getTextOfLatestToast());

        // The full flow: the password, then a valid number, which the server stores and the screen
        // shows masked.
        account.findViewById(R.id.setting_account_phone).performClick();
        answer(account, "123456");
        answer(account, "13700137000");
        Await.until(() -> "13700137000".equals(demo.get("userPhoneNumber")));
        TextView phone = account.findViewById(R.id.setting_account_phone_detail);
        Await.until(() -> "137****7000".equals(phone.getText().toString()));
    }

    @Test
    public void clearCache_countsTakenPhotoAndClearsIt() {
        // The camera screen needs the permission granted before it is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ViewGroup bar = camera.findViewById(R.id.capture_layout);
        // Capturing and confirming make CameraActivity return the cached file's path under
        // RESULT_URL.
        HomePhotosTest.clickButton(bar, camera.getString(R.string.camera_action_capture));
        HomePhotosTest.clickButton(bar, camera.getString(R.string.camera_action_confirm));
        File cached = new File(shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.RESULT_URL));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = setting.findViewById(R.id.setting_item2_detail);
        // The settings screen counts that file, so the cache size is not the zero reading "0.0B".
        assertNotEquals("0.0B", size.getText().toString());

        setting.findViewById(R.id.setting_item2).performClick();
        // Clearing asks for confirmation; yes deletes the file and sets the label back to "0.0B".
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        assertFalse(cached.exists());
        assertEquals("0.0B", size.getText().toString());
    }

    @Test
    public void quit_closesHomeOnItsRestart() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home is sent to the background, as it is when settings opens over it.
        home.pause().stop();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Quitting finishes the settings screen at once.
        setting.findViewById(R.id.setting_button_quit).performClick();
        assertTrue(setting.isFinishing());

        // Home acts on the quit only when it restarts: it finishes, and the shared flag is false
        // again.
        home.restart();
        assertTrue(home.get().isFinishing());
        assertFalse(ConstantUtil.thisActivityClose);
    }
}
