/*
 * Ties the two greenDAO DAOs to one database and one identity-scope setting. For each DAO, the
 * constructor copies its config from daoConfigMap, sets up its identity scope, builds the DAO
 * against this session and registers it under its entity class. clear empties both scopes, after
 * which entities are loaded fresh from the database.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userFavoriteDaoConfig;
    private final DaoConfig userUnsyncTableDaoConfig;

    private final UserFavoriteDao userFavoriteDao;
    private final UserUnsyncTableDao userUnsyncTableDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Clones the template config so that the identity scope set up next belongs to this
        // session rather than to the shared map entry; if the map has no entry for the DAO class,
        // get returns null and clone throws NullPointerException here.
        userFavoriteDaoConfig = daoConfigMap.get(UserFavoriteDao.class).clone();
        userFavoriteDaoConfig.initIdentityScope(type);

        userUnsyncTableDaoConfig = daoConfigMap.get(UserUnsyncTableDao.class).clone();
        userUnsyncTableDaoConfig.initIdentityScope(type);

        userFavoriteDao = new UserFavoriteDao(userFavoriteDaoConfig, this);
        userUnsyncTableDao = new UserUnsyncTableDao(userUnsyncTableDaoConfig, this);

        registerDao(UserFavorite.class, userFavoriteDao);
        registerDao(UserUnsyncTable.class, userUnsyncTableDao);
    }
    
    public void clear() {
        userFavoriteDaoConfig.clearIdentityScope();
        userUnsyncTableDaoConfig.clearIdentityScope();
    }

    public UserFavoriteDao getUserFavoriteDao() {
        return userFavoriteDao;
    }

    public UserUnsyncTableDao getUserUnsyncTableDao() {
        return userUnsyncTableDao;
    }

}
