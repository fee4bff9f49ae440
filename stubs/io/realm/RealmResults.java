// Stand-in for io.realm.RealmResults of the old Realm API: the objects a query found.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
