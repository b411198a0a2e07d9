/*
 * Hides the soft keyboard of the window that holds view, and does nothing when either argument is
 * null.
 */
package cn.lorvebex.dfusionlibrary.window.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * <p>Description: 软键盘辅助</p>
 */
public class InputAssistTool {

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // getSystemService can return null, so the manager is checked before use.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
