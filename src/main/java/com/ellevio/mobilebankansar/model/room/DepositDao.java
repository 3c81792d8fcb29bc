package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Access to the deposit table.
 */
@Dao
public interface DepositDao {
    @Query("SELECT * FROM deposit ORDER BY id")
    List<DepositRoom> select();

    /**
     * The deposits the customer chose to use in the app.
     */
    @Query("SELECT * FROM deposit WHERE choosen ORDER BY id")
    List<DepositRoom> selectChosen();

    @Query("SELECT * FROM deposit WHERE status = :status ORDER BY id")
    List<DepositRoom> selectByStatus(String status);

    /**
     * The deposits flagged for the PFM check.
     */
    @Query("SELECT * FROM deposit WHERE pfmEnabled ORDER BY id")
    List<DepositRoom> selectPfmEnableds();

    @Query("SELECT * FROM deposit WHERE number = :number")
    List<DepositRoom> selectByNumber(String number);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DepositRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DepositRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(DepositRoom item);

    @Delete
    void delete(DepositRoom item);

    @Query("DELETE FROM deposit")
    void deleteAll();
}
