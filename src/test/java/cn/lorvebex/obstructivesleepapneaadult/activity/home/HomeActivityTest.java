/*
 * Drives HomeActivity, the patient form, under Robolectric. setUp resets the StandInServer, sets
 * ConstantUtil.user from a JSON bean, and builds a fresh activity for each test. Tests type into
 * the EditText inside each input widget, run the picker windows for real and hand their results
 * back through onActivityResult, then save and check the toast and the one patient stored in
 * PatientModelDB. Other tests cover ID search against the server, the update dialog, exiting with
 * two back presses, range checks on save, and a save whose database cannot be opened. save() waits
 * for its toast because saving finishes asynchronously, while refused saves are checked right
 * after the click.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneaadult.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        StandInServer.get().reset();
        // Assigned before home is built below, so the activity is created with this user already
        // in place.
        ConstantUtil.user = RegisterUser.toBean("{\"oid\":1,\"userName\":\"演示医生\",\"userPhoneNumber\":\"13800138000\","
                + "\"loginPassword\":\"123456\",\"userAuthenticationState\":1,\"userOrganizationId\":1}");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private EditText edit(int id) {
        // Every input widget wraps an EditText with the shared id widget_input_content, so the
        // lookup starts at the outer widget to reach the right one.
        return home.findViewById(id).findViewById(R.id.widget_input_content);
    }

    private String text(int id) {
        // Reads the widget's own value; the tests expect null, not an empty string, for an empty
        // field.
        return ((InputView) home.findViewById(id)).getInputText();
    }

    /** Clicks an InputButtonView and returns the picker window it opened, set up. */
    private <T extends Activity> T openPicker(int id, Class<T> window) {
        home.findViewById(id).findViewById(R.id.widget_input_button_content).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Fails at once if the click launched a different window from the one expected.
        assertEquals(window.getName(), started.getComponent().getClassName());
        // The picker is built from the very intent home sent, so it receives any extras home put
        // there.
        return Robolectric.buildActivity(window, started).setup().get();
    }

    /** Hands the picker's result back to home, as the system does when the window closes. */
    private void returnResult(Activity window, int requestCode) {
        // The picker must have finished itself already; its result code and intent are forwarded
        // to home unchanged.
        assertTrue(window.isFinishing());
        home.onActivityResult(requestCode, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
    }

    private void save(String toast) {
        home.findViewById(R.id.home_button_save).performClick();
        // Waits for this exact toast text, so a save that ends with a different toast never
        // satisfies the wait.
        Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Patient onlyLocalPatient() {
        List<Patient> list = PatientModelDB.getPatientList(home);
        // Fails unless exactly one patient is stored, so a save that duplicated or lost the record
        // is caught.
        assertEquals(1, list.size());
        return list.get(0);
    }

    @Test
    public void filledRecordIsSavedLocallyAndFormClears() {
        edit(R.id.home_information_input_id).setText("HZ000001");
        // The name contains an apostrophe and must come back from the database unchanged.
        edit(R.id.home_information_input_name).setText("陈'明");
        EditText card = edit(R.id.home_information_inputButton_card_id);
        card.setText("330106198506120015"); // pasted whole
        // Entering the card number fills the birthday without any picker. Age is only checked as
        // at least 38 because the exact value depends on today's date.
        assertEquals("1985-06-12", ((InputButtonView) home.findViewById(R.id.home_information_inputButton_birthday)).getInputText());
        assertTrue(Integer.parseInt(text(R.id.home_information_input_age)) >= 38);

        Activity nation = openPicker(R.id.home_information_inputButton_nation,
                cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow.class);
        ListView list = nation.findViewById(R.id.nationality_picker_list);
        // Picks row 1 of the nationality list; the nationality asserted after saving is what that
        // row holds.
        list.performItemClick(null, 1, 1);
        returnResult(nation, 5);
        Activity place = openPicker(R.id.home_information_inputButton_native_place,
                cn.lorvebex.dfusionlibrary.window.place.PlacePickerWindow.class);
        // Going forward without choosing keeps the place picker's starting selection, which the
        // saved patient shows as 北京市东城区.
        place.findViewById(R.id.window_bottom_view_forward).performClick();
        returnResult(place, 3);
        Activity ghd = openPicker(R.id.home_information_input_diagnose,
                cn.lorvebex.obstructivesleepapneaadult.window.GHDWindow.class);
        ((RadioGroupView) ghd.findViewById(R.id.window_ghd_ahi)).setDataChecked("中度");
        ghd.findViewById(R.id.window_ghd_top_ok).performClick();
        returnResult(ghd, 8);
        // The check date field is already filled; confirming the date picker without changing it
        // must keep that value, as the saved record shows.
        String today = ((InputButtonView) home.findViewById(R.id.home_information_inputButton_check_date)).getInputText();
        Activity date = openPicker(R.id.home_information_inputButton_check_date,
                cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow.class);
        date.findViewById(R.id.window_bottom_view_forward).performClick();
        returnResult(date, 6);
        edit(R.id.home_information_input_height).setText("175");
        edit(R.id.home_information_input_neck_circumference).setText("41");
        edit(R.id.home_information_input_lowest_oxygen_saturation).setText("85");

        save(home.getString(R.string.common_tip_save_success));

        // Height, check date and lowest oxygen saturation live in the single check record at index
        // 0, while name, card, nationality, place and diagnosis sit on the patient itself.
        Patient saved = onlyLocalPatient();
        assertEquals("陈'明", saved.getName());
        assertEquals("330106198506120015", saved.getCardId());
        assertEquals("蒙古族", saved.getNationality());
        assertEquals("北京市东城区", saved.getNativePlace());
        assertEquals("AHI分级-中度", saved.getDiagnosis(home));
        assertEquals(1, saved.getSection02().size());
        assertEquals("175", saved.getHeight(0));
        assertEquals(today, saved.getCheckDate(0));
        assertEquals("85", saved.getLowestOxygenSaturation(0));
        // A positive sqlitId shows that the database row id was written back into the model.
        assertTrue(saved.getSqlitId() > 0);
        // After a successful save the form is cleared, so the id field reads null.
        assertNull(text(R.id.home_information_input_id));
    }

    @Test
    public void knownIdOpensPatientWithNewCheckRecord() {
        EditText search = home.findViewById(R.id.navigation_search);
        // BJ0001 is a patient the server knows, and searching for it fills the form from the
        // server.
        search.setText("BJ0001");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Await.until(() -> "张伟".equals(text(R.id.home_information_input_name)));
        // the seed patient has two records: the form shows the appended third one, still empty
        assertNull(text(R.id.home_information_input_height));

        edit(R.id.home_information_input_height).setText("170");
        save(home.getString(R.string.common_tip_save_success));
        Patient saved = onlyLocalPatient();
        // The saved patient keeps both earlier check records, the second with height 172, and adds
        // the new third record holding 170.
        assertEquals(3, saved.getSection02().size());
        assertEquals("172", saved.getHeight(1));
        assertEquals("170", saved.getHeight(2));
    }

    @Test
    public void unknownIdKeepsIdInForm() {
        EditText search = home.findViewById(R.id.navigation_search);
        search.setText("HZ999999");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Await.until(() -> "无记录".equals(ShadowToast.getTextOfLatestToast()));
        // With no match, the searched id is placed in the form's id field and the other fields
        // stay empty.
        assertEquals("HZ999999", text(R.id.home_information_input_id));
        assertNull(text(R.id.home_information_input_name));
    }

    private boolean updateOffered(String versionName) {
        // Looks for any AlertDialog still showing whose message contains the given version; the
        // message view id comes from the library's R, not the app's.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && ((TextView) d.findViewById(cn.lorvebex.dfusionlibrary.R.id.message)).getText().toString().contains(versionName));
    }

    @Test
    public void newerVersionIsOfferedAndTheInstalledOneIsNot() {
        // The server's reported version 1.1.0 is offered by the home built in setUp.
        Await.until(() -> updateOffered("1.1.0"));

        // Once the server reports 1.0.0, a second home must not offer it. There is no event to
        // wait on for something that never appears, so the test lets a full second pass and then
        // checks that no such dialog is showing.
        StandInServer.get().setLatestVersion(1, "1.0.0");
        Robolectric.buildActivity(HomeActivity.class).setup();
        long end = System.currentTimeMillis() + 1000; // the loopback answers well within a second
        Await.until(() -> System.currentTimeMillis() > end);
        assertFalse(updateOffered("1.0.0"));
    }

    @Test
    public void backTwiceLeaves() {
        // The first back press only shows the exit hint and keeps the activity open; the second
        // one finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.common_tip_back_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void outOfRangeValuesAreRefused() {
        // A save on the empty form is refused first, for its missing id.
        home.findViewById(R.id.home_button_save).performClick();
        assertEquals(home.getString(R.string.home_prompt_id_is_null), ShadowToast.getTextOfLatestToast());

        edit(R.id.home_information_input_id).setText("HZ000001");
        // Each case is {field, first refused value, prompt}. For example, neck circumference 61 is
        // refused with its prompt, then 60 is entered so the field no longer blocks and the next
        // case is tested; after the loop all three fields hold values the final save accepts.
        int[][] cases = {
                {R.id.home_information_input_neck_circumference, 61, R.string.home_prompt_neck_circumference_error},
                {R.id.home_information_input_ahi, 201, R.string.home_prompt_ahi_error},
                {R.id.home_information_input_lowest_oxygen_saturation, 101, R.string.home_prompt_lowest_oxygen_saturation_error},
        };
        for (int[] c : cases) {
            edit(c[0]).setText(String.valueOf(c[1]));
            home.findViewById(R.id.home_button_save).performClick();
            assertEquals(home.getString(c[2]), ShadowToast.getTextOfLatestToast());
            edit(c[0]).setText(String.valueOf(c[1] - 1));
        }
        save(home.getString(R.string.common_tip_save_success));
    }

    @Test
    public void decimalLowestSpO2GetsItsPrompt() {
        edit(R.id.home_information_input_id).setText("HZ000001");
        // A decimal value is refused with the same prompt as an out-of-range one, and the typed
        // text stays in the field.
        edit(R.id.home_information_input_lowest_oxygen_saturation).setText("82.5");
        home.findViewById(R.id.home_button_save).performClick();
        assertEquals(home.getString(R.string.home_prompt_lowest_oxygen_saturation_error), ShadowToast.getTextOfLatestToast());
        assertEquals("82.5", text(R.id.home_information_input_lowest_oxygen_saturation));
    }

    @Test
    public void failedSaveSaysSoAndKeepsTheForm() {
        // a directory where the database file belongs: the store cannot be opened
        File store = home.getDatabasePath("obstructive_sleep_apnea_adult.db");
        // delete() must return true, so the database file has to exist at this point. Creating a
        // directory at its path then makes opening the store fail.
        assertTrue(store.delete() && store.mkdirs());
        edit(R.id.home_information_input_id).setText("HZ000003");
        save(home.getString(R.string.common_tip_save_fail));
        // When the save fails, the form keeps what was entered.
        assertEquals("HZ000003", text(R.id.home_information_input_id));
    }
}
