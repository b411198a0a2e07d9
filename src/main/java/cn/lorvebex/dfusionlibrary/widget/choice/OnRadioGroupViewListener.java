package cn.lorvebex.dfusionlibrary.widget.choice;

import android.widget.RadioButton;

/**
 * Callback for a button chosen by a user click; setDataChecked does not fire it.
 */
public interface OnRadioGroupViewListener {

    /**
     * 选中单选框回调
     * @param radioButton  选中的单选框
     * @param colum 列索引  从0开始
     */
    void onRadioGroupViewChanged(RadioGroupView radioGroupView, RadioButton radioButton, int colum);
}
