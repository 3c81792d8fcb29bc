package com.ellevio.mobilebankansar.model;

import com.ellevio.mobilebankansar.model.room.ChequeBookRoom;
import com.ellevio.mobilebankansar.model.room.ChequePageRoom;
import java.util.List;

/**
 * A cheque book and those of its pages that a reminder is set for.
 */
public class ChequeReminderBean {
    private ChequeBookRoom chequeBook;
    private List<ChequePageRoom> cheques;

    public ChequeReminderBean() {
    }

    public ChequeBookRoom getChequeBook() {
        return chequeBook;
    }

    public List<ChequePageRoom> getCheques() {
        return cheques;
    }

    public void setChequeBook(ChequeBookRoom chequeBook) {
        this.chequeBook = chequeBook;
    }

    public void setCheques(List<ChequePageRoom> cheques) {
        this.cheques = cheques;
    }
}
