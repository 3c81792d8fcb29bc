package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Access to the chequepage table.
 */
@Dao
public interface ChequePageDao {
    @Query("SELECT * FROM chequepage WHERE id = :id")
    List<ChequePageRoom> selectById(int id);

    /**
     * The pages of the cheque book whose number is serial.
     */
    @Query("SELECT * FROM chequepage WHERE serial = :serial ORDER BY id")
    List<ChequePageRoom> selectByBookSerial(String serial);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ChequePageRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ChequePageRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(ChequePageRoom item);

    @Query("DELETE FROM chequepage")
    void deleteAll();
}
