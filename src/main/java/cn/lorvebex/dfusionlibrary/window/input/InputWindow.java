/*
 * Bottom window for entering one line of text. show puts the title, maximum length and input type
 * into the intent and starts it for a result. onCreate applies these to the field and opens the
 * keyboard. A forward tap with blank text is ignored; otherwise setResult returns the raw text
 * under RESULT_VALUE with RESULT_OK. A return tap sets no result, so the caller gets
 * RESULT_CANCELED.
 */
package cn.lorvebex.dfusionlibrary.window.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

/**
 * 输入窗口：标题、限制长度和输入类型的输入框，确定时返回输入的内容
 */
public class InputWindow extends BaseBottomWindow {

    private static final String INTENT_TITLE = "INTENT_TITLE";
    private static final String INTENT_MAX_LENGTH = "INTENT_MAX_LENGTH";
    private static final String INTENT_INPUT_TYPE = "INTENT_INPUT_TYPE";

    /**
     * 返回结果的标记，输入的内容
     */
    public static final String RESULT_VALUE = "RESULT_VALUE";

    private EditText editText;

    /**
     * 显示窗口的方法
     *
     * @param activity    当前窗口
     * @param title       标题
     * @param maxLength   最大长度
     * @param inputType   输入类型（InputType），没有类别时按文本处理
     * @param requestCode 请求码
     */
    public static void show(Activity activity, String title, int maxLength, int inputType, int requestCode) {
        Intent intent = new Intent(activity, InputWindow.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_MAX_LENGTH, maxLength);
        intent.putExtra(INTENT_INPUT_TYPE, inputType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 显示窗口的方法，文本输入
     */
    public static void show(Activity activity, String title, int maxLength, int requestCode) {
        show(activity, title, maxLength, InputType.TYPE_CLASS_TEXT, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_input);
        // The order matters: initView finds editText, initData then configures it, and initEvent
        // wires the buttons.
        initView();
        initData();
        initEvent();
    }


    @Override
    public void initView() {
        super.initView();
        editText = findViewById(R.id.window_input_edit);
    }

    @Override
    public void initData() {
        super.initData();
        ((TextView) findViewById(R.id.window_bottom_view_title)).setText(intent.getStringExtra(INTENT_TITLE));
        // Zero or a negative value installs no filter, so length is unlimited; 20 caps the text at
        // 20 characters.
        int maxLength = intent.getIntExtra(INTENT_MAX_LENGTH, 0);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // A variation alone (e.g. TYPE_TEXT_VARIATION_PASSWORD) has no class, so it is taken as text.
        int inputType = intent.getIntExtra(INTENT_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        // A type that already has a class, such as TYPE_CLASS_NUMBER, keeps it unchanged.
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
            inputType |= InputType.TYPE_CLASS_TEXT;
        }
        editText.setInputType(inputType);
        editText.requestFocus();
        // The keyboard opens as the window appears, without the user tapping the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    @Override
    public void onForwardClick(View v) {
        // Nothing typed: the window stays open.
        if (editText.getText().toString().trim().length() == 0) {
            return;
        }
        // Blank means whitespace only. Text with surrounding spaces passes this check and is
        // returned untrimmed.
        super.onForwardClick(v);
    }

    @Override
    protected void setResult() {
        // A fresh Intent replaces the launching one, so the title, length and type extras are not
        // sent back.
        this.intent = new Intent();
        this.intent.putExtra(RESULT_VALUE, editText.getText().toString());
        this.setResult(RESULT_OK, intent);
    }
}
