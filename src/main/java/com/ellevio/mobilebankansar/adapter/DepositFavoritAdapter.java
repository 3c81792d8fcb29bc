/*
 * Fills rows for a list of DepositFavorite entries in one of two layouts, chosen by the resource
 * id given to the constructor. With row_favourite, each row shows the number, the name, the
 * deposit icon and a remove button. The remove button opens a confirmation dialog, and confirming
 * deletes the entry from the database through the application's DAO, then from the list, and
 * refreshes the view. With row_spinner2, a row shows only the number and the name in two text
 * fields.
 */
package com.ellevio.mobilebankansar.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.model.DepositFavorite;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class DepositFavoritAdapter extends ArrayAdapter<DepositFavorite> {
	private List<DepositFavorite> depositFavorites;
    private Context mContext;
    private int resid;

    public DepositFavoritAdapter(Context context, int textViewResourceId, List<DepositFavorite> depositFavorites) {
        super(context, textViewResourceId, depositFavorites);
        this.resid = textViewResourceId;
        mContext = context;
        this.depositFavorites = depositFavorites;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and a new one is inflated only when none is passed in.
        // The same layout id is always used, so recycled views match the switch below.
        View row = convertView;
        if (row == null) {
        	LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            row = mInflater.inflate(resid, parent, false);
        }

        final DepositFavorite depositFavorite = depositFavorites.get(position);
        
        // The switch tests the layout id, not the position, so all rows take the same branch; for
        // any other layout id the row is returned inflated but not filled.
        switch (resid) {
			case R.layout.row_favourite:
		        AnsarTextView number = (AnsarTextView)row.findViewById(R.id.textView1);
		        number.setTextColor(mContext.getResources().getColor(
		        		android.R.color.black));
		        AnsarTextView desc = (AnsarTextView)row.findViewById(R.id.textView3);
		        ImageView image = (ImageView)row.findViewById(R.id.imageView);
		        ImageView delete = (ImageView)row.findViewById(R.id.removeButton);
		        
		        number.setText(depositFavorite.getNumber());
		        desc.setText(depositFavorite.getName());
		        image.setImageResource(R.drawable.deposit);
		        delete.setOnClickListener(new OnClickListener() {
					 public void onClick(View v) {
						// A new dialog is built on each tap; mContext must be an Activity because
						// of the cast just below.
						final Dialog dialog = new Dialog(mContext,R.style.Theme_Dialog);
		            		dialog.setContentView(R.layout.dialog_delete);
		            		dialog.setCancelable(true);
		            		
		            		// The dialog is not shown while the Activity is finishing, but the
		            		// setup below still runs on it.
		            		if(!((Activity) mContext).isFinishing())
		            			dialog.show();
		            		
		            		// The width comes from Utils.dp2px, the height wraps the content, and
		            		// the dialog is centred.
		            		dialog.getWindow().setLayout(Utils.dp2px(mContext), LayoutParams.WRAP_CONTENT);
		            		dialog.getWindow().setGravity(Gravity.CENTER);        		
		            		
		            		AnsarTextView title = (AnsarTextView)dialog.findViewById(R.id.delete_title);
		            		title.setText(mContext.getString(R.string.delete_deposit_title));
		            		AnsarTextView desc = (AnsarTextView)dialog.findViewById(R.id.delete_desc);
		            		// The message places the deposit number on its own line between two
		            		// fixed lines of text.
		            		desc.setText("آیا میخواهید سپرده\n"+ 
		            					depositFavorite.getNumber()+"\n"+ 
		            					"حذف گردد؟");
		            		AnsarTextView yes = (AnsarTextView)dialog.findViewById(R.id.yes);
		            		yes.setTextColor(mContext.getResources().getColor(R.color.color8));
		            		AnsarTextView no = (AnsarTextView)dialog.findViewById(R.id.no);
		            		yes.setOnClickListener(new OnClickListener() {
		         					@Override
		         					public void onClick(View view) {
		         						// The entry is deleted from the database before it is
		         						// removed from the list. Because the DAO is a
		         						// RuntimeExceptionDao, a database failure throws an
		         						// unchecked exception before the list changes.
		         						RuntimeExceptionDao<DepositFavorite, Integer> depositFavoritesDao = HamrahBankAnsarApplication.getInstance().getDatabaseHelper().getDepositFavoritDataDao();
		         						depositFavoritesDao.delete(depositFavorite);
							            
		         						// The entry is removed by the object captured when the row
		         						// was bound rather than by position, and
		         						// notifyDataSetChanged then redraws the remaining rows.
		         						depositFavorites.remove(depositFavorite);
		         						notifyDataSetChanged();
							            
		         				        dialog.dismiss();
		         					}
		            		});
				            
		            		no.setOnClickListener(new OnClickListener() {
		         					@Override
		         					public void onClick(View v) {
		         						dialog.dismiss();
		         					}
		            		});
					 }
		        });
			break;
			case R.layout.row_spinner2:
                // This layout uses text1 and text2 for the number and the name, and has no icon or
                // delete button to set up.
                AnsarTextView number2 = (AnsarTextView)row.findViewById(R.id.text1);
		        number2.setText(depositFavorite.getNumber());
		        
		        AnsarTextView name = (AnsarTextView)row.findViewById(R.id.text2);
		        name.setText(depositFavorite.getName());
		        
		      break;
        }

        return row;
    }
}
