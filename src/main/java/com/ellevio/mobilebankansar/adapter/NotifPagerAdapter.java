/*
 * Pager adapter that turns each DashboardNotifBean into a DashboardNotifFragment and passes the
 * bean as an argument under "notif". The page count comes only from setNotifications, which stores
 * the list, records its size and calls notifyDataSetChanged. Returning POSITION_NONE makes the
 * pager rebuild every page on that refresh.
 */
package com.ellevio.mobilebankansar.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ellevio.mobilebankansar.cardservices.DashboardNotifFragment;
import com.ellevio.mobilebankansar.model.DashboardNotifBean;

import java.util.ArrayList;

public final class NotifPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
{
   private Context context;
   private ArrayList<DashboardNotifBean> notifications;
   
   /**
    * This stays zero after construction, so the pager shows no pages until setNotifications is
    * called, even if the constructor got a non-empty list.
    */
   private int itemCount;
   
   //---------------------------------------------------------------------------
   
   public NotifPagerAdapter(FragmentManager fm, Context context, ArrayList<DashboardNotifBean> notifications)
   {
      super(fm);
      
      this.context = context;
      this.notifications = notifications;
   }
   
   //---------------------------------------------------------------------------
   // Pager adapter overrides
   
   @Override
   public int getItemPosition(Object object)
   {
       return POSITION_NONE;
   }
   
   //---------------------------------------------------------------------------

   @Override
   public Fragment getItem(int position)
   {
      Bundle arguments = new Bundle();
      // Because the bean is held in the fragment's arguments, it is restored along with the
      // fragment when the state pager rebuilds it.
      arguments.putParcelable("notif", notifications.get(position));
      
      DashboardNotifFragment notifFragment = new DashboardNotifFragment();
      notifFragment.setArguments(arguments);
      
      return notifFragment;
   }
   
   //---------------------------------------------------------------------------
   // Setter methods
   
   public void setNotifications(ArrayList<DashboardNotifBean> notifications)
   {
      this.notifications = notifications;
      
      // The size is captured here, so later changes to the same list do not alter the count until
      // this method is called again.
      itemCount = notifications.size();
      
      notifyDataSetChanged();
   }

   //---------------------------------------------------------------------------
   
   @Override
   public int getCount()
   {
      return itemCount;
   }
}
