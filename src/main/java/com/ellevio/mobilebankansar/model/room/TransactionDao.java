package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Access to the transactions table. Dates and times are stored so that they sort as text.
 */
@Dao
public interface TransactionDao {
    @Query("SELECT * FROM transactions WHERE id = :id")
    List<TransactionRoom> selectById(int id);

    /**
     * The newest count transactions of a deposit, newest first.
     */
    @Query("SELECT * FROM transactions WHERE deposit_number = :depositNumber ORDER BY date DESC, time DESC, id DESC LIMIT :count")
    List<TransactionRoom> selectLatest(String depositNumber, int count);

    default List<TransactionRoom> selectForLast10(String depositNumber) {
        return selectLatest(depositNumber, 10);
    }

    /**
     * Every stored transaction of a deposit, newest first.
     */
    @Query("SELECT * FROM transactions WHERE deposit_number = :depositNumber ORDER BY date DESC, time DESC, id DESC")
    List<TransactionRoom> selectForPfm(String depositNumber);

    @Query("SELECT * FROM transactions WHERE pfm_id = :pfmId")
    List<TransactionRoom> selectByPfmCategory(int pfmId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TransactionRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<TransactionRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(TransactionRoom item);

    @Query("DELETE FROM transactions")
    void deleteAll();
}
