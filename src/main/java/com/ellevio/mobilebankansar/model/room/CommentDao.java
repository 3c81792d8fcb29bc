package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Access to the comment table.
 */
@Dao
public interface CommentDao {
    @Query("SELECT * FROM comment ORDER BY id DESC")
    List<CommentRoom> select();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CommentRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<CommentRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(CommentRoom item);

    @Query("DELETE FROM comment")
    void deleteAll();
}
