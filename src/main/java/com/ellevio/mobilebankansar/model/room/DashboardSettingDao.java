package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Access to the dashboardsetting table.
 */
@Dao
public interface DashboardSettingDao {
    @Query("SELECT * FROM dashboardsetting WHERE type = :type ORDER BY id")
    List<DashboardSettingRoom> selectByType(String type);

    default List<DashboardSettingRoom> selectServices() {
        return selectByType(DashboardSettingRoom.Type.SERVICE.name());
    }

    @Query("SELECT * FROM dashboardsetting WHERE type = :type AND selected ORDER BY id")
    List<DashboardSettingRoom> selectSelectedByType(String type);

    default List<DashboardSettingRoom> selectChosenDeposits() {
        return selectSelectedByType(DashboardSettingRoom.Type.DEPOSIT.name());
    }

    default List<DashboardSettingRoom> selectChosenCards() {
        return selectSelectedByType(DashboardSettingRoom.Type.CARD.name());
    }

    default List<DashboardSettingRoom> selectChosenLoans() {
        return selectSelectedByType(DashboardSettingRoom.Type.LOAN.name());
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DashboardSettingRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DashboardSettingRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(DashboardSettingRoom item);

    @Delete
    void delete(DashboardSettingRoom item);

    @Delete
    void delete(List<DashboardSettingRoom> items);

    @Query("DELETE FROM dashboardsetting")
    void deleteAll();
}
