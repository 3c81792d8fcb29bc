/*
 * Reads the shoab.csv asset once into a shared list of Branch objects. Only rows with exactly
 * twelve comma-separated fields are kept, after two characters are normalised in every field.
 */
package com.ellevio.mobilebankansar.other;

import android.content.Context;

import com.ellevio.mobilebankansar.model.Branch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BranchLoader {
    /**
     * Created on the first getInstance call. Any context passed on later calls is ignored.
     */
    private static BranchLoader instance = null;
    private Context mContext;
    private ArrayList<Branch> branches = null;

    private BranchLoader(Context context) {
        mContext = context;
        branches = new ArrayList<>();

        // A read failure is swallowed. The list keeps the rows added so far, and the first-row
        // removal is skipped.
        try {
            InputStream fileShoab = mContext.getResources().getAssets()
                    .open("shoab.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileShoab));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                String[] RowData = mLine.split(",");
                // Runs before the length check, so every stored field already uses the replacement
                // characters.
                for (int i=0; i<RowData.length; i++) RowData[i]=RowData[i].replace("\u064a","\u06cc").replace("\u0643","\u06a9");
                // Fields 5 to 8 are joined with single spaces into one argument, and field 9 is
                // never used. For example, a row with fields 5 to 8 of "a,b,c,d" gives "a b c d".
                if (RowData.length == 12) {
                    Branch branch = new Branch(RowData[0], RowData[1], RowData[2],
                            RowData[3], RowData[4], RowData[5] + " " + RowData[6] + " "
                            + RowData[7] + " " + RowData[8], RowData[10], RowData[11]);
                    branches.add(branch);
                }
            }
            fileShoab.close();
            // Discards the first kept row, whatever it holds. If no row was kept, the list is
            // empty at this point.
            branches.remove(0);
        } catch (IOException e) {
        }
    }

    public static BranchLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BranchLoader(context);
        }

        return instance;
    }

    /**
     * Returns the live list, so a caller's changes are seen by every other user.
     */
    public ArrayList<Branch> getBranches() {
        return branches;
    }
}
