package com.tellelin.android.login;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.responda113.android.R;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.home.HomeActivity;
import com.tellelin.android.ui.OkAlert;

/**
 * Splash screen, with auto-login
 * <p/>
 */
public class LauncherActivity extends AppCompatActivity implements LoginListener, UserAgreementsListener {

    public static final String TAG_LOGS = LauncherActivity.class
            .getSimpleName();
    /**
     * The duration of the splash screen
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 2000;
    private UserManager userManager;
    private boolean isAutoLoginEnded = false;
    /**
     * Package-visible so HideRunnable can set it.
     */
    boolean isDelayEnded = false;
    /**
     * Indicates if the user ended the login process logged in. If true, the
     * HomeActivity will be started, else the LoginActivity
     */
    private boolean isLogged = false;

    /**
     * Handler to display the splashscreen and delay it with
     * AUTO_HIDE_DELAY_MILLIS before running "mHideRunnable"
     */
    private final Handler mHideHandler = new Handler();
    private final Runnable mHideRunnable = new HideRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        userManager = UserManager.getInstance(getApplicationContext());

        // With autologin set, a fixed demo account from the resources is logged in instead of the
        // saved credentials.
        if (getResources().getBoolean(R.bool.autologin_enabled)) {
            UserDTO userDTO = new UserDTO();
            userDTO.setUser(getString(R.string.demo_account_email));
            userDTO.setPassword(getString(R.string.demo_account_pwd));
            userDTO.setServer(getString(R.string.default_server));
            userManager.loginFromForm(userDTO, getString(R.string.autoLogin_reason), this);
        } else {
            userManager.doAutoLogin(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starts the SplashScreen: Hide the SplashScreen after X miliseconds
        // and automatically go to next activity
        mHideHandler.postDelayed(mHideRunnable, AUTO_HIDE_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // A splash left before its end opens no next screen.
        mHideHandler.removeCallbacks(mHideRunnable);
        super.onDestroy();
    }

    /**
     * Start the next activity (HomeActivity if logged in, else LoginActivity)
     * when all criteria are fullfilled:
     * <ol>
     * <li/>the login process is ended (login failure, success)
     * <li/>the splashscreen has finished
     * </ol>
     */
    final void startNextActivity() {
        // Both flags are needed; the call that comes second starts the next screen, the first one
        // does nothing.
        if (isAutoLoginEnded && isDelayEnded) {
            if (isLogged) {
                Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    // ********** BEGIN User Agreements
    @Override
    public void onAgreementAccepted(DialogFragment dialog) {
        Log.d(TAG_LOGS, "Agreements accepted!");
        dialog.dismiss();
        userManager.setAgreementsAccepted();
        // Accepting counts as a completed login, so HomeActivity follows.
        isLogged = true;
        isAutoLoginEnded = true;
        startNextActivity();
    }

    @Override
    public void onAgreementRefused(DialogFragment dialog) {
        Log.d(TAG_LOGS, "Agreements refused!");
        dialog.dismiss();
        // The alert is tied to this activity, which finishes right after if the splash delay has
        // ended.
        new OkAlert(this, R.string.must_accept, false);
        isLogged = false;
        isAutoLoginEnded = true;
        startNextActivity();
    }

    // ********** END User Agreements

    @Override
    public void onLoginSuccessful() {
        // A callback may arrive after the next activity was started; it is then ignored.
        if (!isFinishing()) {
            if (userManager.isAgreementsAccepted()) {
                isLogged = true;
                isAutoLoginEnded = true;
                startNextActivity();
            } else {
                // The agreement is never asked in autologin mode.
                if (getResources().getBoolean(R.bool.autologin_enabled)) {
                    isLogged = true;
                    isAutoLoginEnded = true;
                    startNextActivity();
                }
                else {
                    DialogFragment newFragment = new AgreementFragment();
                    // Not cancelable, so the only ways out are the accept and refuse buttons, each
                    // of which ends the login.
                    newFragment.setCancelable(false);
                    newFragment.show(getFragmentManager(), "AGREEMENT_FRAGMENT");
                }
            }
        }
    }

    @Override
    public void onLoginFailure() {
        if (!isFinishing()) {
            isLogged = false;
            isAutoLoginEnded = true;
            startNextActivity();
        }
    }

    @Override
    public void onCredentialsNotSaved() {

        if (!isFinishing()) {
            // No saved credentials leads to LoginActivity.
            isLogged = false;
            isAutoLoginEnded = true;
            startNextActivity();
        }
    }
}
