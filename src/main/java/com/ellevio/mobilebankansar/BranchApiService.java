package com.ellevio.mobilebankansar;

import android.content.Context;
import android.location.Location;

import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.exception.ApiException;
import com.ellevio.mobilebankansar.model.BranchRequestBean;
import com.ellevio.mobilebankansar.model.GetBranchResponseBean;
import com.ellevio.mobilebankansar.model.room.BranchRoom;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map's branch service: the bank's branches, nearest to the asked position first, and its ATMs
 * and cashless points near that position. It fetches them through BankService (which keeps the
 * branches in the branch table).
 */
public class BranchApiService {
    private static BranchApiService instance;
    private final Context context;
    private final Gson gson = new Gson();

    private BranchApiService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BranchApiService getInstance(Context context) {
        if (instance == null) {
            instance = new BranchApiService(context);
        }
        return instance;
    }

    public GetBranchResponseBean getBranches(BranchRequestBean request) {
        JsonArray atms;
        JsonArray cashlesses;
        try {
            BankService.getInstance(context).refreshBranches();
            atms = BankService.getInstance(context).fetchNear("atms", request);
            cashlesses = BankService.getInstance(context).fetchNear("cashlesses", request);
        } catch (ServiceException e) {
            throw new ApiException(e.getMessage(), e);
        }
        final double latitude = Double.parseDouble(request.getLatitude());
        final double longitude = Double.parseDouble(request.getLongitude());
        List<BranchRoom> branches = new ArrayList<>(HamrahBankAnsarApplication.getInstance().getDatabase().branchDao().select());
        Collections.sort(branches, new Comparator<BranchRoom>() {
            @Override
            public int compare(BranchRoom a, BranchRoom b) {
                return Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        JsonObject data = new JsonObject();
        data.add("branches", gson.toJsonTree(branches));
        data.add("atMs", atms);
        data.add("cashlesses", cashlesses);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return gson.fromJson(answer, GetBranchResponseBean.class);
    }

    private static float distance(BranchRoom branch, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, branch.getLatitude(), branch.getLongitude(), result);
        return result[0];
    }
}
