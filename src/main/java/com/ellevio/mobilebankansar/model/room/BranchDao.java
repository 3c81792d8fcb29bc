package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the branch table.
 */
@Dao
public interface BranchDao {
    @Query("SELECT * FROM branch ORDER BY code")
    List<BranchRoom> select();

    /**
     * The branch whose code is the given text (a deposit's opening branch).
     */
    @Query("SELECT * FROM branch WHERE code = :code")
    List<BranchRoom> selectById(String code);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BranchRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<BranchRoom> items);

    @Query("DELETE FROM branch")
    void deleteAll();

    @Delete
    void delete(BranchRoom branch);
}
