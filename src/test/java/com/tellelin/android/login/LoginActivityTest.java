/*
 * Tests the login form end to end against the server held by the base class. Fields are typed
 * through the real views and the login button is clicked. Results are read from the agreement
 * dialog fragment, toasts, alert dialogs, field errors, started activities and the server's
 * request log. The first login of a user shows an agreement dialog tagged AGREEMENT_FRAGMENT, and
 * accepting it finishes the form and starts Home. A later login skips the dialog. restartApp drops
 * only the in-memory UserManager, so a new launcher must rebuild the session from saved
 * preferences.
 */
package com.tellelin.android.login;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.responda113.android.R;
import com.tellelin.android.VmsTestBase;
import com.tellelin.android.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends VmsTestBase {

    /** Opens the login form and types the fields as a user does. */
    private LoginActivity fillForm(String email, String password) {
        // Each call builds a fresh activity, so a test can fill a second form after the first one
        // has finished.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        ((EditText) activity.findViewById(R.id.login_server)).setText(server.url());
        return activity;
    }

    private static void clickLogin(LoginActivity activity) {
        activity.findViewById(R.id.login_button).performClick();
    }

    /** Waits for the agreement dialog after a login and returns it. */
    private static AlertDialog agreementDialog(LoginActivity activity) {
        // The dialog appears through the fragment manager only after the login answer arrives, so
        // the tag is polled until the fragment exists before its dialog is fetched.
        waitFor("the agreement dialog", () -> activity.getFragmentManager().findFragmentByTag("AGREEMENT_FRAGMENT") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("AGREEMENT_FRAGMENT")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String latestAlertMessage() {
        // Reads the most recent AlertDialog that Robolectric recorded, whichever screen showed it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Forgets the in-memory session as a new start of the app does; saved preferences stay. */
    private static void restartApp() throws Exception {
        // Clears UserManager's static instance field through reflection; getDeclaredField throws
        // NoSuchFieldException if that field is renamed.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** True if HomeActivity was among the activities started since the last look. */
    private boolean homeStarted() {
        boolean started = false;
        // Drains the queue of started activities, so a second call returns false unless Home was
        // started again in between; intents without a component are skipped.
        for (Intent next = nextStartedActivity(); next != null; next = nextStartedActivity()) {
            started |= next.getComponent() != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return started;
    }

    private Intent splashNext() {
        // Builds a new launcher, waits for its splash to finish and returns the intent of the
        // activity it handed over to.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor("the end of the splash", launcher::isFinishing);
        return nextStartedActivity();
    }

    @Test
    public void firstLoginAsksTheAgreementThenOpensHomeAndTheSecondSkipsIt() {
        LoginActivity activity = fillForm("operator@example.com", "operator-pass");
        clickLogin(activity);
        // Accepting with the positive button is what lets a first login complete.
        agreementDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the login form to close", activity::isFinishing);
        assertTrue(homeStarted());
        // The accepted login must have reached the server's audit call with the app's default
        // reason string.
        assertTrue(server.log().contains("auditLogin user=operator@example.com reason=" + activity.getString(R.string.default_reason)));

        LoginActivity second = fillForm("operator@example.com", "operator-pass");
        clickLogin(second);
        waitFor("the login form to close", second::isFinishing);
        // The second form has no agreement fragment, which shows that the acceptance was kept for
        // this user.
        assertNull(second.getFragmentManager().findFragmentByTag("AGREEMENT_FRAGMENT"));
        assertTrue(homeStarted());
    }

    @Test
    public void refusingTheAgreementKeepsTheFormWithThePasswordCleared() {
        LoginActivity activity = fillForm("operator@example.com", "operator-pass");
        clickLogin(activity);
        agreementDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main-looper tasks posted by the refusal, so the alert exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.must_accept), latestAlertMessage());
        assertFalse(activity.isFinishing());
        assertFalse(homeStarted());
        assertEquals("operator@example.com", ((EditText) activity.findViewById(R.id.login_username)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldKeepsTheForm() {
        LoginActivity activity = fillForm("operator@example.com", "wrong");
        clickLogin(activity);
        waitFor("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(homeStarted());

        // The request count is taken before the empty-field click; an equal count afterwards
        // proves the field was rejected on the device with no server call.
        int requests = server.log().size();
        EditText password = (EditText) activity.findViewById(R.id.login_password);
        password.setText("");
        clickLogin(activity);
        // The empty password is reported twice with the same message: once as the field's error
        // and once in an alert.
        assertEquals(activity.getString(R.string.empty_inputfield_not_allowed), password.getError().toString());
        assertEquals(activity.getString(R.string.empty_inputfield_not_allowed), latestAlertMessage());
        assertEquals(requests, server.log().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRestartAfterLoginLogsInAgainAndAfterLogoutShowsTheForm() throws Exception {
        logIn("operator@example.com", "operator-pass");
        // logIn leaves a saved session behind; this forgets only the in-memory one.
        restartApp();
        assertEquals(HomeActivity.class.getName(), splashNext().getComponent().getClassName());
        assertEquals("operator@example.com", UserManager.getInstance(context).getCurrentUser().getUser());

        // Logging out starts the login form right away; the intent is consumed here so that
        // splashNext later sees only the launcher's hand-over.
        UserManager.getInstance(context).logout();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        restartApp();
        // With the saved login gone after logout, the restarted launcher falls back to the form.
        assertEquals(LoginActivity.class.getName(), splashNext().getComponent().getClassName());
    }

    @Test
    public void theEmailFieldOffersTheEmailsLoggedInBefore() {
        logIn("operator@example.com", "operator-pass");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListAdapter adapter = ((AutoCompleteTextView) activity.findViewById(R.id.login_username)).getAdapter();
        // One earlier login gives exactly one suggestion, which is that email.
        assertEquals(1, adapter.getCount());
        assertEquals("operator@example.com", adapter.getItem(0));
    }
}
