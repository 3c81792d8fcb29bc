package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Access to the chequebook table.
 */
@Dao
public interface ChequeBookDao {
    @Query("SELECT * FROM chequebook ORDER BY id")
    List<ChequeBookRoom> select();

    /**
     * The cheque books the customer chose to use in the app.
     */
    @Query("SELECT * FROM chequebook WHERE choosen ORDER BY id")
    List<ChequeBookRoom> selectChosen();

    @Query("SELECT * FROM chequebook WHERE number = :number")
    List<ChequeBookRoom> selectByNumber(String number);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ChequeBookRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ChequeBookRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(ChequeBookRoom item);

    @Delete
    void delete(ChequeBookRoom item);

    @Query("DELETE FROM chequebook")
    void deleteAll();
}
