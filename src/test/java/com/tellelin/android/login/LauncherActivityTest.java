/*
 * Checks the launcher's splash screen by advancing the main looper's clock by hand. With no saved
 * login, the launcher finishes itself after more than one second and hands over to the login form.
 * A launcher destroyed before that point starts no activity at all.
 */
package com.tellelin.android.login;

import android.content.Intent;
import android.os.Looper;

import com.tellelin.android.VmsTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LauncherActivityTest extends VmsTestBase {

    @Test
    public void withoutSavedLoginTheSplashEndsOnTheLoginForm() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Advances the main looper's clock by one second and runs every task that falls due, so
        // the splash must still be showing here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("the splash stays 2 s", nextStartedActivity());
        assertFalse(launcher.get().isFinishing());

        // Finishing is the sign that the splash has handed over, so the started intent is read
        // only after that.
        waitFor("the end of the splash", () -> launcher.get().isFinishing());
        Intent next = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSplashLeftBeforeItsEndOpensNoNextScreen() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tears the launcher down at the one-second mark, before its hand-over would run.
        launcher.pause().stop().destroy();

        // Runs the clock past the point of the hand-over, so any callback the destroyed launcher
        // left pending would start an activity here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStartedActivity());
    }
}
