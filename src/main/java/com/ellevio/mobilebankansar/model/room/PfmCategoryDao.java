package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the pfmcategory table.
 */
@Dao
public interface PfmCategoryDao {
    @Query("SELECT * FROM pfmcategory ORDER BY id")
    List<PFMCategoryRoom> select();

    @Query("SELECT * FROM pfmcategory WHERE type = :type ORDER BY id")
    List<PFMCategoryRoom> selectByType(String type);

    /**
     * The category new transactions start in, or null when there is none.
     */
    default PFMCategoryRoom selectUnknownCategory() {
        List<PFMCategoryRoom> categories = selectByType(PFMCategoryRoom.Type.UNKNOWN.name());
        return categories.isEmpty() ? null : categories.get(0);
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PFMCategoryRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<PFMCategoryRoom> items);

    @Delete
    void delete(PFMCategoryRoom item);

    @Query("DELETE FROM pfmcategory")
    void deleteAll();
}
