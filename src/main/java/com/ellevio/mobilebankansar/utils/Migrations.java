package com.ellevio.mobilebankansar.utils;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

/**
 * The schema steps of the Room database, one per version, each adding what its version added.
 * Version 1 held the accounts, cards, loans and installments, transactions, receipts, favorites,
 * dashboard settings, cheque books and pages, branches and cities. Added columns of a primitive
 * type get a default so the existing rows stay valid.
 */
public class Migrations {

    /**
     * 1 to 2: PFM, its categories, a category per transaction and a PFM flag per deposit.
     */
    public static final Migration FIRST = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `pfmcategory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `type` TEXT, `color` TEXT)");
            db.execSQL("ALTER TABLE `transactions` ADD COLUMN `pfm_id` INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE `deposit` ADD COLUMN `pfmEnabled` INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * 2 to 3: reminders for saved bills, loan installments and cheque pages.
     */
    public static final Migration SECOND = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE `favorite` ADD COLUMN `reminderDate` TEXT");
            db.execSQL("ALTER TABLE `favorite` ADD COLUMN `reminderJobIds` TEXT");
            db.execSQL("ALTER TABLE `favorite` ADD COLUMN `repeatInterval` INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE `loaninstallment` ADD COLUMN `reminder_time` TEXT");
            db.execSQL("ALTER TABLE `loaninstallment` ADD COLUMN `reminder_job_ids` TEXT");
            db.execSQL("ALTER TABLE `chequepage` ADD COLUMN `reminder_amount` TEXT");
            db.execSQL("ALTER TABLE `chequepage` ADD COLUMN `reminder_desc` TEXT");
            db.execSQL("ALTER TABLE `chequepage` ADD COLUMN `reminder_cheque_time` TEXT");
            db.execSQL("ALTER TABLE `chequepage` ADD COLUMN `reminder_job_ids` TEXT");
            db.execSQL("ALTER TABLE `chequepage` ADD COLUMN `reminder_time` TEXT");
        }
    };

    /**
     * 3 to 4: contacts, and the state of copying favorites into them.
     */
    public static final Migration THIRD = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`uid` TEXT NOT NULL, `name` TEXT, `family` TEXT, `email` TEXT, `phone` TEXT, PRIMARY KEY(`uid`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS `contactdetail` (`uid` TEXT NOT NULL, `contactId` TEXT, `type` TEXT, `value` TEXT, `title` TEXT, `description` TEXT, PRIMARY KEY(`uid`))");
            db.execSQL("ALTER TABLE `favorite` ADD COLUMN `isUpdated` INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE `favorite` ADD COLUMN `retryCount` INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * 4 to 5: comments, the push inbox and the total counts for paged lists.
     */
    public static final Migration FOURTH = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `comment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `mobile` TEXT, `text` TEXT, `reply` TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `pushmessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `desc` TEXT, `url` TEXT, `date` TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `datatotalcount` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `totalCount` INTEGER NOT NULL)");
        }
    };

    /**
     * 5 to 6: standing transfers, deposit summaries and PAYA orders.
     */
    public static final Migration FIFTH = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `autotransfer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serial` TEXT, `src_deposit` TEXT, `dest_deposit` TEXT, `start_date` TEXT, `end_date` TEXT, `requested_amount` TEXT, `transfered_amount` TEXT, `transaction_count` INTEGER NOT NULL, `success_count` INTEGER NOT NULL, `failed_count` INTEGER NOT NULL, `suspended_count` INTEGER NOT NULL, `unprocessed_count` INTEGER NOT NULL, `status` TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `depositsummary` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deposit_number` TEXT, `date` TEXT, `balance` TEXT, `bardasht_amount` TEXT, `bardasht_count` TEXT, `variz_amount` TEXT, `variz_count` TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `paya` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `referenceId` TEXT, `deposit_number` TEXT, `src_iban` TEXT, `dest_iban` TEXT, `iban_owner` TEXT, `amount` TEXT, `registerDate` TEXT, `issueDate` TEXT, `description` TEXT, `cancelable` INTEGER NOT NULL, `status` TEXT)");
        }
    };
}
