/*
 * List adapter that shows each DashboardSettingRoom's number in the theme's black, with a checkbox
 * that reflects its selected flag. Only getView is overridden. It reuses a row when the list view
 * supplies one and sets both views from the model on every call.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.room.DashboardSettingRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

public final class RoomArrayAdapter extends ArrayAdapter<DashboardSettingRoom>
{
   int layoutResId;
   Context context;
   /**
    * This is the same list given to super, so the adapter's count follows it.
    */
   List<DashboardSettingRoom> rooms = null;
   
   //---------------------------------------------------------------------------
   
   public RoomArrayAdapter(Context context, int layoutResId, List<DashboardSettingRoom> rooms)
   {
      super(context, layoutResId, rooms);
      
      this.layoutResId = layoutResId;
      this.context = context;
      this.rooms = rooms;
   }
   
   //---------------------------------------------------------------------------
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      View v = convertView;
      
      if(v == null)
      {
         // The context must be an Activity, or this cast throws on the first inflation.
         LayoutInflater inflater = ((Activity) context).getLayoutInflater();
         v = inflater.inflate(layoutResId, parent, false);
      }

      // Get data -------------
      
      DashboardSettingRoom room = rooms.get(position);
      
      // Init data ------------
      
      AnsarTextView textView1 = (AnsarTextView) v.findViewById(R.id.textView1);
      textView1.setText(room.getNumber());
      textView1.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
      
      CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
      // Set on every call because a recycled row keeps the previous item's check state. No
      // listener is attached, so tapping the box does not write back to the model.
      checkBox.setChecked(room.isSelected());
      
      //-----------------------
      
      return v;
   }
   
   //---------------------------------------------------------------------------
}
