/*
 * A bottom-sheet activity that edits one stored answer string built from an AHI radio choice, an
 * SpO2 radio choice and free text, in the form "<ahi prefix>value;<spo2 prefix>value;other". A
 * caller opens it with show() and gets the edited string back under RESULT_VALUE. onCreate runs
 * initView, initData and initEvent in that order. initView must come first, because it binds the
 * holder views and reads the launch intent that initData parses. HolderView handles the free text,
 * and ChildHolder turns the radio segments into text and back.
 */
package cn.lorvebex.obstructivesleepapneaadult.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.MultiLineTextView;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;
import cn.lorvebex.dfusionlibrary.window.input.InputAssistTool;
import cn.lorvebex.obstructivesleepapneaadult.R;

public class GHDWindow extends BaseBottomWindow {

	private static final String INTENT_VALUES = "INTENT_VALUES";
	public static final String RESULT_VALUE = "result_value";

	private HolderView mHolderView;

	/**
	 * A null or empty currentValue adds no extra, so the window opens with no choices restored.
	 */
	public static void show(Activity activity, String currentValue, int requestCode) {
		Intent intent = new Intent(activity, GHDWindow.class);
		if (currentValue != null
				&& currentValue.length() > 0) {
			intent.putExtra(INTENT_VALUES, currentValue);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.window_ghd);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		super.initView();

		mHolderView = new HolderView();
		mHolderView.mChildren.mAhi = findViewById(R.id.window_ghd_ahi);
		mHolderView.mChildren.mSpo2 = findViewById(R.id.window_ghd_spo2);
		mHolderView.mOther = findViewById(R.id.window_ghd_other);

		// initData checks this inherited field for the prefill extra, so it has to be set here
		// first.
		intent = getIntent();
	}

	@Override
	public void initData() {
		super.initData();

		// Clearing first means the text stays empty when there is no prefill or no leftover
		// segment.
		mHolderView.mOther.setText("");

		if (intent.hasExtra(INTENT_VALUES)) {
			String values = intent.getStringExtra(INTENT_VALUES);
			mHolderView.initValues(values);
		}
	}

	@Override
	protected void setResult() {
		String values = mHolderView.getValues();
		// The field is replaced with a new intent that holds only the result, not the launch
		// extras.
		intent = new Intent();
		intent.putExtra(RESULT_VALUE, values);
		setResult(Activity.RESULT_OK, intent);
	}

	class HolderView {
		ChildHolder mChildren;
		MultiLineTextView mOther;

		HolderView() {
			mChildren = new ChildHolder();
		}

		void initValues(String currentValue) {
			mOther.setText(mChildren.initValues(currentValue));
		}

		/**
		 * Example: AHI "a", SpO2 "b" and text "x;y" give "<ahi prefix>a;<spo2 prefix>b;x；y", where
		 * each prefix is the title without its full-width colon plus "-".
		 */
		String getValues() {
			StringBuilder values = new StringBuilder();
			values.append(mChildren.getValues());
			String other = mOther.getText();
			if (other.length() > 0) {
				if (values.length() > 0) {
					values.append(";");
				}
				// Swap separators for full-width forms so free text doesn't split the stored value
				other = other.replaceAll(",", "，");
				other = other.replaceAll(";", "；");
				values.append(other);
			}
			return values.toString();
		}
	}

	class ChildHolder {
		RadioGroupView mAhi;
		RadioGroupView mSpo2;

		/**
		 * These initializers call getResources(), so a ChildHolder can only be built once the
		 * activity exists, as it is in initView.
		 */
		private String ahiString = getResources().getString(R.string.window_ghd_ahi_title).replaceAll("：", "") + "-";
		private String spo2String = getResources().getString(R.string.window_ghd_spo2_title).replaceAll("：", "") + "-";

		String initValues(String currentValue) {
			String other = "";

			// Each segment is matched by its prefix. A segment that matches neither prefix
			// replaces other, so only the last such segment is kept. An empty input splits to one
			// empty segment, which leaves other as "".
			String[] values = currentValue.split(";");
			for (String value : values) {
				if (value.startsWith(ahiString)) {
					mAhi.setDataChecked(value.replaceAll(ahiString, ""));
				} else if (value.startsWith(spo2String)) {
					mSpo2.setDataChecked(value.replaceAll(spo2String, ""));
				} else {
					other = value;
				}
			}

			return other;
		}

		String getValues() {
			StringBuilder builder = new StringBuilder();

			String currentValue;

			currentValue = mAhi.getDataChecked();
			if (isNotEmpty(currentValue)) {
				builder.append(ahiString);
				builder.append(currentValue);
			}

			currentValue = mSpo2.getDataChecked();
			if (isNotEmpty(currentValue)) {
				// The ";" goes in only when an AHI part was written before it.
				if (builder.length() > 0) {
					builder.append(";");
				}
				builder.append(spo2String);
				builder.append(currentValue);
			}

			return builder.toString();
		}

		boolean isNotEmpty(String value) {
			// A value that is only whitespace counts as empty, so no segment is written for it.
			return value != null && value.trim().length() > 0;
		}
	}

	@Override
	public void initEvent() {
		super.initEvent();

		findViewById(R.id.window_ghd_top_cancle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel finishes without calling setResult in this class.
				finish();
			}
		});
		findViewById(R.id.window_ghd_top_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onForwardClick(v);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// The keyboard is closed through the free-text field's view after the window finishes.
		InputAssistTool.hideKeyboard(context, mHolderView.mOther.getTextView());
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
