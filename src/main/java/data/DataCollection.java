package data;

import common.F;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import managers.DataCollectionManager;

/**
 * An in-memory copy of one SQLite table (fromSqLite), or of the read-only object definitions in a
 * bundled properties file (fromPropertiesFile). Records are keyed by their id and hold every
 * column as text; the id column is one of the record's values as well.
 */
public class DataCollection {

    /**
     * Every collection created, one per table or file; a later collection for the same table or
     * file takes the place of the earlier one.
     */
    private static final ArrayList<DataCollection> ALL = new ArrayList<DataCollection>();

    /** Table name, or null for a properties-file collection. */
    private final String table;
    /** Asset path of a properties-file collection, or null. */
    private final String path;
    private final String idColumn;
    private final LinkedHashMap<String, Record> records = new LinkedHashMap<String, Record>();

    private DataCollection(String table, String path, String idColumn) {
        this.table = table;
        this.path = path;
        this.idColumn = idColumn;
    }

    /**
     * Creates the table if needed (createSql) and loads all of its rows.
     */
    public static DataCollection fromSqLite(String table, String idColumn, String createSql) {
        Database.instance.exec(createSql);

        DataCollection collection = new DataCollection(table, null, idColumn);
        collection.collectCache();
        register(collection);
        return collection;
    }

    /**
     * Reads a properties file from the assets. Each line is "objectKey.property=value"; all lines
     * with the same objectKey form one record whose id is objectKey, which is also stored under
     * idProperty. Records keep the order of the file. The collection is read-only.
     */
    public static DataCollection fromPropertiesFile(String path, String idProperty) {
        DataCollection collection = new DataCollection(null, path, idProperty);
        collection.collectCache();
        register(collection);
        return collection;
    }

    private static void register(DataCollection collection) {
        synchronized (ALL) {
            for (int i = ALL.size() - 1; i >= 0; i--) {
                DataCollection other = ALL.get(i);
                if ((collection.table != null && collection.table.equals(other.table)) ||
                    (collection.path != null && collection.path.equals(other.path))) {
                    ALL.remove(i);
                }
            }
            ALL.add(collection);
        }
    }

    public static ArrayList<DataCollection> getAll() {
        synchronized (ALL) {
            return new ArrayList<DataCollection>(ALL);
        }
    }

    /**
     * A string as an SQL literal: quoted, with inner quotes doubled; null gives NULL.
     */
    public static String toSql(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    private boolean isReadOnly() {
        return table == null;
    }

    /**
     * Fills the cache again from the table (or the file), dropping what it held.
     */
    public synchronized void collectCache() {
        records.clear();
        if (isReadOnly()) {
            readPropertiesFile();
        } else {
            for (LinkedHashMap<String, String> row : Database.instance.select(table, idColumn, null)) {
                Record record = new Record(row.get(idColumn), row);
                record.idColumn = idColumn;
                records.put(record.getId(), record);
            }
        }
    }

    private void readPropertiesFile() {
        // Properties.load calls put() once per entry in file order, which keeps that order here.
        final LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();
        Properties properties = new Properties() {
            @Override
            public synchronized Object put(Object key, Object value) {
                entries.put(String.valueOf(key), String.valueOf(value));
                return super.put(key, value);
            }
        };

        InputStream in = null;
        try {
            in = DataCollectionManager.getContext().getAssets().open(path);
            properties.load(in);
        } catch (IOException e) {
            F.debug(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    F.debug(e);
                }
            }
        }

        for (Map.Entry<String, String> entry : entries.entrySet()) {
            int dot = entry.getKey().indexOf('.');
            if (dot <= 0) {
                continue;
            }
            String id = entry.getKey().substring(0, dot);
            Record record = records.get(id);
            if (record == null) {
                record = new Record();
                record.setId(idColumn, id);
                records.put(id, record);
            }
            record.setValue(entry.getKey().substring(dot + 1), entry.getValue().trim());
        }
    }

    public synchronized void reloadData() {
        collectCache();
    }

    /**
     * Empties the table and the cache. A properties-file collection is read-only and keeps its
     * records.
     */
    public synchronized void truncateData() {
        if (isReadOnly()) {
            return;
        }
        Database.instance.exec("DELETE FROM " + Database.quoteIdentifier(table));
        records.clear();
    }

    /**
     * Writes the record as the whole row for its id (INSERT OR REPLACE; columns are the record's
     * values plus the id column) and caches the row as stored, including column defaults.
     * Ignored for a properties-file collection.
     */
    public synchronized void update(Record record) {
        if (isReadOnly()) {
            return;
        }
        String id = record.getId();

        LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
        row.put(idColumn, id);
        for (Map.Entry<String, String> entry : record.values.entrySet()) {
            if (!entry.getKey().equals(idColumn)) {
                row.put(entry.getKey(), entry.getValue());
            }
        }
        Database.instance.replace(table, idColumn, id, row);

        records.remove(id);
        for (LinkedHashMap<String, String> stored : Database.instance.select(table, idColumn, id)) {
            Record cached = new Record(id, stored);
            cached.idColumn = idColumn;
            records.put(id, cached);
        }
    }

    /**
     * Like update(record), with the record stored under the given id.
     */
    public synchronized void update(String id, Record record) {
        record.setId(idColumn, id);
        update(record);
    }

    /**
     * Removes the row with this id. Ignored for a properties-file collection.
     */
    public synchronized void delete(String id) {
        if (isReadOnly()) {
            return;
        }
        Database.instance.delete(table, idColumn, id);
        records.remove(id);
    }

    /**
     * The highest numeric id plus one; 1 when there is none. Ids that are not numbers are skipped.
     */
    public synchronized int getNewId() {
        long max = 0;
        for (String id : records.keySet()) {
            if (id == null) {
                continue;
            }
            try {
                max = Math.max(max, Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                // not a numeric id
            }
        }
        return (int) (max + 1);
    }

    /**
     * A new list (the caller may clear it) of the cached records.
     */
    public synchronized ArrayList<Record> getAllRecords() {
        return new ArrayList<Record>(records.values());
    }

    public synchronized ArrayList<Record> getAllRecordsWherePropertyIsNotEmpty(String property) {
        ArrayList<Record> result = new ArrayList<Record>();
        for (Record record : records.values()) {
            String value = record.getValue(property);
            if (value != null && value.trim().length() > 0) {
                result.add(record);
            }
        }
        return result;
    }

    public synchronized ArrayList<Record> getAllRecordsWherePropertyIsValue(String property, String value) {
        ArrayList<Record> result = new ArrayList<Record>();
        for (Record record : records.values()) {
            String recordValue = record.getValue(property);
            if (value == null ? recordValue == null : value.equals(recordValue)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * A copy of the record's values (id column included), or null for an unknown id.
     */
    public synchronized HashMap<String, String> getDataById(String id) {
        Record record = records.get(id);
        return record == null ? null : record.getProperties();
    }

    public synchronized Record getRecordById(String id) {
        return records.get(id);
    }

    public synchronized boolean recordWithIdExists(String id) {
        return records.containsKey(id);
    }

    /**
     * Writes every cached record to the debug log.
     */
    public synchronized void print() {
        F.debug("DataCollection " + (table != null ? table : path) + " (" + records.size() + " records)");
        for (Record record : records.values()) {
            F.debug("  " + record.getId() + ": " + record.values);
        }
    }

    /**
     * One row: a text id plus text values by column name.
     */
    public static class Record {
        private String id;
        private String idColumn;
        private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

        public Record() {
        }

        public Record(String id, HashMap<String, String> properties) {
            this.id = id;
            if (properties != null) {
                values.putAll(properties);
            }
        }

        public String getId() {
            return id;
        }

        /**
         * Sets the id and stores it under its column name as a value too.
         */
        public void setId(String column, String id) {
            if (idColumn != null && !idColumn.equals(column)) {
                values.remove(idColumn);
            }
            this.idColumn = column;
            this.id = id;
            values.put(column, id);
        }

        public String getValue(String key) {
            return values.get(key);
        }

        public void setValue(String key, String value) {
            values.put(key, value);
            if (key.equals(idColumn)) {
                id = value;
            }
        }

        /**
         * A copy of all values, column name to text.
         */
        public HashMap<String, String> getProperties() {
            return new HashMap<String, String>(values);
        }
    }
}
