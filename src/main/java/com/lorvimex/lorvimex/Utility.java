/*
 * Small stateless helpers for screens. They put an error on an EditText and focus it, hide the
 * soft keyboard for an activity's window, and report whether an active network is connected.
 */
package com.lorvimex.lorvimex;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utility {
    public void setError(EditText editText, String message) {
        editText.setError(message);
        // Focusing the field makes the error message pop up beside it rather than only showing the
        // icon.
        editText.requestFocus();
    }

    public void hideKeypad(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network (null) counts as unavailable, and so does one that is present
        // but not connected.
        return info != null && info.isConnected();
    }
}
