package com.ellevio.mobilebankansar.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ellevio.mobilebankansar.other.ErrorCodesLoader;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The legacy OrmLite database of the app's first generation, opened through
 * HamrahBankAnsarApplication.getLegacyDatabaseHelper(). The live app keeps its data in Room; this
 * helper keeps the old tables, their DAOs, the receipt log and the error-text lookup working.
 */
public class DatabaseHelper extends AnsarOrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "mobilebankansar.db";
    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {
            DepositFavorite.class, ShabaFavorite.class, CardFavorite.class, Deposit.class, Card.class,
            Cheque.class, ChequeBookList.class, Loan.class, Transaction.class, DashboardSetting.class,
            TransactionLog.class, PushMessage.class
    };

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public RuntimeExceptionDao<DepositFavorite, Integer> getDepositFavoritDataDao() {
        return getRuntimeExceptionDao(DepositFavorite.class);
    }

    @Override
    public RuntimeExceptionDao<ShabaFavorite, Integer> getShabaFavoritDataDao() {
        return getRuntimeExceptionDao(ShabaFavorite.class);
    }

    @Override
    public RuntimeExceptionDao<CardFavorite, Integer> getCardFavoritDataDao() {
        return getRuntimeExceptionDao(CardFavorite.class);
    }

    @Override
    public RuntimeExceptionDao<Deposit, Integer> getDepositDataDao() {
        return getRuntimeExceptionDao(Deposit.class);
    }

    @Override
    public RuntimeExceptionDao<Card, Integer> getCardDataDao() {
        return getRuntimeExceptionDao(Card.class);
    }

    @Override
    public RuntimeExceptionDao<Cheque, Integer> getChequeDataDao() {
        return getRuntimeExceptionDao(Cheque.class);
    }

    @Override
    public RuntimeExceptionDao<ChequeBookList, Integer> getChequeBookListDataDao() {
        return getRuntimeExceptionDao(ChequeBookList.class);
    }

    @Override
    public RuntimeExceptionDao<Loan, Integer> getLoanDataDao() {
        return getRuntimeExceptionDao(Loan.class);
    }

    @Override
    public RuntimeExceptionDao<Transaction, Integer> getTransactionDataDao() {
        return getRuntimeExceptionDao(Transaction.class);
    }

    @Override
    public RuntimeExceptionDao<DashboardSetting, Integer> getDashboardSettingDataDao() {
        return getRuntimeExceptionDao(DashboardSetting.class);
    }

    @Override
    public RuntimeExceptionDao<TransactionLog, Integer> getTransactionLogDataDao() {
        return getRuntimeExceptionDao(TransactionLog.class);
    }

    @Override
    public RuntimeExceptionDao<PushMessage, Integer> getPushMessageDataDao() {
        return getRuntimeExceptionDao(PushMessage.class);
    }

    /**
     * The text of an error code of a service, from errorcode.csv; null when the pair is not listed.
     */
    @Override
    public BankException getmessageException(int errorcode, int serivce) {
        for (BankException exception : ErrorCodesLoader.getInstance(context).getBankExceptions()) {
            if (exception.getErrorCode() == errorcode && exception.getService() == serivce) {
                return exception;
            }
        }
        return null;
    }

    /**
     * Empties every table; the tables themselves stay.
     */
    @Override
    public void cleanAll() {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.clearTable(getConnectionSource(), table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores a receipt text with its type code, stamped with the current time.
     */
    @Override
    public void addLog(String message, String type) {
        getTransactionLogDataDao().create(new TransactionLog(message, type, System.currentTimeMillis()));
    }
}
