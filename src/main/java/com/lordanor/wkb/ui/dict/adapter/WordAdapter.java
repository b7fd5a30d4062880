/*
 * Shows Word results as a list of large text rows and reports taps to one listener. update
 * replaces the adapter's own list and triggers a full rebind. onCreateViewHolder builds each row
 * in code as a padded LinearLayout holding one TextView. onBindViewHolder sets the word text and a
 * click handler that passes that Word to the listener.
 */
package com.lordanor.wkb.ui.dict.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.util.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

import net.calritix.widgets.dict.model.Word;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.ViewHolder> {
    /**
     * The adapter owns this list; update copies the given words into it rather than keeping the
     * caller's list.
     */
    private List<Word> wordsList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout wrapper;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Relies on the row layout built in onCreateViewHolder, where the item view is a
            // LinearLayout whose first child is the TextView.
            wrapper = (LinearLayout) itemView;
            textView = (TextView) wrapper.getChildAt(0);
        }
    }

    @Override
    public int getItemCount() {
        return wordsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Word word = wordsList.get(position);
        holder.textView.setText(word.word);
        // A new listener is attached on every bind and captures that position's Word. A recycled
        // row therefore reports the word it currently shows.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onWordSelected(word);
                }
            }
        });
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout wrapper = new LinearLayout(parent.getContext());
        // 8 dp of padding is applied on all four sides of each row.
        int padding = ScreenUtils2.dpToPx(8);
        wrapper.setPadding(padding, padding, padding, padding);
        wrapper.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(wrapper.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(Color.parseColor("#565656"));
        wrapper.addView(textView);
        return new ViewHolder(wrapper);
    }

    public interface OnItemClickListener {
        void onWordSelected(Word word);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clearing before addAll makes the result replace the previous search rather than append to
     * it. notifyDataSetChanged then rebinds every row.
     */
    public void update(List<Word> words) {
        wordsList.clear();
        wordsList.addAll(words);
        notifyDataSetChanged();
    }

}
