/* Stand-in for the AR System Java API (see README.md): a user's connection to a server. */
package com.remedy.arsys.api;

public class ARServerUser {
    private final AccessNameID user;
    private final AccessNameID password;
    private final String server;
    private String locale;
    private String timeZone;
    private String authentication;
    private int port;
    private int rpcNumber;
    private int clientType;
    private String impersonatedUser;
    private boolean adminFlag;

    public ARServerUser(String user, String password, String locale, String server) {
        this.user = new AccessNameID(user);
        this.password = new AccessNameID(password);
        this.locale = locale;
        this.server = server;
    }

    public AccessNameID getUser() {
        return user;
    }

    public AccessNameID getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    void setRpcNumber(int rpcNumber) {
        this.rpcNumber = rpcNumber;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    String getImpersonatedUser() {
        return impersonatedUser;
    }

    void setImpersonatedUser(String impersonatedUser) {
        this.impersonatedUser = impersonatedUser;
    }

    /** Authenticates the user and password. */
    public void login() throws ARException {
        StandInServer.get().act(this, null);
    }

    /** Each call authenticates on its own, so there is no session to end. */
    public void logout() {
    }

    /** Authenticates the user and fills the administrator flag. */
    public void verifyUser(VerifyUserCriteria criteria) throws ARException {
        // This stub ignores the criteria and only fills the administrator flag, while the AR
        // System API verifies the flags that the criteria ask for.
        adminFlag = StandInServer.get().isAdmin(this);
    }

    public boolean getAdminFlag() {
        return adminFlag;
    }
}
