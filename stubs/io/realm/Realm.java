// Stand-in for io.realm.Realm of the old Realm API: a small object store shared by every instance,
// each class kept as a JSON file under the app's files directory and written when a transaction ends.
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<File, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();

    private final File dir;
    final Map<Class<?>, List<RealmObject>> tables;

    private Realm(File dir) {
        this.dir = dir;
        synchronized (STORES) {
            tables = STORES.computeIfAbsent(dir, d -> new HashMap<>());
        }
    }

    public static Realm getInstance(Context context) {
        return new Realm(context.getFilesDir());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Unlike Realm, which throws when an object is created outside a write transaction, this stub
     * creates it anywhere and adds it to the shared list at once. The object reaches the file only
     * when a later executeTransaction saves every table.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            synchronized (tables) {
                object.rows = table(clazz);
                object.rows.add(object);
            }
            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (tables) {
            // If the transaction throws, this stub keeps its in-memory changes and skips the save,
            // whereas Realm cancels the transaction and rolls those changes back.
            transaction.execute(this);
            try {
                for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                    save(table.getKey(), table.getValue());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Nothing is held open: the store is shared and written at the end of each transaction.
    public void close() {
    }

    List<RealmObject> table(Class<?> clazz) throws Exception {
        List<RealmObject> rows = tables.get(clazz);
        if (rows != null) return rows;
        rows = new ArrayList<>();
        File file = file(clazz);
        if (file.exists()) {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                RealmObject row = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields(clazz)) {
                    String name = field.getName();
                    field.set(row, field.getType() == Date.class ? new Date(json.getLong(name)) : json.get(name));
                }
                row.rows = rows;
                rows.add(row);
            }
        }
        tables.put(clazz, rows);
        return rows;
    }

    private void save(Class<?> clazz, List<RealmObject> rows) throws Exception {
        JSONArray array = new JSONArray();
        for (RealmObject row : rows) {
            JSONObject json = new JSONObject();
            for (Field field : fields(clazz)) {
                Object value = field.get(row);
                json.put(field.getName(), value instanceof Date ? ((Date) value).getTime() : value);
            }
            array.put(json);
        }
        Files.write(file(clazz).toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
    }

    private File file(Class<?> clazz) {
        return new File(dir, clazz.getName() + ".realm.json");
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }
}
