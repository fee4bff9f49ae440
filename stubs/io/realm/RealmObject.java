// Stand-in for io.realm.RealmObject of the old Realm API: base class of the stored model classes.
package io.realm;

import java.util.List;

public abstract class RealmObject {
    List<RealmObject> rows;

    public void removeFromRealm() {
        rows.remove(this);
        rows = null;
    }
}
