package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the autotransfer table.
 */
@Dao
public interface AutoTransferDao {
    /**
     * The standing transfers from a deposit.
     */
    @Query("SELECT * FROM autotransfer WHERE src_deposit = :depositNumber ORDER BY id")
    List<AutoTransferRoom> selectByDepositNumber(String depositNumber);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AutoTransferRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<AutoTransferRoom> items);

    @Query("DELETE FROM autotransfer")
    void deleteAll();
}
