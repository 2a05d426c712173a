/*
 * Keeps the email history as a string set under one key, in a private preferences file of the same
 * name.
 */
package com.tellelin.android.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class EmailHistoryRepositoryImpl implements EmailHistoryRepository {

    public static final String EMAIL_HISTORY = "email_history";
    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;

    public EmailHistoryRepositoryImpl(Context context) {
        sharedPreferences = context.getSharedPreferences(EMAIL_HISTORY, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Adding an address already stored leaves the set unchanged; commit writes synchronously
     * before returning.
     */
    public void addEmailToHistory(String email) {
        // The set returned by SharedPreferences must not be modified in place
        Set<String> emailHistory = new HashSet<String>(getEmailHistory());
        emailHistory.add(email);
        editor.putStringSet(EMAIL_HISTORY, emailHistory);
        editor.commit();
    }

    public Set<String> getEmailHistory() {
        // Returns an empty set when nothing has been stored yet.
        return sharedPreferences.getStringSet(EMAIL_HISTORY, new HashSet<String>());
    }
}
