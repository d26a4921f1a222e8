/*
 * RecyclerView adapter that shows a list of comment maps, one item_row per entry. It fills each
 * row's title, content and date views from the username, content and created_date keys. The list
 * is kept by reference, so a caller that changes it must notify the adapter. HistoryAdapter reuses
 * the ViewHolder declared here.
 */
package com.lorvimex.lorvimex.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvimex.lorvimex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    Activity activity;
    ArrayList<HashMap<String, String>> comments;

    public CommentAdapter(Activity activity, ArrayList<HashMap<String, String>> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so that item_row's layout params are applied.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A key missing from the map gives null, which setText shows as empty text.
        HashMap<String, String> comment = comments.get(position);
        holder.title.setText(comment.get("username"));
        holder.content.setText(comment.get("content"));
        holder.date.setText(comment.get("created_date"));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Static nested class so HistoryAdapter can reuse it; it looks up the three TextViews once per
     * inflated row, not on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, content, date;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            content = view.findViewById(R.id.tv_content);
            date = view.findViewById(R.id.tv_date);
        }
    }
}
