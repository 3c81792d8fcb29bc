package com.ellevio.mobilebankansar.model.room;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ellevio.mobilebankansar.utils.Migrations;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrationsTest {

    /** The tables of schema version 1, as an install of that version made them. */
    private static final String[] VERSION_1 = {
            "CREATE TABLE `favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `name` TEXT, `description` TEXT, `type` TEXT, `isSrc` INTEGER NOT NULL)",
            "CREATE TABLE `deposit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `owner` TEXT, `type` TEXT, `groupName` TEXT, `currency` TEXT, `status` TEXT, `balance` TEXT, `availableBalance` TEXT, `openningBranch` TEXT, `openningDate` TEXT, `choosen` INTEGER NOT NULL)",
            "CREATE TABLE `card` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pan` TEXT, `name` TEXT, `type` TEXT, `status` TEXT, `bank` TEXT, `expireDate` TEXT, `cvv2` TEXT, `balance` TEXT, `availableBalance` TEXT, `choosen` INTEGER NOT NULL)",
            "CREATE TABLE `loan` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` TEXT, `beginDate` TEXT, `endDate` TEXT, `type` TEXT, `status` TEXT, `countOfPaid` TEXT, `countOfUnpaid` TEXT, `currentGhest` TEXT, `fixedGhest` TEXT, `payNumber` TEXT, `loanNumber` TEXT, `payableAmount` TEXT, `penalty` TEXT, `totalPaidAmount` TEXT, `totalUnpaidAmount` TEXT, `depositNumber` TEXT, `branchCode` TEXT, `rate` TEXT, `currency` TEXT, `owner` TEXT, `description` TEXT, `choosen` INTEGER NOT NULL)",
            "CREATE TABLE `loaninstallment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loan_number` TEXT, `pay_date` TEXT, `pay_status` TEXT, `paid_amount` TEXT, `unpaid_amount` TEXT, `penalty` TEXT, `delay_day` TEXT)",
            "CREATE TABLE `transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deposit_number` TEXT, `date` TEXT, `time` TEXT, `amount` TEXT, `description` TEXT, `remainderBalance` TEXT)",
            "CREATE TABLE `transactionlog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `description` TEXT, `date` TEXT)",
            "CREATE TABLE `dashboardsetting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `number` TEXT, `desc` TEXT, `selected` INTEGER NOT NULL)",
            "CREATE TABLE `chequebook` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `page_count` TEXT, `issue_date` TEXT, `partial_cash` TEXT, `pass_cheque` TEXT, `permanent_blocked` TEXT, `reject_cheque` TEXT, `temporary_block` TEXT, `unused` TEXT, `deposite_number` TEXT, `choosen` INTEGER NOT NULL)",
            "CREATE TABLE `chequepage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `status` TEXT, `change_status_date` TEXT, `register_cheque_date` TEXT, `balance` TEXT, `description` TEXT, `serial` TEXT)",
            "CREATE TABLE `branch` (`code` INTEGER NOT NULL, `name` TEXT, `address` TEXT, `telephone` TEXT, `fax` TEXT, `managerName` TEXT, `postalCode` TEXT, `cityId` INTEGER NOT NULL, `activity` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `hasAniCard` INTEGER NOT NULL, `hasQueueSystem` INTEGER NOT NULL, PRIMARY KEY(`code`))",
            "CREATE TABLE `city` (`id` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`id`))",
            "INSERT INTO `favorite` (`number`, `name`, `description`, `type`, `isSrc`) VALUES ('1234567', 'water', '', 'BILL', 0)",
    };

    /** Room checks every table against the entities when it opens after the migrations. */
    @Test
    public void migrationsTakeVersion1ToTheCurrentSchema() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        for (String sql : VERSION_1) {
            old.execSQL(sql);
        }
        old.setVersion(1);
        old.close();

        HamrahBankAnsarDatabase db = Room.databaseBuilder(context, HamrahBankAnsarDatabase.class, "old.db")
                .allowMainThreadQueries()
                .addMigrations(Migrations.FIRST, Migrations.SECOND, Migrations.THIRD, Migrations.FOURTH, Migrations.FIFTH)
                .build();
        List<FavoriteRoom> bills = db.favoriteDao().selectBills();
        assertEquals(1, bills.size());
        assertEquals(0, bills.get(0).getRepeatInterval());
        db.close();
    }
}
