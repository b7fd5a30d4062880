/*
 * Renders chat messages from the Tencent IM SDK as rows of coloured text. For each row,
 * onBindViewHolder builds a list of spans: an optional "name: " prefix first, then one span per
 * non-empty text element. It joins them into a single TextView that it adds to the row's
 * container. The sender name comes from the message's nickname and falls back to the local user's
 * name stored by setSelf. setSelf must therefore run before any message with a null nickname is
 * bound.
 */
package net.ixrito.awkwardchat.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

import app.math.StringUtils;
import net.ixrito.awkwardchat.R;

/**
 * 聊天信息
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MemberAdapterHolder> {
    private List<TIMMessage> data;
    /**
     * Holds the local user's identity and stays null until setSelf is called; only its name is
     * read, as the fallback sender label.
     */
    private Self self;

    public MessageAdapter(List<TIMMessage> data) {
        this.data = data;
    }

    public void refresh(List<TIMMessage> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MemberAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_message_, parent, false);
        return new MemberAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberAdapterHolder holder, int position) {
        List<SpannableString> lsText = new ArrayList<>();
        TIMMessage msg = data.get(position);
        String from_user = "";
        if(msg.getSenderNickname()!=null){
            from_user = msg.getSenderNickname();
        }else{
            from_user = self.name;
        }
        if (!StringUtils.isEmpty(from_user)) {
            from_user += ": ";
            // Colours are ARGB. The background is fully transparent, and 0xff999999 is an
            // opaque grey for the "name: " prefix.
            SpannableString ssUserName = getSpannableString(from_user, Color.TRANSPARENT, 0xff999999);
            if (lsText.size() > 0) {
                lsText.add(0, ssUserName);
            } else {
                lsText.add(ssUserName);
            }
        }
        // Holders are recycled, so the previous message's TextView must be removed first or it
        // would remain beside the new one.
        holder.msg.removeAllViews();

        // Only text elements add spans, and other element types add nothing to the row.
        for (int i = 0; i < msg.getElementCount(); ++i) {
            TIMElem elem = msg.getElement(i);
            TIMElemType elemType = elem.getType();
            if (elemType == TIMElemType.Text) {
                TIMTextElem e = (TIMTextElem) elem;
                String msgText = e.getText();
                if (!StringUtils.isEmpty(msgText)) {
                    SpannableString ssText = getSpannableString(msgText, Color.TRANSPARENT, 0xff333333);
                    lsText.add(ssText);
                }
            } else if (elemType == TIMElemType.Image) {
            } else if (elemType == TIMElemType.Sound) {
            } else if (elemType == TIMElemType.Custom) {
            }
        }
        // The row stays empty unless at least one text span was collected besides the optional
        // sender name.
        if (lsText.size() > (StringUtils.isEmpty(from_user) ? 0 : 1)) {
            // For example, nickname "Ann" with text elements "hi" and "there" gives the spans
            // ["Ann: ", "hi", "there"]. Since 3 > 1, one 14sp TextView shows "Ann: hithere", with
            // no separator between elements.
            TextView textView = new TextView(holder.msg.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            appendText(textView, lsText);
            holder.msg.addView(textView);
        }
    }

    /**
     * Applies the background and text colour spans over the whole string. SPAN_EXCLUSIVE_EXCLUSIVE
     * keeps text inserted later at either edge from taking on these colours.
     */
    private SpannableString getSpannableString(String s, int bgColor
            , int textColor) {
        SpannableString spanString = new SpannableString(s);
        BackgroundColorSpan span = new BackgroundColorSpan(bgColor);
        spanString.setSpan(span, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(textColor);
        spanString.setSpan(span2, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Appends the spans in list order, so the name prefix, which sits first in the list, leads the
     * line.
     */
    private void appendText(TextView textView, List<SpannableString> lsText) {
        for (SpannableString s : lsText) {
            textView.append(s);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Creates a fresh Self on every call and replaces any earlier one; the id is stored but is not
     * read in this adapter.
     */
    public void setSelf(String id, String name) {
        this.self = new Self();
        self.id = id;
        self.name = name;
    }

    class Self {
        String id;
        String name;
    }

    public class MemberAdapterHolder extends RecyclerView.ViewHolder {
        LinearLayout msg;

        public MemberAdapterHolder(View view) {
            super(view);
            msg = (LinearLayout) view.findViewById(R.id.msg);
        }
    }
}
