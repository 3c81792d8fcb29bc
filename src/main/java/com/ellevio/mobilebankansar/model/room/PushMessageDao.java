package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the pushmessage table: the inbox, newest first.
 */
@Dao
public interface PushMessageDao {
    @Query("SELECT * FROM pushmessage ORDER BY id DESC")
    List<PushMessageRoom> select();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PushMessageRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<PushMessageRoom> items);

    @Delete
    void delete(PushMessageRoom item);

    @Query("DELETE FROM pushmessage")
    void deleteAll();
}
