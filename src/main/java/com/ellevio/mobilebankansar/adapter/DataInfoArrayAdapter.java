/*
 * Spinner adapter that shows the key of each DataInfoBean in one AnsarTextView with id textView1,
 * both in the closed view and in the drop-down list. Both getView and getDropDownView reuse the
 * recycled row when one is given and otherwise inflate layoutResId through the context's Activity.
 * Each then fills the text and applies the widget style. Only the closed view also sets the
 * theme's black color.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.DataInfoBean;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

   public final class DataInfoArrayAdapter extends ArrayAdapter<DataInfoBean>
   {
      /**
       * This layout is inflated for every row and must contain a textView1 that is an
       * AnsarTextView, or the cast in each view method throws.
       */
      int layoutResId;
      Context context;
      List<DataInfoBean> items = null;
      
      //-----------------------------------------------------------------------------------
      
      public DataInfoArrayAdapter(Context context, int layoutResId, List<DataInfoBean> items)
      {
         super(context, layoutResId, items);
         
         this.layoutResId = layoutResId;
         this.context = context;
         this.items = items;
      }
      
      //-----------------------------------------------------------------------------------
   
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent)
      {
         View v = convertView;
         
         if(v == null)
         {
            // The context must be an Activity; any other Context throws ClassCastException the
            // first time a row has to be inflated.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutResId, parent, false);
         }
         
         // Get data -------------
         
         DataInfoBean dataInfo = items.get(position);
         
         // Init data ------------
         
         AnsarTextView textView1 = (AnsarTextView) v.findViewById(R.id.textView1);
         // The position indexes the same list given to super, so it stays within the count the
         // spinner uses.
         textView1.setText(dataInfo.getKey());
         textView1.applyStyle();
         
         //-----------------------
         
         return v;
      }
      
      //-----------------------------------------------------------------------------------
   
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         View v = convertView;
         
         if(v == null)
         {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutResId, parent, false);
         }
         
         // Get data -------------
         
         DataInfoBean dataInfo = items.get(position);
         
         // Init data ------------
         
         AnsarTextView textView1 = (AnsarTextView) v.findViewById(R.id.textView1);
         textView1.setText(dataInfo.getKey());
         // The color is set only here, so drop-down rows do not get the theme black from this
         // class.
         textView1.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
         textView1.applyStyle();
         
         //-----------------------
         
         return v;
      }
   }
