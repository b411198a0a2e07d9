/*
 * Every showDialog overload fills in defaults and hands off to the seven-argument one, which
 * builds the dialog and shows it. The private constructor only stores texts and listeners;
 * onCreate, run when the dialog is first shown, inflates the layout and decides which parts are
 * visible. A click on either button runs that button's listener, if any, then dismisses the
 * dialog.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * <p>Description: 对话框，含标题、信息、确定按钮、取消按钮</p>
 *
 */

public class AlertDialog extends Dialog implements View.OnClickListener {
	private String strPositive;
	private String strNegative;
	private OnDialogButtonClickListener positiveListener;
	private OnDialogButtonClickListener negativeListener;
	private String title;
	private String message;
	
	public static void showDialog(Context context, String message) {
		// The positive text falls back to the common_sure string resource, and with no listener
		// the button only closes the dialog.
		showDialog(context, message, context.getResources().getString(R.string.common_sure), null);
	}
	
	public static void showDialog(Context context, String message, String strPositive) {
		showDialog(context, message, strPositive, null);
	}
	
	public static void showDialog(Context context, String message, OnDialogButtonClickListener positiveListener) {
		showDialog(context, message, context.getResources().getString(R.string.common_sure), positiveListener);
	}
	
	public static void showDialog(Context context, String message, String strPositive, OnDialogButtonClickListener positiveListener) {
		showDialog(context, message, strPositive, positiveListener, null);
	}
	
	public static void showDialog(Context context, String message, String strPositive, OnDialogButtonClickListener positiveListener, String strNegative) {
		// A null title here makes onCreate hide the title view.
		showDialog(context, null, message, strPositive, positiveListener, strNegative, null);
	}
	
	public static void showDialog(Context context, String message, String strPositive, OnDialogButtonClickListener positiveListener, String strNegative, OnDialogButtonClickListener negativeListener) {
		showDialog(context, null, message, strPositive, positiveListener, strNegative, negativeListener);
	}
	
	public static void showDialog(Context context, String title, String message, String strPositive, OnDialogButtonClickListener positiveListener, String strNegative, OnDialogButtonClickListener negativeListener) {
		AlertDialog dialog = new AlertDialog(context, title, message, strPositive, positiveListener, strNegative, negativeListener);
		dialog.show();
	}
	
	private AlertDialog(Context context, String title, String message, String strPositive, OnDialogButtonClickListener positiveListener, String strNegative, OnDialogButtonClickListener negativeListener) {
		super(context, R.style.MyDialog);
		
		this.title = title;
		this.message = message;
		this.strPositive = strPositive;
		this.strNegative = strNegative;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
	}
	
	/**
	 * 回调监听器
	 *
	 */
	public static interface OnDialogButtonClickListener {
		public void onDialogButtonClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		setCanceledOnTouchOutside(true);
		
		TextView tvTitle = findViewById(R.id.title);
		TextView tvMessage = findViewById(R.id.message);
		Button btnPositive = findViewById(R.id.button_yes);
		Button btnNegative = findViewById(R.id.button_no);
		View buttonLine = findViewById(R.id.button_line);
		
		// A null or whitespace-only title hides the view; for example "  " trims to length 0 and
		// is set GONE, while " Tip " shows as "Tip".
		if (title != null && title.trim().length() > 0) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title.trim());
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		if (message != null && message.trim().length() > 0) {
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(message.trim());
			// The check runs on the untrimmed message, so a trailing line break also switches it
			// to start alignment; messages without a break keep the layout's own gravity.
			if (message.contains("\n")) {
				tvMessage.setGravity(Gravity.START);
			}
		} else {
			tvMessage.setVisibility(View.GONE);
		}
		
		// The divider shows only when both button texts are non-blank; for example positive "OK"
		// with negative null hides it, because there is then a single button.
		if ((strPositive == null || strPositive.trim().length() <= 0) || (strNegative == null || strNegative.trim().length() <= 0)) {
			buttonLine.setVisibility(View.GONE);
		} else {
			buttonLine.setVisibility(View.VISIBLE);
		}
		
		btnPositive.setOnClickListener(this);
		// The positive button is always shown; a null or blank text falls back to common_sure,
		// while a non-blank text is set untrimmed.
		if (strPositive != null && strPositive.trim().length() > 0) {
			btnPositive.setText(strPositive);
		} else {
			btnPositive.setText(getContext().getString(R.string.common_sure));
		}
		if (strNegative != null && strNegative.trim().length() > 0) {
			btnNegative.setVisibility(View.VISIBLE);
			btnNegative.setText(strNegative);
			// The negative button gets the click listener only when it is visible, so a hidden one
			// never reaches onClick.
			btnNegative.setOnClickListener(this);
		} else {
			btnNegative.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Any view other than button_yes counts as the negative button; only these two buttons
		// register this listener.
		if (v.getId() == R.id.button_yes) {
			if (positiveListener != null) {
				positiveListener.onDialogButtonClick();
			}
		} else {
			if (negativeListener != null) {
				negativeListener.onDialogButtonClick();
			}
		}
		// Dismisses after the listener runs, whether or not a listener was given.
		dismiss();
	}
}
