/*
 * Raw-typed ArrayAdapter that shows the key of each DataInfoBean in one AnsarTextView, for both
 * the closed view and the drop-down. Both paths go through createView. getItem returns the
 * DataInfoBean at a position and getItemId returns the position itself. The inflater is taken once
 * in the constructor, which requires the context to be an Activity.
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

   public class SimpleTextArrayAdapter extends ArrayAdapter
   {
      int layoutResId;
      Context context;
      LayoutInflater inflater = null;
      /**
       * Typed as DataInfoBean, but the constructor takes a raw List, so an element of another type
       * throws ClassCastException when its row is read.
       */
      List<DataInfoBean> items = null;
      
      //---------------------------------------------------------------------------
      
      public SimpleTextArrayAdapter(Context context, int resource, List items)
      {
         super(context, resource, items);
         
         this.layoutResId = resource;
         this.context = context;
         this.items = items;
         
         // Casting here means a non-Activity context fails at construction rather than at the
         // first row.
         inflater = ((Activity) context).getLayoutInflater();
      }
      
      //---------------------------------------------------------------------------
      
      private View createView(int position, View convertView, ViewGroup parent)
      {
         // Inflates a new row on every call and ignores convertView, so no row view is reused.
         View v = inflater.inflate(layoutResId, parent, false);
         
         TextViewHolder holder = new TextViewHolder();
         holder.textView = (AnsarTextView) v.findViewById(R.id.textView1);
         
         //-----------------------------------------------------------------------------
         
         DataInfoBean dataInfo = items.get(position);
         holder.textView.setText(dataInfo.getKey());
         // Both the closed view and the drop-down get the theme black, because they share this
         // method.
         holder.textView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
         
         return v;
      }
      
      //---------------------------------------------------------------------------
      // Getter Methods
      
      public DataInfoBean getDataInfo(int position)
      {
         return items.get(position);
      }
      
      //---------------------------------------------------------------------------
      // Overrides
      
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent)
      {
         return createView(position, convertView, parent);
      }
      
      //---------------------------------------------------------------------------
      
      @Override
      public Object getItem(int position)
      {
         // Returns the bean itself, so selection callbacks that call getItem receive a
         // DataInfoBean.
         return getDataInfo(position);
      }
      
      //---------------------------------------------------------------------------
      
      @Override
      public long getItemId(int position)
      {
         // The position doubles as the id, so ids shift when the list changes; after item 0 is
         // removed, the former item 1 gets id 0.
         return position;
      }
      
      //---------------------------------------------------------------------------
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         return createView(position, convertView, parent);
      }
      
      //---------------------------------------------------------------------------
      // View holder
      
      static class TextViewHolder
      {
         private AnsarTextView textView;
      }
   }
