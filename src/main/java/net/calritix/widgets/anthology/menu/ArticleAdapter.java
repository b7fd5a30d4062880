/*
 * Shows article rows as book-shaped cards, each with a title and a "dynasty - name" author line,
 * and reports the id of a tapped card. Rows are plain string maps passed in through setData.
 * onCreateViewHolder builds each card in code and tags its child views, and the view holder finds
 * them again by those tags. onBindViewHolder fills them in and stores the article id on the card
 * for the shared click listener to read. setSelectedListener must be called before any card is
 * tapped, since the click path calls the listener directly.
 */
package net.calritix.widgets.anthology.menu;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.AdapterViewHolder>{

    public interface SelectedListener {
        void onSelected(String id);
    }

    /**
     * Caches the three child views of a card; the tag strings here must match those set in
     * onCreateViewHolder, or the fields stay null.
     */
    public class AdapterViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView authorView;

        BookView bookView;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewWithTag("title");
            authorView = (TextView) itemView.findViewWithTag("author");
            bookView = (BookView) itemView.findViewWithTag("book");
        }
    }

    /**
     * Card colors, picked per article by its numeric id modulo the array length of six.
     */
    private String[] colors = {"#F6C5B6", "#B6DDDD", "#B8D9C6", "#B8D1E6", "#CFE2AA", "#E6DCB8"};

    private SelectedListener selectedListener;

    /**
     * One listener is shared by every card; it reads the article id that onBindViewHolder stored
     * as the card's tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String id = (String) view.getTag();
            selectedListener.onSelected(id);
        }
    };

    /**
     * Each map is expected to hold the keys id, title, name and dynasty, as read in
     * onBindViewHolder.
     */
    private List<Map<String, String>> articles = new ArrayList<>();

    /**
     * Empties whichever list is current, which after setData is the caller's own list, then
     * redraws.
     */
    public void clear() {
        articles.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterViewHolder holder, int position) {
        Map<String, String> data = articles.get(position);
        String title = data.get("title");
        holder.titleView.setText(title);
        String author = data.get("dynasty") + " - " + data.get("name");
        holder.authorView.setText(author);
        String id = data.get("id");
        holder.itemView.setTag(id);
        // The id must parse as an integer; for example id "14" gives 14 % 6 = 2, the third color,
        // so the same id always gets the same color.
        int num = Integer.parseInt(id);
        // initialize runs on every bind, so a recycled card gets fresh paths in its new color.
        holder.bookView.initialize(Color.parseColor(colors[num % 6]));
        holder.itemView.setOnClickListener(onClickListener);
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout.LayoutParams layoutParams;
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        BookView bookView = new BookView(frameLayout.getContext());
        bookView.setTag("book");
        frameLayout.addView(bookView, layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The same params object is reused for the text column below, so the book and the text
        // share these margins.
        layoutParams.setMargins(0, 16, 40, 16);

        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding keeps the text clear of the 10 px spine and 7 px top band that BookView draws
        // along the card's left and top edges.
        linearLayout.setPadding(30, 34, 24, 0);
        frameLayout.addView(linearLayout, layoutParams);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 96);
        params.bottomMargin = 10;
        TextView title = new TextView(linearLayout.getContext());
        title.setTag("title");
        title.setTextColor(Color.BLACK);
        title.setTextSize(14);
        linearLayout.addView(title, params);

        LinearLayout.LayoutParams params2 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 56);
        TextView author = new TextView(linearLayout.getContext());
        author.setTag("author");
        author.setTextColor(Color.DKGRAY);
        author.setTextSize(12);
        linearLayout.addView(author, params2);

        return new AdapterViewHolder(frameLayout);
    }

    /**
     * Keeps a reference to the given list rather than a copy, and redraws all rows.
     */
    public void setData(List<Map<String, String>> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }
}
