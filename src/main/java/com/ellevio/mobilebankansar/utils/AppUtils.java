/*
 * Static helpers for the banking app's screens and data. They show dialogs and toasts that are
 * also spoken through CGataTTS, share transaction lists as text or screenshots, export lists or
 * downloaded bytes as PDF files, and post notifications. Many string checks and formatters cover
 * card numbers, account and bill identifiers, dates and phone numbers. Dialogs made by
 * createDialog are registered on a BaseVoiceActivity, so dismissDialog can later close whichever
 * dialog the activity holds; the setup methods wire buttons on such a dialog and finish through
 * dismissDialog. File work runs through TaskRunner in the background and returns to the UI thread
 * for dialogs and messages, while static state is limited to cached typefaces, lazily built bank
 * lookup lists and a warning flag.
 */
package com.ellevio.mobilebankansar.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gata.gatatts.CGataTTS;
import com.google.ar.core.ArCoreApk;
import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.BaseVoiceActivity;
import com.ellevio.mobilebankansar.activity.PushNotificationDialogActivity;
import com.ellevio.mobilebankansar.adapter.TransactionLogDetailAdapter;
import com.ellevio.mobilebankansar.adapter.TransactionLogListAdapter;
import com.ellevio.mobilebankansar.adapter.VoiceCommandAdapter;
import com.ellevio.mobilebankansar.callback.CallbackRegistrar;
import com.ellevio.mobilebankansar.callback.CloseListener;
import com.ellevio.mobilebankansar.callback.DoneCallback;
import com.ellevio.mobilebankansar.callback.FinishedListener;
import com.ellevio.mobilebankansar.callback.IndexSelectedListener;
import com.ellevio.mobilebankansar.model.BillNotification;
import com.ellevio.mobilebankansar.model.BillReminderNotification;
import com.ellevio.mobilebankansar.model.BillType;
import com.ellevio.mobilebankansar.model.PFMNotification;
import com.ellevio.mobilebankansar.model.TransactionLogBean;
import com.ellevio.mobilebankansar.model.VoiceCommandBean;
import com.ellevio.mobilebankansar.service.PushNotificationHandler;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.idik.lib.cipher.so.CipherClient;

/**
 * Only static members; the final modifier plus the absence of instance state means every caller
 * shares the same caches declared below.
 */
public final class AppUtils {
	/**
	 * Each typeface field starts null and is filled on the first call of its getter, then reused
	 * for the life of the process; the Context passed to later calls is ignored.
	 */
	private static Typeface sansTypeface;
	private static Typeface sansBoldTypeface;
	private static Typeface btitrTypeface;
	private static Typeface btrafficTypeface;
	/**
	 * Set once the Play Services check either succeeds or has shown its warning, so
	 * checkGooglePlayServices shows at most one warning per process; nothing in the shown code
	 * clears it.
	 */
	private static boolean googlePlayWarningShown;

	/**
	 * Pairs are stored as (display name, six-digit card prefix); the list stays null until
	 * getBankNameFromCard first needs it.
	 */
	private static ArrayList<Pair<String, String>> bankCardBins;
	/**
	 * Pairs are stored as (display name, three-digit code); built lazily by getBankNameFromCode,
	 * which compares the code against characters 4 to 6 of its input.
	 */
	private static ArrayList<Pair<String, String>> bankCodes;
	
	public static void logDebug(String line)
	{
	}
	
	public static void logException(Throwable throwable)
	{
	}

	public static void logTagged(String tag, String message, String exception)
	{
	}

	/**
	 * Fills bankCodes from scratch each time it runs, replacing any earlier list. Lookup returns
	 * the first pair whose code matches, so each code appears once here. The name paired with
	 * "063" is the same string that initBankCardBins pairs with prefix "627381".
	 */
	private static void initBankCodes() {
		bankCodes = new ArrayList<Pair<String, String>>();
		bankCodes.add(new Pair<String, String>("\u0627\u0642\u062a\u0635\u0627\u062f \u0646\u0648\u06cc\u0646", "055"));
		bankCodes.add(new Pair<String, String>("\u067e\u0627\u0631\u0633\u06cc\u0627\u0646", "054"));
		bankCodes.add(new Pair<String, String>("\u067e\u0627\u0633\u0627\u0631\u06af\u0627\u062f", "057"));
		bankCodes.add(new Pair<String, String>("\u067e\u0633\u062a \u0628\u0627\u0646\u06a9", "021"));
		bankCodes.add(new Pair<String, String>("\u062a\u062c\u0627\u0631\u062a", "018"));
		bankCodes.add(new Pair<String, String>("\u062a\u0648\u0633\u0639\u0647", "051"));
		bankCodes.add(new Pair<String, String>("\u062a\u0648\u0633\u0639\u0647 \u0635\u0627\u062f\u0631\u0627\u062a", "020"));
		bankCodes.add(new Pair<String, String>("\u0631\u0641\u0627\u0647", "013"));
		bankCodes.add(new Pair<String, String>("\u0633\u0627\u0645\u0627\u0646", "056"));
		bankCodes.add(new Pair<String, String>("\u0633\u067e\u0647", "015"));
		bankCodes.add(new Pair<String, String>("\u0633\u0631\u0645\u0627\u06cc\u0647", "058"));
		bankCodes.add(new Pair<String, String>("\u0635\u0627\u062f\u0631\u0627\u062a", "019"));
		bankCodes.add(new Pair<String, String>("\u0635\u0646\u0639\u062a \u0648 \u0645\u0639\u062f\u0646", "011"));
		bankCodes.add(new Pair<String, String>("\u06a9\u0627\u0631\u0622\u0641\u0631\u06cc\u0646", "053"));
		bankCodes.add(new Pair<String, String>("\u06a9\u0634\u0627\u0648\u0631\u0632\u06cc", "016"));
		bankCodes.add(new Pair<String, String>("\u0645\u0631\u06a9\u0632\u06cc", "010"));
		bankCodes.add(new Pair<String, String>("\u0645\u0633\u06a9\u0646", "014"));
		bankCodes.add(new Pair<String, String>("\u0645\u0644\u062a", "012"));
		bankCodes.add(new Pair<String, String>("\u0645\u0644\u06cc", "017"));
		bankCodes.add(new Pair<String, String>("\u0633\u067e\u0647(\u0627\u0646\u0635\u0627\u0631 \u0633\u0627\u0628\u0642)", "063"));
	}
	

	/**
	 * Fills bankCardBins from scratch. Several names appear with more than one prefix, so a name
	 * is not a unique key; getBankNameFromCard searches by prefix and returns the first matching
	 * pair's name.
	 */
	private static void initBankCardBins() {
		bankCardBins = new ArrayList<Pair<String, String>>();
		bankCardBins.add(new Pair<String, String>("\u067e\u0627\u0633\u0627\u0631\u06af\u0627\u062f", "502229"));
		bankCardBins.add(new Pair<String, String>("\u067e\u0627\u0633\u0627\u0631\u06af\u0627\u062f", "639347"));
		bankCardBins.add(new Pair<String, String>("\u0634\u0647\u0631", "502806"));
		bankCardBins.add(new Pair<String, String>("\u0634\u0647\u0631", "504706"));
		bankCardBins.add(new Pair<String, String>("\u062a\u0648\u0633\u0639\u0647 \u062a\u0639\u0627\u0648\u0646", "502908"));
		bankCardBins.add(new Pair<String, String>("\u062f\u06cc", "502938"));
		bankCardBins.add(new Pair<String, String>("\u06af\u0631\u062f\u0634\u06af\u0631\u06cc", "505416"));
		bankCardBins.add(new Pair<String, String>("\u0627\u06cc\u0631\u0627\u0646 \u0632\u0645\u06cc\u0646", "505785"));
		bankCardBins.add(new Pair<String, String>("\u0633\u067e\u0647", "589210"));
		bankCardBins.add(new Pair<String, String>("\u0631\u0641\u0627\u0647", "589463"));
		bankCardBins.add(new Pair<String, String>("\u0645\u0631\u06a9\u0632\u06cc", "599999"));
		bankCardBins.add(new Pair<String, String>("\u0645\u0631\u06a9\u0632\u06cc", "636795"));
		bankCardBins.add(new Pair<String, String>("\u0635\u0627\u062f\u0631\u0627\u062a", "603769"));
		bankCardBins.add(new Pair<String, String>("\u06a9\u0634\u0627\u0648\u0631\u0632\u06cc", "603770"));
		bankCardBins.add(new Pair<String, String>("\u06a9\u0634\u0627\u0648\u0631\u0632\u06cc", "639217"));
		bankCardBins.add(new Pair<String, String>("\u0645\u0644\u06cc", "603799"));
		bankCardBins.add(new Pair<String, String>("\u0645\u0647\u0631 \u0627\u06cc\u0631\u0627\u0646", "606373"));
		bankCardBins.add(new Pair<String, String>("\u0645\u0644\u062a", "610433"));
		bankCardBins.add(new Pair<String, String>("\u0645\u0644\u062a", "991975"));
		bankCardBins.add(new Pair<String, String>("\u0633\u0627\u0645\u0627\u0646", "621986"));
		bankCardBins.add(new Pair<String, String>("\u067e\u0627\u0631\u0633\u06cc\u0627\u0646", "622106"));
		bankCardBins.add(new Pair<String, String>("\u067e\u0627\u0631\u0633\u06cc\u0627\u0646", "639194"));
		bankCardBins.add(new Pair<String, String>("\u067e\u0627\u0631\u0633\u06cc\u0627\u0646", "627884"));
		bankCardBins.add(new Pair<String, String>("\u062a\u062c\u0627\u0631\u062a", "627353"));
		bankCardBins.add(new Pair<String, String>("\u0633\u067e\u0647(\u0627\u0646\u0635\u0627\u0631 \u0633\u0627\u0628\u0642)", "627381"));
		bankCardBins.add(new Pair<String, String>("\u0627\u0642\u062a\u0635\u0627\u062f \u0646\u0648\u06cc\u0646", "627412"));
		bankCardBins.add(new Pair<String, String>("\u06a9\u0627\u0631\u0622\u0641\u0631\u06cc\u0646", "627488"));
		bankCardBins.add(new Pair<String, String>("\u06a9\u0627\u0631\u0622\u0641\u0631\u06cc\u0646", "502910"));
		bankCardBins.add(new Pair<String, String>("\u062a\u0648\u0633\u0639\u0647 \u0635\u0627\u062f\u0631\u0627\u062a", "627648"));
		bankCardBins.add(new Pair<String, String>("\u062a\u0648\u0633\u0639\u0647 \u0635\u0627\u062f\u0631\u0627\u062a", "207177"));
		bankCardBins.add(new Pair<String, String>("\u067e\u0633\u062a \u0628\u0627\u0646\u06a9", "627760"));
		bankCardBins.add(new Pair<String, String>("\u0635\u0646\u0639\u062a \u0648 \u0645\u0639\u062f\u0646", "627961"));
		bankCardBins.add(new Pair<String, String>("\u0645\u0633\u06a9\u0646", "628023"));
		bankCardBins.add(new Pair<String, String>("\u062a\u0648\u0633\u0639\u0647", "628157"));
		bankCardBins.add(new Pair<String, String>("\u0622\u06cc\u0646\u062f\u0647", "636214"));
		bankCardBins.add(new Pair<String, String>("\u062d\u06a9\u0645\u062a \u0627\u06cc\u0631\u0627\u0646\u06cc\u0627\u0646", "636949"));
		bankCardBins.add(new Pair<String, String>("\u0633\u06cc\u0646\u0627", "639346"));
		bankCardBins.add(new Pair<String, String>("\u0633\u0631\u0645\u0627\u06cc\u0647", "639607"));
		bankCardBins.add(new Pair<String, String>("\u0633\u067e\u0647(\u0645\u0647\u0631 \u0627\u0642\u062a\u0635\u0627\u062f \u0633\u0627\u0628\u0642)", "639370"));
		bankCardBins.add(new Pair<String, String>("\u0642\u0648\u0627\u0645\u06cc\u0646", "639599"));
		bankCardBins.add(new Pair<String, String>("\u06a9\u0648\u062b\u0631", "505801"));
	}


	/**
	 * Reads the default display through the application's WindowManager rather than an Activity,
	 * so it works from any context but reports the same size for every window.
	 */
	public static ScreenSize getScreenSize() {
		Display display = HamrahBankAnsarApplication.getInstance().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return new ScreenSize(width, height);
	}

	/**
	 * Uses the larger of 90% of the screen width and 300dp. On a 1080px screen at density 3, 300dp
	 * is 900px and 90% is 972px, so the dialog is 972px wide; on a 480px screen at density 2,
	 * 300dp gives 600px, which wins even though it exceeds the screen.
	 */
	public static int getDialogWidth(Context context) {
		int minWidth = dpToPx(context, 300.0F);
		double screenWidth = getScreenSize().width;
		return Math.max((int) (screenWidth * 0.9), minWidth);
	}
	
	/**
	 * Mode 1 shows a confirm-only dialog titled with header; any other mode shows a short custom
	 * toast with just the body. In both cases the text is spoken, and a null activity returns
	 * without doing anything.
	 */
	public static void showTitledMessage(final Activity activity,final String header,
			final String body,final int mode) {
		if (activity == null) {
            return;
        }

        // All view work is posted to the UI thread, so this method may be called from a background
        // task such as the PDF export error paths.
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(mode == 1)
				{
					// This dialog is built directly rather than through createDialog, so it is not
					// registered on the activity and dismissDialog will not close it; only its own
					// button or a cancel does.
					final Dialog dialog = new Dialog(activity,R.style.Theme_Dialog);
					dialog.setContentView(R.layout.dialog_general);
			 
					dialog.setCancelable(true);
					
					// The dialog is shown before its window layout is set; getDialogWidth is
					// applied to the window that show() has just attached.
					dialog.show();
					
					
					Window window = dialog.getWindow();
					window.setLayout(getDialogWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
					window.setGravity(Gravity.CENTER);
					
			 
					AnsarTextView delete = (AnsarTextView) dialog
							.findViewById(R.id.delete_title);
					
					delete.setText(header);
					// getThemeAttrValue returns the resolved color data of the attribute, so the
					// title color follows the current theme.
					delete.setTextColor(getThemeAttrValue(activity,R.attr.red6));
					
					AnsarTextView deleteDesc = (AnsarTextView) dialog
							.findViewById(R.id.delete_desc);
					deleteDesc.setText(body);
			 
					AnsarTextView yesBtn = (AnsarTextView) dialog.findViewById(R.id.yes);
					yesBtn.setText(activity.getString(R.string.confirm));
			 
					AnsarTextView noBtn = (AnsarTextView) dialog.findViewById(R.id.no);
					noBtn.setVisibility(View.GONE);
			 
					// The only button left visible just dismisses; there is no callback to the
					// caller.
					yesBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}); 

                    // The spoken text uses the error_title string, not header, followed by a
                    // period and the body.
                    CGataTTS
                        .getInstance()
                        .speak(
                            activity.getString(R.string.error_title) + "."
                                    + body);
				}
				else
				{
					LayoutInflater inflater=LayoutInflater.from(activity);
					// The custom toast layout is inflated against the activity's toast_layout view
					// as parent; if inflate yields null, no toast is shown, but the body is still
					// spoken below.
					View layout =inflater.inflate(R.layout.custom_toast, (ViewGroup)activity.findViewById(R.id.toast_layout));

					if(layout != null)
					{
						TextView text = (TextView) layout.findViewById(R.id.toast_text);
						text.setText(body);

						// A Toast with a custom view needs setView before show; duration is always
						// LENGTH_SHORT here.
						Toast toast = new Toast(activity);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();
					}

                    // Speech happens whether or not the toast layout was inflated.
                    CGataTTS
                        .getInstance()
                        .speak(body);
				}
			}
		});
		
	}

	
	/**
	 * Same flow as showTitledMessage except that the dialog title is always the error_title
	 * string, so mode 1 is the error presentation used by most callers in this file.
	 */
	public static void showMessage(final Activity activity,final String message,final int mode) {
		if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(mode == 1)
				{
					final Dialog dialog = new Dialog(activity,R.style.Theme_Dialog);
					dialog.setContentView(R.layout.dialog_general);
			 
					dialog.setCancelable(true);
					
					dialog.show();
					
					
					Window window = dialog.getWindow();
					window.setLayout(getDialogWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
					window.setGravity(Gravity.CENTER);
					
			 
					AnsarTextView delete = (AnsarTextView) dialog
							.findViewById(R.id.delete_title);
					
					// The title is fixed to the error title and colored with the theme's red6
					// attribute, so any mode 1 message reads as an error.
					delete.setText(activity.getString(R.string.error_title));
					delete.setTextColor(getThemeAttrValue(activity,R.attr.red6));
					
					AnsarTextView deleteDesc = (AnsarTextView) dialog
							.findViewById(R.id.delete_desc);
					deleteDesc.setText(message);
			 
					AnsarTextView yesBtn = (AnsarTextView) dialog.findViewById(R.id.yes);
					yesBtn.setText(activity.getString(R.string.confirm));
			 
					AnsarTextView noBtn = (AnsarTextView) dialog.findViewById(R.id.no);
					noBtn.setVisibility(View.GONE);
			 
					yesBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}); 


                    // Speaks the error title, a period, then the message, matching what the dialog
                    // shows.
                    CGataTTS
                        .getInstance()
                        .speak(
                            activity.getString(R.string.error_title) + "."
                                    + message);
				}
				else
				{

					LayoutInflater inflater=LayoutInflater.from(activity);
					View layout =inflater.inflate(R.layout.custom_toast, (ViewGroup)activity.findViewById(R.id.toast_layout));

					if(layout != null)
					{
						TextView text = (TextView) layout.findViewById(R.id.toast_text);
						text.setText(message);

						Toast toast = new Toast(activity);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();
					}

                    CGataTTS
                        .getInstance()
                        .speak(message);
				}
			}
		});
	}

	/**
	 * Always uses the dialog form. The listener runs only when the confirm button is pressed;
	 * because the dialog is cancelable, back or an outside touch closes it without calling the
	 * listener. The listener must be non-null or the click throws.
	 */
	public static void showErrorDialog(final Activity activity,final String message,final CloseListener listener)
	{
		if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
					// Built directly instead of via createDialog, so it is not tracked by the
					// activity's dialog slot.
					final Dialog dialog = new Dialog(activity,R.style.Theme_Dialog);
					dialog.setContentView(R.layout.dialog_general);
			 
					dialog.setCancelable(true);
					
					dialog.show();
					
					
					Window window = dialog.getWindow();
					window.setLayout(getDialogWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
					window.setGravity(Gravity.CENTER);
					
			 
					AnsarTextView delete = (AnsarTextView) dialog
							.findViewById(R.id.delete_title);
					
					delete.setText(activity.getString(R.string.error_title));
					delete.setTextColor(getThemeAttrValue(activity,R.attr.red6));
					
					AnsarTextView deleteDesc = (AnsarTextView) dialog
							.findViewById(R.id.delete_desc);
					deleteDesc.setText(message);
			 
					AnsarTextView yesBtn = (AnsarTextView) dialog.findViewById(R.id.yes);
					yesBtn.setText(activity.getString(R.string.confirm));
			 
					AnsarTextView noBtn = (AnsarTextView) dialog.findViewById(R.id.no);
					noBtn.setVisibility(View.GONE);
			 
					yesBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener is called before dismiss, so it runs while the dialog
							// is still on screen.
							listener.onClose();
							dialog.dismiss();

						}
					}); 

                    CGataTTS
                        .getInstance()
                        .speak(
                            activity.getString(R.string.error_title) + "."
                                    + message);
				
			}
		});
	}
	
	/**
	 * The string is resolved before showMessage's null check, so a null activity throws here
	 * instead of being ignored.
	 */
	public static void showMessageRes(Activity activity,int resId,int mode) {
		
		showMessage(activity, activity.getString(resId),  mode);
	}

	
	/**
	 * The caller supplies the summed row height (for example from measureListViewHeight); this
	 * method only adds divider space. With no adapter the layout is left unchanged.
	 */
	public static void setListViewHeight(ListView listView,int height)
	{

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		ViewGroup.LayoutParams lParams = listView.getLayoutParams();

		// This adds one divider between each pair of rows. Three rows measuring 300px with 2px
		// dividers give 304px. An adapter with no rows adds no divider height.
		lParams.height = height+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

		listView.setLayoutParams(lParams);
		// Setting new LayoutParams alone does not re-measure at once; requestLayout makes the new
		// height take effect on the next layout pass.
		listView.requestLayout();
	}
	
	/**
	 * Builds and measures a fresh view for every adapter row with no size limits and sums their
	 * heights; dividers are not included. Returns 0 when there is no adapter or no rows.
	 */
	public static int measureListViewHeight(ListView listView)
	{
		int totalHeight = 0;

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return totalHeight;
		}
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing null as convertView inflates a new row each time; the rows are only measured
			// and then dropped.
			View listItem = listAdapter.getView(i, null, listView);
			// UNSPECIFIED in both directions lets each row report its natural height, independent
			// of the list's current size.
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		
		logDebug("Utility : setListViewHeightBasedOnChildren : total height: "+totalHeight);
		return totalHeight;
	}

	/**
	 * Wires a dialog already created by the caller: it shows the rows of list and turns the share
	 * button into an OK button. The dialog should be the one registered on the activity, because
	 * the click closes it through dismissDialog rather than on the passed dialog.
	 */
	public static void setupSayyadLogDialog(final Activity activity,
			final Dialog dialog, final List<TransactionLogBean> list,final IndexSelectedListener listener) {

		TextView ok = (TextView) dialog.findViewById(R.id.ok);
		ok.setTextColor(getThemeAttrValue(activity,R.attr.green2));
		

		ListView transactionDetail = (ListView)dialog.findViewById(R.id.transaction_desc);
		ListAdapter dialogAdapter = new TransactionLogListAdapter(
				activity, R.layout.row_transaction_sayyad_log_list, list);
		transactionDetail.setAdapter(dialogAdapter);
		
		
		AnsarButton share = (AnsarButton) dialog.findViewById(R.id.share);
		share.setText(activity.getString(R.string.ok));

		// setBackground here is the AnsarButton method taking a theme attribute id, not a
		// drawable.
		share.setBackground(R.attr.background_rect9);
		
		share.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {

				// Always reports index 0 to the listener, then closes the registered dialog.
				listener.onIndexSelected(0);
				dismissDialog(activity);
			}
		});
	}


	/**
	 * Wires a transaction detail dialog with share, screenshot and optional save-to-contact
	 * actions. The save area starts hidden; the save row is shown only when canAddToContacts is
	 * true, and the two contact buttons report back through callbackRegistrar.
	 */
	public static void setupSaveContactDialog(final Activity activity,
			final Dialog dialog, final List<TransactionLogBean> list, final boolean canAddToContacts, final CallbackRegistrar callbackRegistrar) {

		TextView ok = (TextView) dialog.findViewById(R.id.ok);
		ok.setTextColor(getThemeAttrValue(activity,R.attr.green2));
		

		ListView transactionDetail = (ListView)dialog.findViewById(R.id.transaction_desc);
		final LinearLayout saveLayout = (LinearLayout)dialog.findViewById(R.id.saveLayout);
		final LinearLayout saveCardLayout = (LinearLayout)dialog.findViewById(R.id.saveCardLayout);
		saveCardLayout.setVisibility(View.GONE);
		saveLayout.setVisibility(View.GONE);

		AnsarTextView saveCard = (AnsarTextView) dialog.findViewById(R.id.save_card);
		saveCard.setText(R.string.add_to_contact);

		// A one-element array lets the anonymous click listener flip the flag, since captured
		// locals must be effectively final.
		final boolean[] show = {false};
		final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.checkBox);
		checkBox.setChecked(false);

		// The save-card row appears only when canAddToContacts is true. The save layout starts hidden and
		// toggles together with the checkbox.
		if(canAddToContacts)
			saveCardLayout.setVisibility(View.VISIBLE);
		// Back dismisses the passed dialog directly, so the activity's registered dialog reference
		// is not cleared by this path.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		// Each tap flips the flag and keeps the checkbox and the save layout in step: first tap
		// shows the layout and checks the box, second tap hides and unchecks.
		saveCardLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show[0] = !show[0];
				checkBox.setChecked(show[0]);
			    saveLayout.setVisibility(show[0] ? View.VISIBLE : View.GONE);

			}
		});



		// Both contact buttons follow the same pattern: ignore taps while disabled, show a loading
		// state, and restore the label only when the registrar calls onDone.
		final AnsarButton createNew = (AnsarButton)dialog.findViewById(R.id.create_new_contact);
		createNew.setText(activity.getString(R.string.create_new_contact));
		createNew.setTextSize(12);
		createNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!createNew.isEnabled())
					return;
				createNew.showLoading();
				// createNew goes through onRegister and saveExisting through onUnregister; the
				// registrar decides what each does and must eventually call onDone or the button
				// stays in its loading state.
				callbackRegistrar.onRegister(new DoneCallback() {
					@Override
					public void onDone() {
						createNew.showText();
					}
				});
			}
		});

		final AnsarButton saveExisting = (AnsarButton)dialog.findViewById(R.id.save_in_existing_contact);
		saveExisting.setText(activity.getString(R.string.save_in_existing_contact));
		saveExisting.setTextSize(12);
		saveExisting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!saveExisting.isEnabled())
					return;
				saveExisting.showLoading();
				callbackRegistrar.onUnregister(new DoneCallback() {
					@Override
					public void onDone() {
						saveExisting.showText();
					}
				});
			}
		});
		// The detail adapter uses the row_transactionloglist layout, unlike the list adapter in
		// setupSayyadLogDialog.
		ListAdapter dialogAdapter = new TransactionLogDetailAdapter(
				activity, R.layout.row_transactionloglist, list);
		transactionDetail.setAdapter(dialogAdapter);
		
		
		AnsarButton share = (AnsarButton) dialog.findViewById(R.id.share);
		share.setText(activity.getString(R.string.share_text));

		share.setBackground(R.attr.background_rect9);
		
		share.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {

				// The registered dialog is closed before the share chooser opens; the text comes
				// from buildTransactionLogText.
				dismissDialog(activity);
				dialog.setCancelable(true);
				shareText(activity, activity.getString(R.string.report), buildTransactionLogText(list));
			}
		});




        final ImageView watermark = (ImageView) dialog.findViewById(R.id.watermark);
        final LinearLayout shareLayout = (LinearLayout)dialog.findViewById(R.id.shareLayout);

        AnsarButton shareScreenshot = (AnsarButton) dialog.findViewById(R.id.share_screenshot);
        shareScreenshot.setText(activity.getString(R.string.share_screenshot));

        shareScreenshot.setBackground(R.attr.background_rect9);

        // Before capture, the share and save controls are hidden and the watermark shown, so the
        // image contains the watermark and not the buttons. The dialog is closed after the share
        // intent is started.
        shareScreenshot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                shareLayout.setVisibility(View.GONE);
                watermark.setVisibility(View.VISIBLE);
                saveLayout.setVisibility(View.GONE);
                saveCardLayout.setVisibility(View.GONE);
                // captureDialogScreenshot returns null on failure; saveBitmapToCache then fails
                // inside its try and returns a null Uri, which shareImageUri passes on unchecked.
                Bitmap bitmap = captureDialogScreenshot(activity, dialog);
                Uri imageUri = saveBitmapToCache(activity, bitmap);
                shareImageUri(activity,imageUri);

                dismissDialog(activity);


            }
        });
	}


	/**
	 * Splits the commands into two columns, sizes each list to its full content and hides both
	 * buttons. The dialog is not cancelable and has no visible button, so the caller keeps the
	 * returned dialog and must close it itself, for example with dismissDialog.
	 */
	public static Dialog showVoiceCommandDialog(final Activity activity,List<VoiceCommandBean> commands) {
		

					// isCancelable is false, so back and outside taps do not close this dialog.
					final Dialog dialog = createDialog(activity,R.layout.dialog_voice_command, false);


					ListView firstColumnList = (ListView)dialog.findViewById(R.id.listView1);
					ListView secondColumnList = (ListView)dialog.findViewById(R.id.listView2);

					List<VoiceCommandBean> list1 = new ArrayList<VoiceCommandBean>();
					List<VoiceCommandBean> list2 = new ArrayList<VoiceCommandBean>();

					// first half goes to the first column, the rest to the second
					for(int i = 0; i < commands.size();i++)
					{
						// The index test uses <=, so the first column gets one more row than half.
						// With 5 commands size/2 is 2, so indices 0, 1 and 2 go to the first
						// column and 3 and 4 to the second; with 4 commands it is 3 and 1.
						if(i <= (commands.size()/2))
							list1.add(commands.get(i));
						else
							list2.add(commands.get(i));
					}

					ListAdapter dialogAdapter1 = new VoiceCommandAdapter(
							activity, R.layout.row_spinner, list1);


					firstColumnList.setAdapter(dialogAdapter1);
					// Setting the height to the summed row heights makes each list tall enough to
					// show every row without its own scrolling.
					setListViewHeight(firstColumnList, measureListViewHeight(firstColumnList));


					ListAdapter dialogAdapter2 = new VoiceCommandAdapter(
							activity, R.layout.row_spinner, list2);
					secondColumnList.setAdapter(dialogAdapter2);

					setListViewHeight(secondColumnList,measureListViewHeight(secondColumnList));

					AnsarTextView yesBtn = (AnsarTextView) dialog.findViewById(R.id.yes);
					yesBtn.setVisibility(View.GONE);
			 
					AnsarTextView noBtn = (AnsarTextView) dialog.findViewById(R.id.no);
					noBtn.setVisibility(View.GONE);

					// Returned already shown when the activity is a BaseVoiceActivity that is not
					// finishing, as createDialog does.
					return dialog;
	}
	
	/**
	 * Like setupSaveContactDialog without the contact controls: share sends the list as text, and
	 * the screenshot button shares an image of the dialog.
	 */
	public static void setupShareDialog(final Activity activity, final Dialog dialog, final List<TransactionLogBean> list) {

		TextView ok = (TextView) dialog.findViewById(R.id.ok);
		ok.setTextColor(getThemeAttrValue(activity,R.attr.green2));
		
		ListView transactionDetail = (ListView)dialog.findViewById(R.id.transaction_desc);
		ListAdapter dialogAdapter = new TransactionLogDetailAdapter(
				activity, R.layout.row_transactionloglist, list);
		transactionDetail.setAdapter(dialogAdapter);
		
		
		AnsarButton share = (AnsarButton) dialog.findViewById(R.id.share);
		share.setText(activity.getString(R.string.share_text));

		share.setBackground(R.attr.background_rect9);
		
		// Here the chooser is started before the registered dialog is closed, the reverse of
		// setupSaveContactDialog.
		share.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				shareText(activity,activity.getString(R.string.report), buildTransactionLogText(list));
				dismissDialog(activity);
			}
		});

        final ImageView watermark = (ImageView) dialog.findViewById(R.id.watermark);
        final LinearLayout shareLayout = (LinearLayout)dialog.findViewById(R.id.shareLayout);

        AnsarButton shareScreenshot = (AnsarButton) dialog.findViewById(R.id.share_screenshot);
        shareScreenshot.setText(activity.getString(R.string.share_screenshot));

        shareScreenshot.setBackground(R.attr.background_rect9);

        shareScreenshot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                shareLayout.setVisibility(View.GONE);
                watermark.setVisibility(View.VISIBLE);
                Bitmap bitmap = captureDialogScreenshot(activity, dialog);
                Uri imageUri = saveBitmapToCache(activity, bitmap);
                shareImageUri(activity,imageUri);

                dismissDialog(activity);


            }
        });


	}

	/**
	 * Builds "type:" then a newline, the value and another newline for each bean, in list order.
	 * Two beans give "A:\n1\nB:\n2\n"; an empty list gives "". bean.type must be non-null.
	 */
	public static String buildTransactionLogText(List<TransactionLogBean> list) {
		String text = "";
		for (TransactionLogBean bean : list) {
			text = text + bean.type.toString() + ":\n" + bean.value + "\n";
		}
		return text;
	}

	
	/**
	 * Saves the list as a one-page PDF. Mounted external storage is required; on API 29 (Q) and
	 * later the file goes through MediaStore into Documents, and before that it is written to the
	 * external storage root on a background thread. Either path ends in a dialog that can open the
	 * file.
	 */
	public static void exportListToPdfFile(final Activity activity, final String title, final ListView list) {

		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			showMessage(activity, activity.getString(R.string.error_create_file), 1);
			return;
		}
		// Build.VERSION_CODES.Q is API 29; below it the code writes with a plain File path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		 {
			exportListToDocuments(activity, title, list);
		 }
		else
		 {
			 TaskRunner.runInBackground(new BackgroundTask() {
				@Override
				public void run() {
					File file = null;
					try {
						File root = Environment.getExternalStorageDirectory();
						PersianDate persianDate = new PersianDate();
						// The file name is "HamrahBankAnsar-", the title, "-", the PersianDate
						// stamp and ".pdf"; a second export with the same stamp reuses and
						// overwrites the same file.
						final String fileName = "HamrahBankAnsar-" + title + "-"
								+ persianDate.getDateStamp() + ".pdf";

						file = new File(root, fileName);
						logDebug("file path = "+ file.getAbsolutePath());
						// createNewFile is only attempted when the file is missing; the exists
						// check after it decides between writing and the error message.
						if (!file.exists()) {
							file.createNewFile();
						}
						if (file.exists()) {
							// The whole list, including rows off screen, is rendered into one tall
							// bitmap, and the PDF page takes exactly that bitmap's width and
							// height.
							Bitmap bitmap = captureListViewBitmap(list);
							PdfDocument document = new PdfDocument();
							PageInfo pageInfo = new PageInfo.Builder(bitmap.getWidth(),
									bitmap.getHeight(), 0).create();
							Page page = document.startPage(pageInfo);
							page.getCanvas().drawBitmap(bitmap, 0, 0, null);
							document.finishPage(page);
							FileOutputStream fos = null;
							// The finally block closes the document and the stream even when
							// writeTo throws; the exception then reaches the outer catch, which
							// deletes the file.
							try {
								fos = new FileOutputStream(file);
								document.writeTo(fos);
							} finally {
								document.close();
								if (fos != null) {
									fos.close();
								}
							}
							logDebug("pdfGenerationSuccess path = "+ file.getAbsolutePath());
							// A final copy is needed because the anonymous Runnable below cannot
							// capture the non-final file variable.
							final File targetFile = file;
							TaskRunner.runOnUiThread(activity, new Runnable() {
								@Override
								public void run() {
									final Dialog dialog = createDialog(activity,R.layout.dialog_general, true);
									AnsarTextView delete = (AnsarTextView) dialog
											.findViewById(R.id.delete_title);
                                    delete.setText(activity.getString(R.string.export_pdf_title));
                                    AnsarTextView deleteDesc = (AnsarTextView) dialog
                                            .findViewById(R.id.delete_desc);
                                    // The fixed message text is concatenated with fileName and a
                                    // second fixed piece, so the dialog names the saved file.
                                    String toSave = "\u0641\u0627\u06cc\u0644 PDF \u06af\u0632\u0627\u0631\u0634 \u062f\u0631 \u0634\u0627\u062e\u0647 \u0627\u0635\u0644\u06cc \u062d\u0627\u0641\u0638\u0647 \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0628\u0627 \u0646\u0627\u0645 "
                                            + fileName
                                            + " ";
                                    deleteDesc
                                            .setText(toSave
                                                    + "\u0630\u062e\u06cc\u0631\u0647 \u0634\u062f.");

									AnsarTextView yesBtn = (AnsarTextView) dialog
											.findViewById(R.id.yes);
									yesBtn.setText(activity
											.getString(R.string.confirm));

									yesBtn.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dismissDialog(activity);
										}
									});

									final AnsarTextView noBtn = (AnsarTextView) dialog
											.findViewById(R.id.no);
									noBtn.setText(activity
											.getString(R.string.open_pdf_file));

									noBtn.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											// The authority is the package name plus ".provider",
											// which must match a FileProvider declared by the app;
											// getUriForFile throws if the file lies outside that
											// provider's paths.
											Uri uri = FileProvider
													.getUriForFile(activity,
															activity.getApplicationContext()
																	.getPackageName()
																	+ ".provider",
															targetFile);
											// Grants read access on the Uri to this app's own
											// package; the intent flag added below is what extends
											// the grant to the viewer that receives it.
											activity.grantUriPermission(
													activity.getPackageName(), uri,
													Intent.FLAG_GRANT_READ_URI_PERMISSION);
											Intent viewIntent = new Intent(
													Intent.ACTION_VIEW);
											viewIntent.setDataAndType(uri, "application/pdf");
											// setFlags replaces all flags with NO_HISTORY, so the
											// read grant must be added afterwards with addFlags,
											// as the next line does.
											viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											activity.startActivity(viewIntent);
											dismissDialog(activity);
										}
									});

								}
							});
						} else {
							TaskRunner.runOnUiThread(activity, new Runnable() {
								@Override
								public void run() {
									showMessageRes(activity,
											R.string.error_create_file,
											1);
								}
							});
						}
					} catch (Exception exp) {
						// Any failure, including a zero-size bitmap from an empty list, lands
						// here: the partial file is removed and the error message is shown on the
						// UI thread.
						logException(exp);
						if (file != null) {
							if (file.exists()) {
								file.delete();
							}
						}
						TaskRunner.runOnUiThread(activity, new Runnable() {
							@Override
							public void run() {
								showMessageRes(activity,
										R.string.error_create_file,
										1);
							}
						});
					}
				}
			});
		 }

	}
	
	/**
	 * Draws every adapter row, not only the visible ones, into one ARGB_8888 bitmap whose height
	 * is the sum of the row heights. The list must already be laid out, because rows are measured
	 * to its current width. An empty adapter gives a height of 0, and createBitmap then throws.
	 */
	private static Bitmap captureListViewBitmap(ListView listView) {
	    ListAdapter adapter = listView.getAdapter();
	    int itemCount = adapter.getCount();
	    List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	    int totalHeight = 0;
	 
	    // Each row is given the list's exact width and its own natural height, then laid out at
	    // the origin so the drawing cache can render it.
	    for (int i = 0; i < itemCount; i++) {
	        View listItem = adapter.getView(i, null, listView);
	        listItem.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
	                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
	                View.MeasureSpec.UNSPECIFIED));
	        listItem.layout(0, 0, listItem.getMeasuredWidth(),
	                listItem.getMeasuredHeight());
	        listItem.setDrawingCacheEnabled(true);
	        listItem.buildDrawingCache();
	        // The drawing cache bitmap belongs to the row view, which is not reused afterwards, so
	        // it can be kept in the list and drawn later.
	        bitmaps.add(listItem.getDrawingCache());
	        totalHeight += listItem.getMeasuredHeight();
	    }
	    
	    // Memory is four bytes per pixel: 1080 wide and 5000 tall needs about 21.6 MB. Dividers
	    // are not drawn between rows.
	    Bitmap bigbitmap = Bitmap.createBitmap(listView.getMeasuredWidth(),
	            totalHeight, Bitmap.Config.ARGB_8888);
	    Canvas bigCanvas = new Canvas(bigbitmap);
	    Paint paint = new Paint();
	    int iHeight = 0;
	    for (int i = 0; i < bitmaps.size(); i++) {
	        Bitmap bmp = bitmaps.get(i);
	        bigCanvas.drawBitmap(bmp, 0, iHeight, paint);
	        iHeight += bmp.getHeight();
	        // Each row bitmap is recycled as soon as it has been drawn onto the big canvas.
	        bmp.recycle();
	    } 
	    return bigbitmap;
	}

	/**
	 * Lazily loads and caches a font from the app's assets; the other three getters below follow
	 * the same pattern with their own field and file.
	 */
	public static Typeface getSansTypeface(Context context) {
		if (sansTypeface == null) {
            sansTypeface = TypefaceLoader.createTypeface(context, "sans.ttf");
        }
		return sansTypeface;
	}
	
	public static Typeface getBoldTypeface(Context context) {
		if (sansBoldTypeface == null) {
			sansBoldTypeface = TypefaceLoader.createTypeface(context, "sans_bold.ttf");
		}
		return sansBoldTypeface;
	}

	public static Typeface getBtitrTypeface(Context context) {
		if (btitrTypeface == null) {
			btitrTypeface = TypefaceLoader.createTypeface(context, "btitr.ttf");
		}
		return btitrTypeface;
	}
	
	public static Typeface getTrafficTypeface(Context context) {
		if (btrafficTypeface == null) {
			btrafficTypeface = TypefaceLoader.createTypeface(context, "btraffic.ttf");
		}
		return btrafficTypeface;
	}
	
	private static class TypefaceLoader {
		
		/**
		 * Loads the named font from the assets folder; a missing file causes an exception from
		 * createFromAsset.
		 */
		private static Typeface createTypeface(Context context, String fileName) {
			return Typeface.createFromAsset(context.getAssets(), fileName);
		}
		
	}
	
	/**
	 * Walks the TabLayout's first child (the tab strip) and each tab's children, giving every
	 * TextView the cached sans typeface. Any exception, such as a child that is not a ViewGroup,
	 * is swallowed and leaves the tabs as they were; call it after the tabs exist.
	 */
	public static void applyTabTypeface(TabLayout tabLayout) {
		try {
			ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
			int tabsCount = vg.getChildCount();
			for (int j = 0; j < tabsCount; j++) {
				ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
				int tabChildsCount = vgTab.getChildCount();
				for (int i = 0; i < tabChildsCount; i++) {
					View tabViewChild = vgTab.getChildAt(i);
					if (tabViewChild instanceof TextView) {
						((TextView) tabViewChild).setTypeface(getSansTypeface(tabLayout.getContext()));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the theme's blue2 attribute for the color and ORs in the underline flag, keeping the
	 * view's other paint flags.
	 */
	public static void styleAsLink(Context context,TextView tv)
	{
		tv.setTextColor( getThemeAttrValue(context,R.attr.blue2));
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	/**
	 * Cancelable dialog whose header and message replace the layout's text only when non-null. The
	 * listener runs only on the confirm button, after the registered dialog is closed; a back
	 * press closes the dialog without calling it.
	 */
	public static void showPlayServiceDialog(final Context context,  String header,String message,final FinishedListener listener)
	{

		final Dialog dialog = createDialog(context,R.layout.dialog_google_play_service, true);
	 
		
		AnsarTextView deleteDesc = (AnsarTextView) dialog
				.findViewById(R.id.delete_desc);
		AnsarTextView deleteTitle = (AnsarTextView)  dialog
				.findViewById(R.id.delete_title);
		if(header != null)
			deleteTitle.setText(header);
		
		if(message != null)
			deleteDesc.setText(message);
 
		AnsarTextView yesBtn = (AnsarTextView)  dialog.findViewById(R.id.yes);
 
		AnsarTextView noBtn = (AnsarTextView)  dialog.findViewById(R.id.no);
		noBtn.setVisibility(View.GONE);
 
		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(context);
				listener.onFinished();
			}
		});
	}

	/**
	 * Null passes through. On failure this returns null, unlike decryptSecureValue, which returns
	 * its input. Both directions use the key from CipherClient.db_key().
	 */
	public static String encryptSecureValue(String input) {

		if(input == null)
		{
			return input;
		}
		try {
			// A new EncryptionMigrator is built with the application context on every call;
			// nothing is cached between calls.
			return new EncryptionMigrator(HamrahBankAnsarApplication.getContext()).encrypt(input,CipherClient.db_key());
		} catch (Exception e) {
			logDebug("SecurityMigration:6"+e.getMessage() + " " + e.getCause());
			logException(e);
		}

		return null;
	}

	public static String decryptSecureValue(String input) {
		if(input == null)
		{
			return input;
		}
		try {
			logDebug("SecurityMigration:5");
			// The decrypt side mirrors encryptSecureValue with the same key.
			return new EncryptionMigrator(HamrahBankAnsarApplication.getContext()).decrypt(input,CipherClient.db_key());
		} catch (Exception e) {
			logDebug("SecurityMigration:5"+e.getMessage() + " " + e.getCause());
			logException(e);
		}

		return input;
	}

	
	/**
	 * Ends the session at the bank in the background (a failure is only logged) and closes the
	 * activity with those below it, as leaving the main screen does.
	 */
	public static void logout(final Activity activity)
	{
		// The bank logout runs in the background and is not awaited; the activities are finished
		// right away, whether or not the call succeeds.
		TaskRunner.executeInBackground(new BackgroundTask() {
			@Override
			public void run() {
				try {
					BankService.getInstance(activity).logout();
				} catch (Exception e) {
					logException(e);
				}
			}
		});
		// finishAffinity closes this activity and every activity below it in the same task with
		// the same affinity.
		activity.finishAffinity();
	}

	/**
	 * Works only for a BaseVoiceActivity: it dismisses the dialog the activity holds and clears
	 * the slot. Other contexts, a finishing activity or an empty slot make it a no-op.
	 */
	public static void dismissDialog(Context context)
	{
		if(context instanceof BaseVoiceActivity) {
			BaseVoiceActivity activity = (BaseVoiceActivity)context;
			if(activity.getDialog() != null && !activity.isFinishing()) {
				activity.getDialog().dismiss();
				activity.setDialog(null);

			}
		}
	}
	/**
	 * The isMain flag is always true here, so a dialog already held by the activity is dismissed
	 * before the new one is shown.
	 */
	public static Dialog createDialog(final Context context,int layout,boolean isCancelable)
	{
		return createAndShowDialog(context,layout,isCancelable,true);
	}

	/**
	 * On a BaseVoiceActivity that is not finishing, the dialog is shown and stored in the
	 * activity's single dialog slot. For any other context, or a finishing activity, it is built
	 * but not shown, and the caller must show it. The window width is set in every case.
	 */
	public static Dialog createAndShowDialog(Context context,int layout,boolean isCancelable,boolean isMain)
	{
		final Dialog dialog = new Dialog(context,R.style.Theme_Dialog);
		dialog.setContentView(layout);
		 
		dialog.setCancelable(isCancelable);
		if(context instanceof BaseVoiceActivity) {

			BaseVoiceActivity a = (BaseVoiceActivity)context;
			if(!a.isFinishing()) {
				// With isMain false the old dialog stays open, and the slot is simply overwritten
				// with the new one.
				if (a.getDialog() != null && isMain) {

					dismissDialog(context);
				}

				dialog.show();

				// Storing the dialog here is what lets dismissDialog, called from button handlers
				// throughout this file, close it later.
				a.setDialog(dialog);
			}
		}

		
		Window window = dialog.getWindow();
		window.setLayout(getDialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		return dialog;
	}


    /**
     * Renders the dialog window's root view into a bitmap, writes a PNG copy into the cache
     * directory and returns the bitmap. Any Throwable, including an out-of-memory error, is logged
     * and turns into a null return.
     */
    public static Bitmap captureDialogScreenshot(Activity activity,Dialog dialog) {

        CharSequence now = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        // create bitmap screen capture
        try {
            String savePath = activity.getCacheDir().getAbsolutePath() + "screenshot.png";
            // The decor view's root covers the dialog's whole window, so the capture includes the
            // dialog frame as well as its content.
            View rootView = dialog.getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            // The drawing cache is copied into a new bitmap before the cache is disabled, because
            // disabling it may release the cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            File imageFile = new File(savePath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            logException(e);
        }
        return null;
    }

    /**
     * Writes bitmap as "screenshot.png" in the app cache directory and returns a FileProvider
     * content Uri for it, or null on any failure. Each call overwrites the same file, so one share
     * should be started before the next capture.
     */
    public static Uri saveBitmapToCache(Activity activity, Bitmap bitmap) {
		FileOutputStream fos;
		Uri uri = null;

		File cachePath = activity.getCacheDir();
		logDebug("chash dir = " + cachePath.getAbsolutePath());

		try {
			cachePath.mkdirs();
			File file = new File(cachePath, "screenshot.png");
			if (!file.exists()) {
				file.createNewFile();
			}

			fos = new FileOutputStream(file);
			// PNG is lossless and ignores the quality argument.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			// The Uri uses the same package-name-plus-".provider" authority as the PDF viewers; a
			// file outside the provider's configured paths makes getUriForFile throw, which ends
			// in a null return.
			uri = FileProvider.getUriForFile(activity,   activity
					.getApplicationContext().getPackageName()
					+ ".provider", file);

		} catch (IOException e) {
			logException(e);

		} catch (Exception e)
		{
			logException(e);
		}

		return uri;
	}

	/**
	 * Starts the send intent directly, without a chooser; if no app handles image/png,
	 * startActivity throws and nothing here catches it.
	 */
	public static void shareImageUri(Activity activity,Uri uri) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The read grant travels with the intent so the receiving app can open the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType("image/png");
		activity.startActivity(intent);
	}

	/**
	 * Wraps the text intent in a chooser titled with the share string; context must be able to
	 * start activities.
	 */
	public static void shareText(Context context, String subject,String text){

		Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
		txtIntent.setType("text/plain");
		// CLEAR_WHEN_TASK_RESET marks the shared activity to be cleared from the task when the
		// task is reset from the launcher.
		txtIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		txtIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		txtIntent .putExtra(android.content.Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(txtIntent,context.getString(R.string.share)));

	}

	
	/**
	 * API 29 and later path of exportListToPdfFile: inserts a MediaStore entry under Documents,
	 * finds its file path and writes the PDF there. An IOException deletes the partial file; other
	 * exceptions only log and show the error message.
	 */
	private static void exportListToDocuments(final Activity activity,
			final String title, final ListView list) {

		TaskRunner.runInBackground(new BackgroundTask() {
			@Override
			public void run() {
				File file = null;
				try {
					// "external_primary" selects the primary external volume's Files collection,
					// so the entry is not limited to media types.
					Uri uriDocumentFolder = MediaStore.Files
							.getContentUri("external_primary");

					PersianDate persianDate = new PersianDate();
					// RELATIVE_PATH places the file in the shared Documents folder; the success
					// text mentions this folder.
					String relativePath = Environment.DIRECTORY_DOCUMENTS;
					final String filename = "HamrahBankAnsar-" + title + "-"
							+ persianDate.getDateStamp() + ".pdf";

					Bitmap bitmap = captureListViewBitmap(list);
					PdfDocument document = new PdfDocument();
					PageInfo pageInfo = new PageInfo.Builder(bitmap.getWidth(),
							bitmap.getHeight(), 0).create();
					Page page = document.startPage(pageInfo);
					page.getCanvas().drawBitmap(bitmap, 0, 0, null);
					document.finishPage(page);

					ContentValues contentValues = new ContentValues();
					contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
							filename);
					contentValues.put(MediaStore.MediaColumns.MIME_TYPE,
							"application/pdf");
					contentValues.put(MediaStore.Files.FileColumns.TITLE, filename);
					contentValues.put(MediaStore.Files.FileColumns.DATE_ADDED,
							System.currentTimeMillis() / 1000);
					contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
							relativePath);
					contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
							System.currentTimeMillis());

					// insert returns the new row's content Uri; if it returns null, the query
					// below throws and the generic catch shows the error.
					Uri uri = activity.getContentResolver().insert(
							uriDocumentFolder, contentValues);
					String filePath = null;
					FileOutputStream fos = null;
					try {
						// The DATA column of the new row gives a filesystem path that a plain
						// FileOutputStream can write; with no cursor, the Uri's own path is used
						// instead.
						Cursor cursor = activity.getContentResolver().query(uri,
								null, null, null, null);

						if (cursor == null) {
							filePath = uri.getPath();
						} else {
							try {
								cursor.moveToFirst();
								filePath = cursor.getString(cursor
										.getColumnIndex(MediaStore.MediaColumns.DATA));
							} finally {
								cursor.close();
							}
						}
						logDebug("file path --- = " + filePath);
						file = new File(filePath);

						fos = new FileOutputStream(file);
						document.writeTo(fos);
					} finally {
						// The document is closed in every case, even when the query or write
						// failed before fos was opened.
						document.close();
						if (fos != null) {
							fos.close();
						}
					}
					final File targetFile = file;
					TaskRunner.runOnUiThread(activity, new Runnable() {
						@Override
						public void run() {

							final Dialog dialog = createDialog(activity,R.layout.dialog_general, true);

							AnsarTextView delete = (AnsarTextView) dialog.findViewById(R.id.delete_title);
							delete.setText(activity.getString(R.string.export_pdf_title));
                            AnsarTextView deleteDesc = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                            String toSave = "\u0641\u0627\u06cc\u0644 PDF \u06af\u0632\u0627\u0631\u0634 \u062f\u0631 \u0634\u0627\u062e\u0647 \u0627\u0635\u0644\u06cc \u062d\u0627\u0641\u0638\u0647 \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0648 \u062f\u0631 \u067e\u0648\u0634\u0647 Documents \u0628\u0627 \u0646\u0627\u0645  "
									+ filename
									+ " ";
							deleteDesc.setText(toSave
									+ "\u0630\u062e\u06cc\u0631\u0647 \u0634\u062f.");

							AnsarTextView yesBtn = (AnsarTextView) dialog
									.findViewById(R.id.yes);
							yesBtn.setText(activity.getString(R.string.confirm));
							yesBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissDialog(activity);
								}
							});

							final AnsarTextView noBtn = (AnsarTextView) dialog
									.findViewById(R.id.no);
							noBtn.setText(activity.getString(R.string.open_pdf_file));

							noBtn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Opening goes through FileProvider with the path read from
									// MediaStore, using the same provider and grant steps as the
									// pre-Q branch.
									Uri uri = FileProvider
											.getUriForFile(activity,
													activity.getApplicationContext()
															.getPackageName()
															+ ".provider",
													targetFile);
									activity.grantUriPermission(
											activity.getPackageName(), uri,
											Intent.FLAG_GRANT_READ_URI_PERMISSION);
									Intent viewIntent = new Intent(
											Intent.ACTION_VIEW);
									viewIntent.setDataAndType(
											uri,
											"application/pdf");
									viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									viewIntent
											.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									activity.startActivity(viewIntent);
									dismissDialog(activity);
								}
							});
						}
					});

				} catch (final IOException e) {
					// Only IOException deletes the file; the generic catch below leaves any
					// created entry in place.
					logException(e);
					if (file != null) {
						if (file.exists()) {
							file.delete();
						}
					}
					TaskRunner.runOnUiThread(activity, new Runnable() {
						@Override
						public void run() {
							showMessageRes(activity, R.string.error_create_file,
									1);
						}
					});
				} catch (final Exception exp) {
					logException(exp);
					TaskRunner.runOnUiThread(activity, new Runnable() {
						@Override
						public void run() {
							showMessageRes(activity, R.string.error_create_file,
									1);
						}
					});
				}
			}
		});

	}
	
	public static void openMarketPage(Activity activity, String packagename) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=" + packagename));
		try {
			activity.startActivity(i);
		} catch (ActivityNotFoundException e) {
			showMessageRes(activity, R.string.error_push_install,
					1);
		}
	}



	/**
	 * Writes content bytes as they are into a PDF file in the external storage root, then shows
	 * the same saved-file dialog as the list export. Unlike exportListToPdfFile there is no API 29
	 * branch. ansarButton.showIcon is called on every outcome so the button leaves its waiting
	 * state.
	 */
	public static void saveCreditScorePdf(final Activity activity,
										 final byte[] content,
										 final AnsarButton ansarButton) {

		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			showMessage(activity, activity.getString(R.string.error_create_file), 1);
			return;
		}

					 TaskRunner.runInBackground(new BackgroundTask() {
						@Override
						public void run() {
							File file = null;
							try {
								File root = Environment.getExternalStorageDirectory();
								PersianDate persianDate = new PersianDate();
								// Same naming scheme as the list export, with the fixed title
								// "CreditScore"; a second save with the same stamp overwrites the
								// first.
								String fileName = "HamrahBankAnsar-" + "CreditScore" + "-"
										+ persianDate.getDateStamp() + ".pdf";

								file = new File(root, fileName);
								logDebug("file path = "+ file.getAbsolutePath());
								if (!file.exists()) {
									file.createNewFile();
								}
								if (file.exists()) {
									PdfDocument document = new PdfDocument();
									document.close();

									FileOutputStream fos = new FileOutputStream(file);
                                    try {
                                        // content is expected to already be a complete PDF; the
                                        // bytes are copied unchanged and the stream is closed even
                                        // if the write fails.
                                        fos.write(content);
                                    } finally {
                                        fos.close();
                                    }

									logDebug("pdfGenerationSuccess path = "+ file.getAbsolutePath());
									File finalFile = file;
									// A lambda can capture finalFile because it is effectively
									// final; fileName is captured the same way for the message.
									TaskRunner.runOnUiThread(activity, () -> {
										ansarButton.showIcon();
										final Dialog dialog = createDialog(activity,R.layout.dialog_general, true);
										AnsarTextView delete = (AnsarTextView) dialog
												.findViewById(R.id.delete_title);
										delete.setText(activity.getString(R.string.export_pdf_title));
										AnsarTextView deleteDesc = (AnsarTextView) dialog
												.findViewById(R.id.delete_desc);
										String toSave = "\u0641\u0627\u06cc\u0644 PDF \u06af\u0632\u0627\u0631\u0634 \u062f\u0631 \u0634\u0627\u062e\u0647 \u0627\u0635\u0644\u06cc \u062d\u0627\u0641\u0638\u0647 \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0628\u0627 \u0646\u0627\u0645 "
												+ fileName
												+ " ";
										deleteDesc
												.setText(toSave
														+ "\u0630\u062e\u06cc\u0631\u0647 \u0634\u062f.");

										AnsarTextView yesBtn = (AnsarTextView) dialog
												.findViewById(R.id.yes);
										yesBtn.setText(activity
												.getString(R.string.confirm));

										yesBtn.setOnClickListener(view -> dismissDialog(activity));

										final AnsarTextView noBtn = (AnsarTextView) dialog
												.findViewById(R.id.no);
										noBtn.setText(activity
												.getString(R.string.open_pdf_file));

										noBtn.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												Uri uri = FileProvider
														.getUriForFile(activity,
																activity.getApplicationContext()
																		.getPackageName()
																		+ ".provider",
																finalFile);
												activity.grantUriPermission(
														activity.getPackageName(), uri,
														Intent.FLAG_GRANT_READ_URI_PERMISSION);
												Intent viewIntent = new Intent(
														Intent.ACTION_VIEW);
												viewIntent.setDataAndType(uri, "application/pdf");
												viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												activity.startActivity(viewIntent);
												dismissDialog(activity);
											}
										});

									});
								} else {
									// Reached only when the file still does not exist after
									// createNewFile.
									TaskRunner.runOnUiThread(activity, () -> {

                                        showMessageRes(activity,
                                                R.string.error_create_file,
                                                1);
                                        ansarButton.showIcon();
                                    });
								}
							} catch (Exception exp) {
								// Partial output is removed and the button restored before the
								// error message is shown.
								logException(exp);
								if (file != null) {
									if (file.exists()) {
										file.delete();
									}
								}
								TaskRunner.runOnUiThread(activity, new Runnable() {
									@Override
									public void run() {
										ansarButton.showIcon();
										showMessageRes(activity,
												R.string.error_create_file,
												1);
									}
								});
							}
						}
					});


	}

	
	/**
	 * True only if the process named exactly like the package is at FOREGROUND importance; other
	 * processes of the app do not count. A null context, a null process list or any exception
	 * gives false.
	 */
	public static boolean isAppInForeground(Context context) {
		if (context == null) {
			return false;
		}

		try {
			List<ActivityManager.RunningAppProcessInfo> procInfos = HamrahBankAnsarApplication.getInstance().getActivityManager()
					.getRunningAppProcesses();
			if(procInfos == null)
				return false;
			for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {

				if ((procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
						&& (procInfo.processName.equals(context.getPackageName()))) {
					return true;
				}
			}
			
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Any value up to 9 gets a leading "0", so 7 becomes "07" and 10 stays "10"; negatives also
	 * take the zero branch.
	 */
	public static String padTwoDigits(int input) {
		if (input <= 9) return "0" + input;
		else return String.valueOf(input);
	}
	
	/**
	 * Maps each of the digit characters U+06F0 to U+06F9 to ASCII 0 to 9 one replace at a time;
	 * other characters pass through. The input must be non-null.
	 */
	public static String persianToEnglishDigits(String input) {
		input = input.replace("\u06f0", "0");
		input = input.replace("\u06f1", "1");
		input = input.replace("\u06f2", "2");
		input = input.replace("\u06f3", "3");
		input = input.replace("\u06f4", "4");
		input = input.replace("\u06f5", "5");
		input = input.replace("\u06f6", "6");
		input = input.replace("\u06f7", "7");
		input = input.replace("\u06f8", "8");
		input = input.replace("\u06f9", "9");
		return input;
	}
	
	/**
	 * The inverse of persianToEnglishDigits; the two mappings are disjoint, so the order of the
	 * replace calls does not matter.
	 */
	public static String englishToPersianDigits(String input) {
		input = input.replace("0", "\u06f0");
		input = input.replace("1", "\u06f1");
		input = input.replace("2", "\u06f2");
		input = input.replace("3", "\u06f3");
		input = input.replace("4", "\u06f4");
		input = input.replace("5", "\u06f5");
		input = input.replace("6", "\u06f6");
		input = input.replace("7", "\u06f7");
		input = input.replace("8", "\u06f8");
		input = input.replace("9", "\u06f9");
		return input;
	}
	
	/**
	 * Normalizes a leading "+98" or "98" to "0", then checks prefixes in order. Order matters:
	 * "0932" is tested before the wider "093", so it gets its own name. Anything unmatched gets
	 * the fallback text used elsewhere in this file.
	 */
	public static String getMobileOperatorName(String mobileNumber) {
		// String.replace swaps every occurrence, not only the leading one; the startsWith check
		// just decides whether to run it.
		if (mobileNumber.startsWith("+98"))
			mobileNumber = mobileNumber.replace("+98", "0");
		if (mobileNumber.startsWith("98"))
			mobileNumber = mobileNumber.replace("98", "0");
		
		if (mobileNumber.startsWith("091") || mobileNumber.startsWith("099"))
			return "\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644";
		else if (mobileNumber.startsWith("0932"))
			return "\u062a\u0627\u0644\u06cc\u0627";
		else if (mobileNumber.startsWith("093") || mobileNumber.startsWith("090"))
			return "\u0627\u06cc\u0631\u0627\u0646\u0633\u0644";
		else if (mobileNumber.startsWith("092"))
			return "\u0631\u0627\u06cc\u062a\u0644";
		else return "\u0646\u0627\u0645\u0634\u062e\u0635";
	}
	
	/**
	 * Same normalization and prefix order as getMobileOperatorName; the "0932" branch returns the
	 * same drawable as the fallback.
	 */
	public static int getMobileOperatorIcon(String mobileNumber) {
		if (mobileNumber.startsWith("+98"))
			mobileNumber = mobileNumber.replace("+98", "0");
		if (mobileNumber.startsWith("98"))
			mobileNumber = mobileNumber.replace("98", "0");
		
		if (mobileNumber.startsWith("091") || mobileNumber.startsWith("099"))
			return R.drawable.mobile_hamrahaval;
		else if (mobileNumber.startsWith("0932"))
			return R.drawable.mobile;
		else if (mobileNumber.startsWith("093") || mobileNumber.startsWith("090"))
			return R.drawable.mobile_irancell;
		else if (mobileNumber.startsWith("092"))
			return R.drawable.mobile_rightel;
		else return R.drawable.mobile;
	}
	
	/**
	 * Reverses the first four groups of a dash- or space-separated string: "1111-2222-3333-4444"
	 * becomes "4444-3333-2222-1111". A string with neither separator is returned unchanged; fewer
	 * than four groups throws. Null or empty gives "".
	 */
	public static String reverseNumberGroups(String inputString) {
		if (inputString == null || inputString.length() == 0)
			return "";
		// Dash takes precedence; space is used only when no dash is present.
		String seperator = "-";
		if (inputString.contains("-"))
			seperator = "-";
		else if (inputString.contains(" "))
			seperator = " ";
		else return inputString;
		String[] splittedString = inputString.split(seperator);
		inputString = splittedString[3] + seperator + splittedString[2] + seperator + splittedString[1] + seperator + splittedString[0];
		
		return inputString;
	}

    /**
     * Inserts a space before every fifth position, which yields groups of four: "1234567890123456"
     * becomes "1234 5678 9012 3456". The index steps by 5 because each insert lengthens the
     * builder by one.
     */
    public static String groupIntoFives(String input) {
        if (input == null)
            return "";
        StringBuilder sb = new StringBuilder(input);
        for (int i = 4; i < sb.length(); i += 5) {
            sb.insert(i, " ");
        }
        return sb.toString();
    }
	
	/**
	 * Builds a 26-character identifier from a four-part, dash-separated account number. The parts
	 * are zero-padded to 5, 3, 8 and 3 digits, prefixed with "063", and check digits are computed
	 * by remainder 97. Any parse failure or fewer than four parts returns "-".
	 */
	public static String buildIbanFromAccount(String accountNumber) {
		try {
			String[] split = accountNumber.split("-");
			String a = String.format(Locale.US, "%05d", Integer.parseInt(split[0]));
			String b = String.format(Locale.US, "%03d", Integer.parseInt(split[1]));
			String c = String.format(Locale.US, "%08d", Integer.parseInt(split[2]));
			String d = String.format(Locale.US, "%03d", Integer.parseInt(split[3]));
			
			// 5 + 3 + 8 + 3 gives 19 digits; a part longer than its width is not cut, so the
			// result would be longer.
			String tmpIban = a + b + c + d;
			
			// After this the body has 22 digits, and "063" ends up at characters 4 to 6 of the
			// final string, the slot isSheba and getBankNameFromCode read.
			tmpIban = "063" + tmpIban;
			
			// BigDecimal holds the 28-digit number exactly, far beyond long's range.
			BigDecimal bigDecimal = new BigDecimal(tmpIban + "182700");
			BigDecimal bigDecimal97 = new BigDecimal("97");
			BigDecimal bigDecimal98 = new BigDecimal("98");
			// The check value is 98 minus the remainder by 97, so it always lies between 2 and 98.
			bigDecimal98 = bigDecimal98.subtract(bigDecimal.remainder(bigDecimal97));
			// Formatted to two digits so a check value of 5 is written "05".
			String controlNum = String.format(Locale.US, "%02d", Integer.parseInt(bigDecimal98.toString()));
			
			// Result is "IR", two check digits and the 22-digit body: 26 characters in all.
			tmpIban = "IR" + controlNum + tmpIban;
			return tmpIban;
		} catch (Exception e) {
			logException(e);
		}
		return "-";
	}
	
	/**
	 * Only length 26 and the code "063" at characters 4 to 6 are checked; the check digits are not
	 * verified.
	 */
	public static boolean isSheba(String accountNumber) {
		if (accountNumber == null || accountNumber.length() != 26) return false;
		String bankCode = accountNumber.substring(4, 7);
		return bankCode.equals("063") ? true : false;
	}
	
	/**
	 * Only length 16 and the prefix "627381" are checked, the prefix initBankCardBins pairs with
	 * the same name as code "063"; the Luhn digit is left to isValidLuhn.
	 */
	public static boolean isAnsarCard(String cardNumber) {
		if (cardNumber == null || cardNumber.length() != 16) return false;
		String bin = cardNumber.substring(0, 6);
		return bin.equals("627381") ? true : false;
	}

	/**
	 * Expects month name, day and year separated by spaces. The month comes from
	 * PersianDate.getMonthIndex, where 0 means not found; day and year are cleaned to digits. Null
	 * input, fewer than three words, an unknown month or a parse failure all return the fallback
	 * text.
	 */
	public static String convertSpokenDate(String dateSpoken) {
		if (dateSpoken == null)
			return "\u0646\u0627\u0645\u0634\u062e\u0635";
		try {
			PersianDate persianDate = new PersianDate();
			String date[] = dateSpoken.split(" ");
			if (date.length < 3)
				return "\u0646\u0627\u0645\u0634\u062e\u0635";
			int month = persianDate.getMonthIndex(date[0]);
			if (month == 0)
				return "\u0646\u0627\u0645\u0634\u062e\u0635";
			// Integer.parseInt accepts any Unicode decimal digit, so the Persian digits kept by
			// the CALENDAR pattern parse directly. A stray space left by the pattern makes
			// parseInt throw, which is caught below.
			int day = Integer.parseInt(removeNonAllowedChars(date[1], "CALENDAR"));
			int year = Integer.parseInt(removeNonAllowedChars(date[2], "CALENDAR"));
			persianDate.setDate(year, month, day);
			return persianDate.getFormattedDate();
		} catch (Exception e) {
			logException(e);
		}
		
		return "\u0646\u0627\u0645\u0634\u062e\u0635";
	}

	/**
	 * Only creates and shows the dialog; the layout supplies its content and no button is wired
	 * here.
	 */
	public static void showPermissionDeniedDialog(final Activity activity) {
		
		createDialog(activity, R.layout.dialog_permission_denied_never_ask, true);
	}
	
	public static boolean isScreenOn() {
        // KITKAT_WATCH is API 20; isInteractive replaces isScreenOn from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        	return HamrahBankAnsarApplication.getInstance().getPowerManager().isInteractive();
        } else {
        	return HamrahBankAnsarApplication.getInstance().getPowerManager().isScreenOn();
        }
	}

	/**
	 * Resolves the attribute through the current theme, following references, and returns the raw
	 * data, which for a color attribute is the packed ARGB value. An attribute the theme lacks
	 * leaves data at 0, which is fully transparent as a color.
	 */
	public static int getThemeAttrValue(Context context,int attr){

		TypedValue typedValue = new TypedValue();

		context.getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.data;
	}


	/**
	 * Reads only the first attribute in the array; if the theme does not set it, the default
	 * android.R.color.white is returned.
	 */
	public static int getThemeResourceId(Context context,int[] attr){
		TypedArray a =context.getTheme().obtainStyledAttributes(attr);
		int bg = a.getResourceId(0, android.R.color.white);
		// TypedArray instances are pooled, so recycle must be called once the value has been read.
		a.recycle();
		return bg;
	}

	/**
	 * Returns 0 when the attribute resolves to a literal value rather than to a resource.
	 */
	public static int getThemeAttrResourceId(Context context,int attr){

		TypedValue typedValue = new TypedValue();

		context.getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.resourceId;
	}
	
	/**
	 * 
	 * @param dateString yyyy/mm/dd
	 * @return yyyy-mm-dd
	 */
	public static String convertJalaliDateString(String dateString) {
		// The input must have three slash-separated numeric parts or parsing throws; month and day
		// are padded to two digits, so month 3 and day 7 print as 03 and 07.
		if (dateString == null)
			return "";
		PersianDate persianDate = new PersianDate();
		String date[] = dateString.split("/");
		persianDate.setJalaliDate(Integer.parseInt(date[0]),
				Integer.parseInt(date[1]), 
				Integer.parseInt(date[2]));
		return String.format(Locale.US, "%d-%02d-%02d", persianDate.getGregorianYear(), persianDate.getGregorianMonth(), persianDate.getGregorianDay());
	}

	/**
	 * 
	 * @param startTimestamp
	 * @return yyyy-mm-ddThh:mm:ss
	 */
	public static String formatTimestampIso(long startTimestamp) {
		// The calendar is built in GMT and then switched to the Asia/Tehran zone, so the hour,
		// minute and second read below are Tehran local time; the string has no zone suffix.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));

		cal.setTimeInMillis(startTimestamp);
	        
		// The date part comes from PersianDate built from this calendar, while the time comes
		// directly from the calendar fields.
		PersianDate persianDate = new PersianDate(cal);

		String time = padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(cal.get(Calendar.MINUTE)) + ":" + padTwoDigits(cal.get(Calendar.SECOND));
		return String.format(Locale.US, "%d-%02d-%02d", persianDate.getGregorianYear(), persianDate.getGregorianMonth(), persianDate.getGregorianDay()) + "T" + time;
	}

	/**
	 * Passes year, month and day to PersianDate.setDate in that order, the same call
	 * convertSpokenDate uses, and returns its formatted text.
	 */
	public static String formatDate(int year, int month, int day)
	{
		PersianDate persianDate = new PersianDate();
		persianDate.setDate(year, month, day);
		return persianDate.getFormattedDate();
	}
	/**
	 * 
	 * @param date
	 * @param isStart
	 * @return yyyy-mm-ddThh:mm:ss
	 */
	public static String formatDateBoundary(String date, boolean isStart) {
		// Converts one slash-separated date and widens it to the first or last second of that day,
		// so a start and end pair covers both days in full.
		if (date == null)
			return "";
		PersianDate persianDate = new PersianDate();
		String dateSplitted[] = date.split("/");
		persianDate.setJalaliDate(Integer.parseInt(dateSplitted[0]), 
				Integer.parseInt(dateSplitted[1]), 
				Integer.parseInt(dateSplitted[2]));
		StringBuilder sb = new StringBuilder();
		if (isStart) {
			sb.append(String.format(Locale.US, "%d-%02d-%02d", persianDate.getGregorianYear(), persianDate.getGregorianMonth(), persianDate.getGregorianDay()));
			sb.append("T00:00:00");
		} else {
			sb.append(String.format(Locale.US, "%d-%02d-%02d", persianDate.getGregorianYear(), persianDate.getGregorianMonth(), persianDate.getGregorianDay()));
			sb.append("T23:59:59");
		}
		return sb.toString();
	}

	public static boolean isValidEmail(String email) {
		if (email == null) return false;
		// Compiled on every call; the pattern is fixed, so behavior does not depend on caller
		// state.
		Pattern emailPattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
		Matcher emailMatcher = emailPattern.matcher(email);
		return emailMatcher.matches();
	}

	/**
	 * Returns the first answer at once, even if it is transient. In that case it schedules another
	 * check 200 ms later, and that check schedules again until the state is final; those later
	 * results are only logged. The no-argument Handler needs a Looper on the calling thread.
	 */
	public static ArCoreApk.Availability checkArCoreAvailability(final Context context) {
		ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(context);
		if (availability.isTransient()) {
			// check again once the transient state has settled
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The return value of the repeated check is discarded; it serves only to let
					// ArCoreApk settle.
					checkArCoreAvailability(context);
				}
			}, 200L);
		}
		logDebug("ARCore Availability = " + availability.name());
		return availability;
	}


	/**
	 * Runs the Play Services security provider installer synchronously on the calling thread.
	 * Success marks the warning as handled, so later failures in the same process stay silent. A
	 * repairable error or unavailable services shows one message when an activity is given.
	 */
	public static void checkGooglePlayServices(Activity activity) {
		try {
			// installIfNeeded blocks while it works, so this should not be called on the UI thread
			// if a delay matters.
			com.google.android.gms.security.ProviderInstaller.installIfNeeded(HamrahBankAnsarApplication.getInstance().getApplicationContext());
			googlePlayWarningShown = true;
		} catch (com.google.android.gms.common.GooglePlayServicesRepairableException validatePlayServicesException) {
			if (activity != null) {
				if (!googlePlayWarningShown) {
					AppUtils.showMessage(activity, " \u0646\u0633\u062e\u0647 Google Play Services  \u0631\u0648\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0642\u062f\u06cc\u0645\u06cc \u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u0627\u0632 \u0645\u0646\u0648 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0622\u0646 \u0631\u0627 \u0628\u0647 \u0631\u0648\u0632 \u0631\u0633\u0627\u0646\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f.", 1);
					googlePlayWarningShown = true;
				}
			}
			// The exception is logged whether or not a message was shown.
			AppUtils.logException(validatePlayServicesException);
		} catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException securityException) {
			AppUtils.logException(securityException);
			AppUtils.logDebug("SecurityException : Google Play Services not available.");
			if (activity != null && !googlePlayWarningShown) {
				AppUtils.showMessage(activity, "\u062e\u0637\u0627\u06cc \u0627\u0645\u0646\u06cc\u062a\u06cc : Google Play Services \u0631\u0648\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0634\u06a9\u0644 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f\u0647 \u0627\u0633\u062a.", 1);
				googlePlayWarningShown = true;
			}
		}
	}

	/**
	 * Reads the 12th character of billId; an id shorter than 12 characters makes substring throw,
	 * and null throws as well.
	 */
	public static boolean isCarBill(String billId, Context context)
	{
		String billTypePart = billId.substring(11, 12);
		if (billTypePart.equalsIgnoreCase("9")) {//جریمه خلاف
			return true;
		} else
			return false;
	}

		
	/**
	 * Removes every space and replaces one fixed non-Latin word with the ASCII "code"; null gives
	 * "".
	 */
	public static String removeSpaces(String input) {

		if(input == null)
			return "";
		return input.replace(" ", "").replace("\u06a9\u062f\u0634\u0627\u0631\u0698", "code");
	}

	/**
	 * Same character sets as removeNonAllowedChars, but each disallowed character becomes a space
	 * instead of being removed. For MOBILE, "0912-345" becomes "0912 345" here and "0912345"
	 * there.
	 */
	public static String replaceNonAllowedWithSpace(String input, String inputType) {
		String pattern = getStripPattern(inputType);
		return pattern != null ? input.replaceAll(pattern, " ") : input;
	}
	public static String removeNonAllowedChars(String input, String inputType) {
		String pattern = getStripPattern(inputType);
		return pattern != null ? input.replaceAll(pattern, "") : input;
	}
	/**
	 * Removes every occurrence of the application's random() value from input; null gives "".
	 */
	public static String stripRandomKey(String input) {
		if(input == null)
			return "";
		return input.replace(HamrahBankAnsarApplication.getInstance().random(),"");
	}

	/**
	 * Decrypts with AesCipher using the application's random() value as key; any failure, like
	 * null input, gives "".
	 */
	public static String decryptWithRandomKey(String input) {
		if (input == null)
			return "";
		try {
			return AesCipher.decrypt(HamrahBankAnsarApplication.getInstance().random(), input);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Cuts input to the maximum length for its type (NAME 30, CARD and CARDSERVICE_CARD 16,
	 * DEPOSIT and LOAN 21, IBAN 26, MOBILE 11); other types are returned unchanged. A null
	 * inputType throws because switch on a String calls hashCode.
	 */
	public static String truncateByInputType(String input, String inputType) {
		switch (inputType) {
		case "NAME":
			if (input.length() >= 30) 
				input = input.substring(0, 30);
			break;
		case "CARD":
		case "CARDSERVICE_CARD":
			if (input.length() >= 16) 
				return input.substring(0, 16);
			break;
		case "DEPOSIT":
		case "LOAN":
			if (input.length() >= 21) 
				return input.substring(0, 21);
			break;
		case "IBAN":
			if (input.length() >= 26) 
				return input.substring(0, 26);
			break;
		case "MOBILE":
			if (input.length() >= 11) 
				return input.substring(0, 11);
			break;
		default:
			break;
		}
		return input;
	}
	
	/**
	 * Returns a negated character class naming what may stay, for use with replaceAll. The
	 * fall-through cases share one pattern, and unknown types get the NAME pattern, so the result
	 * is never null.
	 */
	private static String getStripPattern(String inputType) {
		switch (inputType) {
		case "CARD":
		case "CARDSERVICE_CARD":
		case "CALENDAR":
			// Keeps ASCII digits, spaces and the ten digit characters U+06F0 to U+06F9 that
			// persianToEnglishDigits maps.
			return "[^0-9 \u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]";
		// Deposit numbers keep dashes as group separators and drop spaces.
		case "DEPOSIT":
			return "[^0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9-]";
		// Loan numbers keep dots and drop spaces and dashes.
		case "LOAN":
			return "[^0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9.]";
		// Only uppercase Latin letters count, so lowercase letters in the input are stripped.
		case "IBAN":
			return "[^A-Z0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]";
		case "MOBILE":
			return "[^0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]";
		// Plate input keeps Latin letters, spaces, a listed set of non-Latin letters, dots and
		// dashes, but no digits.
		case "PLATE":
			return "[^a-zA-Z \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626 \u064a \u06cc \u0643.-]";
		// Device models keep only ASCII letters, digits and spaces.
		case "DEVICE_MODEL":
			return "[^a-zA-Z0-9 ]";
		case "NAME":
		default:
			return "[^a-zA-Z0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626 \u064a \u06cc \u0643]";
		}
	}
	
	/**
	 * Maps fixed type codes to display text with exact, case-sensitive matches; null or an unknown
	 * code gives the fallback text.
	 */
	public static String getVehicleTypeName(String vehicleType) {
		if (vehicleType == null) return "\u0646\u0627\u0645\u0634\u062e\u0635";
		if (vehicleType.equals("CAR")) return "\u0633\u0648\u0627\u0631\u06cc";
		if (vehicleType.equals("MINIBUS_AND_PICKUP_TRUCK")) return "\u0645\u06cc\u0646\u06cc \u0628\u0648\u0633 \u0648 \u0648\u0627\u0646\u062a";
		if (vehicleType.equals("COMION")) return "\u06a9\u0627\u0645\u06cc\u0648\u0646";
		if (vehicleType.equals("BUS_AND_TWO_AXIS_COMION")) return "\u0627\u062a\u0648\u0628\u0648\u0633 \u0648 \u06a9\u0627\u0645\u06cc\u0648\u0646 \u062f\u0648 \u0645\u062d\u0648\u0631";
		if (vehicleType.equals("THREE_AXIS_COMION")) return "\u06a9\u0627\u0645\u06cc\u0648\u0646 \u0633\u0647 \u0645\u062d\u0648\u0631";
		if (vehicleType.equals("TRAILER")) return "\u062a\u0631\u06cc\u0644\u06cc";
		if (vehicleType.equals("TANKER")) return "\u062a\u0627\u0646\u06a9\u0631 \u0648 \u0646\u0641\u062a \u06a9\u0634";
		if (vehicleType.equals("PUBLIC_CAR")) return "\u0633\u0648\u0627\u0631\u06cc \u0639\u0645\u0648\u0645\u06cc";
		if (vehicleType.equals("NATIVE_CAR")) return "\u0633\u0648\u0627\u0631\u06cc \u0628\u0648\u0645\u06cc";
		return "\u0646\u0627\u0645\u0634\u062e\u0635";
	}
	
	/**
	 * Same lookup style as getVehicleTypeName, for account status codes.
	 */
	public static String getAccountStatusName(String accountStatus) {
		if (accountStatus == null) return "\u0646\u0627\u0645\u0634\u062e\u0635";
		if (accountStatus.equals("OPEN")) return "\u0628\u0627\u0632";
		if (accountStatus.equals("CLOSE")) return "\u0628\u0633\u062a\u0647";
		if (accountStatus.equals("NEGATIVE_BLOCK")) return "\u0645\u0633\u062f\u0648\u062f(\u0628\u062f\u0647\u06a9\u0627\u0631\u06cc)";
		if (accountStatus.equals("POSITIVE_BLOCK")) return "\u0645\u0633\u062f\u0648\u062f(\u0628\u0633\u062a\u0627\u0646\u06a9\u0627\u0631\u06cc)";
		if (accountStatus.equals("BLOCK")) return "\u0645\u0633\u062f\u0648\u062f \u0645\u0648\u0642\u062a";
		if (accountStatus.equals("RESTING")) return "\u0631\u0627\u06a9\u062f";
		if (accountStatus.equals("OLD")) return "\u0642\u062f\u06cc\u0645\u06cc";
		if (accountStatus.equals("OPENING")) return "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0641\u062a\u062a\u0627\u062d";
		if (accountStatus.equals("OTHER")) return "\u062e\u0627\u0635";
		return "\u0646\u0627\u0645\u0634\u062e\u0635";
	}
	
	/**
	 * applyDimension gives a float that is truncated, not rounded: 300dp at density 2.625 is
	 * 787.5, which becomes 787.
	 */
	public static int dpToPx(Context context, float dps){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
	}
	

	
	public static String extractVersionNumber(String input) {
		if (input == null) return "unknown";
		List<String> vers = new ArrayList<String>();
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+){0,2}", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        try {
			while (matcher.find()) {
			    vers.add(matcher.group());
			}
		    if (vers.size() != 1) 
		    	return "unknown";
		    else
		    	return vers.get(0);
		} catch (Exception e) {
			logDebug("ERROR " + e.getMessage());
		}
		return "unknown";
	}

	/**
	 * Converts both slash-separated dates to Gregorian, builds a java.util.Date for each and
	 * compares them strictly. Each Date keeps the time of day at which it was created, so equal
	 * dates can differ by a few milliseconds. Null in either argument gives false.
	 */
	public static boolean isFirstDateAfter(String date1, String date2) {
		if (date1 == null || date2 == null) return false;
		
		String[] date1Splitter = date1.split("/");
		PersianDate persianDate1 = new PersianDate();
		persianDate1.setJalaliDate(Integer.parseInt(date1Splitter[0]), Integer.parseInt(date1Splitter[1]), Integer.parseInt(date1Splitter[2]));
		Date date1Object = new Date();
		// Setting the day to 1 before the year and month stops the lenient Date from rolling over;
		// on the 31st, moving to a 30-day month would otherwise spill into the next month.
		date1Object.setDate(1);
		date1Object.setYear(persianDate1.getGregorianYear() - 1900);
		date1Object.setMonth(persianDate1.getGregorianMonth() - 1);
		date1Object.setDate(persianDate1.getGregorianDay());
		long date1Timestamp = date1Object.getTime();
		
		String[] date2Splitter = date2.split("/");
		PersianDate persianDate2 = new PersianDate();
		persianDate2.setJalaliDate(Integer.parseInt(date2Splitter[0]), Integer.parseInt(date2Splitter[1]), Integer.parseInt(date2Splitter[2]));
		Date date2Object = new Date();
		date2Object.setDate(1);
		date2Object.setYear(persianDate2.getGregorianYear() - 1900);
		date2Object.setMonth(persianDate2.getGregorianMonth() - 1);
		date2Object.setDate(persianDate2.getGregorianDay());
		long date2Timestamp = date2Object.getTime();
		
		return date1Timestamp > date2Timestamp;
	}

	/**
	 * Keeps only digits, inserts commas every three places from the right, and restores a leading
	 * minus. "-1234567" becomes "-1,234,567"; decimal points are removed with other non-digits, so
	 * "12.5" becomes "125". Null or empty gives "".
	 */
	public static String formatWithThousandsSeparator(String text) {

		if (text != null && text.length() > 0) {
			boolean negative = text.startsWith("-");
			text = text.replaceAll("[^\\d]", "");


			// The loop starts at length minus 3 and inserts left-to-right positions from the end,
			// so earlier inserts do not shift the positions still to come.
			for (int i = text.length() - 3; i > 0; i -= 3) {
				text = text.substring(0, i) + "," + text.substring(i);
			}

			return negative ? ("-" + text) : text;
		} else {
			return "";
		}
	}

	/**
	 * Moves the minus sign to the end: "-1234567" becomes "1,234,567-".
	 */
	public static String formatAmountSuffixSign(String text)
	{
		String formated = AppUtils.formatWithThousandsSeparator(text);
		if(formated.contains("-"))
		{
			formated = formated.replace("-", "") + "-";
		}
		return formated;
	}

	/**
	 * Keeps digits and a leading minus: "-12a3" becomes "-123", while a minus elsewhere, as in
	 * "1-2", is dropped and gives "12".
	 */
	public static String extractDigits(String text) {
		if(text != null && text.length() > 0)
		{
			boolean negative = text.startsWith("-");
			text = text.replaceAll("[^\\d]", "");
			return negative ? "-" + text : text;
		}
		return "";
	}

	/**
	 * The 12th character selects the icon; 4 and 5 share the telecommunications drawable, and 7 or
	 * anything else gets the generic bill icon. The id must have at least 12 characters and not be
	 * null.
	 */
	public static int getBillIconRes(String billId,Context context) {
		String billTypePart = billId.substring(11, 12);
		if (billTypePart.equalsIgnoreCase("1")) {//Water
			return R.drawable.bill_water;
		} else if (billTypePart.equalsIgnoreCase("2")) {//Electricity
			return R.drawable.bill_power;
		} else if (billTypePart.equalsIgnoreCase("3")) {//Gas
			return R.drawable.bill_gas;
		} else if (billTypePart.equalsIgnoreCase("4")) {//Landline
			return R.drawable.bill_telecommunications;
		} else if (billTypePart.equalsIgnoreCase("5")) {//Mobile
			return R.drawable.bill_telecommunications;
		} else if (billTypePart.equalsIgnoreCase("6")) {//Municipality
			return R.drawable.bill_municipality;
		} else if (billTypePart.equalsIgnoreCase("8")) {//Tax
			return R.drawable.bill_tax;
		} else if (billTypePart.equalsIgnoreCase("9")) {//Traffic penalty
			return R.drawable.bill_car;
		} else {
			return R.drawable.billid2;
		}
	}

	/**
	 * Same digit table as getBillIconRes, returning a localized title from context; null gives ""
	 * and any other unmatched digit gives the unknown string.
	 */
	public static String getBillTitle(String billId,Context context) {
		if(billId == null)
			return "";
		String billTypePart = billId.substring(11, 12);
		
		if (billTypePart.equalsIgnoreCase("1")) {// Water
			return context.getString(R.string.water_bill);
		} else if (billTypePart.equalsIgnoreCase("2")) {// Electricity
			return context.getString(R.string.elec_bill);
		} else if (billTypePart.equalsIgnoreCase("3")) {// Gas
			return context.getString(R.string.gas_bill);
		} else if (billTypePart.equalsIgnoreCase("4")) {// Landline
			return context.getString(R.string.tel_bill);
		} else if (billTypePart.equalsIgnoreCase("5")) {// Mobile
			return context.getString(R.string.mobile_bill);
		} else if (billTypePart.equalsIgnoreCase("6")) {// Municipality
			return context.getString(R.string.city_bill);
		} else if (billTypePart.equalsIgnoreCase("8")) {// Tax
			return context.getString(R.string.tax_bill);
		} else if (billTypePart.equalsIgnoreCase("9")) {// Penalty
			return context.getString(R.string.penalty_bill);
		} else {
			return context.getString(R.string.unknown);
		}
	}
	
	/**
	 * Same digit table again, returned as a BillType; digit 7, other characters and null give
	 * UNKNOWN. The id must have at least 12 characters when non-null.
	 */
	public static BillType getBillType(String billId) {
		if(billId == null)
			return BillType.UNKNOWN;
		String billTypePart = billId.substring(11, 12);
		if (billTypePart.equalsIgnoreCase("1")) {
			return BillType.WATER;
		} else if (billTypePart.equalsIgnoreCase("2")) {
			return BillType.POWER;
		} else if (billTypePart.equalsIgnoreCase("3")) {
			return BillType.GAS;
		} else if (billTypePart.equalsIgnoreCase("4")) {
			return BillType.TELECOMMUNICATIONS;
		} else if (billTypePart.equalsIgnoreCase("5")) {
			return BillType.MOBILE;
		} else if (billTypePart.equalsIgnoreCase("6")) {
			return BillType.MUNICIPALITY;
		} else if (billTypePart.equalsIgnoreCase("8")) {
			return BillType.TAX;
		} else if (billTypePart.equalsIgnoreCase("9")) {
			return BillType.CAR;
		} else {
			return BillType.UNKNOWN;
		}
	}
	
	/**
	 * Integer division by 100000 drops the last five digits before scaling to milliseconds:
	 * "1234567890" becomes 12345 and then 12345000. Null or unparseable text gives 0.
	 */
	public static long parseBillTimestamp(String dueDate)
	{
        long timestamp = 0;
        if (dueDate == null)
        	return 0;
        try {
            timestamp = Long.parseLong(dueDate);
        } catch (Exception e) {
            logException(e);
        }
        
    	timestamp = timestamp / 100000 * 1000;
    	
		return timestamp;
	}
	
	/**
	 * Strips leading zeros, then checks that the last character equals computeControlDigit of the
	 * rest. Example: "1236" is valid because the control digit of "123" is 6. An all-zero or empty
	 * id runs off the end while stripping, which is caught and gives false.
	 */
	public static boolean isValidBillId(String billId) {
		if(billId == null)
			return false;
		try {
			// Leading zeros are removed so they do not count toward the weighted sum; zeros do not
			// change the sum, but they would change where the last digit is read.
			while(billId.charAt(0) == '0')
			{
				billId = billId.substring(1);
			}
			logDebug("isBillIdValid1");
			int billIdLastDigit = billId.length() - 1;
			String checkNumberTmp = billId.substring(billIdLastDigit);
			String tmp = computeControlDigit(billId.substring(0,
					billIdLastDigit));
			if (!tmp.equals(checkNumberTmp)) {
				return false;
			}

			logDebug("isBillIdValid2");

		} catch (Exception e) {
			logException(e);
			return false;
		}

		return true;
	}
	
	/**
	 * The last two characters are two control digits. The first covers the number without them;
	 * the second covers billType followed by the number without its last character. With billType
	 * "1", "12364" passes: the control digit of "123" is 6 and that of "11236" is 4.
	 */
	public static boolean isValidBillNumber(String billType, String billNumber) {
		if(billType == null || billNumber == null)
			return false;

		try {
			while(billNumber.charAt(0) == '0')
			{
				billNumber = billNumber.substring(1);
			}
			// Despite the name, this is the index of the first of the two control digits, the
			// second-to-last character.
			int billIdLastDigit = billNumber.length() - 2;
			String checkNumberTmp1 = billNumber.substring(billIdLastDigit, billNumber.length()-1);
			String checkNumberTmp2 = billNumber.substring(billNumber.length()-1);
			String tmp = computeControlDigit(billNumber.substring(0,billIdLastDigit));
			if (!tmp.equals(checkNumberTmp1)) {
				return false;
			}
			// The second check runs over billType plus the first control digit, so it also
			// protects that digit.
			tmp = computeControlDigit(billType+billNumber.substring(0,billNumber.length()-1));
			if (!tmp.equals(checkNumberTmp2)) {
				return false;
			}

		} catch (Exception e) {
			logException(e);
			return false;
		}

		return true;
	}
	
	/*
	 * Mod-11 control digit with weights 2..7 applied from the rightmost digit.
	 */
	private static String computeControlDigit(String orginalId) {
        // Works on characters as digits; any non-digit gives a meaningless value rather than an
        // error.
        char[] originalIdArray = orginalId.toCharArray();
        int multiplierTmp = 2;
        int sumTmp = 0;
        // Walking from the right, weights 2 to 7 repeat: for "123", 3 times 2, 2 times 3 and 1
        // times 4 sum to 16, the remainder by 11 is 5, and the result is 6.
        for (int i = originalIdArray.length - 1; i >= 0; i--) {
            sumTmp += multiplierTmp * (originalIdArray[i] - '0');
            multiplierTmp++;
            if (multiplierTmp > 7) multiplierTmp = 2;
        }
        int residual = sumTmp % 11;
        // Remainders 0 and 1 both map to "0"; otherwise 11 minus the remainder lies between 1 and
        // 9, so the result is always one character.
        if (residual == 0 || residual == 1) {
        	logDebug("findControlNum1");

            return "0";
        }  
        else {
        	logDebug("findControlNum2");
            return (11 - residual) + "";
        }    
    }    
	
	/**
	 * Plain mutable holder for a display size in pixels, as returned by getScreenSize.
	 */
	public static class ScreenSize {
		
		public int width;
		public int height;
		
		public ScreenSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
		
	}
	
	public static void clearViewFocus(final View view) {
		if (view == null) return;
		view.clearFocus();
	}

	/**
	 * Hides the soft keyboard 300 ms later using the view's window token at that moment. The
	 * Handler is bound to the calling thread's Looper; a view that is detached by then has no
	 * token to act on.
	 */
	public static void hideKeyboardDelayed(final View view) {
		if (view == null) return;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				HamrahBankAnsarApplication.getInstance().getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}, 300);
	}

	/**
	 * These four methods read title, description and context from their object and pass the object
	 * itself as the notification's Parcelable extra, so PushNotificationDialogActivity receives it
	 * under "push".
	 */
	public static void showBillNotification(BillNotification billNotification) {
		String title = billNotification.getTitle();
		String body = billNotification.getDesc();
		Context context = billNotification.getContext();
		
		postNotification(title, body, context, billNotification);
	}

	public static void showBillReminderNotification(BillReminderNotification billReminderNotification) {
		String title = billReminderNotification.getTitle();
		String body = billReminderNotification.getDesc();
		Context context = billReminderNotification.getContext();
		
		postNotification(title, body, context, billReminderNotification);
	}

	public static void showPfmNotification(PFMNotification pfmNotification) {
		String title = pfmNotification.getTitle();
		String body = pfmNotification.getDesc();
		Context context = pfmNotification.getContext();

		postNotification(title, body, context, pfmNotification);
	}
	
	public static void showPushNotification(PushNotificationHandler pushNotificationHandler) {
		String title = pushNotificationHandler.getTitle();
		String body = pushNotificationHandler.getDesc();
		Context context = pushNotificationHandler.getContext();
		
		postNotification(title, body, context, pushNotificationHandler);
	}
	
	/**
	 * Posts one notification that opens PushNotificationDialogActivity with the extra and the
	 * notification id. On API 26 and later the channel is created first on each call, which is
	 * harmless once it exists.
	 */
	private static void postNotification(String title, String body, Context context, Parcelable extra) {
		NotificationManager mNotifyMgr = HamrahBankAnsarApplication.getInstance().getNotificationManager();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels exist only on API 26+
		    int importance = NotificationManager.IMPORTANCE_DEFAULT;
		    NotificationChannel channel = new NotificationChannel("HamrahBankAnsar", "\u0647\u0645\u0631\u0627\u0647 \u0628\u0627\u0646\u06a9 \u0633\u067e\u0647(\u0627\u0646\u0635\u0627\u0631 \u0633\u0627\u0628\u0642)", importance);
		    channel.setDescription("\u0647\u0645\u0631\u0627\u0647 \u0628\u0627\u0646\u06a9 \u0633\u067e\u0647(\u0627\u0646\u0635\u0627\u0631 \u0633\u0627\u0628\u0642)");
		    // Creating a channel that already exists keeps the user's settings and only updates
		    // the name and description.
		    mNotifyMgr.createNotificationChannel(channel);
		}

		Random rand = new Random(System.currentTimeMillis());
		// Ids are drawn from 0 to 999; posting with an id already on screen replaces that
		// notification.
		int notifId = rand.nextInt(1000);

		Intent notificationIntent = new Intent(context, PushNotificationDialogActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity gets both the payload and the id, so it can cancel this exact notification.
        notificationIntent.putExtra("push", extra);
        notificationIntent.putExtra("notif_id", notifId);
        // Request codes 1000 to 1999 keep each id's PendingIntent distinct, so one notification's
        // extras do not overwrite another's; ONE_SHOT lets it fire once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifId + 1000, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        // The channel id here must equal the one created above for the notification to appear on
        // API 26 and later.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "HamrahBankAnsar");
        notification.setSmallIcon(R.drawable.logo_silouette);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.outHeight = 64;
        options.outWidth = 64;
        notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher, options));
        notification.setDefaults(7);
        notification.setContentTitle(title);
        notification.setContentText(body);
        notification.setContentIntent(contentIntent);
        // Auto-cancel removes the notification when it is tapped, in addition to the activity
        // receiving its id.
        notification.setAutoCancel(true);
        notification.setTicker(title);
        mNotifyMgr.notify(notifId, notification.build());

	}

	/**
	 * Maps the bank names produced by getBankNameFromCard and getBankNameFromCode to logo
	 * drawables by exact string match. Null or an unmatched name gives 0, which is not a valid
	 * resource id, so callers must check for it.
	 */
	public static int getBankLogo(String bankTitle) {
        if (bankTitle == null) return 0;
        logDebug("bank name = "+ bankTitle);

		if (bankTitle.equals("\u067e\u0627\u0633\u0627\u0631\u06af\u0627\u062f")) {
			return R.drawable.bank_pasargad;
		}else if (bankTitle.equals("\u0634\u0647\u0631")) {
			return R.drawable.bank_shahr;
		}else if (bankTitle.equals("\u062a\u0648\u0633\u0639\u0647 \u062a\u0639\u0627\u0648\u0646")) {
			return R.drawable.bank_toavon;
		}else if (bankTitle.equals("\u062f\u06cc")) {
			return R.drawable.bank_dey;
		}else if (bankTitle.equals("\u06af\u0631\u062f\u0634\u06af\u0631\u06cc")) {
			return R.drawable.bank_gardeshgari;
		}else if (bankTitle.equals("\u0627\u06cc\u0631\u0627\u0646 \u0632\u0645\u06cc\u0646")) {
			return R.drawable.bank_iranzamin;
		}else if (bankTitle.equals("\u0633\u067e\u0647")) {
			return R.drawable.bank_sepah;
		}else if (bankTitle.equals("\u0631\u0641\u0627\u0647")) {
			return R.drawable.bank_refah;
		}else if (bankTitle.equals("\u0645\u0631\u06a9\u0632\u06cc")) {
			return R.drawable.bank_markazi;
		}
		else if (bankTitle.equals("\u0635\u0627\u062f\u0631\u0627\u062a")) {
			return R.drawable.bank_saderat;
		}
		else if (bankTitle.equals("\u06a9\u0634\u0627\u0648\u0631\u0632\u06cc")) {
			return R.drawable.bank_agri;
		}
		else if (bankTitle.equals("\u0645\u0644\u06cc")) {
			return R.drawable.bank_melli;
		}
		else if (bankTitle.equals("\u0645\u0647\u0631 \u0627\u06cc\u0631\u0627\u0646")) {
			return R.drawable.bank_mehr;
		}
		else if (bankTitle.equals("\u0645\u0644\u062a")) {
			return R.drawable.bank_mellat;
		}
		else if (bankTitle.equals("\u0633\u0627\u0645\u0627\u0646")) {
			return R.drawable.bank_saman;
		}
		else if (bankTitle.equals("\u067e\u0627\u0631\u0633\u06cc\u0627\u0646")) {
			return R.drawable.bank_parsian;
		}
		else if (bankTitle.equals("\u062a\u062c\u0627\u0631\u062a")) {
			return R.drawable.bank_tejarat;
		}
		else if (bankTitle.equals("\u0633\u067e\u0647(\u0627\u0646\u0635\u0627\u0631 \u0633\u0627\u0628\u0642)")) {
			return R.drawable.bank_ansar;
		}
		else if (bankTitle.equals("\u0627\u0642\u062a\u0635\u0627\u062f \u0646\u0648\u06cc\u0646")) {
			return R.drawable.bank_en;
		}
		else if (bankTitle.equals("\u06a9\u0627\u0631\u0622\u0641\u0631\u06cc\u0646")) {
			return R.drawable.bank_karafarin;
		}
		else if (bankTitle.equals("\u062a\u0648\u0633\u0639\u0647 \u0635\u0627\u062f\u0631\u0627\u062a")) {
			return R.drawable.bank_tosee_saderat;
		}
		else if (bankTitle.equals("\u067e\u0633\u062a \u0628\u0627\u0646\u06a9")) {
			return R.drawable.bank_post;
		}
		else if (bankTitle.equals("\u0635\u0646\u0639\u062a \u0648 \u0645\u0639\u062f\u0646")) {
			return R.drawable.bank_sanat_madan;
		}
		else if (bankTitle.equals("\u0645\u0633\u06a9\u0646")) {
			return R.drawable.bank_maskan;
		}
		else if (bankTitle.equals("\u062a\u0648\u0633\u0639\u0647")) {
			return R.drawable.bank_tose;
		}
		else if (bankTitle.equals("\u0622\u06cc\u0646\u062f\u0647")) {
			return R.drawable.bank_ayande;
		}
		else if (bankTitle.equals("\u062d\u06a9\u0645\u062a \u0627\u06cc\u0631\u0627\u0646\u06cc\u0627\u0646")) {
			return R.drawable.bank_hekmat;
		}
		else if (bankTitle.equals("\u0633\u06cc\u0646\u0627")) {
			return R.drawable.bank_sina;
		}
		else if (bankTitle.equals("\u0633\u0631\u0645\u0627\u06cc\u0647")) {
			return R.drawable.bank_sarmaye;
		}
		else if (bankTitle.equals("\u0633\u067e\u0647(\u0645\u0647\u0631 \u0627\u0642\u062a\u0635\u0627\u062f \u0633\u0627\u0628\u0642)")) {
			// This name maps to the generic logo drawable rather than a bank-specific one.
			return R.drawable.logo;
		}
		else if (bankTitle.equals("\u0642\u0648\u0627\u0645\u06cc\u0646")) {
			return R.drawable.bank_ghavamin;
		}
		else if (bankTitle.equals("\u06a9\u0648\u062b\u0631")) {
			return R.drawable.bank_kosar;
		}

		return 0;
	}

	/**
	 * Checks a 10-digit code with weights 10 down to 2 on the first nine digits and the last digit
	 * as control. If the weighted sum is 79, the remainder by 11 is 2 and the control digit must
	 * be 9. A null code throws, and a non-digit throws NumberFormatException.
	 */
	public static boolean isValidNationalCode(String nationalCode) {
		if(nationalCode.length() != 10){return false;}

		// Codes made of a single repeated digit from 1 to 9 are rejected up front even though some
		// would pass the checksum.
		if(nationalCode.equals("1111111111") ||
				nationalCode.equals("2222222222") ||
				nationalCode.equals("3333333333") ||
				nationalCode.equals("4444444444") ||
				nationalCode.equals("5555555555") ||
				nationalCode.equals("6666666666") ||
				nationalCode.equals("7777777777") ||
				nationalCode.equals("8888888888") ||
				nationalCode.equals("9999999999")){
			return false;
		}

		int control = Integer.parseInt(String.valueOf(nationalCode.charAt(9)));

		int sum =
				10 * Integer.parseInt(String.valueOf(nationalCode.charAt(0))) +
						9  * Integer.parseInt(String.valueOf(nationalCode.charAt(1))) +
						8  * Integer.parseInt(String.valueOf(nationalCode.charAt(2))) +
						7  * Integer.parseInt(String.valueOf(nationalCode.charAt(3))) +
						6  * Integer.parseInt(String.valueOf(nationalCode.charAt(4))) +
						5  * Integer.parseInt(String.valueOf(nationalCode.charAt(5))) +
						4  * Integer.parseInt(String.valueOf(nationalCode.charAt(6))) +
						3  * Integer.parseInt(String.valueOf(nationalCode.charAt(7))) +
						2  * Integer.parseInt(String.valueOf(nationalCode.charAt(8)));

		// This equals sum % 11 for the non-negative sums possible here.
		int remainder = sum - (sum/11) * 11;

		// Remainders 0 and 1 require the control digit to equal the remainder; larger remainders
		// require 11 minus the remainder.
		return (remainder == 0 && remainder == control) || (remainder == 1 && control == 1) || (remainder > 1 && control == 11 - remainder);

	}

	/**
	 * Strips everything but digits, drops the last digit when 17 or more remain, then looks up the
	 * first six digits in bankCardBins. Under six digits, a prefix not in the list or null input
	 * gives null.
	 */
	public static String getBankNameFromCard(String input) {
		if (input == null) return null;
		input = input.replaceAll(" ", "").replaceAll("[^\\d]", "");
		
		if(input.length() >= 17)
		{
			input = input.substring(0, input.length() - 1); //removing last digit
		}

		if (input.length() < 6) return null;
		input = input.substring(0, 6);
		// Built on first use and kept afterwards; the list is never rebuilt.
		if (bankCardBins == null) initBankCardBins();
		for (Pair<String, String> bin : bankCardBins) {
			if (bin.second.equals(input))
				return bin.first;
		}
		return null;
	}


	/**
	 * Reads characters 4 to 6, the slot where buildIbanFromAccount puts "063", and looks them up
	 * in bankCodes. Inputs shorter than 7 characters, null or unknown codes give null.
	 */
	public static String getBankNameFromCode(String input) {
		if (input == null) return null;
		
		if(input.length() <7)
		{
			return null;
		}

		input = input.substring(4,7);
		if (bankCodes == null) initBankCodes();
		for (Pair<String, String> bank : bankCodes) {
			if (bank.second.equals(input))
				return bank.first;
		}
		return null;
	}

	/**
	 * The intent is restricted with setPackage to a single store app; if that app is missing,
	 * startActivity throws ActivityNotFoundException, which becomes an error message.
	 */
	public static void openBazaarEditPage(Activity activity, String packagename) {
		if (activity == null) {
            return;
        }
		Intent i = new Intent(Intent.ACTION_EDIT);
		i.setData(Uri.parse("bazaar://details?id=" + packagename));
		i.setPackage("com.farsitel.bazaar");
		try {
			activity.startActivity(i);
		} catch (ActivityNotFoundException e) {
			showMessageRes(activity, R.string.error_bazar_not_found2,
					1);
		}
	}
	
	/**
	 * The author id goes into the query string as given, with no encoding; the same single-package
	 * restriction and error handling apply.
	 */
	public static void openBazaarAuthorPage(Activity activity, String authorId) {
		if (activity == null) {
            return;
        }
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("bazaar://collection?slug=by_author" + "&aid=" + authorId));
		i.setPackage("com.farsitel.bazaar");
		try {
			activity.startActivity(i);
		} catch (ActivityNotFoundException e) {
			showMessageRes(activity, R.string.error_bazar_not_found3,
					1);
		}
	}

	/**
	 * The clip is labeled "text"; null text is ignored, and a missing clipboard service leaves the
	 * clipboard unchanged.
	 */
	public static void copyToClipboard(String text) {
		if (text == null) return;
		ClipboardManager clipboard = (ClipboardManager) HamrahBankAnsarApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", text);
		if (clipboard != null) {
			clipboard.setPrimaryClip(clip);
		}
	}
	
	/**
	 * Keeps the first and last four characters and replaces every character between them with '*':
	 * "1234567890123456" becomes "1234********3456". Fewer than eight characters do not match and
	 * give "". Null input throws.
	 */
	public static String maskMiddle(String cardNumber) {
		Pattern pattern = Pattern.compile("(.{4})(.*)(.{4})");
		Matcher matcher = pattern.matcher(cardNumber);
		StringBuilder out = new StringBuilder();
	    if (matcher.find()) {
	        int length = matcher.group(2).length();
			// A new char array is filled with '\0', which the next line turns into stars, giving
			// one star per hidden character.
			char[] star = new char[length];
	        char[] dots = new String(star).replace("\0", "*").toCharArray();
	        for (char c : dots) {
	            out.append(c);
	        }
	        out.insert(0, matcher.group(1));
	        out.append(matcher.group(3));
	    }
	    return out.toString();
	}
	
	/**
	 * Returns a pattern built from a repeated character class that is anchored only at the end;
	 * codes 0 to 5 and 7 to 11 each have their own set, and 6 or any other code gets the default
	 * set.
	 */
	public static Pattern getInputPattern(int validRegex) {
		String pattern;
		switch (validRegex) {
		// Code 0 allows Latin letters, digits, spaces, the ten U+06F0 to U+06F9 digits and a
		// listed set of non-Latin letters.
		case 0:
			pattern = "[a-zA-Z0-9 \u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9\u064a \u06cc \u0643 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626]*$";
			break;
		// Code 1 is code 0 plus the dash.
		case 1:
			pattern = "[a-zA-Z0-9 \u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9\u064a \u06cc \u0643 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626-]*$";
			break;
		// Code 2 allows Latin letters, digits and @ _ . -, with no spaces.
		case 2:
			pattern = "[a-zA-Z0-9@_.-]*$";
			break;
		// Code 3 allows only digits; code 4 below also allows spaces.
		case 3:
			pattern = "[0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]*$";
			break;
		case 4:
			pattern = "[0-9 \u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]*$";
			break;
		// Code 5 allows uppercase Latin letters and digits, the same set as the IBAN strip
		// pattern.
		case 5:
			pattern = "[A-Z0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9]*$";
			break;
		// Code 7 allows letters, spaces, dots and dashes but no digits.
		case 7:
			pattern = "[a-zA-Z \u064a \u06cc \u0643 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626.-]*$";
			break;
		// Code 8 allows only lowercase Latin letters, digits and _ . -.
		case 8:
			pattern = "[a-z0-9\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9_.-]*$";
			break;
		// Code 9 allows non-Latin letters, the ten U+06F0 to U+06F9 digits, a few punctuation
		// characters and _ . -, but no Latin letters or ASCII digits.
		case 9:
			pattern = "[\u060c \u064a \u06cc \u0643\u061f\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626_.-]*$";
			break;
		// Code 10 allows only spaces and the listed non-Latin letters.
		case 10:
			pattern = "[ \u064a \u06cc \u0643 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626]*$";
			break;
		// Code 11 also allows carriage returns and newlines, so multi-line text can match.
		case 11:
			pattern = "[0-9 \\r\\n \u064a \u06cc \u0643\u061f\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9 \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626_.]*$";
			break;
		// The default is the widest set, adding parentheses, slash and both question mark forms.
		default:
			pattern = "[a-zA-Z0-9()\u060c \u064a \u06cc \u0643\u061f?\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9/ \u0622\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0626_.-]*$";
			break;
		}
		return Pattern.compile(pattern);
	}

	/**
	 * Passes the intent straight to startActivity with no check, so an ActivityNotFoundException
	 * reaches the caller.
	 */
	public static void startActivitySafely(Activity activity, final Intent intent) {
		activity.startActivity(intent);
	}


	/**
	 * Weights alternate 2, 1, 2, ... from the first character, and doubled values over 9 have 9
	 * subtracted. For "18", 1 times 2 is 2 and 8 times 1 is 8, so the sum is 10 and the result is
	 * true. Any non-digit returns false, and an empty string sums to 0 and passes.
	 */
	public static boolean isValidLuhn(String inputCardNumber) {
		if (inputCardNumber == null) return false;
		int sum = 0;
		for (int i = 0; i < inputCardNumber.length(); i++) {
	        char digit = inputCardNumber.charAt(i);
	        int number;
	        try {
				number = Integer.parseInt("" + digit);
			} catch (Exception e) {
				logException(e);
				return false;
			}
			// The first character always gets weight 2, which matches the standard Luhn doubling
			// only for even-length numbers such as 16-digit cards.
			int weight = 2 - (i % 2);
			int product = number * weight;
			// A digit 7 doubled is 14, which counts as 5, the same as adding its two digits.
			if (product > 9)
				product -= 9;
			
			sum += product;
		}
		return sum % 10 == 0;
	}
	
	/**
	 * Right-aligns the input inside thirteen '0' characters: "12345" becomes "0000000012345". Null
	 * gives "", and input longer than 13 characters runs past the start of the array and throws.
	 */
	public static String padWithZerosTo13(String inputText) {
		if (inputText == null) return "";
		char[] wantedOutput = "0000000000000".toCharArray();
		char[] input = inputText.toCharArray();
		int i = input.length - 1;
		int j = wantedOutput.length - 1;
		while (i >= 0) {
			wantedOutput[j--] = input[i--];
		}
		return new String(wantedOutput);
	}

	/**
	 * Maps two-digit codes to plate letters: "01" to "34" give fixed non-Latin strings, and "51"
	 * to "76" give 'A' to 'Z' in order, so "53" is "C". Null or any other code gives "?".
	 */
	public static String getPersianLetterForCode(String letterCode)
	{
		if (letterCode == null) return "?";
		if(letterCode.equals("01"))
		{
			return "\u0627\u0644\u0641";
		}
		if(letterCode.equals("02"))
		{
			return "\u0628";
		}
		if(letterCode.equals("03"))
		{
			return "\u067e";
		}
		if(letterCode.equals("04"))
		{
			return "\u062a";
		}
		if(letterCode.equals("05"))
		{
			return "\u062b";
		}
		if(letterCode.equals("06"))
		{
			return "\u062c";
		}
		if(letterCode.equals("07"))
		{
			return "\u0686";
		}
		if(letterCode.equals("08"))
		{
			return "\u062d";
		}
		if(letterCode.equals("09"))
		{
			return "\u062e";
		}
		if(letterCode.equals("10"))
		{
			return "\u062f";
		}
		if(letterCode.equals("11"))
		{
			return "\u0630";
		}
		if(letterCode.equals("12"))
		{
			return "\u0631";
		}
		if(letterCode.equals("13"))
		{
			return "\u0632";
		}
		if(letterCode.equals("14"))
		{
			return "\u0698";
		}
		if(letterCode.equals("15"))
		{
			return "\u0633";
		}
		if(letterCode.equals("16"))
		{
			return "\u0634";
		}
		if(letterCode.equals("17"))
		{
			return "\u0635";
		}
		if(letterCode.equals("18"))
		{
			return "\u0636";
		}
		if(letterCode.equals("19"))
		{
			return "\u0637";
		}
		if(letterCode.equals("20"))
		{
			return "\u0638";
		}
		if(letterCode.equals("21"))
		{
			return "\u0639";
		}
		if(letterCode.equals("22"))
		{
			return "\u063a";
		}
		if(letterCode.equals("23"))
		{
			return "\u0641";
		}
		if(letterCode.equals("24"))
		{
			return "\u0642";
		}
		if(letterCode.equals("25"))
		{
			return "\u06a9";
		}
		if(letterCode.equals("26"))
		{
			return "\u06af";
		}
		if(letterCode.equals("27"))
		{
			return "\u0644";
		}
		if(letterCode.equals("28"))
		{
			return "\u0645";
		}
		if(letterCode.equals("29"))
		{
			return "\u0646";
		}
		if(letterCode.equals("30"))
		{
			return "\u0648";
		}
		if(letterCode.equals("31"))
		{
			return "\u0647";
		}
		if(letterCode.equals("32"))
		{
			return "\u06cc";
		}
		if(letterCode.equals("33"))
		{
			return "\u0645\u0639\u0644\u0648\u0644\u06cc\u0646";
		}
		if(letterCode.equals("34"))
		{
			return "\u062a\u0634\u0631\u06cc\u0641\u0627\u062a";
		}
		if(letterCode.equals("51"))
		{
			return "A";
		}
		if(letterCode.equals("52"))
		{
			return "B";
		}
		if(letterCode.equals("53"))
		{
			return "C";
		}
		if(letterCode.equals("54"))
		{
			return "D";
		}
		if(letterCode.equals("55"))
		{
			return "E";
		}
		if(letterCode.equals("56"))
		{
			return "F";
		}
		if(letterCode.equals("57"))
		{
			return "G";
		}
		if(letterCode.equals("58"))
		{
			return "H";
		}
		if(letterCode.equals("59"))
		{
			return "I";
		}
		if(letterCode.equals("60"))
		{
			return "J";
		}
		if(letterCode.equals("61"))
		{
			return "K";
		}
		if(letterCode.equals("62"))
		{
			return "L";
		}
		if(letterCode.equals("63"))
		{
			return "M";
		}
		if(letterCode.equals("64"))
		{
			return "N";
		}
		if(letterCode.equals("65"))
		{
			return "O";
		}
		if(letterCode.equals("66"))
		{
			return "P";
		}
		if(letterCode.equals("67"))
		{
			return "Q";
		}
		if(letterCode.equals("68"))
		{
			return "R";
		}
		if(letterCode.equals("69"))
		{
			return "S";
		}
		if(letterCode.equals("70"))
		{
			return "T";
		}
		if(letterCode.equals("71"))
		{
			return "U";
		}
		if(letterCode.equals("72"))
		{
			return "V";
		}
		if(letterCode.equals("73"))
		{
			return "W";
		}
		if(letterCode.equals("74"))
		{
			return "X";
		}
		if(letterCode.equals("75"))
		{
			return "Y";
		}
		if(letterCode.equals("76"))
		{
			return "Z";
		}
		return "?";
					
	}

	/**
	 * Reorders a 9-character code into display form: characters 4 to 6, a dash, characters 7 and
	 * 8, the letter for characters 2 and 3, then characters 0 and 1. "125612345" becomes
	 * "123-45F12". Other lengths give the fallback text, and null input throws on length().
	 */
	public static String formatPlateNumber(String input) {
		if (input.length() == 9) {

			StringBuilder sb = new StringBuilder();

		try {
			// The letter lookup returns "?" for an unknown code instead of throwing, so the catch
			// only guards the substring calls.
			sb.append(input.substring(4, 7))
					.append("-")
					.append(input.substring(7, 9))
					.append(getPersianLetterForCode(input.substring(2, 4)))
					.append(input.substring(0, 2));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "\u0646\u0627\u0645\u0634\u062e\u0635";
		}
		} else {
			return "\u0646\u0627\u0645\u0634\u062e\u0635";
		}
	}

}
