// Stand-in for JRAW's AccountPreferencesEditor (not served): the preference changes sent to /api/v1/me/prefs.
package net.dean.jraw;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import net.dean.jraw.models.AccountPreferences;

public class AccountPreferencesEditor {
    private final ObjectNode changes = JsonNodeFactory.instance.objectNode();

    public AccountPreferencesEditor(AccountPreferences current) {
    }

    public AccountPreferencesEditor hideNsfwThumbnails(boolean hide) {
        changes.put("label_nsfw", hide);
        return this;
    }

    public ObjectNode getChanges() {
        return changes;
    }
}
