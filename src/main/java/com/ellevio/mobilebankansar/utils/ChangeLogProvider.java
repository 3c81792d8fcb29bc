/*
 * Builds the in-app release notes. For each release it resolves a set of string resources through
 * the given Context into ChangeLogBean items and groups them under a version heading in a
 * ChangeLogNewBean. It returns all the groups in one list, ordered from the newest release to the
 * oldest. Everything is created fresh on each call, so item text follows the Context's current
 * configuration and nothing is cached between calls. Adding a release means building its group and
 * adding it at the head of the final list.
 */
package com.ellevio.mobilebankansar.utils;

import android.content.Context;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.ChangeLogBean;
import com.ellevio.mobilebankansar.model.ChangeLogNewBean;

import java.util.ArrayList;

/**
 * Static holder for the hard-coded release notes; it keeps no state.
 */
public final class ChangeLogProvider {

    /**
     * Needs a non-null Context, because the text of every entry is looked up with
     * context.getString each time the method runs.
     */
    public static ArrayList<ChangeLogNewBean> getChangeLogs(Context context) {
        ///////////3.7.6
        ArrayList<ChangeLogBean> changes376 = new ArrayList<>();
        // Resource ids are not in numeric order within a group; items keep the order in which they
        // are added. For example, 4.3.0 starts with change_log100 and ends with change_log18.
        changes376.add(new ChangeLogBean(context.getString(R.string.change_log105)));
        // change_log18 closes the group. The same resource is the last item of every release from
        // 3.7.6 through 4.6.0, while the 4.7.0 and 4.7.1 groups hold a single item without it.
        changes376.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        // The heading is a fixed Persian literal that embeds the version number. It does not come
        // from resources, so unlike the items it does not follow the locale.
        ChangeLogNewBean log376 = new ChangeLogNewBean("تغییرات نسخه 3.7.6", changes376);

        /////3.7.7
        ArrayList<ChangeLogBean> changes377 = new ArrayList<>();
        changes377.add(new ChangeLogBean(context.getString(R.string.change_log84)));
        changes377.add(new ChangeLogBean(context.getString(R.string.change_log85)));
        changes377.add(new ChangeLogBean(context.getString(R.string.change_log86)));
        changes377.add(new ChangeLogBean(context.getString(R.string.change_log87)));
        changes377.add(new ChangeLogBean(context.getString(R.string.change_log88)));
        changes377.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        ChangeLogNewBean log377 = new ChangeLogNewBean("تغییرات نسخه 3.7.7", changes377);

        ////////////////////////////////4.3.0
        ArrayList<ChangeLogBean> changes430 = new ArrayList<>();
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log100)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log101)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log96)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log98)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log99)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log67)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log89)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log91)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log92)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log102)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log94)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log93)));
        changes430.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        // 4.3.0 is the largest group, with thirteen items.
        ChangeLogNewBean log430 = new ChangeLogNewBean("تغییرات نسخه 4.3.0", changes430);

        ////////////////////////////////4.3.1
        ArrayList<ChangeLogBean> changes431 = new ArrayList<>();
        changes431.add(new ChangeLogBean(context.getString(R.string.change_log95)));
        changes431.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        ChangeLogNewBean log431 = new ChangeLogNewBean("تغییرات نسخه 4.3.1", changes431);

        ////////////////////////////////4.3.3
        ArrayList<ChangeLogBean> changes433 = new ArrayList<>();
        changes433.add(new ChangeLogBean(context.getString(R.string.change_log103)));
        changes433.add(new ChangeLogBean(context.getString(R.string.change_log104)));
        changes433.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        ChangeLogNewBean log433 = new ChangeLogNewBean("تغییرات نسخه 4.3.3", changes433);
        ////////////////////////////////4.3.4
        ArrayList<ChangeLogBean> changes434 = new ArrayList<>();
        changes434.add(new ChangeLogBean(context.getString(R.string.change_log106)));
        changes434.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        ChangeLogNewBean log434 = new ChangeLogNewBean("تغییرات نسخه 4.3.4", changes434);
        ///////////////////////4.4.0
        ArrayList<ChangeLogBean> changes440 = new ArrayList<>();
        changes440.add(new ChangeLogBean(context.getString(R.string.change_log107)));
        changes440.add(new ChangeLogBean(context.getString(R.string.change_log108)));
        changes440.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        ChangeLogNewBean log440 = new ChangeLogNewBean("تغییرات نسخه 4.4.0", changes440);

        //////////////////////4.5.0
        ArrayList<ChangeLogBean> changes450 = new ArrayList<>();
        changes450.add(new ChangeLogBean(context.getString(R.string.change_log115)));
        changes450.add(new ChangeLogBean(context.getString(R.string.change_log109)));
        changes450.add(new ChangeLogBean(context.getString(R.string.change_log110)));
        changes450.add(new ChangeLogBean(context.getString(R.string.change_log111)));
        changes450.add(new ChangeLogBean(context.getString(R.string.change_log113)));
        changes450.add(new ChangeLogBean(context.getString(R.string.change_log114)));
        changes450.add(new ChangeLogBean(context.getString(R.string.change_log116)));
        changes450.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        ChangeLogNewBean log450 = new ChangeLogNewBean("تغییرات نسخه 4.5.0", changes450);
        //////////////////////4.5.2
        ArrayList<ChangeLogBean> changes452 = new ArrayList<>();
        changes452.add(new ChangeLogBean(context.getString(R.string.change_log119)));
        changes452.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        ChangeLogNewBean log452 = new ChangeLogNewBean("تغییرات نسخه 4.5.2", changes452);
        //////////////////////4.6.0
        ArrayList<ChangeLogBean> changes460 = new ArrayList<>();
        changes460.add(new ChangeLogBean(context.getString(R.string.change_log117)));
        changes460.add(new ChangeLogBean(context.getString(R.string.change_log118)));
        changes460.add(new ChangeLogBean(context.getString(R.string.change_log120)));
        changes460.add(new ChangeLogBean(context.getString(R.string.change_log121)));
        changes460.add(new ChangeLogBean(context.getString(R.string.change_log18)));
        ChangeLogNewBean log460 = new ChangeLogNewBean("تغییرات نسخه 4.6.0", changes460);
        //////////////////////4.7.0
        ArrayList<ChangeLogBean> changes470 = new ArrayList<>();
        changes470.add(new ChangeLogBean(context.getString(R.string.change_log122)));
        ChangeLogNewBean log470 = new ChangeLogNewBean("تغییرات نسخه 4.7.0", changes470);
        //////////////////////4.7.1
        ArrayList<ChangeLogBean> changes471 = new ArrayList<>();
        changes471.add(new ChangeLogBean(context.getString(R.string.change_log123)));
        ChangeLogNewBean log471 = new ChangeLogNewBean("تغییرات نسخه 4.7.1", changes471);

        // Groups are added newest first, from 4.7.1 down to 3.7.6, so index 0 is the latest
        // release. A new release goes before log471 to keep that order. Only twelve versions have
        // a group, so the list skips versions such as 4.3.2 and 4.5.1.
        ArrayList<ChangeLogNewBean> logs = new ArrayList<>();
        logs.add(log471);
        logs.add(log470);
        logs.add(log460);
        logs.add(log452);
        logs.add(log450);
        logs.add(log440);
        logs.add(log434);
        logs.add(log433);
        logs.add(log431);
        logs.add(log430);
        logs.add(log377);
        logs.add(log376);
        // Returns a new mutable ArrayList on every call, so a caller may reorder or trim it
        // without affecting later calls.
        return logs;
    }

}
