/*
 * Stand-in for BGAPhotoPicker's BGAImageView (not served with this API): the app uses it as a plain
 * image view.
 */
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BGAImageView extends AppCompatImageView {

    public BGAImageView(Context context) {
        super(context);
    }

    public BGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
