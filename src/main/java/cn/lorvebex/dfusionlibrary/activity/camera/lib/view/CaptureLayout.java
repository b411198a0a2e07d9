/*
 * Builds the capture bar in code from six buttons, each placed by gravity inside one FrameLayout,
 * and forwards each tap to a CaptureLayoutListener; taps do nothing while no listener is set. Two
 * groups take turns on screen: the shooting controls (capture, back, library and the photo/video
 * switch) after resetCaptureLayout, and the cancel/confirm pair after startTypeBtnAnimator. The
 * layout itself keeps only the current type and a recording flag. Switching type goes through the
 * listener and takes effect only when the owner calls resetCaptureLayout with the new type.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.JCameraView;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.listener.CaptureLayoutListener;

/**
 * 拍照栏：拍照键居中，返回在左，相册在右，照片/视频切换在上；拍好后换成重拍与确定
 */
public class CaptureLayout extends FrameLayout {
    private CaptureLayoutListener listener;

    private final Button captureButton;
    private final Button returnButton;
    private final Button photoButton;
    private final Button typeButton;
    private final Button cancelButton;
    private final Button confirmButton;

    /**
     * Changed only by resetCaptureLayout; it decides whether a capture tap starts recording and
     * which type the switch button asks for.
     */
    private JCameraView.CurrentType currentType = JCameraView.CurrentType.PHOTO;
    /**
     * True from the capture tap that starts a video until the next capture tap; resetCaptureLayout
     * also clears it.
     */
    private boolean recording;

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        captureButton = addButton(R.string.camera_action_capture, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        returnButton = addButton(R.string.camera_action_back, Gravity.START | Gravity.BOTTOM);
        photoButton = addButton(R.string.camera_action_library, Gravity.END | Gravity.BOTTOM);
        typeButton = addButton(R.string.camera_action_type_video, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        cancelButton = addButton(R.string.camera_action_cancel, Gravity.START | Gravity.CENTER_VERTICAL);
        confirmButton = addButton(R.string.camera_action_confirm, Gravity.END | Gravity.CENTER_VERTICAL);
        // The cancel/confirm pair stays hidden until startTypeBtnAnimator shows it.
        cancelButton.setVisibility(GONE);
        confirmButton.setVisibility(GONE);

        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is attached change no state, so the recording flag
                // cannot drift from what the listener has seen.
                if (listener == null) {
                    return;
                }
                // The switch is hidden once shooting starts, so the type cannot change
                // mid-recording; resetCaptureLayout shows it again in BOTH mode.
                typeButton.setVisibility(GONE);
                // In VIDEO mode the first tap starts recording and relabels the button to stop,
                // and the second tap clears the flag but keeps that label until resetCaptureLayout
                // restores it; in PHOTO mode the flag stays false.
                if (currentType == JCameraView.CurrentType.VIDEO && !recording) {
                    recording = true;
                    captureButton.setText(R.string.camera_action_record_stop);
                } else {
                    recording = false;
                }
                listener.captureButtonClick();
            }
        });
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.back();
            }
        });
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.openLibrary();
            }
        });
        typeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Asks for the opposite type without changing currentType here; the owner
                    // applies it by calling resetCaptureLayout.
                    listener.captureStateChanged(currentType == JCameraView.CurrentType.PHOTO ? JCameraView.CurrentType.VIDEO : JCameraView.CurrentType.PHOTO);
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.cancel();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.confirm();
            }
        });
    }

    /**
     * Each button is a direct child with wrap-content size, so its gravity alone decides where it
     * sits in the frame.
     */
    private Button addButton(int textId, int gravity) {
        Button button = new Button(getContext());
        button.setText(textId);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void setCaptureLayoutListener(CaptureLayoutListener listener) {
        this.listener = listener;
    }

    public void hiddenCaptureButtonVisibility() {
        captureButton.setVisibility(GONE);
    }

    public void hiddenReturnBtnVisibility() {
        returnButton.setVisibility(GONE);
    }

    public void hiddenPhotoBtnVisibility() {
        photoButton.setVisibility(GONE);
    }

    /**
     * 回到拍摄：只有BOTH模式可切换照片/视频
     */
    public void resetCaptureLayout(JCameraView.TakeModel takeModel, JCameraView.CurrentType type) {
        currentType = type;
        recording = false;
        // The capture caption names the action for the current type, and the switch caption names
        // the other type it would change to.
        captureButton.setText(type == JCameraView.CurrentType.VIDEO ? R.string.camera_action_record : R.string.camera_action_capture);
        typeButton.setText(type == JCameraView.CurrentType.VIDEO ? R.string.camera_action_type_photo : R.string.camera_action_type_video);
        // Only BOTH shows the switch; any other take model keeps the layout on the type passed in.
        typeButton.setVisibility(takeModel == JCameraView.TakeModel.BOTH ? VISIBLE : GONE);
        captureButton.setVisibility(VISIBLE);
        returnButton.setVisibility(VISIBLE);
        photoButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(GONE);
        confirmButton.setVisibility(GONE);
    }

    /**
     * 拍好后显示重拍与确定
     */
    public void startTypeBtnAnimator() {
        // Every shooting control, the switch included, is hidden so that only cancel and confirm
        // remain visible and tappable.
        captureButton.setVisibility(GONE);
        returnButton.setVisibility(GONE);
        photoButton.setVisibility(GONE);
        typeButton.setVisibility(GONE);
        showAnimated(cancelButton);
        showAnimated(confirmButton);
    }

    /**
     * Alpha is set to zero before the view becomes visible, so it does not flash at full opacity
     * before the 200 ms fade-in starts.
     */
    private static void showAnimated(View view) {
        view.setAlpha(0f);
        view.setVisibility(VISIBLE);
        view.animate().alpha(1f).setDuration(200).start();
    }
}
