/*
 * Abstract base for the app's ORMLite SQLite helper. Subclasses supply a typed DAO for each stored
 * entity, plus bank error message lookup, clearing of stored data and logging. The two schema
 * callbacks are empty here, so table creation and migration have to come from a subclass or from
 * other code.
 */
package com.ellevio.mobilebankansar.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;

public abstract class AnsarOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * configFileId is passed straight to the ORMLite base helper, which reads table configuration
     * from that raw resource. The other constructor leaves it out.
     */
    public AnsarOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, int configFileId) {
        super(context, databaseName, factory, databaseVersion, configFileId);
    }

    public AnsarOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    /**
     * Empty, so no tables are created when the database file is first made.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

    }

    /**
     * Empty, so raising the database version changes no schema, and existing tables stay as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }

    /**
     * Each getter returns a RuntimeExceptionDao keyed by Integer ids. SQL failures therefore
     * surface as unchecked exceptions rather than checked ones.
     */
    public abstract RuntimeExceptionDao<DepositFavorite, Integer> getDepositFavoritDataDao();

    public abstract RuntimeExceptionDao<ShabaFavorite, Integer> getShabaFavoritDataDao();

    public abstract RuntimeExceptionDao<CardFavorite, Integer> getCardFavoritDataDao();

    public abstract RuntimeExceptionDao<Deposit, Integer> getDepositDataDao();

    public abstract RuntimeExceptionDao<Card, Integer> getCardDataDao();

    public abstract RuntimeExceptionDao<Cheque, Integer> getChequeDataDao();

    public abstract RuntimeExceptionDao<ChequeBookList, Integer> getChequeBookListDataDao();

    public abstract RuntimeExceptionDao<Loan, Integer> getLoanDataDao();

    public abstract RuntimeExceptionDao<Transaction, Integer> getTransactionDataDao();

    public abstract RuntimeExceptionDao<DashboardSetting, Integer> getDashboardSettingDataDao();

    public abstract RuntimeExceptionDao<TransactionLog, Integer> getTransactionLogDataDao();

    public abstract RuntimeExceptionDao<PushMessage, Integer> getPushMessageDataDao();

    /**
     * CustomException calls this with two decoded integers and treats a null return as having no
     * matching text.
     */
    public abstract BankException getmessageException(int errorcode, int serivce);

    public abstract void cleanAll();

    public abstract void addLog(String message, String type);



}
