/*
 * Spinner adapter over person-type codes that shows Persian labels instead of the raw strings.
 * Both views reuse or inflate a row, map "ACTUAL" in any case to one label and every other value
 * to the other, then apply the AnsarTextView style. Only the drop-down also sets a pixel text size
 * from the textSmall dimension.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

   public final class PersonTypeArrayAdapter extends ArrayAdapter<String>
   {
      int layoutResId;
      Context context;
      List<String> items = null;
      
      //-----------------------------------------------------------------------
      
      public PersonTypeArrayAdapter(Context context, int layoutResId, List<String> items)
      {
         super(context, layoutResId, items);
         
         this.layoutResId = layoutResId;
         this.context = context;
         // The items stay the raw codes, so getItem returns the code while only the view shows the
         // label.
         this.items = items;
      }
      
      //-----------------------------------------------------------------------
   
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent)
      {
         View v = convertView;
         
         if(v == null)
         {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutResId, parent, false);
         }
         
         //------------------------
         
         String type = items.get(position);
         
         AnsarTextView textView1 = (AnsarTextView) v.findViewById(R.id.textView1);
         
         // "ACTUAL" or "actual" gives the first label; any other code gives the second.
         textView1.setText(type.equalsIgnoreCase("ACTUAL") ? "حقیقی" : "حقوقی");
         // getDimension already returns pixels, so passing pixels avoids scaling the size twice.
         textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSmall));
         textView1.applyStyle();
         
         //------------------------
         
         return v;
      }
      
      //-----------------------------------------------------------------------
   
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         View v = convertView;
         
         if(v == null)
         {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutResId, parent, false);
         }
         
         //------------------------
         
         String type = items.get(position);
         
         AnsarTextView textView1 = (AnsarTextView) v.findViewById(R.id.textView1);
         textView1.setText(type.equalsIgnoreCase("ACTUAL") ? "حقیقی" : "حقوقی");
         // No text size is set here, so the closed view keeps the size from its layout.
         textView1.applyStyle();
         
         //------------------------
         
         return v;
      }
   }
