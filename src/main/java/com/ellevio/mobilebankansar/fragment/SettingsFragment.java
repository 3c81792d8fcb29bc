/*
 * Builds the settings screen from six rows, each given an icon, a white label and a click action
 * that either swaps in another fragment or opens a dialog. The timeout dialog turns a SeekBar
 * position into a number of seconds and stores the position under SCREEN_TIMEOUT in the shared
 * preferences that ServerCoordinator exposes. The username and password dialogs check input on the
 * UI thread, call ServerCoordinator.changeUserPass on a new thread, and return to the UI thread
 * through runOnUiThread to re-enable the dialog and show a toast. The clear dialog wipes the
 * database helper and ServerCoordinator data, then finishes the host activity.
 */
package com.ellevio.mobilebankansar.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.PersianReshape;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

/**
 * Settings screen fragment; all of its work happens in onCreateView, which wires every row and
 * dialog before returning the inflated view.
 */
public class SettingsFragment extends BaseFragment
{

    /**
     * Row containers found in onCreateView; every row carries the same child ids (service_image,
     * service_tv), so one lookup pattern sets the icon and label of each.
     */
    private RelativeLayout clear, change_pass, change_username, activate, timeout, dashboard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        //-------------- Find Components --------------//

        dashboard = (RelativeLayout) view.findViewById(R.id.dashboard);
        // The id is used exactly as the layout declares it; the row it finds is the screen-timeout
        // setting.
        timeout = (RelativeLayout) view.findViewById(R.id.timout);
        activate = (RelativeLayout) view.findViewById(R.id.activate);
        change_username = (RelativeLayout) view.findViewById(R.id.change_username);
        change_pass = (RelativeLayout) view.findViewById(R.id.change_pass);
        clear = (RelativeLayout) view.findViewById(R.id.clear);

        //-------------- Initialize Components --------------//

        ((ImageView) dashboard.findViewById(R.id.service_image)).setImageResource(R.drawable.menu_setting2);
        ((ImageView) timeout.findViewById(R.id.service_image)).setImageResource(R.drawable.timeout);
        ((ImageView) activate.findViewById(R.id.service_image)).setImageResource(R.drawable.activate);
        ((ImageView) change_username.findViewById(R.id.service_image)).setImageResource(R.drawable.change_username);
        ((ImageView) change_pass.findViewById(R.id.service_image)).setImageResource(R.drawable.change_pass);
        ((ImageView) clear.findViewById(R.id.service_image)).setImageResource(R.drawable.clear);

        ((AnsarTextView) dashboard.findViewById(R.id.service_tv)).setText(getString(R.string.dashboard_settings));
        ((AnsarTextView) timeout.findViewById(R.id.service_tv)).setText(getString(R.string.timeout));
        ((AnsarTextView) activate.findViewById(R.id.service_tv)).setText(getString(R.string.activate));
        ((AnsarTextView) change_username.findViewById(R.id.service_tv)).setText(getString(R.string.change_username));
        ((AnsarTextView) change_pass.findViewById(R.id.service_tv)).setText(getString(R.string.change_pass));
        ((AnsarTextView) clear.findViewById(R.id.service_tv)).setText(getString(R.string.clear));

        ((AnsarTextView) dashboard.findViewById(R.id.service_tv)).setTextColor(getResources().getColor(android.R.color.white));
        ((AnsarTextView) timeout.findViewById(R.id.service_tv)).setTextColor(getResources().getColor(android.R.color.white));
        ((AnsarTextView) activate.findViewById(R.id.service_tv)).setTextColor(getResources().getColor(android.R.color.white));
        ((AnsarTextView) change_username.findViewById(R.id.service_tv)).setTextColor(getResources().getColor(android.R.color.white));
        ((AnsarTextView) change_pass.findViewById(R.id.service_tv)).setTextColor(getResources().getColor(android.R.color.white));
        ((AnsarTextView) clear.findViewById(R.id.service_tv)).setTextColor(getResources().getColor(android.R.color.white));

        // The activate row is shown only when Utils reports Google Play services as unavailable;
        // otherwise it is removed from the layout with GONE so it takes no space.
        if (!Utils.isPlayServicesAvailable(getActivity()))
        {
            activate.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the Google Play services package name to Utils.runApp.
                    Utils.runApp(getActivity(), "com.google.android.gms");
                }
            });
        } else
        {
            activate.setVisibility(View.GONE);
        }
        //------------------- Set Listeners -------------------//

        dashboard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Opens the dashboard settings tabs, using the same localized title shown on the
                // row.
                fragmentTransaction(new DashboardSettingsTabFragment(), getString(R.string.dashboard_settings));
            }
        });

        timeout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // A new dialog is built on every click, so the SeekBar always starts from the
                // stored value, not from an unconfirmed drag.
                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_timeout);
                dialog.setCancelable(true);

                // Shows the dialog only while an activity is attached and not finishing, which
                // avoids showing a window on a host that is closing.
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    dialog.show();
                }

                // The window is sized after show(); the width comes from Utils.dp2px and the
                // height wraps the content.
                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                final SharedPreferences sharedPreferences = ServerCoordinator.getInstance(getActivity()).getSharedPreferences();
                // Stored value is a SeekBar position, not seconds; with nothing stored the default
                // position 2 is used, which displays as (2 + 1) * 15 = 45 seconds.
                int screen_timeout = sharedPreferences.getInt("SCREEN_TIMEOUT", 2);

                ((AnsarTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));
                AnsarButton yes = (AnsarButton) dialog.findViewById(R.id.exitYes);
                yes.setText(getString(R.string.confirm));
                yes.setIcon(R.drawable.confirm);

                final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                // Sets the stored position before the change listener is attached, so the label
                // below is filled in by hand rather than by the listener.
                seekBar.setProgress(screen_timeout);
                final AnsarTextView timeout = (AnsarTextView) dialog.findViewById(R.id.timeout_time);
                // Position p maps to (p + 1) * 15 seconds, so position 0 is 15 seconds and
                // position 19 is 300 seconds; this formula must stay in step with the one in
                // onProgressChanged.
                int val = ((screen_timeout + 1) * 15);
                AnsarTextView desc = (AnsarTextView) dialog.findViewById(R.id.timeout_desc);
                desc.setTextColor(getResources().getColor(android.R.color.black));
                timeout.setText(val + " ثانیه");
                timeout.setTextColor(getResources().getColor(R.color.color8));

                // Refreshes the seconds label on every move; nothing is saved until the confirm
                // button is pressed.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Same mapping as the initial label, e.g. dragging to position 5 shows 90
                        // seconds; the text is passed through PersianReshape before display.
                        int val = ((progress + 1) * 15);
                        timeout.setText(PersianReshape.reshape(val + " ثانیه"));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {

                    }
                });

                yes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the position still on the bar when confirm is pressed; closing the
                        // dialog any other way saves nothing.
                        int TIMEOUT = seekBar.getProgress();
                        final int minValue = 0;
                        // Clamps the saved position to 0..19, which bounds the stored timeout to
                        // 15..300 seconds under the (p + 1) * 15 mapping.
                        final int maxValue = 19;

                        if (TIMEOUT < minValue)
                        {
                            TIMEOUT = minValue;
                        }
                        if (TIMEOUT > maxValue)
                        {
                            TIMEOUT = maxValue;
                        }

                        // apply() writes in the background and is used from Honeycomb on; older
                        // platforms fall back to the synchronous commit().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {
                            sharedPreferences.edit().putInt("SCREEN_TIMEOUT", TIMEOUT).apply();
                        } else
                        {
                            sharedPreferences.edit().putInt("SCREEN_TIMEOUT", TIMEOUT).commit();
                        }
                        // Dismissed only after the preference write has been queued.
                        dialog.dismiss();
                    }
                });
            }

        });

        // Change-username flow: check the current name typed by the user, validate the new one,
        // then send both to the server off the UI thread.
        change_username.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Named view but is a Dialog; it shadows the inflated root view inside this
                // listener.
                final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                view.setContentView(R.layout.dialog_change_username);
                view.setCancelable(true);

                if (getActivity() != null && !getActivity().isFinishing())
                {
                    view.show();
                }

                view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                view.getWindow().setGravity(Gravity.CENTER);

                ((AnsarTextView) view.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));
                final AnsarButton submit = (AnsarButton) view.findViewById(R.id.exitYes);
                submit.setIcon(R.drawable.confirm);
                submit.setText(getString(R.string.confirm));

                final AnsarEditTextView edittext0 = (AnsarEditTextView) view.findViewById(R.id.current_user);
                edittext0.setHint(getString(R.string.current_username));
                edittext0.setIcon(R.drawable.current_username);

                final AnsarEditTextView edittext1 = (AnsarEditTextView) view.findViewById(R.id.new_user);
                edittext1.setHint(getString(R.string.new_username));
                edittext1.setIcon(R.drawable.new_username);

                submit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Starts empty so that, if reading the stored username throws, the later
                        // checks compare against "" instead of failing.
                        String currentUser = "";
                        try
                        {
                            currentUser = ServerCoordinator.getInstance(getActivity()).getUsername();
                            // Compares the stored username with the typed one; a mismatch marks
                            // the first field and stops here without touching the second.
                            if (!currentUser.equals(edittext0.getText()))
                            {
                                edittext0.setError(getString(R.string.error_username));
                                return;
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Checks run in order and only the first failure is shown: same as current
                        // name (e.g. current "sara01" typed again), then shorter than 6 characters
                        // (e.g. "abc").
                        if (edittext1.getText().equals(currentUser))
                        {
                            edittext1.setError(getString(R.string.error_repeated_username));
                        } else if (edittext1.getText().length() < 6)
                        {
                            edittext1.setError(getString(R.string.error_less_than_6));
                        } else
                        {
                            // Copied into final locals so the background thread's Runnable can
                            // capture them.
                            final String olduser = currentUser;
                            final String newuser = edittext1.getText();

                            // The dialog is made non-cancelable and the button disabled while the
                            // request runs, which blocks a second submission and closing
                            // mid-request.
                            view.setCancelable(false);
                            submit.disable();

                            // changeUserPass runs on a plain background thread; every view change
                            // afterwards goes through runOnUiThread because views may only be
                            // touched on the UI thread.
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // getActivity() is checked before the call and again after
                                        // it, because the fragment can detach while the network
                                        // request is in flight and the second check guards the UI
                                        // update.
                                        if (getActivity() != null)
                                        {
                                            // The username path passes "0" as the third argument;
                                            // the password path below passes "1" to the same
                                            // method.
                                            ServerCoordinator.getInstance(getActivity()).changeUserPass(olduser, newuser, "0");

                                            if (getActivity() != null)
                                            {
                                                getActivity().runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {

                                                        // Restores the button and cancelability before
                                                        // dismissing, leaving the dialog in a usable state
                                                        // if dismiss is skipped.
                                                        submit.enable();
                                                        view.setCancelable(true);

                                                        Utils.showToast(getActivity(), R.string.username_updated, Toast.LENGTH_LONG);
                                                        view.dismiss();

                                                    }
                                                });
                                            }
                                        }
                                    } catch (final CustomException e)
                                    {
                                        // On a CustomException the dialog stays open with the
                                        // button re-enabled, and the exception message is shown as
                                        // a toast so the user can correct input and retry.
                                        if (getActivity() != null)
                                        {
                                            getActivity().runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    submit.enable();
                                                    view.setCancelable(true);

                                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }

                                }
                            }).start();
                        }
                    }
                });
            }
        });

        // Change-password flow: same structure as the username flow, with an extra repeat field
        // that must match the new password.
        change_pass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                final Dialog view = new Dialog(getActivity(), R.style.Theme_Dialog);
                view.setContentView(R.layout.dialog_change_password);
                view.setCancelable(true);

                if (getActivity() != null && !getActivity().isFinishing())
                {
                    view.show();
                }

                view.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                view.getWindow().setGravity(Gravity.CENTER);

                ((AnsarTextView) view.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));
                final AnsarButton submit = (AnsarButton) view.findViewById(R.id.exitYes);
                submit.setIcon(R.drawable.confirm);
                submit.setText(getString(R.string.confirm));

                final AnsarEditTextView edittext0 = (AnsarEditTextView) view.findViewById(R.id.current_pass);
                edittext0.setHint(getString(R.string.current_pass));
                edittext0.setIcon(R.drawable.current_pass);
                // Each of the three fields is put into password mode through setPassword on the
                // custom widget.
                edittext0.setPassword();

                final AnsarEditTextView edittext1 = (AnsarEditTextView) view.findViewById(R.id.new_pass);
                edittext1.setHint(getString(R.string.new_pass));
                edittext1.setIcon(R.drawable.new_pass);
                edittext1.setPassword();

                final AnsarEditTextView edittext2 = (AnsarEditTextView) view.findViewById(R.id.repeated_pass);
                edittext2.setHint(getString(R.string.repeated_pass));
                edittext2.setIcon(R.drawable.new_pass);
                edittext2.setPassword();

                submit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Empty by default so a failure reading the stored password leaves a value
                        // the later comparisons can still use.
                        String currentPass = "";
                        try
                        {
                            currentPass = ServerCoordinator.getInstance(getActivity()).getPassword();
                            // The typed current password must equal the stored one; on mismatch
                            // only the first field is marked and validation stops.
                            if (!currentPass.equals(edittext0.getText()))
                            {
                                edittext0.setError(getString(R.string.error_password));
                                return;
                            }
                        } catch (Exception e1)
                        {

                        }
                        // Validation order: new password length, new equals current, repeat
                        // length, repeat equals new; e.g. new "abcdef" with repeat "abcdeg" passes
                        // the first three and fails at the match check.
                        if (edittext1.getText().length() < 6)
                        {
                            edittext1.setError(getString(R.string.error_less_than_6));
                        } else if (edittext1.getText().equals(currentPass))
                        {
                            edittext1.setError(getString(R.string.error_repeate_pass2));
                        } else if (edittext2.getText().length() < 6)
                        {
                            edittext2.setError(getString(R.string.error_less_than_6));
                        } else if (!edittext2.getText().equals(edittext1.getText()))
                        {
                            edittext2.setError(getString(R.string.error_repeate_pass));
                        } else
                        {
                            // Final copies for capture by the worker thread; the request carries
                            // the stored old password, not the field text.
                            final String oldpass = currentPass;
                            final String newpass = edittext1.getText();

                            // Locks the dialog during the request, as in the username flow.
                            view.setCancelable(false);
                            submit.disable();

                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // Null checks before and after the blocking call protect
                                        // against the fragment detaching while the thread runs.
                                        if (getActivity() != null)
                                        {
                                            // Password change uses "1" as the third argument.
                                            ServerCoordinator.getInstance(getActivity()).changeUserPass(oldpass, newpass, "1");

                                            if (getActivity() != null)
                                            {
                                                getActivity().runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {

                                                        submit.enable();
                                                        view.setCancelable(true);

                                                        Utils.showToast(getActivity(), R.string.password_updated, Toast.LENGTH_LONG);
                                                        view.dismiss();

                                                    }
                                                });
                                            }
                                        }
                                    } catch (final CustomException e)
                                    {
                                        // Errors surface as a toast with the exception message;
                                        // the dialog stays open for another attempt.
                                        if (getActivity() != null)
                                        {
                                            getActivity().runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    submit.enable();
                                                    view.setCancelable(true);

                                                    Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }

                                }
                            }).start();
                        }
                    }
                });
            }
        });

        // Clear-data flow: a non-cancelable confirmation dialog whose confirm button wipes local
        // data and closes the activity.
        clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_clear_data);
                // Non-cancelable, so back and outside taps do nothing; only the confirm and cancel
                // buttons close it.
                dialog.setCancelable(false);

                ((AnsarTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));
                ((AnsarTextView) dialog.findViewById(R.id.clear_all)).setTextColor(getResources().getColor(android.R.color.black));
                ((AnsarTextView) dialog.findViewById(R.id.clear_data_1)).setTextColor(getResources().getColor(android.R.color.black));
                ((AnsarTextView) dialog.findViewById(R.id.clear_data_2)).setTextColor(getResources().getColor(android.R.color.black));
                ((AnsarTextView) dialog.findViewById(R.id.clear_data_3)).setTextColor(getResources().getColor(android.R.color.black));
                ((AnsarTextView) dialog.findViewById(R.id.clear_data_4)).setTextColor(getResources().getColor(android.R.color.black));
                ((AnsarTextView) dialog.findViewById(R.id.clear_data_5)).setTextColor(getResources().getColor(android.R.color.black));
                ((AnsarTextView) dialog.findViewById(R.id.clear_data_6)).setTextColor(getResources().getColor(android.R.color.black));

                // exitYes and exitNo are the same ids the other dialog layouts use for their
                // confirm button, so the shared button styling code applies here too.
                AnsarButton yes = (AnsarButton) dialog.findViewById(R.id.exitYes);
                AnsarButton no = (AnsarButton) dialog.findViewById(R.id.exitNo);
                yes.setIcon(R.drawable.confirm);
                yes.setText(getString(R.string.confirm));
                no.setBackground(R.drawable.background_rect11);
                no.setText(getString(R.string.cancel));

                // Views are configured before show() here, unlike the other dialogs; the window is
                // sized afterwards in the same way.
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    dialog.show();
                }

                dialog.getWindow().setLayout(Utils.dp2px(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);



                yes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Clears the application's database helper first, then the data held by
                        // ServerCoordinator.
                        HamrahBankAnsarApplication.getInstance().getDatabaseHelper().cleanAll();
                        ServerCoordinator.getInstance(getActivity()).cleanAll();

                        dialog.dismiss();
                        // Finishes the host activity once local data is wiped; this relies on
                        // getActivity() still being attached when the button is pressed.
                        getActivity().finish();
                    }
                });

                no.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel only closes the dialog; no data is touched.
                        dialog.dismiss();
                    }
                });
            }
        });

        // Passes null to setOnBackPressedListener and calls clearMenu, both inherited from
        // BaseFragment, once every row has its listener.
        setOnBackPressedListener(null);
        clearMenu();

        // Returns the root inflated at the top, not the dialog variables that shadow the name
        // inside the listeners.
        return view;
    }
}
