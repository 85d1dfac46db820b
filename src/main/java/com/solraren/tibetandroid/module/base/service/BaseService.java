/*
 * Generic ORMLite data access for one entity type per subclass: the constructor runs initDao,
 * which reads the entity class from the subclass's type argument, creates the table if missing and
 * fetches the DAOs and table name. Operations catch and log SQL errors and return false, 0, null
 * or true (isExpired) instead of throwing. Subclasses can run their own SQL through getCountBySql
 * and queryRaw, and isExpired checks the age of a cache_date_time column.
 */
package com.solraren.tibetandroid.module.base.service;

import com.solraren.library.frame.application.CustomApplication;
import com.solraren.library.frame.util.DateUtil;
import com.solraren.tibetandroid.frame.db.DBHelper;
import com.solraren.tibetandroid.frame.util.InvokeUtil;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

import roboguice.util.Strings;

public class BaseService<T> implements IBaseService<T> {

	/**
	 * dao and daoInt are both fetched by getDao for the same entity class and differ only in their
	 * declared id type.
	 */
	protected Dao<T, String> dao;
	protected Dao<T, Integer> daoInt;
	protected DBHelper dbHelper;
	private Class<T> entityClass;
	protected String tableName;

	public BaseService() {
		// Runs before subclass field initialisers, so an overriding initDao cannot rely on the
		// subclass's own fields.
		initDao();
	}

	@SuppressWarnings("unchecked")
	protected void initDao() {
		try {
			dbHelper = OpenHelperManager.getHelper(
					CustomApplication.getInstance(), DBHelper.class);
			// getClass() is the concrete subclass, so extends BaseService<Foo> yields Foo.class;
			// creating BaseService directly throws ClassCastException, which the SQLException
			// catch does not handle.
			Type genType = getClass().getGenericSuperclass();
			entityClass = (Class<T>) ((ParameterizedType) genType)
					.getActualTypeArguments()[0];

			// 如果表不存在，新建表
			TableUtils.createTableIfNotExists(dbHelper.getConnectionSource(),
					entityClass);

			dao = dbHelper.getDao(entityClass);
			daoInt = dbHelper.getDao(entityClass);

			// The table's name as the library gives it: the annotation's, else the class's in lower case.
			tableName = DatabaseTableConfig.extractTableName(entityClass);

		} catch (SQLException e) {
			// Fields assigned after the failing step stay null.
			LogUtil.logDebug(e);
		}
	}

	/**
	 * 清空表内所有记录
	 * 
	 * @return
	 */
	@Override
	public boolean clearTable() {
		boolean result = false;
		if (!Strings.isEmpty(tableName)) {
			try {
				// Removes rows but leaves SQLite's AUTOINCREMENT counter as it was.
				dao.executeRaw("delete from " + tableName);
				result = true;
			} catch (Exception e) {
				LogUtil.logDebug(e);
			}
		}
		return result;
	}

	/**
	 * 删除表内所有记录,同时自增长id清零
	 * 
	 * @return
	 */
	@Override
	public boolean clearTableZero() {
		boolean result = false;
		if (!Strings.isEmpty(tableName)) {
			try {
				dao.executeRaw("delete from " + tableName);
				// Setting seq to 0 makes the next AUTOINCREMENT id 1; if sqlite_sequence does not
				// exist the update throws and false is returned although the rows are already
				// deleted.
				dao.executeRaw("update sqlite_sequence set seq=0 where name = '"
						+ tableName + "'");
				result = true;
			} catch (Exception e) {
				LogUtil.logDebug(e);
			}
		}
		return result;
	}

	@Override
	public Long getCount() {
		Long result;
		try {
			QueryBuilder<T, String> qb = dao.queryBuilder();
			// COUNT query; a failure returns 0, which looks the same as an empty table.
			qb.setCountOf(true);
			result = dao.countOf(qb.prepare());
		} catch (SQLException e) {
			LogUtil.logDebug(e);
			result = 0L;
		}
		return result;
	}

	/**
	 * 得到满足sql语句的条数
	 * 
	 * @param sql
	 * @return
	 */
	protected Long getCountBySql(String sql) {
		Long result;
		try {
			// Reads the first cell of the first row as a long, e.g. [["42"]] gives 42; no rows, a
			// null cell or non-numeric text all give 0.
			result = Long.parseLong(daoInt.queryRaw(sql).getResults().get(0)[0]);
		} catch (Exception e) {
			LogUtil.logDebug(e);
			result = 0L;
		}
		return result;
	}

	/**
	 * 新增表内记录
	 * 
	 * @param t
	 * @return
	 */
	@Override
	public boolean addOrUpdateObj(T t) {
		boolean result = false;
		try {
			dao.createOrUpdate(t);
			result = true;
		} catch (SQLException e) {
			LogUtil.logDebug(e);
		}
		return result;
	}

	/**
	 * 新增表内记录
	 * 
	 * @param datas
	 * @return
	 */
	@Override
	public boolean addOrUpdateList(List<T> datas) {
		boolean result = false;
		if (datas != null) {
			try {
				// If any createOrUpdate throws, setTransactionSuccessful is skipped and
				// endTransaction rolls back the whole batch; an empty list returns true.
				dbHelper.getWritableDatabase().beginTransaction();
				try {
					for (T t : datas) {
						dao.createOrUpdate(t);
					}
					dbHelper.getWritableDatabase().setTransactionSuccessful();
					result = true;
				} finally {
					dbHelper.getWritableDatabase().endTransaction();
				}
			} catch (SQLException e) {
				LogUtil.logDebug(e);
			}
		}

		return result;
	}

	/**
	 * 删除表内记录
	 * 
	 * @param t
	 * @return
	 */
	@Override
	public boolean delete(T t) {
		boolean result = false;
		try {
			// Returns true even when no row matched, since the affected count is ignored.
			dao.delete(t);
			result = true;
		} catch (SQLException e) {
			LogUtil.logDebug(e);
		}
		return result;
	}

	/**
	 * 查询对象
	 * 
	 * @param pk
	 * @return
	 */
	@Override
	public T queryObj(String pk) {
		T result = null;
		try {
			// Null both when no row has that id and when the query fails.
			result = dao.queryForId(pk);
		} catch (SQLException e) {
			LogUtil.logDebug(e);
		}
		return result;
	}

	/**
	 * 查询全部
	 * 
	 * @return
	 */
	@Override
	public List<T> queryAll() {
		List<T> result = null;
		try {
			// Null on failure, not an empty list.
			result = dao.queryForAll();
		} catch (SQLException e) {
			LogUtil.logDebug(e);
		}
		return result;
	}

	/**
	 * 根据sql语句查询
	 * 
	 * @param sql
	 * @return
	 */
	protected List<T> queryRaw(String sql) {
		List<T> results = null;
		if (sql != null && entityClass != null) {
			try {
				GenericRawResults<T> rawResults = dao.queryRaw(sql,
						new RawRowMapper<T>() {
							@Override
							public T mapRow(String[] columnNames,
									String[] resultColumns) throws SQLException {
								T t = null;
								try {
									// Needs a no-arg constructor; each column maps to a setter by
									// capitalising its first letter, e.g. cache_date_time becomes
									// setCache_date_time. A column named id in any case is parsed
									// as Integer and all others are passed as String; on any
									// exception the partly filled or null object is still returned
									// as the row.
									t = entityClass.newInstance();
									for (int i = 0; i < columnNames.length; i++) {
										String bindFieldName = "set"
												+ (String.valueOf(columnNames[i]
														.charAt(0)))
														.toUpperCase()
												+ columnNames[i].substring(1,
														columnNames[i].length());
										if ("id"
												.equalsIgnoreCase(columnNames[i])) {
											InvokeUtil.setIntegerValue(t,
													bindFieldName,
													Integer.parseInt(resultColumns[i]));
										} else {
											InvokeUtil.setStringValue(t,
													bindFieldName,
													resultColumns[i]);
										}
									}
								} catch (Exception e) {
									LogUtil.logDebug(e);
								}
								return t;
							}
						});
				results = rawResults.getResults();
			} catch (SQLException e) {
				LogUtil.logDebug(e);
			}
		}
		return results;
	}

	/**
	 * 判断表内缓存是否过期
	 * 
	 * @param where
	 * @return
	 */

	protected boolean isExpired(String where) {
		boolean result = true;
		try {
			// where is inserted verbatim and must include the WHERE keyword, e.g. "where
			// type='1'"; only the first row found is checked.
			String sql = "select cache_date_time from " + tableName
					+ " %s limit 0,1";
			sql = String.format(sql, Strings.isEmpty(where) ? "" : where);
			List<String[]> queryRes = dao.queryRaw(sql).getResults();
			if (queryRes != null && queryRes.size() != 0) {
				String[] strings = queryRes.get(0);
				if (strings != null && strings.length != 0) {
					String lastCacheTime = strings[0];
					// Fresh only if the gap from now, by DateUtil.getTimesBetween, is under 60000
					// in absolute value; an empty table, a blank value or any error leaves it
					// expired.
					if (!Strings.isEmpty(lastCacheTime)
							&& Math.abs(DateUtil.getTimesBetween(lastCacheTime,
									DateUtil.getNowString()).longValue()) < 60 * 1000L) {
						result = false;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logDebug(e);
		}
		return result;
	}

	public boolean isExpired() {
		// An empty where leaves %s blank, so the check covers the whole table.
		return isExpired("");
	}

}
