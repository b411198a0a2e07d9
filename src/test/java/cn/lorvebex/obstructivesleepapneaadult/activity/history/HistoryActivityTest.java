/*
 * Drives HistoryActivity under Robolectric against the StandInServer, except the last test, which
 * seeds the local database instead. Each test seeds patients, opens the activity, acts through its
 * views, then checks the list adapter or the data the server holds. setUp resets the server and
 * sets ConstantUtil.user before anything else. addPatient reads that user's oid, so seeding must
 * come after setUp. open() builds the activity and caches the list and the refresh layout; idle(),
 * row() and pickDate() read these, so they can only run after open().
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.service.SynchrodataServiceTest;
import cn.lorvebex.obstructivesleepapneaadult.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Shared object fetched in setUp and reset there, so patients added by an earlier test do not
     * show up in this one.
     */
    private StandInServer server;
    /**
     * Null until open() runs; every view helper below depends on it.
     */
    private HistoryActivity activity;
    private ListView list;
    private BGARefreshLayout refresh;

    @Before
    public void setUp() {
        server = StandInServer.get();
        server.reset();
        // addPatient copies this user's oid into registerUserId, so the user has to be set before
        // any patient is added.
        ConstantUtil.user = SynchrodataServiceTest.demoUser();
    }

    /** A patient of the demo account on the stand-in, one check record per date. */
    private void addPatient(String name, String... checkDates) {
        // Remarks number the records from one, in the order the dates are given. For example, two
        // dates give 第1次 and 第2次; the delete test uses this to tell which record survived.
        List<Map<String, Object>> records = new ArrayList<>();
        for (String date : checkDates) {
            Map<String, Object> record = new HashMap<>();
            record.put("checkDate", date);
            record.put("remarks", "第" + (records.size() + 1) + "次");
            records.add(record);
        }
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", name);
        patient.put("registerUserId", ConstantUtil.user.getOid());
        // The check records go under section02, the same key the delete test reads back to count
        // them.
        patient.put("section02", records);
        server.addPatient(patient);
    }

    private Map<String, Object> onServer(String name) {
        // Returns the first stored patient with that name, or null when there is none; callers use
        // the result directly, so the name must have been added.
        return server.patients().stream().filter(p -> name.equals(p.get("name"))).findFirst().orElse(null);
    }

    private void open() {
        // setup() runs create, start and resume, which starts the first load; the idle() below
        // waits for it to end.
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.history_list);
        refresh = activity.findViewById(R.id.history_refresh);
        idle();
    }

    /** Waits until the refresh or load-more under way has ended (the footer hides 300 ms later). */
    private void idle() {
        Await.until(() -> {
            // Each poll moves the main looper's clock on by 300 ms so delayed posts can run before
            // the status is read. Await.until keeps polling until neither a refresh nor a
            // load-more is under way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return refresh.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING && !refresh.isLoadingMore();
        });
    }

    private HistoryAdapterModel row(int position) {
        // Reads the adapter's model, not the row views, so rows outside the visible area can be
        // checked as well.
        return (HistoryAdapterModel) list.getAdapter().getItem(position);
    }

    private void pickDate(int inputButton, String date) {
        // The click launches the date picker, but the picker never runs: its result is handed
        // straight back with a RESULT_DATE_DETAIL extra, and idle() then waits for any load it
        // starts.
        activity.findViewById(inputButton).findViewById(R.id.widget_input_button_content).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATE_DETAIL", date));
        idle();
    }

    @Test
    public void serverListFiltersByNameAndCheckDateThenLoadsPage2() {
        // Eleven patients match both the name and the date range; a twelfth has the same name but
        // an older date, and a thirteenth has another name. After filtering, the first page shows
        // 10 rows and the next page brings the eleventh.
        for (int i = 0; i < 11; i++) {
            addPatient("陈明", "2024-05-10");
        }
        addPatient("陈明", "2023-01-01");
        addPatient("林芳", "2024-05-10");
        open();

        EditText name = activity.findViewById(R.id.history_input_query_name).findViewById(R.id.widget_input_content);
        name.setText("陈明");
        // The IME search action on the name field starts the query; idle() lets it finish before
        // the dates are picked.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        pickDate(R.id.history_input_query_check_date_start, "2024-05-01");
        pickDate(R.id.history_input_query_check_date_end, "2024-05-31");
        assertEquals(10, list.getAdapter().getCount());
        // Row 0 is numbered 11 and the first row of page 2 is numbered 1, so rows count down from
        // the total number of matches.
        assertEquals(11, row(0).getNumber());
        assertEquals("2024-05-10", row(9).getPatient().getCheckDate(0));

        // At the end of the list the layout asks the delegate and shows its own load-more state until page 2 is in.
        refresh.beginLoadingMore();
        assertTrue(refresh.isLoadingMore());
        idle();
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(1, row(10).getNumber());
        assertEquals("陈明", row(10).getPatient().getName());
    }

    @Test
    public void longPressDeletesOneCheckRecordOfAServerPatient() {
        // Both records carry today's date as formatted by DateTimeTool, and each record is its own
        // row, which gives 2 rows.
        String today = DateTimeTool.parseDateString(new Date());
        addPatient("周强", today, today);
        open();
        assertEquals(2, list.getAdapter().getCount());

        // Long-presses position 1, the second row; the yes button of the confirmation dialog then
        // carries out the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        // The delete finishes asynchronously, so the test waits for the server's record count
        // first and then lets the list reload.
        Await.until(() -> ((List<?>) onServer("周强").get("section02")).size() == 1);
        idle();
        // The record left is the one remarked 第1次, so the long-pressed row 1 was the second
        // record.
        assertEquals("第1次", ((Map<?, ?>) ((List<?>) onServer("周强").get("section02")).get(0)).get("remarks"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void localRecordOpensLockedInTheEditorAndUnlocksOnBack() {
        Context context = RuntimeEnvironment.getApplication();
        // This patient is saved only to the local database, so it appears only in the local view.
        Patient patient = new Patient();
        patient.setName("本地甲");
        patient.setCheckDate(0, "2024-05-10");
        PatientModelDB.savePatient(context, patient);
        open();

        // The second segment switches the list to local records; the switch loads asynchronously,
        // hence the wait on the count.
        activity.findViewById(R.id.history_segmented).findViewById(R.id.wideget_segmented_text2).performClick();
        Await.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("本地甲", row(0).getPatient().getName());

        list.performItemClick(null, 0, 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // Defaulting to true makes a missing value_key_is_home extra fail the assert, so the
        // editor must receive false explicitly.
        assertFalse(editor.getBooleanExtra("value_key_is_home", true));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, editor).setup().get();
        // Opening the record in HomeActivity sets its salitState in the database to 2.
        Await.until(() -> PatientModelDB.getPatientList(context).get(0).getSalitState() == 2);

        home.findViewById(R.id.navigation_back).performClick();
        // Going back must both finish the editor and return salitState to 0.
        Await.until(() -> home.isFinishing() && PatientModelDB.getPatientList(context).get(0).getSalitState() == 0);
    }
}
