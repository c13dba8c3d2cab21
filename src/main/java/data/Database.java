package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import engine.SSActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import managers.DataCollectionManager;

/**
 * The game's single SQLite database ("game.db"). The helper is opened on first use with
 * DataCollectionManager.getContext(), so DataCollectionManager.init must have run by then.
 * Tables are created by the callers (DataCollection.fromSqLite), not here.
 */
public class Database {
    public static Database instance = new Database();

    public static final String NAME = "game.db";
    public static final int VERSION = 1;

    private SQLiteOpenHelper helper;
    private Context context;

    /**
     * The helper follows the application of the current context, so a new application gets its
     * own database file.
     */
    private synchronized SQLiteDatabase getDb() {
        Context current = DataCollectionManager.getContext().getApplicationContext();
        if (helper == null || current != context) {
            context = current;
            helper = new SQLiteOpenHelper(current, NAME, null, VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    if (SSActivity.dcm != null) {
                        SSActivity.dcm.upgrade(db, oldVersion, newVersion);
                    }
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * Runs one raw SQL statement that returns no rows.
     */
    public void exec(String sql) {
        getDb().execSQL(sql);
    }

    /**
     * Runs one SQL statement with its ? placeholders bound to args (a null arg binds NULL).
     */
    public void exec(String sql, Object[] args) {
        getDb().execSQL(sql, args == null ? new Object[0] : args);
    }

    /**
     * Runs a query with its ? placeholders bound to args and returns every row as a map of
     * column name to text value (NULL stays null), in result order.
     */
    public ArrayList<LinkedHashMap<String, String>> query(String sql, String[] args) {
        ArrayList<LinkedHashMap<String, String>> rows = new ArrayList<LinkedHashMap<String, String>>();
        Cursor cursor = getDb().rawQuery(sql, args);
        try {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < columns.length; i++) {
                    String value;
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            value = null;
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            value = new String(cursor.getBlob(i), Charset.forName("UTF-8"));
                            break;
                        default:
                            value = cursor.getString(i);
                    }
                    row.put(columns[i], value);
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Deletes the rows whose idColumn equals id and inserts the given row, in one transaction.
     * The delete keeps tables without a key on idColumn (gamestate, apidata) at one row per id.
     */
    public void replace(String table, String idColumn, String id, LinkedHashMap<String, String> row) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] values = new Object[row.size()];
        int i = 0;
        for (String column : row.keySet()) {
            if (i > 0) {
                columns.append(", ");
                marks.append(", ");
            }
            columns.append(quoteIdentifier(column));
            marks.append('?');
            values[i++] = row.get(column);
        }

        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM " + quoteIdentifier(table) + " WHERE " + quoteIdentifier(idColumn) + " = ?",
              new Object[] {id});
            db.execSQL("INSERT OR REPLACE INTO " + quoteIdentifier(table) + " (" + columns + ") VALUES (" + marks + ")",
              values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows whose idColumn equals id.
     */
    public void delete(String table, String idColumn, String id) {
        exec("DELETE FROM " + quoteIdentifier(table) + " WHERE " + quoteIdentifier(idColumn) + " = ?", new Object[] {id});
    }

    /**
     * All rows of a table, or only those whose idColumn equals id when id is not null.
     */
    public ArrayList<LinkedHashMap<String, String>> select(String table, String idColumn, String id) {
        if (id == null) {
            return query("SELECT * FROM " + quoteIdentifier(table) + " ORDER BY rowid", null);
        }
        return query("SELECT * FROM " + quoteIdentifier(table) + " WHERE " + quoteIdentifier(idColumn) + " = ?",
          new String[] {id});
    }

    /**
     * A table or column name as a quoted SQL identifier.
     */
    public static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
