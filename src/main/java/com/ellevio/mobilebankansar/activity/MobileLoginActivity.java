/*
 * Collects a mobile number and asks the server to text an activation code to it. It then collects
 * that code and exchanges it for a card service token before opening the card services screen. One
 * edit field and one button serve both steps: when the first request succeeds, its callback
 * rewrites the hint, length limit, description and button, and installs a new click listener in
 * place of the first. Each server call runs on its own background thread and posts UI changes back
 * through runOnUiThread.
 */
package com.ellevio.mobilebankansar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.ServerCoordinator;
import com.ellevio.mobilebankansar.model.CardServiceMobileLoginResponseBean;
import com.ellevio.mobilebankansar.other.CustomException;
import com.ellevio.mobilebankansar.utils.Utils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public class MobileLoginActivity extends AppCompatActivity {


    /**
     * Shared by both steps: it holds the mobile number first, then the activation code.
     */
    private AnsarEditTextView mobileEdittext;

    private AnsarButton login_button;
    /**
     * Shows instructions for the current step and is replaced with the activation text when the
     * second step starts.
     */
    private AnsarTextView desc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);

        desc = (AnsarTextView)findViewById(R.id.desc) ;

        mobileEdittext = (AnsarEditTextView)findViewById(R.id.mobileEdittext);
        mobileEdittext.setHint(getString(R.string.mobile_number));
        mobileEdittext.setIcon(R.drawable.mobile);
        mobileEdittext.setInfoVisible(false);
        mobileEdittext.setMax(11);
        // Prefilled with the required 09 prefix, so within the 11 character limit the user types
        // only the remaining nine digits.
        mobileEdittext.setText("09");
        mobileEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Moves the cursor past the prefilled prefix so typing appends to it.
        mobileEdittext.setSelection(mobileEdittext.getText().length());

        login_button = (AnsarButton) findViewById(R.id.loginButton);
        login_button.setText(getString(R.string.send_activation));
        login_button.setIcon(R.drawable.sms);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while a request is pending, and this check ignores clicks
                // during that time.
                if (login_button.isEnabled()){

                    final String mobile = mobileEdittext.getText();
                    if (mobile.length() == 0){
                        mobileEdittext.setError(getString(R.string.error_empty));
                    }
                    else if (mobile.length()!=11 || !mobile.startsWith("09") ){
                        mobileEdittext.setError(getString(R.string.error_mobile_num));
                    }
                    else {

                        // Disabled before the thread starts so a second tap cannot launch another
                        // request; the success path and the CustomException path below both
                        // re-enable it.
                        login_button.disable();

                        // The server call blocks, so it runs off the main thread, and views are
                        // touched only inside runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Replaces the leading 0 with 98, so 09121234567 becomes
                                    // 989121234567; the token request in the second step reuses
                                    // this same value.
                                    final String smobile = "98"+mobile.substring(1);
                                    ServerCoordinator.getInstance(MobileLoginActivity.this).cardServiceRegister(smobile);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            login_button.enable();
                                            Utils.showToast(MobileLoginActivity.this,R.string.success_sent_activation_code,Toast.LENGTH_LONG);

                                            // Switches the shared field to the activation step,
                                            // with empty text and a 5 digit limit that matches the
                                            // length check in the second listener.
                                            mobileEdittext.setHint(getString(R.string.activation_code));
                                            mobileEdittext.setText("");
                                            mobileEdittext.setMax(5);
                                            mobileEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);

                                            desc.setText(getString(R.string.activation_desc));

                                            login_button.setIcon(R.drawable.login);
                                            login_button.setText(getString(R.string.enter));
                                            // Replaces the first listener, so later clicks submit
                                            // the activation code with the converted number
                                            // captured above instead of requesting another code.
                                            login_button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    if (login_button.isEnabled()){

                                                        final String validation_code = mobileEdittext.getText();
                                                        if (validation_code.length()==0){
                                                            mobileEdittext.setError(getString(R.string.error_empty));
                                                        }
                                                        else if (validation_code.length()!=5 ){
                                                            mobileEdittext.setError(getString(R.string.error_invalid_validation_code));
                                                        }
                                                        else {

                                                            login_button.disable();

                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    try {
                                                                        // A CustomException thrown here skips both the token
                                                                        // save and the navigation.
                                                                        CardServiceMobileLoginResponseBean cardServiceMobileLoginResponseBean=ServerCoordinator.getInstance(MobileLoginActivity.this).cardServiceGetToken(smobile,validation_code);
                                                                        SharedPreferences.Editor editor=ServerCoordinator.getInstance(MobileLoginActivity.this).getSharedPreferences().edit();
                                                                        editor.putString("CARD_SERVICE_TOKEN",cardServiceMobileLoginResponseBean.getToken());
                                                                        // Saved before leaving the screen so later reads of
                                                                        // CARD_SERVICE_TOKEN from the same preferences find
                                                                        // it; apply updates the in-memory values at once and
                                                                        // writes to disk in the background.
                                                                        editor.apply();

                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {

                                                                                login_button.enable();

                                                                                Intent intent=new Intent(MobileLoginActivity.this, CardServicesTabActivity.class);
                                                                                intent.putExtra("subtitle",getString(R.string.card_services));
                                                                                startActivity(intent);
                                                                                // Finishing removes the login screen from the back
                                                                                // stack, so Back from card services does not return
                                                                                // here.
                                                                                finish();

                                                                            }
                                                                        });

                                                                    } catch (final CustomException e) {
                                                                        e.printStackTrace();
                                                                        // Shows the error text and re-enables the button,
                                                                        // leaving the user on the activation step to try
                                                                        // again.
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Utils.showToast(MobileLoginActivity.this,e.getMessage(), Toast.LENGTH_LONG);
                                                                                login_button.enable();
                                                                            }
                                                                        });
                                                                    }

                                                                }
                                                            }).start();

                                                        }
                                                    }

                                                }
                                            });
                                        }
                                    });
                                } catch (final CustomException e) {
                                    e.printStackTrace();
                                    // A failed code request leaves the first step in place,
                                    // including the original listener, so the user can correct the
                                    // number and resend.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.showToast(MobileLoginActivity.this,e.getMessage(), Toast.LENGTH_LONG);
                                            login_button.enable();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }
}
