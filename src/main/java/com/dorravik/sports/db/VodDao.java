package com.dorravik.sports.db;

import com.dorravik.sports.bean.CatagoryBean;
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.bean.EpgStatus;
import com.dorravik.sports.bean.SoccerCategory;
import com.dorravik.sports.bean.SoccerInfo;
import com.dorravik.sports.bean.SubscribeItem;
import com.dorravik.sports.mvp.bean.LiveEpg;
import com.dorravik.sports.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The app's local database, through xUtils' DbManager (x.Ext is initialised by the application).
 * Every method catches DbException itself and logs it: a query then answers null, a write does
 * nothing.
 */
public class VodDao {
    private static final String TAG = VodDao.class.getSimpleName();
    private static final String DB_NAME = "sports.db";
    private static final int DB_VERSION = 1;

    private static VodDao mInstance = null;

    private final DbManager.DaoConfig mDaoConfig = new DbManager.DaoConfig()
            .setDbName(DB_NAME)
            .setDbVersion(DB_VERSION);

    private VodDao() {
    }

    public static synchronized VodDao newInstances() {
        if (mInstance == null) {
            mInstance = new VodDao();
        }
        return mInstance;
    }

    private DbManager getDb() throws DbException {
        return x.getDb(mDaoConfig);
    }

    /************************************* ChBean */
    public List<ChBean> queryChBeanAll() {
        try {
            return getDb().findAll(ChBean.class);
        } catch (DbException e) {
            LogUtil.e(TAG, "queryChBeanAll " + e.getMessage());
        }
        return null;
    }

    /**
     * The favourites: rows whose program_state is 1.
     */
    public List<ChBean> queryFavChBeans() {
        try {
            return getDb().selector(ChBean.class).where("program_state", "=", 1).findAll();
        } catch (DbException e) {
            LogUtil.e(TAG, "queryFavChBeans " + e.getMessage());
        }
        return null;
    }

    public ChBean queryChBeanByChannelId(String categoryId, String channelId) {
        try {
            return getDb().selector(ChBean.class)
                    .where("category_id", "=", categoryId)
                    .and("channel_id", "=", channelId)
                    .findFirst();
        } catch (DbException e) {
            LogUtil.e(TAG, "queryChBeanByChannelId " + e.getMessage());
        }
        return null;
    }

    public List<ChBean> queryChBeanByCategoryId(String categoryId) {
        try {
            return getDb().selector(ChBean.class).where("category_id", "=", categoryId).findAll();
        } catch (DbException e) {
            LogUtil.e(TAG, "queryChBeanByCategoryId " + e.getMessage());
        }
        return null;
    }

    /**
     * Channels whose pinyin initials (short_title) contain the query. SQLite's LIKE ignores the
     * case of ASCII letters, so "cc" finds "CCTV".
     */
    public List<ChBean> queryChBeanByPinyin(String query) {
        try {
            return getDb().selector(ChBean.class).where("short_title", "like", "%" + query + "%").findAll();
        } catch (DbException e) {
            LogUtil.e(TAG, "queryChBeanByPinyin " + e.getMessage());
        }
        return null;
    }

    /**
     * Saves the bean, or updates the row stored for its (category_id, channel_id): the table has a
     * unique index on that pair and beans from the server carry no id. The bean takes the row's id.
     */
    public void updateChBean(ChBean bean) {
        try {
            DbManager db = getDb();
            ChBean stored = db.selector(ChBean.class)
                    .where("category_id", "=", bean.getCategory_id())
                    .and("channel_id", "=", bean.getChannel_id())
                    .findFirst();
            bean.setId(stored == null ? 0 : stored.getId());
            db.saveOrUpdate(bean);
        } catch (DbException e) {
            LogUtil.e(TAG, "updateChBean " + e.getMessage());
        }
    }

    public void deleteChBean(String categoryId, String channelId) {
        try {
            getDb().delete(ChBean.class, WhereBuilder.b("category_id", "=", categoryId)
                    .and("channel_id", "=", channelId));
        } catch (DbException e) {
            LogUtil.e(TAG, "deleteChBean " + e.getMessage());
        }
    }

    /************************************* CatagoryBean */
    public List<CatagoryBean> queryCategoryBeanAll() {
        try {
            return getDb().findAll(CatagoryBean.class);
        } catch (DbException e) {
            LogUtil.e(TAG, "queryCategoryBeanAll " + e.getMessage());
        }
        return null;
    }

    /**
     * Saves a new category, or updates a stored one by id while keeping its lock flag, which only
     * the lock screen sets (addCategoryBean).
     */
    public void updateCategoryBean(CatagoryBean bean) {
        try {
            DbManager db = getDb();
            if (db.findById(CatagoryBean.class, bean.getId()) == null) {
                db.save(bean);
            } else {
                db.update(bean, "name", "en_name", "icon", "code", "sequence", "description",
                        "type", "local");
            }
        } catch (DbException e) {
            LogUtil.e(TAG, "updateCategoryBean " + e.getMessage());
        }
    }

    /**
     * Saves or replaces the category with every column, the lock included.
     */
    public void addCategoryBean(CatagoryBean bean) {
        try {
            getDb().saveOrUpdate(bean);
        } catch (DbException e) {
            LogUtil.e(TAG, "addCategoryBean " + e.getMessage());
        }
    }

    public void deleteCategoryBean(String id) {
        try {
            getDb().deleteById(CatagoryBean.class, id);
        } catch (DbException e) {
            LogUtil.e(TAG, "deleteCategoryBean " + e.getMessage());
        }
    }

    /************************************* LiveEpg */
    public List<LiveEpg> queryAllEpgs() {
        try {
            return getDb().findAll(LiveEpg.class);
        } catch (DbException e) {
            LogUtil.e(TAG, "queryAllEpgs " + e.getMessage());
        }
        return null;
    }

    public LiveEpg queryEpg(String epgId) {
        try {
            return getDb().findById(LiveEpg.class, epgId);
        } catch (DbException e) {
            LogUtil.e(TAG, "queryEpg " + e.getMessage());
        }
        return null;
    }

    /**
     * Saves the programmes, replacing those stored under the same epg_id.
     */
    public void addAllEpg(List<LiveEpg> list) {
        try {
            getDb().saveOrUpdate(list);
        } catch (DbException e) {
            LogUtil.e(TAG, "addAllEpg " + e.getMessage());
        }
    }

    /**
     * Deletes the programmes dated (yyyy-MM-dd) before date.
     */
    public void deleteOldEpg(String date) {
        try {
            getDb().delete(LiveEpg.class, WhereBuilder.b("date", "<", date));
        } catch (DbException e) {
            LogUtil.e(TAG, "deleteOldEpg " + e.getMessage());
        }
    }

    /**
     * The channel's programme on air at time ("yyyy-MM-dd HH:mm:ss", local time), or null.
     */
    public LiveEpg queryCurrentEpg(String channelId, String time) {
        try {
            long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            return getDb().selector(LiveEpg.class)
                    .where("channel_id", "=", channelId)
                    .and("startTime", "<=", t)
                    .and("endTime", ">", t)
                    .findFirst();
        } catch (DbException | ParseException e) {
            LogUtil.e(TAG, "queryCurrentEpg " + e.getMessage());
        }
        return null;
    }

    /************************************* EpgStatus */
    public EpgStatus queryEpgStatus(String id) {
        try {
            return getDb().findById(EpgStatus.class, id);
        } catch (DbException e) {
            LogUtil.e(TAG, "queryEpgStatus " + e.getMessage());
        }
        return null;
    }

    public void addEpgStatus(EpgStatus status) {
        try {
            getDb().saveOrUpdate(status);
        } catch (DbException e) {
            LogUtil.e(TAG, "addEpgStatus " + e.getMessage());
        }
    }

    /************************************* SubscribeItem */
    public List<SubscribeItem> queryAllSubscribe() {
        try {
            return getDb().findAll(SubscribeItem.class);
        } catch (DbException e) {
            LogUtil.e(TAG, "queryAllSubscribe " + e.getMessage());
        }
        return null;
    }

    public SubscribeItem querySubscribeById(String epgId) {
        try {
            return getDb().findById(SubscribeItem.class, epgId);
        } catch (DbException e) {
            LogUtil.e(TAG, "querySubscribeById " + e.getMessage());
        }
        return null;
    }

    public void insertSubscribeItem(SubscribeItem item) {
        try {
            getDb().saveOrUpdate(item);
        } catch (DbException e) {
            LogUtil.e(TAG, "insertSubscribeItem " + e.getMessage());
        }
    }

    public void deleteSubscribeItemById(String epgId) {
        try {
            getDb().deleteById(SubscribeItem.class, epgId);
        } catch (DbException e) {
            LogUtil.e(TAG, "deleteSubscribeItemById " + e.getMessage());
        }
    }

    /************************************* Soccer */
    /**
     * The matches of date (yyyy-MM-dd) by start time; a null title gives every competition.
     */
    public List<SoccerInfo> querySoccersByTitleDate(String title, String date) {
        try {
            WhereBuilder where = WhereBuilder.b("date", "=", date);
            if (title != null) {
                where.and("game_title", "=", title);
            }
            return getDb().selector(SoccerInfo.class).where(where).orderBy("start_time").findAll();
        } catch (DbException e) {
            LogUtil.e(TAG, "querySoccersByTitleDate " + e.getMessage());
        }
        return null;
    }

    public List<SoccerCategory> queryAllSoccerCategorys() {
        try {
            return getDb().findAll(SoccerCategory.class);
        } catch (DbException e) {
            LogUtil.e(TAG, "queryAllSoccerCategorys " + e.getMessage());
        }
        return null;
    }

    /**
     * Stores the matches of date (yyyy-MM-dd) in place of those stored for it before.
     */
    public void addAllSoccer(String date, List<SoccerInfo> list) {
        try {
            DbManager db = getDb();
            db.delete(SoccerInfo.class, WhereBuilder.b("date", "=", date));
            db.save(list);
        } catch (DbException e) {
            LogUtil.e(TAG, "addAllSoccer " + e.getMessage());
        }
    }

    /**
     * Saves the competitions; a title already stored is replaced (unique index on title).
     */
    public void addAllSoccerCategory(List<SoccerCategory> list) {
        try {
            getDb().replace(list);
        } catch (DbException e) {
            LogUtil.e(TAG, "addAllSoccerCategory " + e.getMessage());
        }
    }
}
