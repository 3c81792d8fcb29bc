/*
 * Adapter over DepositRoom entries that can fill three row layouts, chosen by the layout id given
 * at construction. The drop-down view shows only the deposit number. getView switches on
 * layoutResId to fill a spinner row, a summary row with type-or-owner and balance, or a selection
 * row with group, a checkbox and a remove button. The remove button opens a confirmation dialog.
 * Its yes action deletes the deposit from the Room database and from the shared items list,
 * refreshes the adapter, then calls the optional ConfirmListener before closing.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

   public final class DepositArrayAdapter extends ArrayAdapter<DepositRoom>
   {
      int layoutResId;
      Activity activity;
      /**
       * This is the same list object given to super, so removing a deposit from it at delete time
       * changes what the adapter counts and shows.
       */
      List<DepositRoom> items = null;
      
      //-----------------------------------------------------------------------
      
      private ConfirmListener listener;
      
      //-----------------------------------------------------------------------
      
      public DepositArrayAdapter(Activity activity, int layoutResId, List<DepositRoom> items, ConfirmListener listener)
      {
         super(activity, layoutResId, items);
         
         this.layoutResId = layoutResId;
         this.activity = activity;
         this.items = items;
         // The listener may be null; both of its uses check for that first.
         this.listener = listener;
      }
      
      //-----------------------------------------------------------------------
   
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent)
      {
         View v = convertView;
         
         if(v == null)
         {
            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(layoutResId, parent, false);
         }
         
         //------------------------
         
         DepositRoom deposit = items.get(position);
         
         // Drop-down rows show only the number, whatever layout the adapter was built with, so
         // every layout used here needs a textView1.
         AnsarTextView textView1 = (AnsarTextView) v.findViewById(R.id.textView1);
         textView1.setText(deposit.getNumber());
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
            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(layoutResId, parent, false);
         }
         
         //------------------------
         
         final DepositRoom deposit = items.get(position);
         
         // Any other layout id matches no case, so the row is inflated and returned with no data
         // bound.
         switch(layoutResId)
         {
            case R.layout.row_spinner :
               
               AnsarTextView textView1 = (AnsarTextView) v.findViewById(R.id.textView1);
               textView1.setText(deposit.getNumber());
               textView1.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
               textView1.applyStyle();
               
               break;
            
            case R.layout.row_deposit :
               
               // This reuses the textView1 variable declared in the first case; all switch cases
               // share one scope, so it is assigned here rather than declared again.
               textView1 = (AnsarTextView) v.findViewById(R.id.textView1);
               textView1.setText(deposit.getNumber());
               textView1.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
               
               AnsarTextView textView3 = (AnsarTextView) v.findViewById(R.id.textView3);
               // Shows the type's text when a type is set and otherwise falls back to the owner,
               // so a deposit with no type shows its owner.
               textView3.setText(deposit.getType() == null ? deposit.getOwner() : deposit.getType().toString());
               
               AnsarTextView textView2 = (AnsarTextView) v.findViewById(R.id.textView2);
               // The balance is joined to the rial label with a space; a balance of 5000 shows as
               // "5000 " followed by the label.
               textView2.setText(deposit.getBalance() + " " + activity.getString(R.string.rial));
               
               break;
            
            case R.layout.row_deposit_selection :
               
               textView1 = (AnsarTextView) v.findViewById(R.id.textView1);
               textView1.setText(deposit.getNumber());
               textView1.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.black));
               
               textView3 = (AnsarTextView) v.findViewById(R.id.textView3);
               textView3.setText(deposit.getType() == null ? deposit.getOwner() : deposit.getType().toString());
               
               textView2 = (AnsarTextView) v.findViewById(R.id.textView2);
               textView2.setText(deposit.getGroup().toString());
               
               CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
               // The checkbox is set from the stored choosen flag on every bind, because a
               // recycled row may still show the previous deposit's state.
               checkBox.setChecked(deposit.isChoosen() ? true : false);
               
               ImageView removeView = (ImageView) v.findViewById(R.id.removeButton);
               // A new listener is attached on every bind and replaces the one from the row's
               // earlier deposit, so the captured final deposit always matches the row on screen.
               removeView.setOnClickListener(new View.OnClickListener()
               {
                  @Override
                  public void onClick(View view)
                  {
                     final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);
                     
                     AnsarTextView textView = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                     textView.setText(activity.getString(R.string.delete_deposit_title));
                     
                     textView = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                     // The description puts the deposit number on its own line between the two
                     // parts of the message.
                     textView.setText("آیا میخواهید سپرده\n" + deposit.getNumber() + "\nحذف گردد؟");
                     
                     AnsarTextView yesView = (AnsarTextView) dialog.findViewById(R.id.yes);
                     yesView.setTextColor(AppUtils.getThemeAttrValue(activity, R.attr.green2));
                     
                     AnsarTextView noView = (AnsarTextView) dialog.findViewById(R.id.no);
                     
                     yesView.setOnClickListener(new View.OnClickListener()
                     {
                        @Override
                        public void onClick(View view)
                        {
                           // The deposit is deleted from the database first, then from the
                           // in-memory list, then the adapter redraws, so the listener sees a list
                           // that no longer holds the deposit.
                           HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().delete(deposit);
                           items.remove(deposit);
                           notifyDataSetChanged();
                           
                           if(listener != null)
                              listener.onConfirm();
                           
                           // The dialog is closed through AppUtils with the activity, not through
                           // the local dialog reference.
                           AppUtils.dismissDialog(activity);
                        }
                     });
                     
                     noView.setOnClickListener(new View.OnClickListener()
                     {
                        @Override
                        public void onClick(View view)
                        {
                           // Declining only closes the dialog; neither the database nor the list
                           // changes.
                           AppUtils.dismissDialog(activity);
                        }
                     });
                  }
               });
         }
         
         //------------------------
         
         return v;
      }
   }
