/*
 * Presenter for an activity screen: return and forward click handlers plus its Activity.
 */
package cn.lorvebex.dfusionlibrary.window.base;

import android.app.Activity;
import android.view.View;

public interface ActivityPresenter extends Presenter{
    void onReturnClick(View v);
    void onForwardClick(View v);
    Activity getActivity();
}
