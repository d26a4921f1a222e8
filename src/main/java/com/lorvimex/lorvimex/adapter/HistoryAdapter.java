/*
 * RecyclerView adapter that renders ModelHistory bets into the same item_row layout and ViewHolder
 * that CommentAdapter uses. Each row's three lines are built from several model fields. The list
 * is kept by reference, and its size is read on every getItemCount call.
 */
package com.lorvimex.lorvimex.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorvimex.lorvimex.R;
import com.lorvimex.lorvimex.adapter.CommentAdapter.ViewHolder;
import com.lorvimex.lorvimex.model.ModelHistory;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<ViewHolder> {
    Activity activity;
    ArrayList<ModelHistory> historyItems;

    public HistoryAdapter(Activity activity, ArrayList<ModelHistory> historyItems) {
        this.activity = activity;
        this.historyItems = historyItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelHistory item = historyItems.get(position);
        // For example, game Jodi, bazar Evening and type Close give "Jodi - Evening Close". A null
        // field is printed as the text null.
        holder.title.setText(item.getGame() + " - " + item.getBazar() + " " + item.getBazar_type());
        // The fixed runs of spaces separate the labelled values on one line.
        holder.content.setText("Digit " + item.getDigit() + "   Amount " + item.getAmount());
        // Win shows the raw is_win string, such as 1 or 0, with no mapping to words.
        holder.date.setText(item.getBet_date() + "   Win " + item.getIs_win());
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }
}
