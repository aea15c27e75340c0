/*
 * Wraps four OrmLite DAOs taken from a newly built DatabaseHelper and offers simple create and
 * query calls on them. Every method catches SQLException, prints it and returns false, null or
 * nothing, so callers cannot tell a failure from an empty result. Greeting records reuse the
 * status table: createRing stores an "ownerUid,uid" string that getCalledUser later looks up.
 */
package com.lanbetia.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.UserMessagesStatus;

import java.sql.SQLException;
import java.util.List;

/** 本地数据：登录记录、设备激活、用户、状态标记、打招呼记录 */
public class AppDataManager {
	private Dao<ModeUser, Integer> userDao;
	private Dao<ModeUserLogined, Integer> loginedDao;
	private Dao<ModeDeviceActive, Integer> activeDao;
	private Dao<UserMessagesStatus, Integer> statusDao;

	/**
	 * If any getDao call throws, that DAO and the ones after it stay null.
	 */
	public AppDataManager(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		try {
			userDao = helper.getDao(ModeUser.class);
			loginedDao = helper.getDao(ModeUserLogined.class);
			activeDao = helper.getDao(ModeDeviceActive.class);
			statusDao = helper.getDao(UserMessagesStatus.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 是否已有该状态标记 */
	public boolean getMessagesStatus(String status) {
		try {
			// Counts rows whose status equals the argument exactly; SelectArg binds the value as a
			// query parameter instead of placing it in the SQL text.
			return statusDao.queryBuilder().where().eq("status", new SelectArg(status)).countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void createMessagesStatus(UserMessagesStatus status) {
		try {
			statusDao.create(status);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 保存登录记录：同一uid的旧记录删除后重新插入，最后登录的排在最后 */
	public void createLogined(ModeUserLogined logined) {
		try {
			// Deleting first keeps a single row per uid. Example: rows A (id 1) and B (id 2);
			// logging in as A again deletes id 1 and inserts A with a fresh generated id, so id
			// order becomes B, then A.
			DeleteBuilder<ModeUserLogined, Integer> delete = loginedDao.deleteBuilder();
			delete.where().eq("uid", new SelectArg(logined.getUid()));
			delete.delete();
			loginedDao.create(logined);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 最后一次登录的用户，没有时返回null */
	public ModeUserLogined getLastLogined() {
		try {
			// Descending id order, first row only, gives the most recently inserted login.
			return loginedDao.queryBuilder().orderBy("id", false).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 全部登录记录，按登录先后排列 */
	public List<ModeUserLogined> selectLogined() {
		try {
			// Ascending id order; a failed query returns null rather than an empty list.
			return loginedDao.queryBuilder().orderBy("id", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public ModeDeviceActive getActive() {
		try {
			// createActive only inserts, so several rows can exist; this returns the one with the
			// highest id.
			return activeDao.queryBuilder().orderBy("id", false).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void createActive(ModeDeviceActive active) {
		try {
			activeDao.create(active);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 已保存带设备号的激活记录 */
	public boolean isActive() {
		try {
			// Rows whose device_no is SQL NULL fail the ne test as well, because SQL comparisons
			// with NULL are never true.
			return activeDao.queryBuilder().where().ne("device_no", new SelectArg("")).countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void createUser(ModeUser user) {
		try {
			userDao.create(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one stored user has this uid.
	 */
	public boolean queryUser(String uid) {
		try {
			return userDao.queryBuilder().where().eq("uid", new SelectArg(uid)).countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public List<ModeUser> selectUser() {
		try {
			return userDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 记录已打过招呼，键为 "ownerUid,uid"，存为状态标记 */
	public void createRing(ModeSearchItem item, String ownerUid) {
		UserMessagesStatus ring = new UserMessagesStatus();
		ring.setUid(ownerUid);
		// Example: owner 100 greeting user 200 stores the status "100,200", and
		// getCalledUser("100,200") then returns true.
		ring.setStatus(ownerUid + "," + item.getUid());
		createMessagesStatus(ring);
	}

	/** key 为 "ownerUid,uid" */
	public boolean getCalledUser(String key) {
		return getMessagesStatus(key);
	}
}
