/*
 * Drives the login form: it sets up the email, password, server and reason fields from resource
 * flags, validates them, and hands a UserDTO to the shared UserManager via loginFromForm, passing
 * itself as the LoginListener. The manager answers through the LoginListener callbacks, each of
 * which first dismisses the progress dialog shown when the request started. On success the
 * activity opens HomeActivity, or first shows a non-cancelable agreement dialog whose
 * UserAgreementsListener callbacks either record acceptance and open Home, or reset the form.
 * Failure paths call initComponents to refill the form from the saved user.
 */
package com.tellelin.android.login;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.responda113.android.R;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.home.HomeActivity;
import com.tellelin.android.network.NetworkConnectivityManager;
import com.tellelin.android.ui.OkAlert;
import com.tellelin.android.util.PermissionUtil;

import java.util.Calendar;
import java.util.Set;

/**
 * <p>
 * The Login Activity where the user can login to the application
 * </p>
 */
public class LoginActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        LoginListener, UserAgreementsListener {
    /**
     * Tag used for every Log call in this activity.
     */
    public static final String TAG_LOGS = LoginActivity.class.getSimpleName();

    private LinearLayout mLayout;

    /**
     * Holds the login progress dialog while it is showing and is null otherwise, which is what
     * lets show and dismiss be called repeatedly.
     */
    private ProgressDialog progressDialog;

    private AutoCompleteTextView emailET;
    private EditText passwordET;
    private EditText serverET;
    private EditText reasonET;

    /**
     * Shared manager that runs the login, reports whether one is in progress, and stores the
     * agreement flag and saved user.
     */
    UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userManager = UserManager.getInstance(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // With the full background flag the title is blanked and a background drawable is
            // drawn; otherwise the launcher icon is shown as the home icon.
            if (getResources().getBoolean(R.bool.wl_using_full_actionbar_background)) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
            } else {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setIcon(R.mipmap.ic_launcher_bar);
            }
        }

        mLayout = (LinearLayout) findViewById(R.id.loginLayout);
        emailET = (AutoCompleteTextView) findViewById(R.id.login_username);

        passwordET = (EditText) findViewById(R.id.login_password);

        // Tracks the last visible input field, which receives the keyboard submit listener: the
        // password by default, the server if its flag is on, and the reason if that flag is on
        // (reason wins when both are on).
        TextView lastVisibleView = passwordET;

        /* Configure server URL input field visibility and default value */
        serverET = (EditText) findViewById(R.id.login_server);
        // The default is written before the visibility is decided, so a hidden server field still
        // holds a value and passes the empty check in loginTriggered.
        serverET.setText(getString(R.string.default_server));
        if (getResources().getBoolean(R.bool.server_url_enabled)) {
            lastVisibleView = serverET;
        } else {
            serverET.setVisibility(View.GONE);
        }

        /* Configure login reason input field visibility and default value */
        reasonET = (EditText) findViewById(R.id.login_reason);
        if (getResources().getBoolean(R.bool.login_reason_enabled)) {
            lastVisibleView = reasonET;
        } else {
            // A hidden reason field gets the default text, so the reason passed to loginFromForm
            // is still filled in.
            reasonET.setText(getString(R.string.default_reason));
            reasonET.setVisibility(View.GONE);
        }

        lastVisibleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Evaluates as (key event present and Enter) or IME action Done, so a Done action
                // with a null event still submits; both paths return false, leaving the event
                // unconsumed.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    if (userManager.isDoingLogin()) { // forbid retrigger login
                        return false;
                    }
                    loginTriggered();
                }
                return false;
            }
        });

        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userManager.isDoingLogin()) { // forbid retrigger login
                    return;
                }
                loginTriggered();
            }
        });

        // Restore historic
        EmailHistoryRepositoryImpl emailHistoryRepository = new EmailHistoryRepositoryImpl(this);
        // Previously used emails feed the autocomplete dropdown of the email field.
        Set<String> emailHistory = emailHistoryRepository.getEmailHistory();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(LoginActivity.this,
                android.R.layout.simple_dropdown_item_1line, emailHistory.toArray(new String[emailHistory.size()]));
        emailET.setAdapter(adapter);

        /* Check if the permission to read the contacts (needed for the email address autocompletion) has been
         * granted */
        if (!PermissionUtil.isGetContactsPermGranted(LoginActivity.this)) {
            PermissionUtil.requestContactsPermission(LoginActivity.this, mLayout);
        }

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            String applicationName = getApplicationContext().getString(
                    this.getApplicationInfo().labelRes);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            ((TextView) findViewById(R.id.label_copyright_login))
                    .setText(String.format(getResources().getString(R.string.copyright), applicationName, year));
            assert info != null;
            ((TextView) findViewById(R.id.label_version_info_login)).setText(
                    String.format(getResources().getString(R.string.app_version), info.versionName,
                            info.versionCode));
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 0 is handled as the contacts request; any other code goes to the
        // superclass.
        if (requestCode == 0) {
            Log.i(TAG_LOGS, "Received response for contact permissions request.");

            // verifyPermissions decides from grantResults whether the granted or the not-granted
            // snackbar is shown.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(mLayout, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
            } else {
                Log.i(TAG_LOGS, "Contacts permissions were NOT granted.");
                Snackbar.make(mLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // The indicator shown while Home opens would otherwise leak its window.
        dismissLoadingIndicator();
        super.onDestroy();
    }

    /**
     * Method that initialize the componant with savedUser if we have one and ask the contact permission
     */
    private void initComponents() {
        // Refills the form after a failed or declined login: the saved user's email, an empty
        // password, and the saved server, or the default server when the saved one is empty.
        UserDTO savedUser = userManager.getCurrentUser();
        if (null != savedUser) {
            emailET.setText(savedUser.getUser());
            passwordET.setText("");
            if (!savedUser.getServer().isEmpty()) {
                serverET.setText(savedUser.getServer());
            } else {
                serverET.setText(getResources().getString(R.string.default_server));
            }
        }
        // The contacts permission is requested again here if it is still missing.
        if (!PermissionUtil.isGetContactsPermGranted(LoginActivity.this)) {
            PermissionUtil.requestContactsPermission(LoginActivity.this, mLayout);
        }
    }

    /**
     * Trigger login from user inputs
     */
    final void loginTriggered() {
        // Reset errors
        boolean cancel = false;
        // Errors from the previous attempt are cleared so only the current problems are flagged.
        emailET.setError(null);
        passwordET.setError(null);
        serverET.setError(null);
        reasonET.setError(null);

        // Get values
        String email = emailET.getText().toString().trim();
        String password = passwordET.getText().toString();
        String server = serverET.getText().toString().trim();
        String reason = reasonET.getText().toString();

        // Check if fields are filled
        if (TextUtils.isEmpty(email)) {
            emailET.setError(getString(R.string.empty_inputfield_not_allowed));
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordET.setError(getString(R.string.empty_inputfield_not_allowed));
            cancel = true;
        }
        if (TextUtils.isEmpty(server)) {
            serverET.setError(getString(R.string.empty_inputfield_not_allowed));
            cancel = true;
        }
        // The reason is only required when its field is enabled; otherwise it carries the default
        // text.
        if (getResources().getBoolean(R.bool.login_reason_enabled)) {
            // If a reason is required, check that one is provided
            if (TextUtils.isEmpty(reason)) {
                reasonET.setError(getString(R.string.empty_inputfield_not_allowed));
                cancel = true;
            }
        }

        // A login is attempted only when no check above set cancel.
        if (!cancel && (!getResources().getBoolean(R.bool.login_reason_enabled) || !reason.isEmpty())) {
            // Try to perform login
            UserDTO user = new UserDTO();
            user.setUser(email);
            user.setPassword(password);
            user.setServer(server);

            // Check network and try to login
            if (!NetworkConnectivityManager.isOnline(getApplicationContext())) {
                Log.w(TAG_LOGS, "no internet connection!");
                showOkAlert(R.string.no_network_connection);
            } else {
                // The indicator goes up before the request; each LoginListener callback dismisses
                // it.
                showLoadingIndicator();
                userManager.loginFromForm(user, reason, this);
            }
        } else {
            // There's an error: show alert dialog
            new OkAlert(LoginActivity.this, R.string.empty_inputfield_not_allowed, false);
        }
    }

    /**
     * Display user agreement
     */
    private void displayUserAgreement() {
        DialogFragment dialog = new AgreementFragment();
        // Non-cancelable, so the dialog closes only through the accept or refuse callbacks.
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "AGREEMENT_FRAGMENT");
    }

    private void showOkAlert(int messageResource) {
        new OkAlert(this, messageResource, false);
    }

    private void toaster(int messageResource, boolean longDuration) {
        // The flag picks Toast.LENGTH_LONG over Toast.LENGTH_SHORT.
        Toast.makeText(getApplicationContext(), messageResource, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    private void showLoadingIndicator() {
        // The null check keeps a second dialog from stacking on one already shown.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null,
                    getResources().getString(R.string.login_process_title), true, true);
        }
    }

    private void dismissLoadingIndicator() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showLoadingIndicator create a fresh dialog.
            progressDialog = null;
        }
    }

    /** USER AGREEMENT CALLBACKS **/
    /**
     * Called when user has accepted agreement
     */
    @Override
    public void onAgreementAccepted(DialogFragment dialog) {
        Log.d(TAG_LOGS, "Agreements accepted!");

        // Agreements accepted
        // Dismiss dialog and launch Home screen
        dialog.dismiss();
        // Acceptance is recorded before Home starts, so isAgreementsAccepted holds on the next
        // successful login.
        userManager.setAgreementsAccepted();
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
        // The indicator is raised after finish so it covers the wait for Home; onDestroy takes it
        // down.
        showLoadingIndicator();
    }

    /**
     * Called when user has refused agreement
     */
    @Override
    public void onAgreementRefused(DialogFragment dialog) {
        Log.d(TAG_LOGS, "Agreements refused!");
        // Refuse agreements
        dialog.dismiss();
        // The refusal alert is shown and the form is reset, leaving the user on the login screen.
        new OkAlert(LoginActivity.this, R.string.must_accept, false);
        initComponents();
    }

    /** LOGIN CALLBACKS **/
    /**
     * Called when login successful in background user manager service
     */
    @Override
    public void onLoginSuccessful() {
        // Dismissed first so the dialog is gone before either Home opens or the agreement dialog
        // appears.
        dismissLoadingIndicator();
        // Users who accepted before go straight to Home; others must pass the agreement dialog
        // first.
        if (userManager.isAgreementsAccepted()) {
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
            showLoadingIndicator();
        } else {
            displayUserAgreement();
        }
    }

    /**
     * Called when login fail in background user manager service
     */
    @Override
    public void onLoginFailure() {
        dismissLoadingIndicator();
        // A long toast reports the failure, then the form is refilled from the saved user.
        toaster(R.string.login_fail, true);
        initComponents();
    }

    /**
     * Called when credentials were not saved in background user manager service
     */
    @Override
    public void onCredentialsNotSaved() {
        dismissLoadingIndicator();
        // No message is shown here; the form is only refilled from the saved user.
        initComponents();
    }
}
