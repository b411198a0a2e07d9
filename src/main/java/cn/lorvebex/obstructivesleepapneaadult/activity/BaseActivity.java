/*
 * Base for this app's screens: extends the library's base activity and calls statusBarIsWithte
 * after its onCreate.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import android.os.Bundle;

public class BaseActivity extends cn.lorvebex.dfusionlibrary.activity.BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsWithte();
    }
}
