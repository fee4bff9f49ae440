// Stand-in for JRAW's REST response (not served): the reply's JSON.
package net.dean.jraw.http;

import com.fasterxml.jackson.databind.JsonNode;

public class RestResponse {
    private final JsonNode json;

    public RestResponse(JsonNode json) {
        this.json = json;
    }

    public JsonNode getJson() {
        return json;
    }
}
