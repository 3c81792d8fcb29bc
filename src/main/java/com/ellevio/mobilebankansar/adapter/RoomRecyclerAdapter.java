/*
 * RecyclerView adapter for dashboard setting entries of type deposit, card or loan. Each row shows
 * number, description, a selected marker and an icon chosen from the entry's type. The marker is
 * visible only for selected entries. Row taps go to an optional ItemViewClickListener with the
 * holder's current adapter position; the adapter itself changes nothing. getRooms exposes the same
 * list, so a caller can change entries and then notify. Stable ids come from each entry's id.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.callback.ItemViewClickListener;
import com.ellevio.mobilebankansar.model.room.DashboardSettingRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.util.List;

    public final class RoomRecyclerAdapter extends RecyclerView.Adapter
    {
       Context context;
       int layoutResId;
       
       /**
        * Set after construction through setClickListener; while it is null, taps are ignored.
        */
       private ItemViewClickListener clickListener;
       
       List<DashboardSettingRoom> rooms = null;
       
       //------------------------------------------------------------------------------
       
       public RoomRecyclerAdapter(Context context, int layoutResId, List<DashboardSettingRoom> rooms)
       {
          this.layoutResId = layoutResId;
          this.context = context;
          this.rooms = rooms;
          
          // Must be set before the adapter is attached, which the constructor guarantees.
          setHasStableIds(true);
       }
       
       //------------------------------------------------------------------------------
       
       @Override
       public int getItemCount()
       {
          return rooms.size();
       }
       
       //---------------------------------------------------------------------------
       
       @Override
       public long getItemId(int position)
       {
          // The entry's id is the stable id, so entries in one list need distinct ids.
          return rooms.get(position).getId();
       }
       
       //------------------------------------------------------------------------------
       
       public RoomViewHolder createRoomViewHolder(ViewGroup parent, int viewType)
       {
          LayoutInflater inflater = ((Activity) context).getLayoutInflater();
          
          View view = inflater.inflate(layoutResId, parent, false);
          
          return new RoomViewHolder(view);
       }
       
       //------------------------------------------------------------------------------
       
       @Override
       public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
       {
          // The cast holds because onCreateViewHolder only creates RoomViewHolder instances.
          RoomViewHolder holder = (RoomViewHolder) viewHolder;
          bindViewHolder(holder, position);
       }
       
       public void bindViewHolder(final RoomViewHolder viewHolder, final int position)
       {
          final DashboardSettingRoom room = rooms.get(position);
          
          viewHolder.numberView.setText(room.getNumber());
          viewHolder.numberView.setTextColor(AppUtils.getThemeAttrValue(context, R.attr.black));
          
          viewHolder.descView.setText(room.getDesc());
          
          // Hidden first and then shown only for selected entries, so a row recycled from a
          // selected entry does not stay marked.
          viewHolder.selectedView.setVisibility(View.GONE);
          
          if(room.isSelected())
             viewHolder.selectedView.setVisibility(View.VISIBLE);
          
          // A type outside these three sets no image, so the row keeps whatever icon it already
          // had.
          if(room.getType() == DashboardSettingRoom.Type.DEPOSIT)
             viewHolder.typeImage.setImageResource(R.drawable.deposit);
          else if(room.getType() == DashboardSettingRoom.Type.CARD)
             viewHolder.typeImage.setImageResource(R.drawable.card);
          else if(room.getType() == DashboardSettingRoom.Type.LOAN)
             viewHolder.typeImage.setImageResource(R.drawable.loan);

          viewHolder.itemView.setOnClickListener(new View.OnClickListener()
          {
             @Override
             public void onClick(View v)
             {
                if(clickListener != null)
                   clickListener.onItemViewClick(v, viewHolder.getAdapterPosition());
             }
          });
       }
       
       //------------------------------------------------------------------------------
       
       public void setClickListener(ItemViewClickListener clickListener)
       {
          this.clickListener = clickListener;
       }
       
       //------------------------------------------------------------------------------
       
       @Override
       public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1)
       {
          return createRoomViewHolder(arg0, arg1);
       }
       
       //------------------------------------------------------------------------------
       // View holder
       
       public final class RoomViewHolder extends RecyclerView.ViewHolder
       {
          /**
           * Public so that code outside the adapter can reach the row views.
           */
          public AnsarTextView descView, numberView;
          public AnsarTextView selectedView;
          public ImageView typeImage;
          
          public RoomViewHolder(View v)
          {
             super(v);
             numberView = (AnsarTextView) v.findViewById(R.id.textView1);
             descView = (AnsarTextView) v.findViewById(R.id.textView3);
             selectedView = (AnsarTextView) v.findViewById(R.id.textView2);
             typeImage = (ImageView) v.findViewById(R.id.imageView);
          }
       }

       //------------------------------------------------------------------------------

       public List<DashboardSettingRoom> getRooms()
       {
          // Returns the live list, not a copy; changes made through it need a notify call before
          // the rows redraw.
          return rooms;
       }
    }
