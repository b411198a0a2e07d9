/*
 * Drives the face diagnosis screen end to end under Robolectric. Each test writes a camera frame
 * to a temporary JPEG, starts the activity with that path plus height, weight, neck and age
 * extras, and presses the diagnose button. It then waits through Await for results that arrive
 * from StandInServer. The tests cover BMI rounding, the treatment plans, the pie chart, the
 * processed photo, a repeat diagnosis, a deleted photo on a German-locale device and a blank
 * field.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.R;
import standin.StandInCamera;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FaceDiagnosisActivityTest {

    /**
     * Most tests keep the photo on disk, so this overload passes true.
     */
    private FaceDiagnosisActivity open(String height, String weight) throws Exception {
        return open(height, weight, true);
    }

    /** Without the photo kept, its file is gone, as after the cache is cleared. */
    private FaceDiagnosisActivity open(String height, String weight, boolean photoKept) throws Exception {
        // StandInServer is shared by every test, so it is reset before each screen opens.
        StandInServer.get().reset();
        File photo = File.createTempFile("face", ".jpg");
        Files.write(photo.toPath(), StandInCamera.frame());
        // Deleting right after writing leaves an intent path that names no file.
        if (!photoKept) {
            assertTrue(photo.delete());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDiagnosisActivity.class)
                .putExtra(FaceDiagnosisActivity.INTENT_PICTURE_PATH, photo.getPath())
                .putExtra(FaceDiagnosisActivity.INTENT_HEIGHT, height)
                .putExtra(FaceDiagnosisActivity.INTENT_WEIGHT, weight)
                .putExtra(FaceDiagnosisActivity.INTENT_NECK, "41")
                .putExtra(FaceDiagnosisActivity.INTENT_AGE, "45");
        FaceDiagnosisActivity activity = Robolectric.buildActivity(FaceDiagnosisActivity.class, intent).setup().get();
        // The click starts the diagnosis at once, so callers only have to wait for its outcome.
        activity.findViewById(R.id.face_diagnosis_button).performClick();
        return activity;
    }

    @Test
    public void photoIsDiagnosedWithBmiPlansAndChart() throws Exception {
        FaceDiagnosisActivity activity = open("170", "80");
        TextView bmi = activity.findViewById(R.id.face_diagnosis_result_bmi);
        // The BMI arrives asynchronously; waiting for any text keeps the assertion from reading an
        // empty view.
        Await.until(() -> bmi.length() > 0);
        // 80 / 1.7² = 27.7
        assertEquals("28", bmi.getText().toString());
        String plans = ((TextView) activity.findViewById(R.id.face_diagnosis_result_case)).getText().toString();
        assertTrue(plans, plans.startsWith("方案1：\n治疗方法：减重\n"));
        assertTrue(plans, plans.contains("方案2：\n治疗方法：持续气道正压通气(CPAP)"));
        PieChart chart = activity.findViewById(R.id.face_diagnosis_result_chart);
        // For this case the chart must hold exactly three entries.
        assertEquals(3, chart.getData().getDataSet().getEntries().size());
        ImageView after = activity.findViewById(R.id.face_diagnosis_image_after);
        // The processed photo comes after the text results. It counts as done once a bitmap is set
        // and the waiting view is hidden.
        Await.until(() -> after.getDrawable() instanceof BitmapDrawable
                && activity.findViewById(R.id.face_diagnosis_after_waitting).getVisibility() == View.GONE);
    }

    @Test
    public void secondDiagnosisRightAfterTheFirstShowsItsResult() throws Exception {
        FaceDiagnosisActivity activity = open("170", "80");
        TextView bmi = activity.findViewById(R.id.face_diagnosis_result_bmi);
        Await.until(() -> bmi.length() > 0);
        View button = activity.findViewById(R.id.face_diagnosis_button);
        // The second click counts only after the first diagnosis has re-enabled the button.
        Await.until(button::isEnabled);
        ((EditText) activity.findViewById(R.id.face_diagnosis_weight).findViewById(R.id.widget_input_content)).setText("60");
        button.performClick();
        // 60 / 1.7² = 20.8
        Await.until(() -> "21".contentEquals(bmi.getText()));
    }

    @Test
    @Config(qualifiers = "de") // a German device writes the photo's size as 0,01
    public void missingPhotoEndsTheWaitAndAGermanDeviceIsDiagnosed() throws Exception {
        FaceDiagnosisActivity missing = open("170", "80", false);
        // Even with no file to send, the wait has to end: the button comes back enabled and the
        // waiting view is hidden.
        Await.until(() -> missing.findViewById(R.id.face_diagnosis_button).isEnabled());
        assertEquals(View.GONE, missing.findViewById(R.id.face_diagnosis_after_waitting).getVisibility());

        // A fresh screen with the photo kept must still give 28 under the German locale.
        TextView bmi = open("170", "80").findViewById(R.id.face_diagnosis_result_bmi);
        Await.until(() -> "28".contentEquals(bmi.getText()));
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        // The weight is a single space, which the screen treats as empty.
        FaceDiagnosisActivity activity = open("170", " ");
        // The refusal comes as a dialog whose message ends with the no-empty-values text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(message.getText().toString().endsWith("不能有空值！"));
        // Nothing is sent: no waiting view appears and the button stays usable.
        assertEquals(View.GONE, activity.findViewById(R.id.face_diagnosis_after_waitting).getVisibility());
        assertTrue(activity.findViewById(R.id.face_diagnosis_button).isEnabled());
    }
}
