/*
 * ORMLite open helper for the local SQLite database named tibet. On first open it creates one
 * table per listed entity class, and upgrades leave the schema as it is. Two static helpers move
 * the database file: one seeds it from a bundled raw resource when it is absent, and the other
 * copies it to the cache root.
 */
package com.solraren.tibetandroid.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.solraren.library.frame.application.CustomApplication;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.AlbumItemReadStatus;
import com.solraren.tibetandroid.frame.pojo.AlbumReadStatus;
import com.solraren.tibetandroid.frame.pojo.DriveDiarySegments;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.SearchHistroy;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * @className: DBHelper 
 * @description: ormLite数据库帮助类
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	public final static String DB_NAME = "tibet";

	/**
	 * With a data directory of /data, this resolves to /data/data/<package>/databases/, built from
	 * HLConstants.PACKAGE_NAME.
	 */
	public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"
			+ HLConstants.PACKAGE_NAME + "/databases/";

	/**
	 * Raising this calls onUpgrade, which has no body, so existing tables are kept unchanged.
	 */
	private final static int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the tables of the services in frame/pojo/service. DriveRoadSection declares no
	 * columns (its service has no caller), so it gets none.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// The tables are created in order inside one try block. If one throws, the ones after it
		// are not created and the error is only logged.
		try {
			TableUtils.createTable(connectionSource, SearchHistroy.class);
			TableUtils.createTable(connectionSource, AlbumItemReadStatus.class);
			TableUtils.createTable(connectionSource, AlbumReadStatus.class);
			TableUtils.createTable(connectionSource, DriveDiarySegments.class);
			TableUtils.createTable(connectionSource, DriveRoad.class);
		} catch (SQLException e) {
			LogUtil.logDebug(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

	}

	public static void copyDataBase() {
		try {
			File dir = new File(DB_PATH);
			dir.mkdirs();
			File file = new File(dir, DB_NAME);
			// Seeds only when no file exists yet, so an existing database is never overwritten.
			if (!file.exists()) {
				FileOutputStream fos = new FileOutputStream(file);
				InputStream is = CustomApplication.getInstance().getResources().openRawResource(R.drawable.ic_launcher);

				int count;
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks. read returns -1 at the end of the stream, and only
				// count bytes of the last chunk are written.
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				is.close();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void copyDataBaseToSDCard() {
		try {
			File file = new File(new File(DB_PATH),DB_NAME);
			FileInputStream fileInputStream = new FileInputStream(file);
			FileUtil.writeFile(HLConstants.CACHE_ROOT + DB_NAME, fileInputStream);
		} catch (Exception e) {

		}
	}
}
