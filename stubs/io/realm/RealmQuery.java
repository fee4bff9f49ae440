// Stand-in for io.realm.RealmQuery of the old Realm API: field equality conditions over one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        conditions.put(field, value);
        return this;
    }

    /**
     * Unlike Realm's live results, which follow later changes to the data, this returns a fixed
     * list copied at the time of the call.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        try {
            synchronized (realm.tables) {
                for (RealmObject row : realm.table(clazz)) {
                    if (matches(row)) results.add(clazz.cast(row));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return results;
    }

    private boolean matches(RealmObject row) throws Exception {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            Field field = clazz.getDeclaredField(condition.getKey());
            field.setAccessible(true);
            if (!condition.getValue().equals(field.get(row))) return false;
        }
        return true;
    }
}
