/*
 * Runs a three-step password reset screen. The user enters a mobile number and the server sends an
 * OTP, then the user enters the OTP and the server checks it and returns a user id, then the user
 * enters and confirms a new password and the server resets it. Each button click goes through
 * onClick, which reads every field, validates the current step and posts form parameters with
 * AsyncHttpClient. A response status of "1" changes which views are visible to reveal the next
 * step. The steps must run in order, because sendOtp needs the stored mobile and sendPassword
 * needs the userId saved by the OTP check.
 */
package com.lorvimex.lorvimex;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener
{

    ImageView loader,imageView;
    Utility utility;
    EditText mobileField,otpField,passwordField,confirmPasswordField;
    Button verifyButton,submitButton,resetButton;
    TextView otpText;
    /**
     * These hold the trimmed field text, which onClick reloads on every click. userId stays empty
     * until the OTP check succeeds.
     */
    String hash="",password = "",confirmPassword = "",mobile = "",userId="";
    NestedScrollView scrollLayout;
    ConstraintLayout containerLayout;

    /**
     * Shows a modal dialog that cannot be cancelled and carries the server's message when a step
     * is rejected. OK only dismisses it, so the user stays on the current step and can retry.
     */
    private void alert(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton
                (
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only emptiness is checked, so any non-empty text, digits or not, is sent to the server.
     */
    private void mobileValidation(String mobile)
    {
        if (mobile.isEmpty())
            utility.setError(mobileField,"Enter Your Mobile Number");
        else
            sendMobile(mobile);
    }

    /**
     * hash was filled from otpField in onClick, and the value sent is read again from the same
     * field with the same trimming, so both hold the same text.
     */
    private void otpValidation()
    {
        if (hash.isEmpty())
            utility.setError(otpField, "Enter OTP");
        else
            sendOtp(otpField.getText().toString().trim());
    }

    /**
     * Shown only after a successful reset. The dialog cannot be cancelled, so pressing OK is the
     * only way past it; that hides the keypad and finishes the activity.
     */
    private void passwordAlert(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton
                (
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                utility.hideKeypad(ForgotPassword.this);
                                finish();
                            }
                        }
                );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks run in this order and the first failure wins. For example, "abc12" (5 characters)
     * fails the length check, "abcdef" with an empty confirmation asks to re-enter, and
     * "abcdef"/"abcdeg" reports a mismatch. Only an exact match is sent.
     */
    private void passwordValidation()
    {
        if (password.isEmpty() || password.length() < 6)
            utility.setError(passwordField,"Enter min 6-digit Password");
        else if(confirmPassword.isEmpty())
            utility.setError(confirmPasswordField,"Re-Enter Password");
        else if (password.equals(confirmPassword))
            sendPassword(password);
        else
            utility.setError(confirmPasswordField, "Password Mismatch");
    }

    /**
     * Asks the server to send an OTP to the number. The loader stays visible until one of the
     * callbacks hides it. On network or HTTP failure the error is only logged, so the user sees no
     * message.
     */
    private void sendMobile(String mobile)
    {
        loader.setVisibility(View.VISIBLE);
        RequestParams param = new RequestParams();
        param.put("mobile",mobile);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        String url = "https://app.example/api/forgetpassword";
        Log.e("TAG","url "+url);
        Log.e("TAG","param "+param);
        client.post(url,param, new JsonHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.e("TAG","fail1 "+responseString);
                Log.e("TAG","fail1 "+throwable);
                loader.setVisibility(View.GONE);
            }

            // A failure with a JSON body goes to the string variant so that the loader is hidden
            // on both failure paths. A null body is logged as "null".
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                onFailure(statusCode, headers, String.valueOf(response), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.e("TAG","suc2"+response);
                loader.setVisibility(View.GONE);

                // optString returns "" for a missing key, so a reply without "status" takes the
                // else branch and shows an empty or server-supplied message.
                String statuscode =  response.optString("status");
                String message = response.optString("message");
                if (statuscode.equals("1"))
                {
                    // Passes the number that was sent so that verifyMobile can store it in the
                    // field that sendOtp later reads.
                    verifyMobile(mobile);
                }
                else
                    alert(message);
            }
        });
    }

    /**
     * Sends the stored mobile together with the typed OTP. The OTP goes under the key "hash".
     */
    private void sendOtp(String otp)
    {
        loader.setVisibility(View.VISIBLE);
        RequestParams param = new RequestParams();
        param.put("mobile", mobile);
        param.put("hash", otp);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        String url = "https://app.example/api/checkotp";
        Log.e("TAG", "url " + url);
        Log.e("TAG", "param " + param);
        client.post(url, param, new JsonHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                onFailure(statusCode, headers, String.valueOf(response), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.e("TAG", "suc2" + response);
                loader.setVisibility(View.GONE);

                String statuscode = response.optString("status");
                String message = response.optString("message");
                if (statuscode.equals("1"))
                {
                    // The returned id is the only link to the account in the reset request. If the
                    // key is missing, optString stores "" and sendPassword posts an empty id.
                    userId = response.optString("id");

                    verifyOtp();
                }
                else
                    alert(message);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name, but passwordValidation passes that field,
     * so both hold the same value. On status "1" the success dialog closes the screen; otherwise
     * the server message is shown and the user can retry.
     */
    private void sendPassword(String password)
    {
        loader.setVisibility(View.VISIBLE);
        RequestParams param = new RequestParams();
        param.put("id", userId);
        param.put("password", password);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        String url = "https://app.example/api/resetpass";
        Log.e("TAG", "url " + url);
        client.post(url, param, new JsonHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                onFailure(statusCode, headers, String.valueOf(response), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.e("TAG", "suc2" + response);
                loader.setVisibility(View.GONE);

                String statuscode = response.optString("status");
                String message = response.optString("message");
                if (statuscode.equals("1"))
                    passwordAlert(message);
                else
                    alert(message);
            }
        });
    }

    /**
     * The activity is the single listener and onClick tells the sources apart by view id. The two
     * layouts are registered so that tapping the background hides the keyboard.
     */
    private void setListeners()
    {
        verifyButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        containerLayout.setOnClickListener(this);
        scrollLayout.setOnClickListener(this);
    }

    /**
     * Must run after setContentView, because every lookup resolves against the inflated layout.
     * utility is created before the listeners are attached, since click handling uses it.
     */
    private void setViews()
    {
        imageView = findViewById(R.id.imageView);

        mobileField = findViewById(R.id.edt_email);
        otpField = findViewById(R.id.edt_otp);
        passwordField = findViewById(R.id.edt_password);
        confirmPasswordField = findViewById(R.id.edt_cpassword);
        verifyButton = findViewById(R.id.btn_verify);
        submitButton = findViewById(R.id.btn_submit);
        resetButton = findViewById(R.id.btn_reset);
        otpText = findViewById(R.id.tv_otp);

        loader = findViewById(R.id.img_loader);
        // Glide plays the raw GIF resource in the loader view. The request callbacks only toggle
        // the view's visibility.
        Glide.with(this).asGif().load(R.raw.dice1).into(loader);

        scrollLayout = findViewById(R.id.n_layout);
        containerLayout = findViewById(R.id.c_layout);

        utility = new Utility();

        setListeners();
    }

    /**
     * Switches from step one to step two by hiding the number input and its button and showing the
     * OTP input and submit button. It also stores the confirmed number for the OTP request.
     */
    private void verifyMobile(String mobile)
    {
        otpField.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        mobileField.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);

        otpText.setText("An OTP has been sent to " + mobile);
        utility.hideKeypad(ForgotPassword.this);

        this.mobile = mobile;
    }

    /**
     * Switches from step two to step three by hiding the OTP views and the sent-to message and
     * showing both password fields and the reset button.
     */
    private void verifyOtp()
    {
        otpField.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        passwordField.setVisibility(View.VISIBLE);
        confirmPasswordField.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);

        otpText.setVisibility(View.GONE);
    }

    /**
     * On Lollipop and later it tints the status bar. Older versions recolour the action bar
     * background instead.
     */
    public void changeColor(int resourceID)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), resourceID));
        else
            getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(resourceID)));
    }

    /**
     * All four fields are read before dispatch, including hidden ones whose text remains, so each
     * validator sees the latest input. The step then follows from which button was pressed.
     */
    @Override
    public void onClick(View view)
    {
        // Refreshed on every click from mobileField, which keeps its text after it is hidden, so
        // later steps still send the number entered in step one.
        mobile = mobileField.getText().toString().trim();
        hash = otpField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        confirmPassword = confirmPasswordField.getText().toString().trim();

        switch (view.getId())
        {
            case R.id.btn_verify:
                mobileValidation(mobile);
                break;
            case R.id.btn_submit:
                otpValidation();
                break;
            case R.id.btn_reset:
                passwordValidation();
                break;
            // Taps on either background layout fall through to the same action of hiding the
            // keyboard.
            case R.id.n_layout:
            case R.id.c_layout:
                utility.hideKeypad(ForgotPassword.this);
                break;
        }
    }

    /**
     * The layout has to be set before setViews, because findViewById returns null without it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        setViews();
    }
}
