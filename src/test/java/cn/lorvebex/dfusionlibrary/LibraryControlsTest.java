/*
 * Robolectric tests that drive the library's windows, dialogs, widgets, network helper and video
 * preview the way a calling screen would, then check what the caller gets back. Each test starts
 * from a fresh plain Activity built in setUp. Windows are launched through their show methods; the
 * started intent is taken from that activity's shadow and used to build the window. Asynchronous
 * work is awaited with Await.until, and the main looper is advanced by hand where layout or timers
 * matter.
 */
package cn.lorvebex.dfusionlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import cn.lorvebex.dfusionlibrary.activity.picture.PicturePreviewActivity;
import cn.lorvebex.dfusionlibrary.dialog.ItemDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;
import cn.lorvebex.dfusionlibrary.widget.choice.CheckBoxGroupView;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.dfusionlibrary.window.bubble.BubblePopupWindow;
import cn.lorvebex.dfusionlibrary.window.bubble.BubbleRelativeLayout;
import cn.lorvebex.dfusionlibrary.window.time.TimePickerWindow;
import cn.lorvebex.obstructivesleepapneaadult.Await;
import standin.StandInServer;

/** The library controls driven as a caller of the library uses them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryControlsTest {

    private Activity caller;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the caller is a resumed activity that can
        // start others and host views.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The two callers pass 9:05, once unpadded as "9:5" and once as "09:05". The wait requires
     * that same hour and minute either way, plus 24-hour mode.
     */
    private TimePickerWindow openTimePicker(String time) {
        TimePickerWindow.show(caller, time, 7);
        // show only records the start request in the caller's shadow. The recorded intent,
        // carrying the time extra, is what builds the real window below.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        TimePickerWindow window = Robolectric.buildActivity(TimePickerWindow.class, started).setup().get();
        TimePicker picker = window.findViewById(R.id.time_picker);
        // the picker is set up from a worker thread that posts back to the main looper
        Await.until(() -> picker.is24HourView() && picker.getHour() == 9 && picker.getMinute() == 5);
        return window;
    }

    @Test
    public void timePickerShowsTheGivenTimeAndReturnsTheChosenOne() {
        TimePickerWindow window = openTimePicker("9:5");
        assertEquals("选择时间", ((TextView) window.findViewById(R.id.window_bottom_view_title)).getText().toString());

        ((TimePicker) window.findViewById(R.id.time_picker)).setHour(14);
        // Only the hour was changed, so "14:05" shows the minute kept from the input and padded to
        // two digits. The forward button must both set RESULT_OK and finish the window.
        window.findViewById(R.id.window_bottom_view_forward).performClick();

        assertTrue(window.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        assertEquals("14:05", shadowOf(window).getResultIntent().getStringExtra(TimePickerWindow.RESULT_INTENT_TIME));
    }

    @Test
    public void timePickerCancelReturnsNothing() {
        TimePickerWindow window = openTimePicker("09:05");
        // The return button must finish with RESULT_CANCELED and with no result intent at all.
        window.findViewById(R.id.window_bottom_view_return).performClick();

        assertTrue(window.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(window).getResultCode());
        assertNull(shadowOf(window).getResultIntent());
    }

    @Test
    public void itemDialogGivesTheTappedItemAndCloses() {
        String[] picked = new String[2];
        ItemDialog.showDialog(caller, "性别", new String[]{"男", "女"},
                (position, item) -> { picked[0] = String.valueOf(position); picked[1] = item; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("性别", ((TextView) dialog.findViewById(R.id.tvItemDialogTitle)).getText().toString());
        ListView list = dialog.findViewById(R.id.lvItemDialog);
        // getView(1) builds the row for the second item, as the list would when drawing it.
        // performItemClick passes position 1 and id 1. The callback must receive the position and
        // text, and the dialog must close.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("女", ((TextView) row.findViewById(R.id.item_dialog_item_text)).getText().toString());

        list.performItemClick(row, 1, 1);

        assertEquals("1", picked[0]);
        assertEquals("女", picked[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkBoxGroupJoinsCheckedValuesInOptionOrder() {
        // what LayoutInflater does for the tag: the attribute constructor, then onFinishInflate
        CheckBoxGroupView group = new CheckBoxGroupView(caller, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cg_title, "症状")
                .addAttribute(R.attr.cg_values, "打鼾,憋醒,嗜睡")
                .addAttribute(R.attr.cg_column_number, "2")
                .build()) {
            { onFinishInflate(); }
        };
        assertEquals("症状", ((TextView) group.findViewById(R.id.widget_check_box_group_title)).getText().toString());
        TableLayout table = group.findViewById(R.id.widget_check_box_group_table);
        // Three values in two columns make two rows: 打鼾 and 憋醒 in the first row, 嗜睡 alone in the
        // second.
        assertEquals(2, table.getChildCount());

        ((TableRow) table.getChildAt(1)).getChildAt(0).performClick();
        ((TableRow) table.getChildAt(0)).getChildAt(0).performClick();
        // 嗜睡 is clicked before 打鼾, yet the joined text follows option order, not click order.
        assertEquals("打鼾,嗜睡", group.getDataChecked());

        // setDataChecked adds to the boxes already checked rather than replacing them, so all
        // three values come back.
        group.setDataChecked("憋醒");
        assertTrue(((CheckBox) ((TableRow) table.getChildAt(0)).getChildAt(1)).isChecked());
        assertEquals("打鼾,憋醒,嗜睡", group.getDataChecked());
        // After null is passed, getDataChecked returns null rather than an empty string.
        group.setDataChecked(null);
        assertNull(group.getDataChecked());
    }

    @Test
    public void checkBoxGroupBuiltInCodeShowsOnlyTheNewValuesAndLocks() {
        // The code-built constructor takes its values through setValues. The second call replaces
        // the first list, leaving one row with one box.
        CheckBoxGroupView group = new CheckBoxGroupView(caller);
        group.setValues("打鼾,憋醒");
        group.setValues("嗜睡");
        TableLayout table = group.findViewById(R.id.widget_check_box_group_table);
        assertEquals(1, table.getChildCount());
        View box = ((TableRow) table.getChildAt(0)).getChildAt(0);
        box.performClick();
        assertEquals("嗜睡", group.getDataChecked());

        // setEditable(false) must also disable the boxes already shown.
        group.setEditable(false);
        assertFalse(box.isEnabled());
    }

    @Test
    public void radioGroupBuiltInCodeShowsOnlyTheNewValuesAndLocks() {
        RadioGroupView group = new RadioGroupView(caller);
        group.setValues("男,女", 2);
        group.setValues(Arrays.asList("是", "否"));
        TableLayout table = group.findViewById(R.id.widget_radio_group_table);
        assertEquals(1, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(0);
        assertEquals(2, row.getChildCount());
        // Clicking both buttons leaves only the last one selected.
        row.getChildAt(0).performClick();
        row.getChildAt(1).performClick();
        assertEquals("否", group.getDataChecked());

        // The row fetched above is checked again after an empty value list and setEditable(false),
        // and its first button must be disabled.
        group.setValues(Collections.<String>emptyList());
        group.setEditable(false);
        assertFalse(row.getChildAt(0).isEnabled());
    }

    @Test
    public void inputViewTakesNumbersInItsFormatAndKeepsItsHeaderIcon() {
        InputView plain = new InputView(caller);
        plain.setInputText("张三");
        assertEquals("张三", plain.getInputText());
        InputButtonView button = new InputButtonView(caller);
        button.setInputText("汉族");
        assertEquals("汉族", button.getInputText());

        // Built with attributes and onFinishInflate in the same way as the check box group above.
        // Format ### must make the field numeric.
        InputView number = new InputView(caller, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iv_format, "###")
                .addAttribute(R.attr.iv_header_icon_show, "true")
                .build()) {
            { onFinishInflate(); }
        };
        EditText field = number.findViewById(R.id.widget_input_content);
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(View.VISIBLE, number.findViewById(R.id.widget_input_icon_header).getVisibility());
        number.setInputText("12.5");
        // With format ###, "12.5" reads back as "12", with no decimal part.
        assertEquals("12", number.getInputText());
    }

    @Test
    public void bubbleTextShowsBesideTheAnchor() {
        TextView anchor = new TextView(caller);
        FrameLayout root = new FrameLayout(caller);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 40));
        caller.setContentView(root);
        // Idling the main looper runs the layout pass, so the anchor has a size and a screen
        // position before the bubble is placed.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        BubblePopupWindow.show(caller, anchor, "请输入数字", Gravity.RIGHT);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        BubbleRelativeLayout bubble = (BubbleRelativeLayout) popup.getContentView();
        assertEquals("请输入数字", ((TextView) bubble.findViewById(R.id.widget_input_bubble_popup_content)).getText().toString());
        // shown right of the anchor, so the leg is on the bubble's left, pointing back at it
        assertTrue(bubble.getPaddingLeft() > bubble.getPaddingRight());
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bubble.getRootView().getLayoutParams();
        // The popup's x offset must equal the anchor's right edge on screen: its left x plus its
        // width of 100.
        assertEquals(at[0] + anchor.getWidth(), lp.x);
    }

    @Test
    public void downloadAnswersOnTheMainThread() {
        Thread[] answeredOn = new Thread[1];
        // The callback records the thread it runs on, which must be the main looper's thread.
        HttpRequest.download(caller, StandInServer.get().apiUrl() + "organizations", new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(byte[] bytes) {
                answeredOn[0] = Thread.currentThread();
            }
        });
        Await.until(() -> answeredOn[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);
    }

    @Test
    public void answerCutOffMidBodyIsReportedAsFailure() throws Exception {
        // Port 0 lets the system choose a free port, with a backlog of 1 on the loopback address.
        // The server thread accepts one connection, reads the request once and writes the short
        // answer; try-with-resources then closes the socket.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[8192]);
                    // promises 100 bytes, sends 6, then the connection drops
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"a\":".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            boolean[] failed = new boolean[1];
            HttpRequest.sendPost(caller, "http://127.0.0.1:" + server.getLocalPort() + "/", "x", new HashMap<>(), new HttpRequestHanderCallBack() {
                @Override
                public void onReqFailed(Context context, String errorMsg) {
                    failed[0] = true;
                }
            }, true);
            // The test passes only once onReqFailed is called. The server socket stays open until
            // then.
            Await.until(() -> failed[0]);
        }
    }

    /**
     * PicturePreviewActivity.show starts a plain activity, not one for a result, so its intent is
     * taken with getNextStartedActivity. The controller is returned so tests can drive the later
     * lifecycle.
     */
    private ActivityController<PicturePreviewActivity> previewVideo(String path) {
        PicturePreviewActivity.show(caller, Collections.singletonList(path), 0);
        return Robolectric.buildActivity(PicturePreviewActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    @Test
    public void videoWhoseFileIsGoneIsPreviewedWithoutClosingTheApp() throws Exception {
        String gone = new File(caller.getCacheDir(), "gone.mp4").getPath();
        // as the platform's retriever does with a missing file
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(gone), new IllegalArgumentException("setDataSource failed"));
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception on any thread is recorded instead of ending the run. The earlier
        // handler is restored in finally, and the 500 ms sleep gives background work time to
        // throw.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            previewVideo(gone);
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void videoPreviewTimerStopsAtTheEndAndWhenClosed() throws Exception {
        // An empty temporary .mp4 file gives the preview a path that exists.
        ActivityController<PicturePreviewActivity> controller = previewVideo(File.createTempFile("clip", ".mp4").getPath());
        Activity preview = controller.get();
        VideoView video = preview.findViewById(R.id.picture_preview_video);
        TextView progress = preview.findViewById(R.id.picture_preview_video_text_progress);

        preview.findViewById(R.id.picture_preview_video_play).performClick();
        // the end of the clip: the player stops, then reports completion
        video.pause();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTimerStopped(progress);

        // The timer is started again. The activity is then taken through pause, stop and destroy,
        // which must stop the timer as well.
        preview.findViewById(R.id.picture_preview_video_play).performClick();
        controller.pause().stop().destroy();
        assertTimerStopped(progress);
    }

    /** A running timer writes the played time every 500 ms; other tests' threads may post too. */
    private static void assertTimerStopped(TextView progress) {
        progress.setText("-");
        // idleFor advances the main looper's clock by one second and runs everything that falls
        // due in that time, so a running timer would overwrite the "-" marker at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("-", progress.getText().toString());
    }
}
