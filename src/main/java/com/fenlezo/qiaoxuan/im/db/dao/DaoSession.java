/*
 * Holds one MessageDao and one MsgStatusDao for a single session. Each is built from its own clone
 * of the DAO config in the map from DaoMaster, with an identity scope of the requested type. The
 * session registers each DAO under its entity class. clear() empties both entity caches.
 */
package com.fenlezo.qiaoxuan.im.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.qiaoxuan.im.db.entity.MessageEntity;
import com.fenlezo.qiaoxuan.im.db.entity.MsgStatus;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig messageDaoConfig;

    private final DaoConfig msgStatusDaoConfig;

    private final MessageDao messageDao;

    private final MsgStatusDao msgStatusDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope created next private to this session instead of
        // changing the shared config in DaoMaster's map.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        msgStatusDaoConfig = daoConfigMap.get(MsgStatusDao.class).clone();
        msgStatusDaoConfig.initIdentityScope(type);

        messageDao = new MessageDao(messageDaoConfig, this);
        msgStatusDao = new MsgStatusDao(msgStatusDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic entity operations can find
        // the right table.
        registerDao(MessageEntity.class, messageDao);
        registerDao(MsgStatus.class, msgStatusDao);
    }

    /**
     * Empties both identity scopes, so later reads in this session build fresh entity objects from
     * the database.
     */
    public void clear() {
        messageDaoConfig.getIdentityScope().clear();
        msgStatusDaoConfig.getIdentityScope().clear();
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public MsgStatusDao getMsgStatusDao() {
        return msgStatusDao;
    }
}
