package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the contact table.
 */
@Dao
public interface ContactDao {
    @Query("SELECT * FROM contact ORDER BY name, family")
    List<ContactRoom> select();

    @Query("SELECT * FROM contact WHERE uid = :uid")
    List<ContactRoom> selectById(String uid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ContactRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ContactRoom> items);

    @Query("DELETE FROM contact")
    void deleteAll();

    @Delete
    void delete(ContactRoom contact);
}
