// Stand-in for JRAW's OAuth2 Credentials (not served): an installed app's client id with its redirect URI or device id.
package net.dean.jraw.http.oauth;

import java.util.UUID;

public class Credentials {
    final String clientId;
    final String redirectUri;
    final UUID deviceId;

    private Credentials(String clientId, String redirectUri, UUID deviceId) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.deviceId = deviceId;
    }

    public static Credentials installedApp(String clientId, String redirectUri) {
        return new Credentials(clientId, redirectUri, null);
    }

    public static Credentials userlessApp(String clientId, UUID deviceId) {
        return new Credentials(clientId, null, deviceId);
    }
}
