/*
 * Keeps promotion records in a single SQLite table. Its CREATE statement is built from a map of
 * column names to types plus a composite primary key of promotion and trigger. SQLiteOpenHelper
 * calls `onCreate` on first open and `onUpgrade` when the stored version is older. Any database
 * older than version 8 is dropped and rebuilt, losing its rows. The `execute*` methods wrap query,
 * insert, update and delete on that one table, and throw `SQLiteExecuteException` when the
 * platform call returns -1.
 */
package com.linecorp.pion.promotion.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.linecorp.pion.promotion.internal.enumeration.SQLiteColumnType;
import com.linecorp.pion.promotion.internal.exception.SQLiteExecuteException;
import com.linecorp.pion.promotion.internal.model.SQLiteTableSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "promotion_data.db";

    /**
     * Changing this number makes SQLiteOpenHelper run `onUpgrade`. The existing branch there
     * handles only old versions below 8, so a newer version needs its own handling.
     */
    private static final int DB_VERSION = 8;

    private static final String TABLE_NAME = "webview";

    /**
     * These column names are public so callers build ContentValues and where clauses with the same
     * strings the schema uses.
     */
    public static final String TYPE = "type";

    public static final String CHANNEL = "channel";

    public static final String PROMOTION = "promotion";

    public static final String FRAME = "frame";

    public static final String FRAME_TYPE = "frameType";

    public static final String ALLOW_CACHE = "allowCache";

    public static final String NOT_SHOW_CLICKED_AT = "notShowClickedAt";

    public static final String NOT_SHOW_UNTIL = "notShowUntil";

    public static final String RECEIVED_AT = "receivedAt";

    public static final String TRIGGER = "trigger";

    public PromotionDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static void createTable(SQLiteDatabase database) {
        database.execSQL(getCreateTableQuery(TABLE_NAME, getTableSchema()));
    }

    private static void dropTable(SQLiteDatabase database) {
        database.execSQL(getDropTableQuery(TABLE_NAME));
    }

    private static String getDropTableQuery(String tableName) {
        // There is no IF EXISTS, so dropping a missing table throws SQLException; `onUpgrade`
        // swallows it.
        return "DROP TABLE " + tableName;
    }

    /**
     * Example result: `CREATE TABLE webview (allowCache INTEGER,..., frameType TEXT, PRIMARY KEY (
     * promotion, trigger ) )`. Every column is followed by a comma, so the PRIMARY KEY clause can
     * follow directly. Column order comes from map iteration.
     */
    private static String getCreateTableQuery(String tableName, SQLiteTableSchema tableSchema) {
        final Map<String, SQLiteColumnType> columns = tableSchema.getColumns();
        final List<String> primaryKeyFields = tableSchema.getPrimaryKeyFields();

        // At least one key field is required before any SQL is built, because `get(0)` below reads
        // the first one.
        if (primaryKeyFields.size() < 1) {
            throw new SQLiteExecuteException("there is no primary key setting");
        }

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE ");
        queryBuilder.append(tableName);
        queryBuilder.append(" (");
        for (Map.Entry<String, SQLiteColumnType> column : columns.entrySet()) {
            queryBuilder.append(column.getKey());
            queryBuilder.append(' ');
            // The SQL type keyword is taken from the column's SQLiteColumnType value.
            queryBuilder.append(column.getValue().getValue());
            queryBuilder.append(',');
        }

        queryBuilder.append(" PRIMARY KEY ( ");
        queryBuilder.append(primaryKeyFields.get(0));
        for (int i = 1; i < primaryKeyFields.size(); i += 1) {
            queryBuilder.append(", ");
            queryBuilder.append(primaryKeyFields.get(i));
        }
        queryBuilder.append(" ) ");

        queryBuilder.append(')');

        return queryBuilder.toString();
    }

    private static SQLiteTableSchema getTableSchema() {
        // This is a HashMap, so column order in the created table is unspecified; rows are read
        // and written by column name.
        final Map<String, SQLiteColumnType> columns = new HashMap<>();
        columns.put(ALLOW_CACHE, SQLiteColumnType.INTEGER);
        columns.put(CHANNEL, SQLiteColumnType.TEXT);
        columns.put(FRAME, SQLiteColumnType.TEXT);
        columns.put(NOT_SHOW_CLICKED_AT, SQLiteColumnType.INTEGER);
        columns.put(NOT_SHOW_UNTIL, SQLiteColumnType.INTEGER);
        columns.put(PROMOTION, SQLiteColumnType.TEXT);
        columns.put(RECEIVED_AT, SQLiteColumnType.INTEGER);
        columns.put(TRIGGER, SQLiteColumnType.TEXT);
        columns.put(TYPE, SQLiteColumnType.TEXT);
        columns.put(FRAME_TYPE, SQLiteColumnType.TEXT);

        final List<String> primaryKeyFields = new ArrayList<>();
        // The composite key means a second insert with the same promotion and trigger pair
        // violates the constraint. `insert` then returns -1, which becomes an exception.
        primaryKeyFields.add(PROMOTION);
        primaryKeyFields.add(TRIGGER);

        return SQLiteTableSchema.builder().columns(columns).primaryKeyFields(primaryKeyFields).build();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // For any version below 8, the old table is discarded. The SQLException from a missing
        // table is ignored so that `createTable` still runs.
        if (oldVersion < 8) {
            try {
                dropTable(database);
            } catch (SQLException ignore) {}
            createTable(database);
        }
    }

    public Cursor executeSelectQuery(String whereClause, String[] whereArgs) {
        // A null column array selects every column. The caller owns the returned Cursor and must
        // close it.
        return getReadableDatabase().query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
    }

    public void executeInsertQuery(ContentValues cv) {
        final long id = getWritableDatabase().insert(TABLE_NAME, null, cv);
        if (id == -1) throw new SQLiteExecuteException("insert failed : " + cv);
    }

    public void executeUpdateQuery(String whereClause, String[] whereArgs, ContentValues cv) {
        // `whereArgs` are bound to `?` placeholders in `whereClause`; a null where clause updates
        // every row.
        final long id = getWritableDatabase().update(TABLE_NAME, cv, whereClause, whereArgs);
        if (id == -1) throw new SQLiteExecuteException("update failed : " + cv);
    }

    public void executeDeleteQuery(String whereClause, String[] whereArgs) {
        // A null where clause deletes every row in the table.
        final long id = getWritableDatabase().delete(TABLE_NAME, whereClause, whereArgs);
        if (id == -1) throw new SQLiteExecuteException("delete failed : " + whereClause + Arrays.toString(whereArgs));
    }
}
