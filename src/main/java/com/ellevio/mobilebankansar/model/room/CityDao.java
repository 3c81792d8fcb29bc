package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the city table.
 */
@Dao
public interface CityDao {
    @Query("SELECT * FROM city WHERE id = :id")
    List<CityRoom> selectById(int id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CityRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<CityRoom> items);

    @Query("DELETE FROM city")
    void deleteAll();
}
