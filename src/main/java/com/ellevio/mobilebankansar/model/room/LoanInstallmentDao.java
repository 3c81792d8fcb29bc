package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Access to the loaninstallment table.
 */
@Dao
public interface LoanInstallmentDao {
    @Query("SELECT * FROM loaninstallment ORDER BY id")
    List<LoanInstallmentRoom> select();

    @Query("SELECT * FROM loaninstallment WHERE id = :id")
    List<LoanInstallmentRoom> selectById(int id);

    @Query("SELECT * FROM loaninstallment WHERE loan_number = :loanNumber ORDER BY id")
    List<LoanInstallmentRoom> selectByLoanNumber(String loanNumber);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LoanInstallmentRoom item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<LoanInstallmentRoom> items);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(LoanInstallmentRoom item);

    @Delete
    void delete(LoanInstallmentRoom item);

    @Query("DELETE FROM loaninstallment")
    void deleteAll();
}
