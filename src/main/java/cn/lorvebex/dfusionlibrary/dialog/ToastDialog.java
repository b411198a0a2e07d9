/*
 * Shows a toast centred on screen, with its duration chosen by message length.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * <p>Description: 居中显示的提示</p>
 *
 */

public class ToastDialog {
	public static void show(Context context, String message) {
		Toast toast;
		// Messages of up to 10 characters, or null, stay short; for example an 11-character
		// message uses LENGTH_LONG.
		if (message == null || message.length() <= 10) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		}
		toast.setText(message);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
