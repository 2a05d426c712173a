package com.tellelin.android;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tellelin.android.data.UserDTO;
import com.tellelin.android.login.LoginListener;
import com.tellelin.android.login.UserManager;
import com.tellelin.stubs.VmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in VMS server on 127.0.0.1 for each test, the app's
 * singletons forgotten between tests, and a wait that runs the main looper as the app runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VmsTestBase {

    /** The app's singletons, which would otherwise keep an earlier test's context and session. */
    private static final String[] SINGLETONS = {
            "com.tellelin.android.login.UserManager", "com.tellelin.android.login.UserAgreementsManager",
            "com.tellelin.android.network.NetworkImageManager", "com.tellelin.android.network.rest.RestClientManager",
            "com.tellelin.android.filters.FilterManager", "com.tellelin.android.settings.PreferencesManager",
            "com.tellelin.android.push.PushManager", "com.tellelin.android.ptz.PTZManager",
            "com.tellelin.android.player.managers.VPAudioManager", "com.tellelin.android.player.managers.VideoPlayerManager",
            "com.tellelin.android.player.managers.TimerManager", "com.tellelin.android.player.managers.DirectAccessManager",
            "com.tellelin.android.player.pushtotalk.PushToTalkManager",
            "org.videolan.libvlc.EventHandler", "org.videolan.libvlc.LibVLC"};

    protected VmsServer server;
    protected Context context;

    /** The app's background calls from holdBackgroundCalls on, until runHeld runs them. */
    private final PausedExecutorService held = new PausedExecutorService();

    @Before
    public void startServer() throws Exception {
        // Only static fields of the class's own type are cleared, so the next getInstance builds a
        // new instance with this test's context. Class.forName fails the setup if a listed class
        // does not exist.
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // A new server for each test, so one test's log and data do not reach the next.
        server = VmsServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (its clock included) until the condition holds, 15 s at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is real time, while idleFor moves the looper's own clock. Each round
        // advances that clock 100 ms, then sleeps 10 ms so the server and background threads can
        // answer.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Holds the app's background calls from now on. */
    protected void holdBackgroundCalls() {
        // Only work sent through AsyncTask's executor is held; it waits in the paused executor
        // until runAll.
        ShadowPausedAsyncTask.overrideExecutor(held);
    }

    /** Runs the held background calls to their end, then hands their results to the screen. */
    protected void runHeld() {
        // A held call may start further calls, which are held in turn and need another runHeld.
        // Idling delivers the finished results on the main thread.
        held.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets later background calls run as usual, then runs the held ones as runHeld does. */
    protected void releaseHeld() {
        // Null restores AsyncTask's usual executor for later calls. Calls already held still wait,
        // hence runHeld.
        ShadowPausedAsyncTask.overrideExecutor(null);
        runHeld();
    }

    /** Logs in through the session as the login form does, with the agreement accepted. */
    protected UserManager logIn(String email, String password) {
        UserDTO user = new UserDTO();
        user.setUser(email);
        user.setPassword(password);
        user.setServer(server.url());
        // Null means no callback yet; the one-element array lets the listener set the value the
        // wait reads.
        final Boolean[] result = {null};
        UserManager userManager = UserManager.getInstance(context);
        userManager.loginFromForm(user, "test", new LoginListener() {
            @Override
            public void onLoginSuccessful() {
                result[0] = true;
            }

            @Override
            public void onLoginFailure() {
                result[0] = false;
            }

            @Override
            public void onCredentialsNotSaved() {
                result[0] = false;
            }
        });
        waitFor("the login", () -> result[0] != null);
        assertTrue("login of " + email, result[0]);
        // Accepted only after the login succeeded, on the session the later screens use.
        userManager.setAgreementsAccepted();
        return userManager;
    }

    /** The next activity the app started, as the system would be asked to start it. */
    protected Intent nextStartedActivity() {
        // Null when nothing was started. Each call takes the intent it returns, so the next call
        // gives the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
