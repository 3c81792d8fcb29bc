package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * The app's Room database, file hamrahbankansar.db. Its version is the end version of the last of
 * utils.Migrations; a new schema version needs a new migration there.
 */
@Database(entities = {
        FavoriteRoom.class,
        DepositRoom.class,
        CardRoom.class,
        LoanRoom.class,
        LoanInstallmentRoom.class,
        TransactionRoom.class,
        TransactionLogRoom.class,
        DashboardSettingRoom.class,
        ChequeBookRoom.class,
        ChequePageRoom.class,
        BranchRoom.class,
        CityRoom.class,
        PFMCategoryRoom.class,
        ContactRoom.class,
        ContactDetailRoom.class,
        CommentRoom.class,
        PushMessageRoom.class,
        DataTotalCountRoom.class,
        AutoTransferRoom.class,
        DepositSummaryRoom.class,
        PayaRoom.class
}, version = 6, exportSchema = false)
public abstract class HamrahBankAnsarDatabase extends RoomDatabase {

    /**
     * The tables that hold the customer's data; branch and city are the bank's and stay.
     */
    private static final String[] USER_TABLES = {
            "favorite", "deposit", "card", "loan", "loaninstallment", "transactions", "transactionlog",
            "dashboardsetting", "chequebook", "chequepage", "pfmcategory", "contact", "contactdetail",
            "comment", "pushmessage", "datatotalcount", "autotransfer", "depositsummary", "paya"
    };

    public abstract FavoriteDao favoriteDao();

    public abstract DepositDao depositDao();

    public abstract CardDao cardDao();

    public abstract LoanDao loanDao();

    public abstract LoanInstallmentDao loanInstallmentDao();

    public abstract TransactionDao transactionDao();

    public abstract TransactionLogDao transactionLogDao();

    public abstract DashboardSettingDao dashboardSettingDao();

    public abstract ChequeBookDao chequeBookDao();

    public abstract ChequePageDao chequePageDao();

    public abstract BranchDao branchDao();

    public abstract CityDao cityDao();

    public abstract PfmCategoryDao pfmCategoryDao();

    public abstract ContactDao contactDao();

    public abstract ContactDetailDao contactDetailDao();

    public abstract CommentDao commentDao();

    public abstract PushMessageDao pushMessageDao();

    public abstract DataTotalCountDao dataTotalCountDao();

    public abstract AutoTransferDao autoTransferDao();

    public abstract DepositSummaryDao depositSummaryDao();

    public abstract PayaDao payaDao();

    /**
     * Empties every table of the customer's data in one transaction, so a failure leaves all of
     * it in place. The default settings are seeded again on the next start.
     */
    public void cleanAll() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            for (String table : USER_TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
