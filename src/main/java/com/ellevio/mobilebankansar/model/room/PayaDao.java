package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the paya table: the PAYA orders sent from this phone.
 */
@Dao
public interface PayaDao {
    /**
     * Every PAYA order, the newest first.
     */
    @Query("SELECT * FROM paya ORDER BY id DESC")
    List<PayaRoom> select();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PayaRoom item);
}
