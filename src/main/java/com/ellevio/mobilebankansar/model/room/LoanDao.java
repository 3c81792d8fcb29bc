package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Access to the loan table.
 */
@Dao
public interface LoanDao {
    @Query("SELECT * FROM loan ORDER BY id")
    List<LoanRoom> select();

    /**
     * The loans the customer chose to use in the app.
     */
    @Query("SELECT * FROM loan WHERE choosen ORDER BY id")
    List<LoanRoom> selectChosen();

    @Query("SELECT * FROM loan WHERE status = :status ORDER BY id")
    List<LoanRoom> selectByStatus(String status);

    @Query("SELECT * FROM loan WHERE choosen AND status = :status ORDER BY id")
    List<LoanRoom> selectChosenByStatus(String status);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LoanRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<LoanRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(LoanRoom item);

    @Delete
    void delete(LoanRoom item);

    @Query("DELETE FROM loan")
    void deleteAll();
}
