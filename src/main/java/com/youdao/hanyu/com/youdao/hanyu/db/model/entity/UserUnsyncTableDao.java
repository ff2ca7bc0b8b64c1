/*
 * Maps UserUnsyncTable objects to rows of user_unsync_table for greenDAO. Writes go through
 * bindValues, which fills statement parameters 1 to 5 in column order. Reads go through
 * readEntity, which takes cursor columns offset to offset+4 in that same order. Both depend on the
 * column sequence in createTable and the ordinals in Properties. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity, and hasKey treats a null id as
 * unsaved.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "user_unsync_table".
*/
public class UserUnsyncTableDao extends AbstractDao<UserUnsyncTable, Long> {

    public static final String TABLENAME = "user_unsync_table";

    /**
     * Properties of entity UserUnsyncTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column ordinal used by cursor reads; isSynced and oprateType are
         * stored under the shorter column names synced and oprate.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "key");
        public final static Property Type = new Property(2, String.class, "type", false, "type");
        public final static Property IsSynced = new Property(3, Boolean.class, "isSynced", false, "synced");
        public final static Property OprateType = new Property(4, int.class, "oprateType", false, "oprate");
    }


    public UserUnsyncTableDao(DaoConfig config) {
        super(config);
    }
    
    public UserUnsyncTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index, so ifNotExists guards both statements.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"user_unsync_table\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"key\" TEXT," + // 1: key
                "\"type\" TEXT NOT NULL ," + // 2: type
                "\"synced\" INTEGER NOT NULL ," + // 3: isSynced
                "\"oprate\" INTEGER NOT NULL );"); // 4: oprateType
        // The unique index on key allows at most one pending change per key. A second insert with
        // the same non-null key fails, while SQLite lets several NULL keys coexist.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_user_unsync_table_key ON user_unsync_table" +
                " (\"key\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_unsync_table\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserUnsyncTable entity) {
        // Statements are reused, so clearing matters: for an entity with a null id or key, that
        // parameter stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // With no id, parameter 1 stays NULL and the AUTOINCREMENT column assigns the next id.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        stmt.bindString(3, entity.getType());
        // Stored as 1 for true and 0 for false; readEntity maps any non-zero value back to true.
        stmt.bindLong(4, entity.getIsSynced() ? 1L: 0L);
        stmt.bindLong(5, entity.getOprateType());
    }

    /**
     * Same binding order for the Android SQLiteStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserUnsyncTable entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        stmt.bindString(3, entity.getType());
        stmt.bindLong(4, entity.getIsSynced() ? 1L: 0L);
        stmt.bindLong(5, entity.getOprateType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row: with offset 3, id is column 3
        // and key is column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserUnsyncTable readEntity(Cursor cursor, int offset) {
        UserUnsyncTable entity = new UserUnsyncTable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.getString(offset + 2), // type
            cursor.getShort(offset + 3) != 0, // isSynced
            cursor.getInt(offset + 4) // oprateType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserUnsyncTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getString(offset + 2));
        entity.setIsSynced(cursor.getShort(offset + 3) != 0);
        entity.setOprateType(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserUnsyncTable entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserUnsyncTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(UserUnsyncTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
