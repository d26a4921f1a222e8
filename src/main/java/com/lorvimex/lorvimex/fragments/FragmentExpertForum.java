/*
 * Fetches expert forum comments from a backend and lets the signed-in user post a new one.
 * onCreateView reads the user id and name from SharedPreference and binds the RecyclerView to a
 * CommentAdapter over the shared comments list. If the network is available, it then requests the
 * first 100 entries. A post sends the text with the user id; on success, once the user confirms
 * the dialog, a locally built entry goes to the top of the same list, so it shows without a
 * reload. The GIF loader is shown while each request runs and hidden in each of its success and
 * failure callbacks.
 */
package com.lorvimex.lorvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.Utility;
import com.lorvimex.lorvimex.adapter.CommentAdapter;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentExpertForum extends Fragment {
    /**
     * Holds the draft comment; cleared when either result dialog is confirmed, success or error.
     */
    EditText commentInput;
    RecyclerView commentRecycler;
    /**
     * Each map uses the keys id, user_id, content, created_date and username; this same instance
     * is handed to CommentAdapter, so adding to it and calling notifyDataSetChanged is how the
     * screen updates.
     */
    ArrayList<HashMap<String, String>> comments;
    /**
     * Captured in onAttach and used as the Context for preferences, the network check, the
     * adapter, toasts and dialogs; onCreateView depends on onAttach having run first.
     */
    Activity activity;
    Button submitButton;
    Utility utility;
    ImageView loadingImage;
    SharedPreference preferences;

    /**
     * Start empty and are overwritten from preferences in onCreateView; userId is sent with every
     * post, and both stamp locally added entries.
     */
    String userId = "", userName = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_expert_forum, container, false);
        // Created before the adapter below, so the adapter is built over this list rather than a
        // null one.
        comments = new ArrayList<>();
        preferences = new SharedPreference();
        userId = preferences.getValue(activity, "user_id");
        userName = preferences.getValue(activity, "user_name");

        utility = new Utility();
        loadingImage = view.findViewById(R.id.img_loader);
        // Glide.with(this) ties the GIF load to this fragment's lifecycle; the image's visibility
        // is what the request methods toggle.
        Glide.with(this).asGif().load(R.raw.dice1).into(loadingImage);

        commentInput = view.findViewById(R.id.edt_comment);
        commentRecycler = view.findViewById(R.id.recyclerview);
        commentRecycler.setLayoutManager(new LinearLayoutManager(activity));
        commentRecycler.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // The adapter is set once here; getForum and the post handler only mutate comments and
        // notify it.
        commentRecycler.setAdapter(new CommentAdapter(activity, comments));

        submitButton = view.findViewById(R.id.btn_submit_comment);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the click is silently ignored, with no message to the user.
                if (utility.isNetworkAvailable(activity)) {
                    // The raw field text is sent as is; nothing here rejects an empty comment.
                    sentComment(commentInput.getText().toString());
                }
            }
        });

        // The first load only happens with a network, so offline the list stays empty until the
        // view is recreated.
        if (utility.isNetworkAvailable(activity)) {
            getForum();
        }

        return view;
    }

    private void getForum() {
        loadingImage.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // Only start 0 with limit 100 is ever requested, so at most the first 100 entries the
        // server returns are shown.
        params.put("limit", 100);
        params.put("start", 0);

        String url = "https://backend.example/api/expert_forum";
        Log.e("TAG", "url " + url);
        Log.e("TAG", "param " + params);
        // Ports 80 and 443 are the HTTP and HTTPS ports the client uses.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loadingImage.setVisibility(View.GONE);
                Toast.makeText(activity, "Could not load forum", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject res) {
                // A JSON error body is turned into text and passed to the string overload, so both
                // failure paths share logging, hiding the loader and the toast.
                onFailure(statusCode, headers, String.valueOf(res), throwable);
            }

            @Override
            public void onSuccess(int status, Header[] headers, JSONObject res) {
                Log.e("TAG", "suc2" + res);

                loadingImage.setVisibility(View.GONE);
                // optString returns an empty string when status is missing, so only the exact text
                // "1" counts as success.
                String status_str = res.optString("status");
                String message = res.optString("message");
                if (status_str.equals("1")) {
                    JSONArray jsonArray = res.optJSONArray("forum");
                    // A missing or empty forum array leaves the list and the display unchanged.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", object.optString("id"));
                            map.put("user_id", object.optString("user_id"));
                            map.put("content", object.optString("content"));
                            map.put("created_date", object.optString("created_date"));
                            map.put("username", object.optString("username"));
                            // Entries are appended in the order the server returns them.
                            comments.add(map);
                        }
                        commentRecycler.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    // Any status other than "1" empties the backing list.
                    comments.clear();
                }
            }
        });
    }

    private void sentComment(final String content) {
        loadingImage.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // userId comes from preferences and is sent even if it is still the empty default.
        params.put("user_id", userId);
        params.put("content", content);

        String url = "https://backend.example/api/submitPost";
        Log.e("TAG", "url " + url);
        Log.e("TAG", "param " + params);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loadingImage.setVisibility(View.GONE);
                Toast.makeText(activity, "Comment not posted", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject res) {
                onFailure(statusCode, headers, String.valueOf(res), throwable);
            }

            @Override
            public void onSuccess(int status, Header[] headers, JSONObject res) {
                Log.e("TAG", "suc2" + res);
                loadingImage.setVisibility(View.GONE);
                String status_str = res.optString("status");
                // The message is only used as the error dialog's text.
                final String message = res.optString("message");

                SweetAlertDialog dialog;

                if (status_str.equals("1")) {
                    dialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Comment")
                            .setContentText("Your comment Posted!");
                    // The local entry is built only inside this confirm handler, not when the
                    // dialog appears.
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            commentInput.setText("");
                            Date date = new Date();
                            Log.d("date", "onClick: " + date.toString());
                            // The pattern gives a 24-hour timestamp in the device's default time
                            // zone, the same layout as a string of the form yyyy-MM-dd HH:mm:ss.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            HashMap<String, String> map = new HashMap<>();
                            // The id is empty because the new comment's server id is not read from
                            // the response.
                            map.put("id", "");
                            map.put("user_id", userId);
                            map.put("content", content);
                            map.put("created_date", sdf.format(date));
                            map.put("username", userName);

                            // Index 0 puts the new comment first, above the loaded entries.
                            comments.add(0, map);
                            commentRecycler.getAdapter().notifyDataSetChanged();
                        }
                    });
                } else {
                    dialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Error")
                            .setContentText(message);
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            commentInput.setText("");
                            sweetAlertDialog.cancel();
                        }
                    });
                }
                // Both branches assign dialog, so it is always set when shown here.
                dialog.show();
            }
        });
    }

}
