package com.tellelin.android.login;

import java.util.Set;

/**
 * Contract for remembering entered email addresses, returned as a set.
 */
public interface EmailHistoryRepository {

    public void addEmailToHistory(String email);
    public Set<String> getEmailHistory();
}
