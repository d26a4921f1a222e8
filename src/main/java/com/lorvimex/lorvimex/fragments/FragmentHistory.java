/*
 * Loads the signed-in user's game history from a backend and lists it. onCreateView records the
 * value 7 on the application's GlobalClass and reads user_id from SharedPreference. It then starts
 * the GIF loader and, when the network is available, posts the user id. Each element of the
 * returned game_history array is copied field by field, as strings, into a ModelHistory. Only
 * after a successful, non-empty response does populateRecyclerView attach a layout manager, a
 * divider and a HistoryAdapter, so a failure or an empty result leaves the RecyclerView without an
 * adapter.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvimex.lorvimex.GlobalClass;
import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.SharedPreference;
import com.lorvimex.lorvimex.Utility;
import com.lorvimex.lorvimex.adapter.HistoryAdapter;
import com.lorvimex.lorvimex.model.ModelHistory;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHistory extends Fragment {
    /**
     * Filled only by getHistory's success handler and then handed to HistoryAdapter as its data.
     */
    ArrayList<ModelHistory> historyItems;
    RecyclerView historyRecycler;
    Utility utility;
    /**
     * Set in onAttach and used as the Context for GlobalClass, preferences, toasts and the
     * adapter; onCreateView relies on onAttach having run first.
     */
    Activity activity;
    String userId = "";
    SharedPreference preferences;
    ImageView loadingImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The next statement casts the application context to GlobalClass, so the app must be
        // configured with that application class or the cast throws.
        View view = inflater.inflate(R.layout.frag_history, container, false);
        ((GlobalClass) activity.getApplicationContext()).setFrag(7);
        historyRecycler = view.findViewById(R.id.recyclerview);
        historyRecycler.setFocusable(false);
        utility = new Utility();
        historyItems = new ArrayList<>();
        loadingImage = view.findViewById(R.id.img_loader);
        // Glide.with(this) ties the GIF load to this fragment's lifecycle; getHistory shows the
        // image and every callback hides it.
        Glide.with(this).asGif().load(R.raw.dice1).into(loadingImage);

        preferences = new SharedPreference();
        userId = preferences.getValue(activity, "user_id");

        // Offline, no request is made and the list stays blank, with no message to the user.
        if (utility.isNetworkAvailable(activity)) {
            getHistory();
        }

        return view;
    }

    private void getHistory() {
        loadingImage.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // user_id is the only parameter, so the server decides how many records come back and in
        // what order.
        params.put("user_id", userId);

        String url = "https://backend.example/api/game_history";
        Log.e("TAG", "url " + url);
        Log.e("TAG", "param " + params);
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.e("TAG", "fail1 " + responseString);
                Log.e("TAG", "fail1 " + throwable);
                loadingImage.setVisibility(View.GONE);
                Toast.makeText(activity, "Could not load history", Toast.LENGTH_SHORT).show();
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
                String status_str = res.optString("status");
                // optString gives an empty string when status is missing, so only the exact text
                // "1" is treated as success; any other value is ignored with no toast.
                if (status_str.equals("1")) {
                    String message = res.optString("message");
                    JSONArray jsonArray = res.optJSONArray("game_history");
                    // A missing or empty game_history array hides the loader but sets no adapter,
                    // so the screen shows nothing and no message.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            ModelHistory modelHistory = new ModelHistory();
                            modelHistory.setDigit(object.optString("digit"));
                            modelHistory.setAmount(object.optString("amount"));
                            modelHistory.setIs_win(object.optString("is_win"));
                            modelHistory.setBazar_type(object.optString("bazar_type"));
                            modelHistory.setBet_date(object.optString("bet_date"));
                            modelHistory.setBet_id(object.optString("bet_id"));
                            modelHistory.setId(object.optString("id"));
                            modelHistory.setBazar(object.optString("bazar"));
                            modelHistory.setOpen_time(object.optString("open_time"));
                            modelHistory.setClose_time(object.optString("close_time"));
                            modelHistory.setStatus(object.optString("status"));
                            modelHistory.setCreated_date(object.optString("created_date"));
                            modelHistory.setGame(object.optString("game"));
                            // Every field is stored as the server's string; a missing key becomes
                            // an empty string rather than null.
                            modelHistory.setGame_id(object.optString("game_id"));

                            historyItems.add(modelHistory);
                        }
                        // Called once, after the whole array has been parsed, so the adapter sees
                        // the complete list at creation.
                        populateRecyclerView();
                    }
                }
            }
        });
    }

    /**
     * Runs after historyItems is filled and builds a new layout manager and adapter over that
     * list; the divider decoration is added here, not in onCreateView.
     */
    private void populateRecyclerView() {
        historyRecycler.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        historyRecycler.setLayoutManager(new LinearLayoutManager(activity));
        HistoryAdapter adapter = new HistoryAdapter(activity, historyItems);
        historyRecycler.setAdapter(adapter);
    }
}
