/*
 * Maps UserFavorite objects to the user_favorite table: Properties gives the column order,
 * createTable and dropTable manage the table, the bindValues pair writes an entity's fields to
 * statement slots, and the readEntity pair rebuilds an entity from a cursor row. Slot numbers in
 * bindValues, cursor offsets in the readers and the Properties ordinals all follow the same column
 * order, so a new column must be added in every one of these places at the same index. The id is
 * the key; insert writes the generated row id back into the entity.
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
 * DAO for table "user_favorite".
*/
public class UserFavoriteDao extends AbstractDao<UserFavorite, Long> {

    public static final String TABLENAME = "user_favorite";

    /**
     * Properties of entity UserFavorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's index; statement slots are this index plus one and
         * cursor columns are offset plus this index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Words = new Property(1, String.class, "words", false, "words");
        public final static Property Key = new Property(2, String.class, "key", false, "key");
        public final static Property FavoriteMsg = new Property(3, String.class, "favoriteMsg", false, "favoriteMsg");
        public final static Property Type = new Property(4, int.class, "type", false, "type");
        public final static Property ClassicalType = new Property(5, String.class, "classicalType", false, "classicalType");
    }


    public UserFavoriteDao(DaoConfig config) {
        super(config);
    }
    
    public UserFavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Lets callers create the table only where missing; DaoMaster.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps row ids from being reused after deletes; type is NOT NULL, so it is
        // always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"user_favorite\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"words\" TEXT," + // 1: words
                "\"key\" TEXT," + // 2: key
                "\"favoriteMsg\" TEXT," + // 3: favoriteMsg
                "\"type\" INTEGER NOT NULL ," + // 4: type
                "\"classicalType\" TEXT);"); // 5: classicalType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_favorite\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserFavorite entity) {
        // Clearing first makes a skipped null field bind as SQL NULL; otherwise the value from the
        // previous entity bound on this reused statement would be written.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        String words = entity.getWords();
        if (words != null) {
            stmt.bindString(2, words);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String favoriteMsg = entity.getFavoriteMsg();
        if (favoriteMsg != null) {
            stmt.bindString(4, favoriteMsg);
        }
        // Bound unconditionally because type is a primitive int and the column rejects NULL.
        stmt.bindLong(5, entity.getType());
 
        String classicalType = entity.getClassicalType();
        if (classicalType != null) {
            stmt.bindString(6, classicalType);
        }
    }

    /**
     * Same bindings for Android's own statement class, which greenDAO uses on some code paths;
     * both overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserFavorite entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String words = entity.getWords();
        if (words != null) {
            stmt.bindString(2, words);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String favoriteMsg = entity.getFavoriteMsg();
        if (favoriteMsg != null) {
            stmt.bindString(4, favoriteMsg);
        }
        stmt.bindLong(5, entity.getType());
 
        String classicalType = entity.getClassicalType();
        if (classicalType != null) {
            stmt.bindString(6, classicalType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id sits at offset + 0; a NULL id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserFavorite readEntity(Cursor cursor, int offset) {
        // Constructor argument order must match the column order, id first and classicalType last.
        UserFavorite entity = new UserFavorite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // words
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // favoriteMsg
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // classicalType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserFavorite entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWords(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFavoriteMsg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // No NULL check: a NULL here would read as 0, and the schema forbids NULL in this column.
        entity.setType(cursor.getInt(offset + 4));
        entity.setClassicalType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserFavorite entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so an entity inserted with a
        // null id gets its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserFavorite entity) {
        // Null-safe, unlike hasKey below, which dereferences the entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserFavorite entity) {
        // A null id marks an entity not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updates by key, which rely on the id being set.
        return true;
    }
    
}
