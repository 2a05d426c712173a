package com.tellelin.android.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import com.responda113.android.R;
import com.tellelin.android.VPApplication;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.filters.FilterManager;
import com.tellelin.android.preferences.PreferencesBusiness;
import com.tellelin.android.preferences.PreferencesBusinessImpl;
import com.tellelin.android.ptz.PTZManager;
import com.tellelin.android.push.PushManager;
import com.tellelin.android.soap.business.LoginBusiness;
import com.tellelin.android.soap.business.LoginBusinessImpl;
import com.tellelin.android.soap.business.UserBusiness;
import com.tellelin.android.soap.business.UserBusinessImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Singleton holding the logged-in user: login, saved credentials, agreements, roles and logout
 * </p>
 */
public class UserManager {

    /**
     * Compared with the server's role names by exact, case-sensitive match.
     */
    private static final String ROLE_LIVE_VIEWER = "LIVE_VIEWER";
    private static final String ROLE_OPERATOR = "OPERATOR";
    private static final String ROLE_SUPER_OPERATOR = "SUPER_OPERATOR";
    private static final String ROLE_VSP_ADMIN = "VSP_ADMIN";

    /**
     * The password and roles are saved beside the email and server, in the file of
     * PreferencesRepositoryImpl, so PreferencesBusiness.clear removes them too.
     */
    private static final String PREFERENCES_FILE_NAME = "Preferences";
    private static final String PASSWORD_KEY = "password";
    private static final String ROLES_KEY = "roles";

    private static UserManager instance;

    private final Context context;
    private final PreferencesBusiness preferencesBusiness;
    private final SharedPreferences sharedPreferences;
    private final EmailHistoryRepositoryImpl emailHistoryRepository;
    private final LoginBusiness loginBusiness = new LoginBusinessImpl();
    private final UserBusiness userBusiness = new UserBusinessImpl();

    private UserDTO currentUser;
    /**
     * Set on the calling thread and cleared in onPostExecute, so it covers the whole login.
     */
    private boolean isDoingLogin = false;

    private UserManager(Context context) {
        this.context = context;
        preferencesBusiness = new PreferencesBusinessImpl(context);
        sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        emailHistoryRepository = new EmailHistoryRepositoryImpl(context);
    }

    /**
     * Keeps the application context, whatever context the first caller gives.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the singleton from holding an activity after
            // that activity is gone.
            instance = new UserManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Logs in with the form's user, password and server; the listener is called on the main thread.
     */
    public void loginFromForm(final UserDTO user, final String reason, final LoginListener listener) {
        // Stays true until onPostExecute runs, whether the login succeeds or fails.
        isDoingLogin = true;
        new AsyncTask<Void, Void, UserDTO>() {
            @Override
            protected UserDTO doInBackground(Void... params) {
                // A refused audit ends the login as a failure, and the user is never fetched.
                if (!loginBusiness.auditLogin(user, reason)) {
                    return null;
                }
                UserDTO loggedUser = fetchUser(user);
                if (loggedUser != null) {
                    // Saved for the next start
                    preferencesBusiness.setEmail(loggedUser.getUser());
                    preferencesBusiness.setServer(loggedUser.getServer());
                    preferencesBusiness.setLastLoginAppVersion(VPApplication.APP_VERSION);
                    // Null roles are saved as an empty set, so the stored roles are never missing
                    // after a successful login.
                    List<String> roles = loggedUser.getRoles() != null ? loggedUser.getRoles()
                            : Collections.<String>emptyList();
                    // Runs on the background thread, so commit can write synchronously without
                    // blocking the UI. The password is on disk before the listener hears of
                    // success.
                    sharedPreferences.edit().putString(PASSWORD_KEY, loggedUser.getPassword())
                            .putStringSet(ROLES_KEY, new HashSet<>(roles)).commit();
                    // Only successful logins enter the email history.
                    emailHistoryRepository.addEmailToHistory(loggedUser.getUser());
                }
                return loggedUser;
            }

            @Override
            protected void onPostExecute(UserDTO loggedUser) {
                isDoingLogin = false;
                if (loggedUser != null) {
                    // Set only here, on the main thread, after the credentials are saved.
                    currentUser = loggedUser;
                    listener.onLoginSuccessful();
                } else {
                    listener.onLoginFailure();
                }
            }
        }.execute();
    }

    /**
     * Logs in with the saved credentials, or tells the listener there are none.
     */
    public void doAutoLogin(LoginListener listener) {
        UserDTO savedUser = getSavedUser();
        if (savedUser == null) {
            // With no saved password, no network call is made.
            listener.onCredentialsNotSaved();
        } else {
            // Goes through the same audited path as the form, and saves the credentials again.
            loginFromForm(savedUser, context.getString(R.string.autoLogin_reason), listener);
        }
    }

    public boolean isDoingLogin() {
        return isDoingLogin;
    }

    /**
     * True if the current user accepted the current terms of service on the current server.
     */
    public boolean isAgreementsAccepted() {
        // Needs a logged-in user, since currentUser is dereferenced. Agreement is kept per user,
        // server and tos_version, so changing that string asks everyone again.
        return UserAgreementsManager.getInstance().getTosAgreedFromUser(context, currentUser.getUser(),
                currentUser.getServer(), context.getString(R.string.tos_version));
    }

    public void setAgreementsAccepted() {
        UserAgreementsManager.getInstance().addUserToArrayTosAgreed(context, currentUser.getUser(),
                currentUser.getServer(), context.getString(R.string.tos_version));
    }

    public UserDTO getCurrentUser() {
        return currentUser;
    }

    /**
     * @return the Authorization header value for the current user, null when nobody is logged in.
     */
    public String getCurrentBasicAuthString() {
        if (currentUser == null) {
            return null;
        }
        // For user "bob" and password "secret", this gives "Basic Ym9iOnNlY3JldA==". NO_WRAP keeps
        // line breaks out of the header value.
        String credentials = currentUser.getUser() + ":" + currentUser.getPassword();
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    public boolean isUserLiveViewerOnly() {
        // Roles outside the four known ones are ignored.
        return hasOnlyRole(ROLE_LIVE_VIEWER);
    }

    public boolean isUserVSPAdminOnly() {
        return hasOnlyRole(ROLE_VSP_ADMIN);
    }

    public boolean isUserInRoleSuperOperator() {
        // Checked on its own. Having SUPER_OPERATOR does not make isUserInRoleOperator true.
        return getRoles().contains(ROLE_SUPER_OPERATOR);
    }

    public boolean isUserInRoleOperator() {
        return getRoles().contains(ROLE_OPERATOR);
    }

    /**
     * Refreshes the current user from the server; the listener is called on the main thread.
     */
    public void retrieveCurrentUser(Context context, final UserChangedListener listener) {
        // Captured now, so the request uses the user as it was when this was called.
        final UserDTO user = currentUser;
        new AsyncTask<Void, Void, UserDTO>() {
            @Override
            protected UserDTO doInBackground(Void... params) {
                return fetchUser(user);
            }

            @Override
            protected void onPostExecute(UserDTO updatedUser) {
                if (updatedUser != null) {
                    currentUser = updatedUser;
                    listener.onUserInfoUpdated();
                } else {
                    listener.onUserInfoUnavailable();
                }
            }
        }.execute();
    }

    /**
     * Restores the saved session at once when a notification opens the app without a logged-in user.
     */
    public void loginForNotification() {
        if (currentUser == null) {
            // No network call is made. Roles come from the saved set, and currentUser stays null
            // when no password is saved.
            currentUser = getSavedUser();
        }
    }

    /**
     * Forgets the user and the saved password, resets the per-user settings and shows the login screen.
     */
    public void logout() {
        // Runs before currentUser is cleared, because it is given the user.
        PushManager.getInstance(context).restoreDefaultSettings(currentUser);
        FilterManager.getInstance(context).restoreDefaultSettings();
        PTZManager.getInstance(context).restoreDefaultSettings(context);
        // Email and server are kept for the login form. Without the password, getSavedUser returns
        // null and no auto login happens.
        sharedPreferences.edit().remove(PASSWORD_KEY).remove(ROLES_KEY).commit();
        currentUser = null;

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed when starting from the application context. CLEAR_TASK drops the old
        // screens, so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads the user from the server and adds the given user, password and server, which the answer lacks.
     */
    private UserDTO fetchUser(UserDTO user) {
        UserDTO fetchedUser = userBusiness.getCurrentUser(user);
        if (fetchedUser != null) {
            // The getCurrentUser answer has no credentials. They are copied here so the
            // Authorization header and the saved login keep working.
            fetchedUser.setUser(user.getUser());
            fetchedUser.setPassword(user.getPassword());
            fetchedUser.setServer(user.getServer());
        }
        return fetchedUser;
    }

    /**
     * @return the user saved at the last login, null when no password is saved.
     */
    private UserDTO getSavedUser() {
        // A missing key and an empty saved password both mean no saved login.
        String password = sharedPreferences.getString(PASSWORD_KEY, "");
        if (password.isEmpty()) {
            return null;
        }
        UserDTO user = new UserDTO();
        user.setUser(preferencesBusiness.getEmail());
        user.setPassword(password);
        user.setServer(preferencesBusiness.getServer());
        Set<String> roles = sharedPreferences.getStringSet(ROLES_KEY, Collections.<String>emptySet());
        // Copied into a new list, so the set SharedPreferences returned is never modified.
        user.setRoles(new ArrayList<>(roles));
        return user;
    }

    /**
     * @return the roles of the current user, empty when nobody is logged in.
     */
    private List<String> getRoles() {
        if (currentUser == null || currentUser.getRoles() == null) {
            return Collections.emptyList();
        }
        return currentUser.getRoles();
    }

    /**
     * True if the current user has the given role and none of the other known roles.
     */
    private boolean hasOnlyRole(String role) {
        // retainAll changes its set, so a copy is used. {LIVE_VIEWER, "X"} gives true for
        // LIVE_VIEWER; {LIVE_VIEWER, OPERATOR} gives false.
        Set<String> roles = new HashSet<>(getRoles());
        roles.retainAll(Arrays.asList(ROLE_LIVE_VIEWER, ROLE_OPERATOR, ROLE_SUPER_OPERATOR, ROLE_VSP_ADMIN));
        return roles.size() == 1 && roles.contains(role);
    }
}
