/*
 * Builds each of the five screens with a moving wave and sends its window focus true, false and
 * true again. It reads the screen's animator field after the first focus and checks that this
 * animator is not left running after the second, so focus changes cannot pile up running
 * animators.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Function;

/** The screens with a moving wave keep one animator when their window's focus comes back. */
@RunWith(RobolectricTestRunner.class)
public class WaveScreensTest {
    /** Focus lost and regained without a pause, as around a dialog or the notification shade. */
    @Test
    public void waveKeepsOneAnimatorWhenFocusReturns() {
        oneWave(Robolectric.buildActivity(RegionalActivity.class), screen -> screen.animator);
        oneWave(Robolectric.buildActivity(LoginActivity.class), screen -> screen.animator);
        oneWave(Robolectric.buildActivity(SignupActivity.class), screen -> screen.animator);
        oneWave(Robolectric.buildActivity(ResetActivity.class), screen -> screen.animator);
        oneWave(Robolectric.buildActivity(SetupDeviceActivity.class), screen -> screen.animator);
    }

    /**
     * The accessor is given separately because each screen keeps its own animator field.
     */
    private static <T extends Activity> void oneWave(ActivityController<T> screen, Function<T, ValueAnimator> animator) {
        Activity window = screen.setup().get();
        // Focus is sent by direct calls, so the test decides each change and its order.
        window.onWindowFocusChanged(true);
        ValueAnimator first = animator.apply(screen.get());
        assertTrue(first.isStarted());
        window.onWindowFocusChanged(false);
        window.onWindowFocusChanged(true);
        // The animator from the first focus must have stopped once focus has gone and come back.
        assertFalse(first.isStarted());
    }
}
