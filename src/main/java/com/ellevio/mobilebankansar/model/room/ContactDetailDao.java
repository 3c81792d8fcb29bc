package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Access to the contactdetail table.
 */
@Dao
public interface ContactDetailDao {
    @Query("SELECT * FROM contactdetail")
    List<ContactDetailRoom> select();

    @Query("SELECT * FROM contactdetail WHERE uid = :uid")
    List<ContactDetailRoom> selectById(String uid);

    @Query("SELECT * FROM contactdetail WHERE contactId = :contactId")
    List<ContactDetailRoom> selectByIdContact(String contactId);

    @Query("SELECT * FROM contactdetail WHERE value = :value")
    List<ContactDetailRoom> selectByValue(String value);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ContactDetailRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ContactDetailRoom> items);

    @Query("DELETE FROM contactdetail")
    void deleteAll();

    @Delete
    void delete(ContactDetailRoom contactDetail);
}
