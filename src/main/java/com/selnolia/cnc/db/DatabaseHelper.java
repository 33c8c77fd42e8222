package com.selnolia.cnc.db;

import android.provider.BaseColumns;

/**
 * Builds the CREATE TABLE statements of the launcher's tables.
 */
public class DatabaseHelper {

    private DatabaseHelper() {
    }

    /**
     * Starts a table whose first column is the auto-increment id (BaseColumns._ID), so a row read
     * with SELECT * has its id at position 0 and the appended columns after it, in append order.
     */
    public static SqlBuilder createSql(String table) {
        return new SqlBuilder(table);
    }

    public static final class SqlBuilder {
        private final String table;
        private final StringBuilder columns = new StringBuilder();

        private SqlBuilder(String table) {
            this.table = table;
            columns.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        }

        private SqlBuilder append(String name, String type) {
            columns.append(", ").append(name).append(' ').append(type);
            return this;
        }

        public SqlBuilder appendInt(String name) {
            return append(name, "INTEGER");
        }

        /**
         * Small numbers and booleans stored as 1 or 0.
         */
        public SqlBuilder appendShort(String name) {
            return append(name, "SMALLINT");
        }

        public SqlBuilder appendString(String name) {
            return append(name, "TEXT");
        }

        /**
         * Text that may hold any language, such as a label. SQLite keeps all text as Unicode, so
         * this is a TEXT column too.
         */
        public SqlBuilder appendUnicodeString(String name) {
            return append(name, "NTEXT");
        }

        public String sql() {
            return "CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")";
        }
    }
}
