package com.tellelin.android.data;

import java.util.List;

/**
 * The logged-in user: the login form's server and credentials, and the profile read from the
 * SOAP getCurrentUser answer.
 */
public class UserDTO {

    /**
     * Server, user and password come from the login form, not from getCurrentUser.
     * UserManager.fetchUser copies them onto the fetched user.
     */
    private String server;
    private String user;
    private String password;
    private String userId;
    private String firstName;
    private String lastName;
    private String language;
    /**
     * Boxed, so null means not set, which is distinct from false.
     */
    private Boolean fromLdap;
    private OrganizationDTO organization;
    /**
     * UserManager saves these as a set, so order and duplicates are lost when a saved login is
     * restored.
     */
    private List<String> roles;

    /**
     * @return the base URL of the server, with scheme and without trailing slash.
     */
    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFromLdap(Boolean fromLdap) {
        this.fromLdap = fromLdap;
    }

    public void setOrganization(OrganizationDTO organization) {
        this.organization = organization;
    }

    /**
     * @return the role names of the user, null when none were read.
     */
    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
