// Stand-in for JRAW's Endpoints (not served): the API paths the app requests by name.
package net.dean.jraw;

public enum Endpoints {
    OAUTH_USER_USERNAME_TROPHIES("/api/v1/user/{username}/trophies");

    public final String path;

    Endpoints(String path) {
        this.path = path;
    }
}
