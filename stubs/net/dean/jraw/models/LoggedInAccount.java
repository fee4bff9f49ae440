// Stand-in for JRAW's LoggedInAccount (not served): the signed-in user, from /api/v1/me.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class LoggedInAccount extends Account {
    public LoggedInAccount(JsonNode data) {
        super(data);
    }
}
