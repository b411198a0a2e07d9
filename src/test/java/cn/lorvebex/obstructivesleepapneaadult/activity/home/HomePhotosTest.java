/*
 * Exercises the photo grid on HomeActivity and the camera and preview windows it opens. Some tests
 * run CameraActivity for real, with camera permission granted, pressing its buttons by their
 * labels. Others skip the camera and hand a file path to home.onActivityResult through
 * returnPhoto. The tests then wait for a tile to show a bitmap or a duration, delete tiles through
 * the confirmation dialog, or open PicturePreviewActivity from a tile. tile() idles the main
 * looper before each lookup so the RecyclerView has bound the position asked for.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.lorvebex.dfusionlibrary.activity.camera.CameraActivity;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.JCameraView;
import cn.lorvebex.dfusionlibrary.activity.picture.PicturePreviewActivity;
import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneaadult.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneaadult.util.ConstantUtil;
import standin.StandInCamera;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomePhotosTest {

    private HomeActivity home;
    private RecyclerView grid;

    @Before
    public void setUp() {
        StandInServer.get().reset();
        // A user with only oid, name and organization is enough for the save in the first test to
        // succeed.
        ConstantUtil.user = RegisterUser.toBean("{\"oid\":1,\"userName\":\"演示医生\",\"userOrganizationId\":1}");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        grid = home.findViewById(R.id.list_picture_recycler);
    }

    private View tile(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a position that has not been bound, so
        // asking for a tile that does not exist fails here.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks the first visible Button in bar whose label equals text exactly; hidden buttons are
     * skipped, and if none matches an AssertionError is thrown.
     */
    public static void clickButton(ViewGroup bar, String text) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText()) && child.getVisibility() == View.VISIBLE) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void returnPhoto(int requestCode, String path) {
        // Bypasses the camera: sends home RESULT_OK with the file path under
        // CameraActivity.RESULT_URL, the same extra the real camera returns on confirm.
        home.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(CameraActivity.RESULT_URL, path));
    }

    private void delete(int position) {
        // Taps the tile's delete icon, then confirms each showing dialog whose message is the
        // delete prompt. Other open dialogs are left alone, and if no prompt is showing nothing is
        // confirmed.
        tile(position).findViewById(R.id.item_picture_content_delete).performClick();
        String ask = home.getString(R.string.common_tip_delete);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.message);
            if (d.isShowing() && message != null && ask.contentEquals(message.getText())) {
                d.findViewById(R.id.button_yes).performClick();
            }
        }
    }

    @Test
    public void photoTakenIntoFrontSlotIsShownAndSaved() {
        // Tile 0 starts the camera for a result; its request code is passed back below so home
        // files the photo in the slot that asked for it.
        tile(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());

        // Permission is granted before the camera activity is built and runs its lifecycle.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        ViewGroup bar = camera.findViewById(R.id.capture_layout);
        clickButton(bar, camera.getString(R.string.camera_action_capture));
        // Capture, then confirm: confirming finishes the camera with the path of a file that
        // already exists on disk.
        clickButton(bar, camera.getString(R.string.camera_action_confirm));
        assertTrue(camera.isFinishing());
        String path = shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.RESULT_URL);
        assertTrue(new File(path).isFile());

        home.onActivityResult(started.requestCode, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The photo loads asynchronously; the tile's image becomes a BitmapDrawable once it has
        // arrived.
        Await.until(() -> ((ImageView) tile(0).findViewById(R.id.item_picture_content_image)).getDrawable() instanceof BitmapDrawable);

        EditText id = home.findViewById(R.id.home_information_input_id).findViewById(R.id.widget_input_content);
        id.setText("HZ000002");
        home.findViewById(R.id.home_button_save).performClick();
        Await.until(() -> home.getString(R.string.common_tip_save_success).equals(ShadowToast.getTextOfLatestToast()));
        Patient saved = PatientModelDB.getPatientList(home).get(0);
        // The saved patient's first front face photo is the exact file the camera wrote.
        assertEquals(path, saved.getFaceFront(0).getPath());
    }

    @Test
    public void recordedClipReachesTheGridWithItsDuration() throws Exception {
        // Tile 4 is tapped here and is the slot whose duration text is checked at the end.
        tile(4).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        ViewGroup bar = camera.findViewById(R.id.capture_layout);
        clickButton(bar, camera.getString(R.string.camera_action_type_video));
        clickButton(bar, camera.getString(R.string.camera_action_record));
        Thread.sleep(2300); // the app and the stand-in recorder time clips on the wall clock
        clickButton(bar, camera.getString(R.string.camera_action_record_stop));
        clickButton(bar, camera.getString(R.string.camera_action_confirm));
        // the confirmed clip is the caller's: a later reset of the camera view keeps it
        ((JCameraView) camera.findViewById(R.id.camera_jcamera_view)).onPause();
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.RESULT_URL)).isFile());

        // receiveResult matches the result to the original start's request code, much as the
        // system would.
        shadowOf(home).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // A clip recorded for about 2.3 seconds shows as 00:02, in minutes and seconds.
        Await.until(() -> "00:02".contentEquals(((TextView) tile(4).findViewById(R.id.item_picture_content_video_time)).getText()));
    }

    @Test
    public void flashTapsSwitchBetweenOffAndAuto() {
        tile(0).performClick();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        CheckBox flashOff = camera.findViewById(R.id.navigation_flash);
        // The checkbox is checked while the flash is off, which is the starting state. Each tap on
        // the surrounding layout toggles it, so two taps bring it back to off.
        assertTrue(flashOff.isChecked());
        camera.findViewById(R.id.navigation_flash_layout).performClick();
        assertFalse(flashOff.isChecked());
        camera.findViewById(R.id.navigation_flash_layout).performClick();
        assertTrue(flashOff.isChecked());
    }

    @Test
    public void deletedFaceSlotStaysEmptyWhileExtraPhotoGoes() throws Exception {
        // Both files hold a camera frame, so they load as real images.
        File dir = Files.createTempDirectory("photos").toFile();
        File front = new File(dir, "front.jpg"), extra = new File(dir, "extra.jpg");
        Files.write(front.toPath(), StandInCamera.frame());
        Files.write(extra.toPath(), StandInCamera.frame());
        // The result for code 1 carries the front photo and the one for code 9 the extra photo;
        // together they leave 6 tiles.
        returnPhoto(1, front.getPath());
        returnPhoto(9, extra.getPath());
        assertEquals(6, grid.getAdapter().getItemCount());

        // the extra's preview holds only the extra, not the trailing add tile
        tile(4).performClick();
        Activity preview = Robolectric.buildActivity(PicturePreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.picture_preview_index)).getText().toString());

        delete(0);
        // Deleting the face photo keeps its tile, which shows the add layout again, so the count
        // stays at 6. Deleting the extra removes its tile, and the count drops to 5.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.item_picture_add_layout).getVisibility());
        delete(4);
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    @Test
    public void videoWhoseDurationCannotBeReadShowsNoTime() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        // Three bytes are not a readable video, so no duration can be taken from the file.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        returnPhoto(9, clip.getPath());
        // The tile still shows the video bar for this file.
        assertEquals(View.VISIBLE, tile(4).findViewById(R.id.item_picture_content_bottom_layout_video).getVisibility());

        tile(4).performClick();
        Activity preview = Robolectric.buildActivity(PicturePreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ImageView frame = preview.findViewById(R.id.picture_preview_image);
        // the frame and the duration arrive in one message
        Await.until(() -> frame.getDrawable() != null);
        // Both the preview and the tile show an empty duration rather than a number.
        assertEquals("", ((TextView) preview.findViewById(R.id.picture_preview_video_text_duration)).getText().toString());
        assertEquals("", ((TextView) tile(4).findViewById(R.id.item_picture_content_video_time)).getText().toString());

        // a clip that cannot even be opened: the workers report back with no frame instead of dying
        String gone = new File(clip.getParent(), "gone.mp4").getPath();
        // Robolectric's media retriever throws IllegalArgumentException for this path, so the file
        // cannot be opened at all.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(gone), new IllegalArgumentException());
        returnPhoto(9, gone);
        // The second extra lands at position 5, after the first one at 4.
        ImageView image = tile(5).findViewById(R.id.item_picture_content_image);
        // The tile ends with a BitmapDrawable holding a null bitmap, which shows the worker
        // reported back without a frame.
        Await.until(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() == null);
    }

    @Test
    public void gridBuiltInCodeTakesItsPictures() {
        // A PictureViewList created in code rather than from a layout; after init, setDatas with
        // one Picture gives an adapter count of exactly one.
        PictureViewList inCode = new PictureViewList(home);
        inCode.init(home, 1, 9);
        inCode.setDatas(java.util.Collections.singletonList(new cn.lorvebex.obstructivesleepapneaadult.model.Picture()));
        assertEquals(1, ((RecyclerView) inCode.findViewById(R.id.list_picture_recycler)).getAdapter().getItemCount());
    }
}
