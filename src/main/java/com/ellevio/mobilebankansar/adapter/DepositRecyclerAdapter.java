/*
 * RecyclerView adapter over a mutable DepositRoom list, used to choose and remove deposits. Each
 * bound row shows number, type, group and a checkbox. Tapping a row flips the deposit's choosen
 * flag, writes it through the deposit DAO and notifies the optional ConfirmListener. The remove
 * icon opens a confirmation dialog whose yes action deletes the deposit from the database and the
 * list, then refreshes. Stable ids come from the database ids, so each deposit in the list needs a
 * distinct id.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ConfirmListener;
import com.ellevio.mobilebankansar.model.room.DepositRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

   public class DepositRecyclerAdapter extends RecyclerView.Adapter
   {
      Context context;
      int layoutResId;
      
      //-----------------------------------------------------------------------
      
      List<DepositRoom> items = null;
      
      //-----------------------------------------------------------------------
      
      private ConfirmListener listener;
      
      //---------------------------------------------------------------------------
      
      public DepositRecyclerAdapter(Context context, int layoutResId, List<DepositRoom> items, ConfirmListener listener)
      {
         this.layoutResId = layoutResId;
         this.context = context;
         this.items = items;
         this.listener = listener;
         
         // Stable ids must be switched on before an observer is registered; doing it in the
         // constructor ensures that happens before the adapter is attached.
         setHasStableIds(true);
      }
      
      //------------------------------------------------------------------------------
      
      @Override
      public int getItemCount()
      {
         // This reads the shared list directly, so changes made elsewhere appear only after a
         // notify call.
         return items.size();
      }
      
      //---------------------------------------------------------------------------
      
      @Override
      public long getItemId(int position)
      {
         // The database id serves as the stable id, which lets RecyclerView match rows across
         // notifyDataSetChanged.
         return items.get(position).getId();
      }
      
      //------------------------------------------------------------------------------
      
      public DepositViewHolder createDepositViewHolder(ViewGroup parent, int viewType)
      {
         // The context must be an Activity, or this cast throws when the first holder is created.
         LayoutInflater inflater = ((Activity) context).getLayoutInflater();
         
         View view = inflater.inflate(layoutResId, parent, false);
         
         return new DepositViewHolder(view);
      }
      
      //------------------------------------------------------------------------------
      
      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
      {
         // The cast holds because onCreateViewHolder only ever creates DepositViewHolder
         // instances.
         DepositViewHolder holder = (DepositViewHolder) viewHolder;
         bindViewHolder(holder, position);
      }
      
      public void bindViewHolder(final DepositViewHolder viewHolder, int position)
      {
         // Kept final so the click listeners capture this exact deposit rather than a position
         // that can shift after deletions.
         final DepositRoom room = items.get(position);
         
         viewHolder.numberView.setText(room.getNumber());
         viewHolder.numberView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
         
         viewHolder.typeView.setText(room.getType().toString());
         viewHolder.groupView.setText(room.getGroup().toString());
         // The checkbox is set on every bind because holders are recycled between deposits.
         viewHolder.choosenCheck.setChecked(room.isChoosen() ? true : false);
         
         viewHolder.rootLayout.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               // Flips the flag, so true becomes false and false becomes true. The model changes
               // first and the checkbox follows, so the DAO update below writes the new value.
               boolean newChoosen = room.isChoosen() ? false : true;
               room.setChoosen(newChoosen);
               viewHolder.choosenCheck.setChecked(newChoosen);
               
               HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().update(room);
               
               // The listener runs only after the update call returns.
               if(listener != null)
                  listener.onConfirm();
            }
         });
         
         viewHolder.removeView.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               final Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_general, true);
               
               AnsarTextView textView = (AnsarTextView) dialog.findViewById(R.id.delete_title);
               textView.setText(context.getString(R.string.delete_deposit_title));
               
               textView = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
               textView.setText("آیا میخواهید سپرده\n" + room.getNumber() + "\nحذف گردد؟");
               
               AnsarTextView yesView = (AnsarTextView) dialog.findViewById(R.id.yes);
               yesView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.green2));
               
               AnsarTextView noView = (AnsarTextView) dialog.findViewById(R.id.no);
               
               yesView.setOnClickListener(new View.OnClickListener()
               {
                  @Override
                  public void onClick(View view)
                  {
                     // The order matches the array adapter: database first, then the list, then
                     // the redraw, then the listener.
                     HamrahBankAnsarApplication.getInstance().getDatabase().depositDao().delete(room);
                     items.remove(room);
                     notifyDataSetChanged();
                     
                     if(listener != null)
                        listener.onConfirm();
                     
                     AppUtils.dismissDialog(context);
                  }
               });
               
               noView.setOnClickListener(new View.OnClickListener()
               {
                  @Override
                  public void onClick(View view)
                  {
                     AppUtils.dismissDialog(context);
                  }
               });
            }
         });
      }
      
      //------------------------------------------------------------------------------
      
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1)
      {
         return createDepositViewHolder(arg0, arg1);
      }
      
      //------------------------------------------------------------------------------
      // View holder
      
      public final class DepositViewHolder extends RecyclerView.ViewHolder
      {
         /**
          * Views are found once per holder, so binding does no repeated lookups; the layout must
          * contain all six ids.
          */
         final CheckBox   choosenCheck;
         final RelativeLayout rootLayout;
         final ImageView   removeView;
         AnsarTextView typeView, numberView, groupView;
         
         public DepositViewHolder(View v)
         {
            super(v);
            
            numberView = (AnsarTextView) v.findViewById(R.id.textView1);
            typeView = (AnsarTextView) v.findViewById(R.id.textView3);
            groupView = (AnsarTextView) v.findViewById(R.id.textView2);
            choosenCheck = (CheckBox) v.findViewById(R.id.checkBox);
            removeView = (ImageView) v.findViewById(R.id.removeButton);
            // rootView must be a RelativeLayout, or this cast throws when the holder is built.
            rootLayout = (RelativeLayout) v.findViewById(R.id.rootView);
         }
      }
   }
