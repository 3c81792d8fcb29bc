package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the depositsummary table.
 */
@Dao
public interface DepositSummaryDao {
    /**
     * The summaries of a deposit, oldest first.
     */
    @Query("SELECT * FROM depositsummary WHERE deposit_number = :depositNumber ORDER BY date")
    List<DepositSummaryRoom> selectByDepositForDashboard(String depositNumber);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DepositSummaryRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DepositSummaryRoom> items);

    @Query("DELETE FROM depositsummary")
    void deleteAll();
}
