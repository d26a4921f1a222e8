/*
 * Robolectric tests for the ForgotPassword screen, run against the local BackendServer. Entering a
 * mobile number requests an OTP, submitting that OTP reveals the password fields, and resetting
 * writes the new password into the server's in-memory data. Helpers set fields, click views, read
 * EditText errors, and wait through MainActivityTest.idleUntil for views or an AlertDialog to
 * appear. The tests also cover input validation, unknown numbers, wrong OTPs, hiding the keypad
 * and the status-bar colour.
 */
package com.lorvimex.lorvimex;

import static com.lorvimex.lorvimex.MainActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    ForgotPassword activity;

    @Before
    public void setUp() throws Exception {
        // start returns at once while a server is already running, so the in-memory data,
        // including changed passwords, can carry over between tests in the same JVM.
        BackendServer.start();
        activity = Robolectric.setupActivity(ForgotPassword.class);
    }

    private void field(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String error(int id) {
        // String.valueOf turns a missing error into the text null, so an assert on an unset error
        // compares against that text.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private AlertDialog alert(String message) throws InterruptedException {
        // Polls the looper until the latest dialog is a showing AlertDialog, so a dialog created
        // after later looper work is still found; the text is read from the platform message view.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void verify(String mobile) throws InterruptedException {
        field(R.id.edt_email, mobile);
        click(R.id.btn_verify);
        // The OTP field becomes visible once the server accepts the number, which marks the verify
        // step as done.
        idleUntil(() -> activity.findViewById(R.id.edt_otp).getVisibility() == View.VISIBLE);
    }

    private void submitOtp(String mobile) throws InterruptedException {
        // The OTP comes from the server's otps map, where the forgetpassword call stored it under
        // this mobile.
        field(R.id.edt_otp, BackendServer.otps.get(mobile));
        click(R.id.btn_submit);
        idleUntil(() -> activity.findViewById(R.id.edt_password).getVisibility() == View.VISIBLE);
    }

    @Test
    public void resetsPasswordWithTheOtp() throws Exception {
        // The last assert reads the password of the first user, so this number is expected to
        // belong to that user.
        verify("9876500001");
        assertEquals("An OTP has been sent to 9876500001", ((TextView) activity.findViewById(R.id.tv_otp)).getText().toString());
        submitOtp("9876500001");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_reset).getVisibility());

        field(R.id.edt_password, "secret99");
        field(R.id.edt_cpassword, "secret99");
        click(R.id.btn_reset);
        alert("Your password has been changed").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping the positive button is expected to finish the activity; idleUntil fails after
        // ten seconds otherwise.
        idleUntil(activity::isFinishing);
        assertEquals("secret99", BackendServer.data.getJSONArray("users").getJSONObject(0).getString("password"));
    }

    @Test
    public void refusesEmptyWrongAndMismatchedInput() throws Exception {
        // With the field empty, clicking only sets an error, and the loader is expected to stay
        // GONE.
        click(R.id.btn_verify);
        assertEquals("Enter Your Mobile Number", error(R.id.edt_email));
        assertEquals(View.GONE, activity.findViewById(R.id.img_loader).getVisibility());

        // This number is expected to match no user, so the server answers with the not-registered
        // refusal.
        field(R.id.edt_email, "1112223334");
        click(R.id.btn_verify);
        alert("This mobile number is not registered").dismiss();

        verify("9876500002");
        // An empty OTP is rejected on the device; the wrong value is rejected by the server's
        // checkotp comparison.
        click(R.id.btn_submit);
        assertEquals("Enter OTP", error(R.id.edt_otp));
        field(R.id.edt_otp, "wrong");
        click(R.id.btn_submit);
        alert("Invalid OTP").dismiss();

        submitOtp("9876500002");
        // Five characters fail the six-character minimum, so the password error is expected first.
        field(R.id.edt_password, "12345");
        click(R.id.btn_reset);
        assertEquals("Enter min 6-digit Password", error(R.id.edt_password));
        field(R.id.edt_password, "123456");
        click(R.id.btn_reset);
        assertEquals("Re-Enter Password", error(R.id.edt_cpassword));
        field(R.id.edt_cpassword, "654321");
        click(R.id.btn_reset);
        assertEquals("Password Mismatch", error(R.id.edt_cpassword));
        // After all the rejected reset attempts, the second user's stored password must still be
        // its original value.
        assertEquals("meena123", BackendServer.data.getJSONArray("users").getJSONObject(1).getString("password"));
    }

    @Test
    public void tapHidesKeypadAndStatusBarTakesColour() {
        InputMethodManager keypad = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keypad.showSoftInput(activity.findViewById(R.id.edt_email), 0);
        // Clicking the root layout is expected to hide the soft keyboard that was just shown.
        click(R.id.c_layout);
        assertFalse(shadowOf(keypad).isSoftInputVisible());

        // changeColor takes a colour resource id, and the status bar must then hold the resolved
        // colour int.
        activity.changeColor(R.color.colorAccent);
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), activity.getWindow().getStatusBarColor());
    }
}
