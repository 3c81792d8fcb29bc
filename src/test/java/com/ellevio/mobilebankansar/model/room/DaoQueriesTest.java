package com.ellevio.mobilebankansar.model.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.arch.persistence.room.Room;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoQueriesTest {

    private HamrahBankAnsarDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), HamrahBankAnsarDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void chosenCardsAndLoansByStatus() {
        db.cardDao().insert(new CardRoom(true, "6037991111111111", "a", "", "", "", "", "", "", ""));
        db.cardDao().insert(new CardRoom(false, "6037992222222222", "b", "", "", "", "", "", "", ""));
        List<CardRoom> chosen = db.cardDao().selectChosen();
        assertEquals(1, chosen.size());
        assertEquals("6037991111111111", chosen.get(0).getPan());

        db.loanDao().insert(loan(true, "1.1", LoanRoom.Status.ACTIVE));
        db.loanDao().insert(loan(false, "1.2", LoanRoom.Status.ACTIVE));
        db.loanDao().insert(loan(true, "1.3", LoanRoom.Status.SETTLED));
        assertEquals(2, db.loanDao().selectByStatus(LoanRoom.Status.ACTIVE.name()).size());
        List<LoanRoom> chosenActive = db.loanDao().selectChosenByStatus(LoanRoom.Status.ACTIVE.name());
        assertEquals(1, chosenActive.size());
        assertEquals("1.1", chosenActive.get(0).getLoanNumber());
    }

    @Test
    public void billsAmongFavorites() {
        db.favoriteDao().insert(new FavoriteRoom("1234567", "water", "", FavoriteRoom.Type.BILL.name()));
        db.favoriteDao().insert(new FavoriteRoom("7654321", "gas", "", FavoriteRoom.Type.BILL_GAS.name()));
        db.favoriteDao().insert(new FavoriteRoom("1234567", "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name()));
        db.favoriteDao().insert(new FavoriteRoom("0101", "", "", FavoriteRoom.Type.DEPOSIT.name()));
        assertEquals(1, db.favoriteDao().selectBills().size());
        assertEquals(1, db.favoriteDao().selectBillById("1234567").size());
        assertEquals(FavoriteRoom.Type.BILL, db.favoriteDao().selectBillById("1234567").get(0).getType());
        assertEquals(0, db.favoriteDao().selectBillById("7654321").size());
        assertEquals(1, db.favoriteDao().selectForSync().size());
    }

    @Test
    public void last10TransactionsOfADepositNewestFirst() {
        for (int day = 1; day <= 12; day++) {
            TransactionRoom t = new TransactionRoom();
            t.deposit_number = "100.1";
            t.date = String.format("1402/05/%02d", day);
            t.time = "10:00:00";
            t.amount = String.valueOf(day);
            db.transactionDao().insert(t);
        }
        TransactionRoom other = new TransactionRoom();
        other.deposit_number = "100.2";
        other.date = "1402/06/01";
        db.transactionDao().insert(other);

        List<TransactionRoom> last = db.transactionDao().selectForLast10("100.1");
        assertEquals(10, last.size());
        assertEquals("1402/05/12", last.get(0).getDate());
        assertEquals("1402/05/03", last.get(9).getDate());
    }

    @Test
    public void cleanAllKeepsBranchesAndUnknownCategoryIsFound() {
        assertNull(db.pfmCategoryDao().selectUnknownCategory());
        db.pfmCategoryDao().insert(new PFMCategoryRoom("x", PFMCategoryRoom.Type.IN.name(), "#000000"));
        db.pfmCategoryDao().insert(new PFMCategoryRoom("?", PFMCategoryRoom.Type.UNKNOWN.name(), ""));
        assertEquals("?", db.pfmCategoryDao().selectUnknownCategory().getTitle());

        BranchRoom branch = new BranchRoom();
        branch.code = 12;
        db.branchDao().insert(branch);
        assertEquals(1, db.branchDao().selectById("12").size());

        db.cleanAll();
        assertEquals(0, db.pfmCategoryDao().select().size());
        assertEquals(1, db.branchDao().select().size());
    }

    private static LoanRoom loan(boolean choosen, String number, LoanRoom.Status status) {
        return new LoanRoom(choosen, "0", "", "", "", status.name(), "", "", "", "", "", number,
                "", "", "", "", "", "", "", "", "", "");
    }
}
