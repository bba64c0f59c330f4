/*
 * Keeps signed-in accounts in a local SQLite database with three tables: account rows keyed by app
 * uid, third-party login credentials keyed by uid plus login type and auth type, and key-value
 * extras keyed by uid plus key. Every SQL statement is built with String.format from the table and
 * column constants, and lookup values go in as ? bind arguments turned into strings. One shared
 * helper comes from getInstance, and each read or write method opens the database through
 * SQLiteOpenHelper when it is called. A LoginType is stored as two integer columns and rebuilt
 * with LoginType.parseValue on read.
 */
package com.galnotra.sdk.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

public class AccountSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "AccountSQLiteHelper";
    private static final String DB_NAME = "lilith_sdk_db";
    /**
     * Raising this runs onUpgrade on existing installs, and the account table is kept only for the
     * step from 1 to 2.
     */
    private static final int DB_VERSION = 2;

    /**
     * 账号清理后最大数量
     */
    private static final int MAX_ACCOUNT_SIZE = 6;

    // 用户基本信息表
    private static final String TABLE_ACCOUNT = "account_info";
    /**
     * executeClear ranks accounts by this column, newest first, when it trims them to
     * MAX_ACCOUNT_SIZE.
     */
    private static final String COLUMN_ACCOUNT_MODIFY_TIMESTAMP = "modify_time";
    private static final String COLUMN_ACCOUNT_SHOW_NAME = "show_name";
    /**
     * This column is declared INTEGER PRIMARY KEY, so at most one account row exists per uid.
     */
    private static final String COLUMN_ACCOUNT_UID = "app_uid";
    private static final String COLUMN_ACCOUNT_TOKEN = "app_token";
    private static final String COLUMN_ACCOUNT_PLATFROM_ID = "platform_id";
    private static final String COLUMN_ACCOUNT_PLATFROM_TOKEN = "platform_token";
    private static final String COLUMN_ACCOUNT_LOGIN_TYPE = "login_type";
    private static final String COLUMN_ACCOUNT_AUTH_TYPE = "auth_type";
    /**
     * onCreate fills the placeholders in this order: table, uid as primary key, show name, token,
     * login type, auth type, platform id, platform token, modify time. The three INTEGER columns
     * after the two VARCHARs therefore hold login type, auth type and platform id.
     */
    private static final String SQL_CREATE_ACCOUNT_TABLE =
            "CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY,%s VARCHAR,%s VARCHAR,%s INTEGER,%s INTEGER,%s INTEGER,%s VARCHAR,%s INTEGER)";

    // 三方平台用户信息
    private static final String TABLE_THIRD_PARTY = "third_party";
    private static final String COLUMN_THIRD_PARTY_OPEN_ID = "open_id";
    private static final String COLUMN_THIRD_PARTY_ACCESS_TOKEN = "access_token";
    /**
     * This has the same name, app_uid, as the account column, so the clear statements in
     * executeClear can match rows across tables by uid.
     */
    private static final String COLUMN_THIRD_PARTY_UID = "app_uid";
    private static final String COLUMN_THIRD_PARTY_LOGIN_TYPE = "login_type";
    private static final String COLUMN_THIRD_PARTY_AUTH_TYPE = "auth_type";
    /**
     * The composite key over uid, login type and auth type lets each uid hold at most one
     * credential per LoginType, and the conflict handling in insertThirdPartyInfo depends on it.
     */
    private static final String SQL_CREATE_THIRD_PARTY_TABLE =
            "CREATE TABLE IF NOT EXISTS %s(%s INTEGER,%s INTEGER,%s INTEGER,%s VARCHAR,%s VARCHAR,"
                    + "PRIMARY KEY(%s,%s,%s))";

    // 用户扩展表
    private static final String TABLE_USER_EXTRA = "user_extra";
    private static final String COLUMN_USER_EXTRA_UID = "app_uid";
    private static final String COLUMN_USER_EXTRA_KEY = "key";
    private static final String COLUMN_USER_EXTRA_VALUE = "value";
    /**
     * The primary key over uid and key keeps one value per key for each uid.
     */
    private static final String SQL_CREATE_USER_EXTRA_TABLE =
            "CREATE TABLE IF NOT EXISTS %s(%s INTEGER,%s VARCHAR,%s VARCHAR,"
                    + "PRIMARY KEY(%s,%s))";

    /**
     * 获取token记录
     */
    private static final String SQL_QUERY_ACCOUNT_ALL =
            "SELECT %s,%s,%s,%s,%s FROM %s ORDER BY %s DESC LIMIT %s";

    /**
     * 根据类型获取token记录
     */
    private static final String SQL_QUERY_ACCOUNT_BY_TYPE =
            "SELECT %s,%s,%s,%s,%s FROM %s WHERE %s = ? AND %s = ?"
                    + " ORDER BY %s DESC LIMIT %s";

    /**
     * 根据 appUid 获取token记录
     */
    private static final String SQL_QUERY_ACCOUNT =
            "SELECT DISTINCT %s,%s,%s,%s FROM %s WHERE %s = ?";

    /**
     * 根据 appUid、LoginType 获取三方授权信息
     */
    private static final String SQL_QUERY_THIRD_PARTY_BY_TYPE =
            "SELECT DISTINCT %s,%s FROM %s WHERE %s = ? AND %s = ? AND %s = ?";

    /**
     * 根据 appUid 获取Extra信息
     */
    private static final String SQL_QUERY_USER_EXTRA =
            "SELECT DISTINCT %s,%s FROM %s WHERE %s = ?";

    /**
     * 根据 appUid更新账号
     */
    private static final String SQL_UPDATE_ACCOUNT = "%s = ?";

    /**
     * 根据 appUid删除账号
     */
    private static final String SQL_DELETE = "%s = ?";

    /**
     * 根据 appUid、LoginType 删除三方授权信息
     */
    private static final String SQL_DELETE_THIRD_PARTY_BY_UID_AND_TYPE =
            "%s = ? AND %s = ? AND %s = ?";

    /**
     * 保留N个最近的登陆用户，删除老用户数据
     */
    private static final String SQL_DELETE_ACCOUNT_CLEAR_OLD =
            "DELETE FROM %s WHERE %s NOT IN(SELECT %s FROM %s ORDER BY %s DESC LIMIT %s)";

    /**
     * 删除无效数据
     */
    private static final String SQL_DELETE_OTHER_CLEAR_OLD =
            "DELETE FROM %s WHERE %s NOT IN(SELECT %s FROM %s)";

    /**
     * IF EXISTS means dropping a table that was never created does not throw.
     */
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS %s";

    /**
     * The field is volatile so that the unlocked read in getInstance sees a fully built helper set
     * by another thread.
     */
    private static volatile AccountSQLiteHelper sInstance;

    /**
     * This uses double-checked locking: after creation the fast path returns without locking, and
     * before that the re-check under the lock builds only one helper. Only the first caller's
     * Context reaches the constructor, and later contexts are ignored.
     */
    public static AccountSQLiteHelper getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (AccountSQLiteHelper.class) {
            if (sInstance == null) {
                sInstance = new AccountSQLiteHelper(context, DB_NAME, null,
                        DB_VERSION);
            }
            return sInstance;
        }
    }

    private AccountSQLiteHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this after dropping only some tables, and an account
        // table that was kept stays as it is.
        db.execSQL(String.format(SQL_CREATE_ACCOUNT_TABLE, TABLE_ACCOUNT,
                COLUMN_ACCOUNT_UID, COLUMN_ACCOUNT_SHOW_NAME,
                COLUMN_ACCOUNT_TOKEN, COLUMN_ACCOUNT_LOGIN_TYPE,
                COLUMN_ACCOUNT_AUTH_TYPE, COLUMN_ACCOUNT_PLATFROM_ID,
                COLUMN_ACCOUNT_PLATFROM_TOKEN,
                COLUMN_ACCOUNT_MODIFY_TIMESTAMP));
        db.execSQL(String.format(SQL_CREATE_THIRD_PARTY_TABLE, TABLE_THIRD_PARTY,
                COLUMN_THIRD_PARTY_UID, COLUMN_THIRD_PARTY_LOGIN_TYPE,
                COLUMN_THIRD_PARTY_AUTH_TYPE,
                COLUMN_THIRD_PARTY_OPEN_ID, COLUMN_THIRD_PARTY_ACCESS_TOKEN,
                COLUMN_THIRD_PARTY_UID, COLUMN_THIRD_PARTY_LOGIN_TYPE,
                COLUMN_THIRD_PARTY_AUTH_TYPE));
        db.execSQL(String.format(SQL_CREATE_USER_EXTRA_TABLE, TABLE_USER_EXTRA,
                COLUMN_USER_EXTRA_UID, COLUMN_USER_EXTRA_KEY,
                COLUMN_USER_EXTRA_VALUE,
                COLUMN_USER_EXTRA_UID, COLUMN_USER_EXTRA_KEY));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // An upgrade from 1 to 2 keeps the account table, and any other version pair drops it as
        // well. Both paths drop the third-party and extra tables, so those rows are always lost.
        // onCreate then recreates whatever was dropped.
        if (!(oldVer == 1 && newVer == 2)) {
            db.execSQL(String.format(SQL_DROP_TABLE, TABLE_ACCOUNT));
        }
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_THIRD_PARTY));
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_USER_EXTRA));
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
        // A downgrade drops all three tables and rebuilds them empty, so every stored account,
        // credential and extra is lost.
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_ACCOUNT));
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_THIRD_PARTY));
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_USER_EXTRA));
        onCreate(db);
    }

    /**
     * 执行剔除脏数据
     */
    private void executeClear(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        // This keeps the accounts whose modify time is among the six largest and deletes the rest.
        // For example, eight accounts with times 1 to 8 leave times 3 to 8. Rows that share a time
        // with a kept row also stay, so more than six can remain.
        db.execSQL(String.format(SQL_DELETE_ACCOUNT_CLEAR_OLD,
                TABLE_ACCOUNT, COLUMN_ACCOUNT_MODIFY_TIMESTAMP,
                COLUMN_ACCOUNT_MODIFY_TIMESTAMP, TABLE_ACCOUNT,
                COLUMN_ACCOUNT_MODIFY_TIMESTAMP, String.valueOf(MAX_ACCOUNT_SIZE)));
        // This runs after the account trim, so third-party rows whose uid no longer has an account
        // row, including those just trimmed, are removed as orphans. The next statement does the
        // same for extras.
        db.execSQL(String.format(SQL_DELETE_OTHER_CLEAR_OLD,
                TABLE_THIRD_PARTY, COLUMN_THIRD_PARTY_UID, COLUMN_THIRD_PARTY_UID,
                TABLE_ACCOUNT));
        db.execSQL(String.format(SQL_DELETE_OTHER_CLEAR_OLD,
                TABLE_USER_EXTRA, COLUMN_USER_EXTRA_UID, COLUMN_USER_EXTRA_UID, TABLE_ACCOUNT));
    }

    /**
     * 插入三方信息
     *
     * @param uid         用户id
     * @param loginType   第三方登录类型
     * @param openID      第三方OpenID
     * @param accessToken 第三方授权Token
     * @param isReplace   是否覆盖重复数据
     * @return 插入是否成功
     */
    public boolean insertThirdPartyInfo(long uid, LoginType loginType,
            String openID, String accessToken,
            boolean isReplace) {
        // An empty open id or token, or a null type, returns false before the database is opened.
        if (TextUtils.isEmpty(openID)
                || TextUtils.isEmpty(accessToken) || loginType == null) {
            return false;
        }

        // A row with the same uid and type counts as a duplicate. REPLACE overwrites it. IGNORE
        // skips the insert, which shows up as -1 below.
        int conflictAlgorithmReplace;
        if (isReplace) {
            conflictAlgorithmReplace = SQLiteDatabase.CONFLICT_REPLACE;
        } else {
            conflictAlgorithmReplace = SQLiteDatabase.CONFLICT_IGNORE;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put(COLUMN_THIRD_PARTY_UID, uid);
        content.put(COLUMN_THIRD_PARTY_LOGIN_TYPE, loginType.getLoginType());
        content.put(COLUMN_THIRD_PARTY_AUTH_TYPE, loginType.getAuthType());
        content.put(COLUMN_THIRD_PARTY_OPEN_ID, openID);
        content.put(COLUMN_THIRD_PARTY_ACCESS_TOKEN, accessToken);
        // With CONFLICT_REPLACE, a row that has the same uid and type is removed and the new one
        // takes its place, so the stored open id and token become the values passed here.
        long result = db.insertWithOnConflict(TABLE_THIRD_PARTY,
                null, content, conflictAlgorithmReplace);
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 插入三方信息
     *
     * @param info      三方数据
     * @param isReplace 是否覆盖重复数据
     * @return 插入是否成功
     */
    public boolean insertThirdPartyInfo(ThirdPartyInfo info, boolean isReplace) {
        // This delegates to the overload above, so the same empty and null checks apply to the
        // fields of info.
        if (info == null) {
            return false;
        }

        return insertThirdPartyInfo(info.getUid(), info.getLoginType(),
                info.getOpenID(),
                info.getAccessToken(), isReplace);
    }

    /**
     * 根据 AppUid 查询账户信息
     *
     * @param appUid app uid
     * @return User，未找到返回null
     */
    public User queryAccountByAppUID(long appUid) {
        // Any exception, including a failure to open the database, is printed and swallowed, so a
        // null result means either no matching row or an error.
        User user = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The columns come back as show name, token, login type and auth type. So getString(1)
            // is the token given to the User constructor, and indexes 2 and 3 rebuild the
            // LoginType.
            Cursor cursor = db.rawQuery(String.format(SQL_QUERY_ACCOUNT,
                    COLUMN_ACCOUNT_SHOW_NAME, COLUMN_ACCOUNT_TOKEN,
                    COLUMN_ACCOUNT_LOGIN_TYPE, COLUMN_ACCOUNT_AUTH_TYPE,
                    TABLE_ACCOUNT, COLUMN_ACCOUNT_UID),
                    new String[] { appUid + "" });
            // Because uid is the primary key, at most one row matches and only the first is read.
            if (cursor.moveToNext()) {
                user = new User(appUid, cursor.getString(1),
                        LoginType.parseValue(cursor.getInt(2),
                                cursor.getInt(3)));
                user.setName(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * 根据 AppUid 查询三方数据
     *
     * @param appUid    userId
     * @param loginType 授权类型
     * @return ThirdPartyInfo，未找到返回null
     */
    public ThirdPartyInfo queryThirdPartyInfo(long appUid, LoginType loginType) {
        ThirdPartyInfo info = null;
        // A null type returns null before the database is opened. Unlike queryAccountByAppUID,
        // this method does not catch exceptions from the query.
        if (loginType == null) {
            return info;
        } else {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(
                    String.format(SQL_QUERY_THIRD_PARTY_BY_TYPE,
                            COLUMN_THIRD_PARTY_OPEN_ID,
                            COLUMN_THIRD_PARTY_ACCESS_TOKEN,
                            TABLE_THIRD_PARTY,
                            COLUMN_THIRD_PARTY_UID,
                            COLUMN_THIRD_PARTY_LOGIN_TYPE,
                            COLUMN_THIRD_PARTY_AUTH_TYPE),
                    new String[] { appUid + "", loginType.getLoginType() + "",
                            loginType.getAuthType() + "" });
            // The WHERE columns form the table's primary key, so at most one row matches. The
            // result reuses the passed uid and loginType instead of reading them back.
            if (cursor.moveToNext()) {
                info = new ThirdPartyInfo(appUid, loginType,
                        cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }

        return info;
    }

    /**
     * 根据 AppUid 查询三方数据
     *
     * @param loginType 授权类型
     * @return ThirdPartyInfo，未找到返回null
     */
    public ThirdPartyInfo queryThirdPartyInfo(User user, LoginType loginType) {
        // A null user returns null, and otherwise the lookup works as in the uid overload.
        if (user == null) {
            return null;
        }
        return queryThirdPartyInfo(user.getAppUid(), loginType);
    }

    /**
     * 根据用户 App uid 删除用户信息
     *
     * @param appUid user App uid
     * @return 删除是否成功
     */
    public boolean deleteAccountByAppUID(long appUid) {
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        // The three deletes run in one transaction. If any of them throws, the warning is logged
        // and endTransaction, reached without setTransactionSuccessful, rolls all of them back.
        db.beginTransaction();
        try {
            count = db.delete(TABLE_ACCOUNT,
                    String.format(SQL_DELETE, COLUMN_ACCOUNT_UID), new String[] {
                            String.valueOf(appUid) });
            db.delete(TABLE_THIRD_PARTY,
                    String.format(SQL_DELETE, COLUMN_THIRD_PARTY_UID),
                    new String[] { String.valueOf(appUid) });
            db.delete(TABLE_USER_EXTRA,
                    String.format(SQL_DELETE, COLUMN_USER_EXTRA_UID),
                    new String[] { String.valueOf(appUid) });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LLog.w(TAG, "deleteAccountByAppUID:", e);
        } finally {
            db.endTransaction();
        }

        // The result reflects only the account table. A uid with just third-party or extra rows
        // still has those rows deleted, but the method returns false.
        return count != 0;
    }

    /**
     * 根据用户 App uid 和授权方式删除三方信息
     *
     * @param loginType 授权类型
     * @return 删除是否成功
     */
    public boolean deleteThirdPartyInfoByAppUIDAndType(long appUid,
            LoginType loginType) {
        // A null type returns false without deleting anything.
        if (loginType == null) {
            return false;
        } else {
            SQLiteDatabase db = getWritableDatabase();
            int count = db.delete(TABLE_THIRD_PARTY,
                    String.format(SQL_DELETE_THIRD_PARTY_BY_UID_AND_TYPE,
                            COLUMN_THIRD_PARTY_UID, COLUMN_THIRD_PARTY_LOGIN_TYPE,
                            COLUMN_THIRD_PARTY_AUTH_TYPE), new String[] {
                                    appUid + "", loginType.getLoginType() + "",
                                    loginType.getAuthType() + "" });
            // This is true when a row matched, and the composite key allows at most one.
            return count != 0;
        }

    }
}
