// Stand-in for JRAW's UserAgent (not served): the User-Agent header sent with every request.
package net.dean.jraw.http;

public class UserAgent {
    private final String value;

    public UserAgent(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
