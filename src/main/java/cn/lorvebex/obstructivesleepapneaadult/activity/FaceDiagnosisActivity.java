/*
 * Shows a photo with the height, weight, neck and age values from the intent, sends them for
 * diagnosis, and displays the returned image, BMI, case list and a three-slice pie chart. Pressing
 * the button checks the four fields, starts a worker thread that posts a tick to MyHandler about
 * once a second, and starts the request through ThirdPortUtil. Both request callbacks set the
 * static timeFinished flag, which ends the tick loop; the final message then hides the waiting
 * panel and enables the button again. After loading, images of local files are rotated to match
 * their EXIF orientation.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import cn.bingoogolapple.photopicker.imageloader.BGAImageLoader;
import cn.bingoogolapple.photopicker.util.BGAPhotoPickerUtil;
import cn.bingoogolapple.photopicker.widget.BGAImageView;
import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.obstructivesleepapneaadult.R;
import cn.lorvebex.obstructivesleepapneaadult.util.ThirdPortUtil;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 人脸诊断界面
 */

public class FaceDiagnosisActivity extends BaseActivity {

    /**
     * Intent extra keys read by initViewData and startRequest; every value is read as a string,
     * including the numeric fields.
     */
    public static final String INTENT_PICTURE_PATH = "intent_picture_path";
    public static final String INTENT_HEIGHT = "intent_height";
    public static final String INTENT_WEIGHT = "intent_weight";
    public static final String INTENT_NECK = "intent_neck";
    public static final String INTENT_AGE = "intent_age";

    private BGAImageView orgImageView;
    private BGAImageView afterImageView;
    private LinearLayout afterWaittingLayout;
    private TextView afterWaittingTime;
    private InputView height;
    private InputView weight;
    private InputView neck;
    private InputView age;
    private PieChart resultPieChart;
    private TextView resultBmi;
    private TextView resultCase;
    private Button button;

    /**
     * Worker that posts the waiting ticks; it is built again only after message 2 has set it back
     * to null.
     */
    private Thread countThread;
    /**
     * Holds this activity only through a weak reference, so queued tick messages do not keep it
     * alive.
     */
    private Handler handler = new MyHandler(this);
    /**
     * Seconds shown in the waiting text, incremented on the main thread by each tick message.
     */
    private int timeLength;
    /**
     * Static, so every instance of this activity shares it; the worker thread reads it and the
     * request callbacks set it to end the tick loop.
     */
    private static boolean timeFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_diagnosis);
        setNavigationTitle(getString(R.string.face_navigation_title));
        initNavigationBack();

        initWidget();
        initAction();
        initViewData();

        // Before any request the chart shows these three fixed fractions, which sum to 1.0; their
        // order matches the labels and colors in setPieChart.
        List<Float> data = new ArrayList<>();
        data.add(0.3566f);
        data.add(0.1513f);
        data.add(0.4921f);
        setPieChart(data);
    }

    private void initWidget() {
        height = findViewById(R.id.face_diagnosis_height);
        weight = findViewById(R.id.face_diagnosis_weight);
        neck = findViewById(R.id.face_diagnosis_neck);
        age = findViewById(R.id.face_diagnosis_age);
        orgImageView = findViewById(R.id.face_diagnosis_image_org);
        afterImageView = findViewById(R.id.face_diagnosis_image_after);
        afterWaittingLayout = findViewById(R.id.face_diagnosis_after_waitting);
        afterWaittingTime = findViewById(R.id.face_diagnosis_after_waitting_time);
        resultPieChart = findViewById(R.id.face_diagnosis_result_chart);
        resultBmi = findViewById(R.id.face_diagnosis_result_bmi);
        resultCase = findViewById(R.id.face_diagnosis_result_case);
        button = findViewById(R.id.face_diagnosis_button);

        // Chart styling is applied once here, so later setData calls only swap the data.
        initPieChart();
    }

    private void initPieChart() {
        // With percent values on, each slice value is shown as its share of the total rather than
        // as the raw number.
        resultPieChart.setUsePercentValues(true);
        resultPieChart.setDrawSlicesUnderHole(false);
        resultPieChart.setDrawHoleEnabled(false);
        resultPieChart.setDrawCenterText(false);
        resultPieChart.setExtraOffsets(12, 12, 12, 12);
        resultPieChart.setDragDecelerationFrictionCoef(0.95f);
        resultPieChart.setRotationAngle(0);
        resultPieChart.setRotationEnabled(true);
        resultPieChart.setHighlightPerTapEnabled(true);
        resultPieChart.getDescription().setEnabled(false);
        resultPieChart.getLegend().setEnabled(false);

        resultPieChart.setDrawEntryLabels(true);
        resultPieChart.setEntryLabelColor(Color.parseColor("#a1a1a1"));
        // The dimension is read in pixels and converted with px2sp before use as text size;
        // setPieChart uses the same dimension plus one for value text.
        resultPieChart.setEntryLabelTextSize(DensityTool.px2sp(this, getResources().getDimension(R.dimen.face_diagnosis_chart)));
        // Animates the slices along Y over 1400 ms when data is drawn.
        resultPieChart.animateY(1400);
    }

    private void initAction() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiagnosis();
            }
        });
    }

    private void initViewData() {
        // getStringExtra returns null for a missing key, and that null is passed to setInputText
        // as is.
        height.setInputText(getIntent().getStringExtra(FaceDiagnosisActivity.INTENT_HEIGHT));
        weight.setInputText(getIntent().getStringExtra(FaceDiagnosisActivity.INTENT_WEIGHT));
        neck.setInputText(getIntent().getStringExtra(FaceDiagnosisActivity.INTENT_NECK));
        age.setInputText(getIntent().getStringExtra(FaceDiagnosisActivity.INTENT_AGE));

        setImage(orgImageView, getIntent().getStringExtra(FaceDiagnosisActivity.INTENT_PICTURE_PATH), 0);
        // The waiting panel stays hidden until startTimeCount shows it.
        afterWaittingLayout.setVisibility(View.GONE);
    }

    /**
     * Loads url into imageView with a placeholder, sized to the screen, and rotates it after a
     * successful load. For an http address the given degree is used; for any other path the file's
     * EXIF orientation replaces it. Only a positive degree rotates, and both callers pass 0, so
     * http images stay as loaded.
     */
    private void setImage(final BGAImageView imageView, final String url, final float degree) {
        BGAImage.display(imageView, R.drawable.icon_picture, url, BGAPhotoPickerUtil.getScreenWidth(), BGAPhotoPickerUtil.getScreenHeight(), new BGAImageLoader.DisplayDelegate() {
            @Override
            public void onSuccess(View view, String s) {
                float deg = degree;
                if (!AssistTool.isHttp(s)) {
                    deg = getBitmapDegree(s);
                }
                if (deg > 0) {
                    rotate(imageView, (int) deg);
                }
            }
        });
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives
     * 180, ROTATE_270 gives 270. Any other value, including a missing tag or a mirrored
     * orientation, and any IOException while reading, returns 0.
     */
    private static int getBitmapDegree(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Casts the current drawable to BitmapDrawable, so it relies on the loader having set a
     * bitmap. The rotated copy swaps width and height for 90 or 270 degrees, e.g. 4000x3000
     * becomes 3000x4000.
     */
    private void rotate(BGAImageView imageView, int degree) {
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the rotated pixels; the new bitmap is set first, so the view no
        // longer shows the old one when it is recycled.
        imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true));
        bitmap.recycle();
    }

    private void startDiagnosis() {
        // All four fields must hold non-blank text; the timer starts before the request so the
        // waiting panel is up while it runs.
        if (isNotEmpty(weight) && isNotEmpty(height) && isNotEmpty(neck) && isNotEmpty(age)) {
            startTimeCount();
            startRequest();
        } else {
            // Otherwise a dialog names the four fields from string resources and no request is
            // sent.
            AlertDialog.showDialog(this, String.format("\"%s\"、\"%s\"、\"%s\"、\"%s\"不能有空值！",
                    getResources().getString(R.string.home_text_information_high),
                    getResources().getString(R.string.home_text_information_wight),
                    getResources().getString(R.string.home_text_information_neck_circumference),
                    getResources().getString(R.string.home_text_information_age)));
        }
    }

    /**
     * Whitespace-only text counts as empty: "  " trims to length 0.
     */
    private boolean isNotEmpty(InputView inputView) {
        return inputView.getInputText() != null && inputView.getInputText().trim().length() > 0;
    }

    private void startTimeCount() {
        // Starts at 0: the first tick, sent one second after the start, shows one second.
        timeLength = 0;
        // Cleared before the worker starts so its loop runs until the new request's callback sets
        // it again.
        timeFinished = false;
        button.setEnabled(false);
        // The previous result image, text and chart are cleared so stale output is not shown
        // during the new wait.
        afterImageView.setImageDrawable(null);
        resultCase.setText("");
        resultBmi.setText("");
        resultPieChart.setData(null);
        resultPieChart.highlightValues(null);
        resultPieChart.invalidate();
        afterWaittingLayout.setVisibility(View.VISIBLE);

        // A new worker is built only when none is held.
        if (countThread == null) {
            countThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each pass queues a tick for one second later and then sleeps one second,
                        // so ticks arrive about once a second while the flag is false. Once a
                        // callback sets the flag, the loop ends after the current sleep and
                        // message 2 follows.
                        while (!timeFinished) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessageDelayed(message, 1000);
                            Thread.sleep(1000);
                        }

                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        // An interruption ends the worker without sending message 2.
                        e.printStackTrace();
                    }
                }
            });
        }
        // A thread starts only once; message 2 clears countThread before it enables the button.
        countThread.start();
    }

    /**
     * Created in the activity's field setup, so it is bound to the main thread's looper and may
     * update views. Message 1 advances and shows the waiting seconds; message 2 ends the wait.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message message) {
            // 接受message，并处理
            FaceDiagnosisActivity activity = (FaceDiagnosisActivity) reference.get();
            switch (message.what) {
                case 1:
                    activity.timeLength++;
                    // After the third tick timeLength is 3 and the text shows 3.
                    activity.afterWaittingTime.setText(String.format("正在识别，已等待%s秒......", String.valueOf(activity.timeLength)));
                    break;

                case 2:
                    activity.countThread = null;
                    activity.afterWaittingLayout.setVisibility(View.GONE);
                    activity.button.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Sends the picture path and the four values through ThirdPortUtil.post. Height and weight are
     * parsed as decimals and truncated to int, so "172.9" is sent as 172; neck and age go as
     * trimmed strings.
     */
    private void startRequest() {
        ThirdPortUtil.post(this, getIntent().getStringExtra(FaceDiagnosisActivity.INTENT_PICTURE_PATH), (int) Double.parseDouble(height.getInputText().trim()), (int) Double.parseDouble(weight.getInputText().trim()), neck.getInputText().trim(), age.getInputText().trim(), new ThirdPortUtil.CallBack() {
            @Override
            public void success(String image, List<String> cases, int bmi, List<Float> data) {
                showResult(image, cases, bmi, data);
                // Setting the flag stops the tick loop after its current sleep; the wait panel
                // hides and the button is enabled again when message 2 arrives.
                timeFinished = true;
            }

            @Override
            public void fail() {
                // A failure shows no result: the views cleared in startTimeCount stay empty and
                // only the wait ends.
                timeFinished = true;
            }
        });
    }

    /**
     * The returned image goes through setImage, so a local path is rotated by its EXIF data; the
     * BMI is shown as a whole number.
     */
    private void showResult(String image, List<String> cases, int bmi, List<Float> data) {
        setImage(afterImageView, image, 0);
        resultBmi.setText(String.valueOf(bmi));
        StringBuilder stringBuilder = new StringBuilder();
        // Cases are joined one per line: ["a", "b"] becomes "a\nb", and an empty list leaves the
        // text empty.
        for (String c : cases) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(c);
        }
        resultCase.setText(stringBuilder.toString());
        setPieChart(data);
    }

    /**
     * Needs at least three values; only the first three are used, mapped in order to the three
     * labels and the blue, yellow and orange colors.
     */
    private void setPieChart(List<Float> data) {

        List<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(data.get(0), "未见异常或轻度OSA"));
        entries.add(new PieEntry(data.get(1), "中度OSA"));
        entries.add(new PieEntry(data.get(2), "重度OSA"));

        List<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.colorFacePieBlue));
        colors.add(getResources().getColor(R.color.colorFacePieYellow));
        colors.add(getResources().getColor(R.color.colorFacePieOrange));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setDrawValues(true);
        //设置引线第一段的长度
        dataSet.setValueLinePart1Length(0.4f);
        //设置引线第二段的长度
        dataSet.setValueLinePart2Length(0.2f);
        //设置划线的离point第一个点的百分比长度
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLineColor(Color.BLACK);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setUsingSliceColorAsValueLineColor(false);
        // Value text is one unit larger than the entry labels, which use the same dimension.
        dataSet.setValueTextSize(DensityTool.px2sp(this, getResources().getDimension(R.dimen.face_diagnosis_chart)) + 1);
        // Value text takes the same black as the value lines.
        dataSet.setValueTextColor(dataSet.getValueLineColor());
        dataSet.setSelectionShift(5f);
        dataSet.setSliceSpace(1f);

        PieData pieData = new PieData(dataSet);
        // With percent values on, values arrive here as percentages; "##.##" keeps up to two
        // decimals, so 0.3566 of a 1.0 total shows 35.66 and 0.15126 shows 15.13.
        pieData.setValueFormatter(new PercentFormatter(new DecimalFormat("##.##")));
        resultPieChart.setData(pieData);
        // Clears any slice highlight left from the previous data.
        resultPieChart.highlightValue(null);
        resultPieChart.invalidate();
    }
}
