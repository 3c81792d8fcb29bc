package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Access to the card table.
 */
@Dao
public interface CardDao {
    @Query("SELECT * FROM card ORDER BY id")
    List<CardRoom> select();

    /**
     * The cards the customer chose to use in the app.
     */
    @Query("SELECT * FROM card WHERE choosen ORDER BY id")
    List<CardRoom> selectChosen();

    @Query("SELECT * FROM card ORDER BY type, id")
    List<CardRoom> selectOrderByType();

    @Query("SELECT * FROM card WHERE pan = :pan")
    List<CardRoom> selectByPan(String pan);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CardRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<CardRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(CardRoom item);

    @Delete
    void delete(CardRoom item);

    @Query("DELETE FROM card")
    void deleteAll();
}
