package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the transactionlog table: the receipts of the archive, newest first.
 */
@Dao
public interface TransactionLogDao {
    @Query("SELECT * FROM transactionlog WHERE type = :type ORDER BY id DESC")
    List<TransactionLogRoom> selectByType(String type);

    default List<TransactionLogRoom> selectTransfers() {
        return selectByType(TransactionLogRoom.Type.TRANSFER.name());
    }

    default List<TransactionLogRoom> selectCharges() {
        return selectByType(TransactionLogRoom.Type.CHARGE.name());
    }

    default List<TransactionLogRoom> selectBills() {
        return selectByType(TransactionLogRoom.Type.BILL.name());
    }

    default List<TransactionLogRoom> selectLoans() {
        return selectByType(TransactionLogRoom.Type.LOAN.name());
    }

    default List<TransactionLogRoom> selectCardServices() {
        return selectByType(TransactionLogRoom.Type.CARD_SERVICE.name());
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TransactionLogRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<TransactionLogRoom> items);

    @Delete
    void delete(TransactionLogRoom item);

    @Delete
    void delete(List<TransactionLogRoom> items);

    @Query("DELETE FROM transactionlog")
    void deleteAll();
}
