package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.Arrays;
import java.util.List;

/**
 * Access to the favorite table.
 */
@Dao
public interface FavoriteDao {
    @Query("SELECT * FROM favorite WHERE id = :id")
    List<FavoriteRoom> selectById(int id);

    @Query("SELECT * FROM favorite WHERE type = :type ORDER BY id")
    List<FavoriteRoom> selectByType(String type);

    default List<FavoriteRoom> selectBills() {
        return selectByType(FavoriteRoom.Type.BILL.name());
    }

    default List<FavoriteRoom> selectGasBills() {
        return selectByType(FavoriteRoom.Type.BILL_GAS.name());
    }

    default List<FavoriteRoom> selectBarcodes() {
        return selectByType(FavoriteRoom.Type.BARCODE.name());
    }

    default List<FavoriteRoom> selectCards() {
        return selectByType(FavoriteRoom.Type.CARD.name());
    }

    default List<FavoriteRoom> selectCardServiceCards() {
        return selectByType(FavoriteRoom.Type.CARDSERVICE_CARD.name());
    }

    @Query("SELECT * FROM favorite WHERE type = :type AND number = :number")
    List<FavoriteRoom> selectByTypeAndNumber(String type, String number);

    default List<FavoriteRoom> selectCardServiceCardsByNumber(String number) {
        return selectByTypeAndNumber(FavoriteRoom.Type.CARDSERVICE_CARD.name(), number);
    }

    default List<FavoriteRoom> selectBillById(String billId) {
        return selectByTypeAndNumber(FavoriteRoom.Type.BILL.name(), billId);
    }

    @Query("SELECT * FROM favorite WHERE type IN (:types) ORDER BY id")
    List<FavoriteRoom> selectByTypes(List<String> types);

    /**
     * The favorites that the contacts sync copies into the customer's contacts: destination cards,
     * deposits, IBANs, mobiles and loans.
     */
    default List<FavoriteRoom> selectForSync() {
        return selectByTypes(Arrays.asList(FavoriteRoom.Type.CARD.name(), FavoriteRoom.Type.DEPOSIT.name(),
                FavoriteRoom.Type.IBAN.name(), FavoriteRoom.Type.MOBILE.name(), FavoriteRoom.Type.LOAN.name()));
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FavoriteRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<FavoriteRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(FavoriteRoom item);

    @Delete
    void delete(FavoriteRoom item);

    @Query("DELETE FROM favorite")
    void deleteAll();
}
