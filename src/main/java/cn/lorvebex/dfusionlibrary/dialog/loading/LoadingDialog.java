/*
 * Keeps one loading dialog in static fields: a dialog that cannot be cancelled, whose centred 190
 * by 190 px dark rounded box holds a 120 px CircularRing. On first use, show builds the dialog
 * with the given context, then shows it and starts the ring. close stops the ring, dismisses the
 * dialog and drops it, so the next show builds a fresh one.
 */
package cn.lorvebex.dfusionlibrary.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorvebex.dfusionlibrary.R;

public class LoadingDialog {

    private static Dialog mLoadingDialog;

    private static CircularRing mLoadingView;

    /**
     * Repeated calls while the dialog is showing do nothing, so overlapping requests share one
     * dialog and the first close dismisses it.
     */
    public static void show(Context context) {
        if (mLoadingDialog == null) {
            addLoadingDialog(context);
        }

        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
            mLoadingView.startAnimation();
        }
    }

    public static void close() {
        if (mLoadingDialog != null) {
            mLoadingView.stopAnimation();
            mLoadingDialog.dismiss();
            // Clearing the field makes the next show rebuild the views with the context passed at
            // that time.
            mLoadingDialog = null;
        }
    }

    private static void addLoadingDialog(Context context) {
        LinearLayout contentView;

        LinearLayout boxView;

        contentView = new LinearLayout(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setOrientation(LinearLayout.VERTICAL);

        boxView = new LinearLayout(context);
        int ldHeightPx = 190;
        int ldWidthPx = 190;

        // Sizes here are raw pixels, not scaled for screen density.
        boxView.setLayoutParams(new ViewGroup.LayoutParams(ldWidthPx, ldHeightPx));
        //Background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists from API 16, so on older versions the box has no background.
            boxView.setBackground(createBackgroundDrawable());
        }

        boxView.setGravity(Gravity.CENTER);
        contentView.addView(boxView);

        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(120, 120);
        mLoadingView = new CircularRing(context);
        mLoadingView.setLayoutParams(lp1);

        boxView.addView(mLoadingView);


        mLoadingDialog = new Dialog(context, R.style.DialogLoadingStyle);

        // The back key cannot dismiss it; only close does.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    private static ShapeDrawable createBackgroundDrawable() {
        float[] radiusArray = new float[8];
        float[] innerRadiusArray = new float[8];
        RectF inset = new RectF(0, 0, 0, 0);

        // The eight values give an x and y radius for each of the four corners: 11 px for the
        // outer shape and 10 px for the inner one.
        radiusArray[0] = 11.0f;
        radiusArray[1] = 11.0f;
        radiusArray[2] = 11.0f;
        radiusArray[3] = 11.0f;
        radiusArray[4] = 11.0f;
        radiusArray[5] = 11.0f;
        radiusArray[6] = 11.0f;
        radiusArray[7] = 11.0f;

        innerRadiusArray[0] = 10.0f;
        innerRadiusArray[1] = 10.0f;
        innerRadiusArray[2] = 10.0f;
        innerRadiusArray[3] = 10.0f;
        innerRadiusArray[4] = 10.0f;
        innerRadiusArray[5] = 10.0f;
        innerRadiusArray[6] = 10.0f;
        innerRadiusArray[7] = 10.0f;

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radiusArray, inset, innerRadiusArray));

        shapeDrawable.getPaint().setColor(Color.DKGRAY);
        // This is set after setColor, which would otherwise leave the opaque alpha of DKGRAY; 200
        // of 255 makes the box slightly see-through.
        shapeDrawable.getPaint().setAlpha(200);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        return shapeDrawable;
    }
}
