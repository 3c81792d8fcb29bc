/*
 * Declares the Room operations on the datatotalcount table, where each row pairs a status string
 * with a count; DataTotalCountDao_Impl carries them out.
 */
package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface DataTotalCountDao {

    @Query("SELECT * FROM datatotalcount")
    List<DataTotalCountRoom> select();

    @Query("SELECT * FROM datatotalcount WHERE status = :status")
    List<DataTotalCountRoom> selectByStatus(String status);

    /**
     * With REPLACE, inserting a row whose id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DataTotalCountRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DataTotalCountRoom> items);

    @Delete
    void delete(DataTotalCountRoom item);

    /**
     * Finds the row by id; REPLACE also settles a constraint clash by replacing the row it
     * conflicts with.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(DataTotalCountRoom item);

    @Query("DELETE FROM datatotalcount")
    void deleteAll();

    /**
     * Removes every row whose status column equals the argument.
     */
    @Query("DELETE FROM datatotalcount WHERE status = :status")
    void deleteByType(String status);

}
