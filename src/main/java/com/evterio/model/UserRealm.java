/*
 * Carries one user's name, password and security group. The group is an int code that
 * setSecurityGroup also maps to a display name, and only the codes ADMIN_GROUP and
 * REGULAR_USER_GROUP have one.
 */
package com.evterio.model;

/**
 * The record of the database which holds information about the admitted users and their group affiliation.
 */
public class UserRealm {

    public static final int ADMIN_GROUP = 0;
    public static final int REGULAR_USER_GROUP = 1;

    public static final String ADMIN_GROUPNAME = "Administrator";
    public static final String REGULAR_USER_GROUPNAME = "Regular user";

    private String username;
    private String password;
    /**
     * Set either directly or as a side effect of setSecurityGroup, so whichever of the two setters
     * runs last decides its value.
     */
    private String securityGroupname;
    private int securityGroup;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecurityGroupname() {
        return securityGroupname;
    }

    public void setSecurityGroupname(String securityGroupname) {
        this.securityGroupname = securityGroupname;
    }

    public int getSecurityGroup() {
        return securityGroup;
    }

    public void setSecurityGroup(int securityGroup) {
        this.securityGroup = securityGroup;

        // Maps 0 to "Administrator" and 1 to "Regular user". Any other code, such as 2, leaves
        // securityGroupname as it was, which is null on a new object.
        if (securityGroup == ADMIN_GROUP)
            securityGroupname = ADMIN_GROUPNAME;
        else if (securityGroup == REGULAR_USER_GROUP)
            securityGroupname = REGULAR_USER_GROUPNAME;
    }

    @Override
    public String toString() {
        return "UserRealm{" +
                "username=" + username +
                ", password=" + password +
                ", securityGroupname=" + securityGroupname +
                ", securityGroup=" + securityGroup +
                '}';
    }
}
