/*
 * Checks that MainActivity opens on the welcome view and later swaps it for the login form.
 */
package cn.lorvebex.obstructivesleepapneaadult.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cn.lorvebex.obstructivesleepapneaadult.Await;
import cn.lorvebex.obstructivesleepapneaadult.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsWelcomeThenLoginForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View welcome = activity.findViewById(R.id.login_welcome);
        View login = activity.findViewById(R.id.login_login);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals(View.GONE, login.getVisibility());

        // Each pass advances the main-looper clock by 500 ms, so the delayed switch fires within a
        // few passes. Await's 10 s limit is measured in wall time, not looper time.
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return login.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, welcome.getVisibility());
    }
}
