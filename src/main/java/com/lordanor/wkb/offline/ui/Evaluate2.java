/*
 * Lets the user pick whom to evaluate from members passed in as parallel id, name and logo arrays,
 * then opens Evaluate with the selection. Each member becomes a 150 dp tile in a flow layout,
 * which is scaled up to fill 0.86 of the screen height once laid out. With optype "1" every tile
 * starts selected and each one toggles on its own. With optype "2" only the first tile starts
 * selected and picking another replaces it, so at most one is ever selected. The evaluate button
 * turns the selection into extras, starts Evaluate, and finishes with RESULT_OK.
 */
package com.lordanor.wkb.offline.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.entity.SelectItem;
import com.lordanor.wkb.view.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.HashMap;
import java.util.Map;

import wkb.core2.export.Wkb;

public class Evaluate2 extends BaseActivity {

	private TextView btnClose;
	private TextView btnEvaluate;

    private FlowLayout flowLayout;
    private int clazzId;
	private String optype;
    private int interationType;

	/**
	 * Keyed by SelectItem.toString(), so a newly built item with the same fields finds the stored
	 * entry; iteration follows HashMap order, not tile order.
	 */
	private Map<String, SelectItem> selected;

    @Override
    protected int getLayoutId() {
        return R.layout.act_evaluate2;
    }

    @Override
    public void initView() {
        selected = new HashMap<>();

		btnClose = (TextView) findViewById(R.id.tbar_close);
		btnClose.setOnClickListener(onClickListener);

		btnEvaluate = (TextView) findViewById(R.id.tbar_evaluate);
		btnEvaluate.setOnClickListener(onClickListener);

        flowLayout = (FlowLayout) findViewById(R.id.reviewlist_members);

		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing and is passed on to Evaluate as is.
		clazzId = intent.getIntExtra("clazzId", -1);
		optype = intent.getStringExtra("optype");
		interationType = intent.getIntExtra("interationType", 0);

        // The arrays are read together by index, so name and logo need at least as many entries as
        // id.
        int[] id = intent.getIntArrayExtra("id");
        String[] name = intent.getStringArrayExtra("name");
        String[] logo = intent.getStringArrayExtra("logo");

		// Each call appends exactly one child to flowLayout, so i equals the tile's child
		// position; single-select mode relies on this to find the previously checked tile.
		for (int i = 0; i < id.length; i++) {
			addMemberView(flowLayout, id[i], name[i], logo[i], i);
		}

        flowLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when the height is known. The scale is 0.86 of
                // screen height over content height; for example, 1000 / 430 gives 2.0, reached
                // from 0 in 100 ms. A zero height leaves the view unscaled.
                float max = Wkb.getScreenHeight() * 0.86f;
                float height = flowLayout.getHeight();
                if (height <= 0) {
                    return;
                }
                float scale = max / height;
				AnimatorSet animSet = new AnimatorSet();
				ObjectAnimator animatX = ObjectAnimator.ofFloat(flowLayout, "scaleX", 0, scale);
				ObjectAnimator animatY = ObjectAnimator.ofFloat(flowLayout, "scaleY", 0, scale);
				animSet.setDuration(100); //设置时间  
				animSet.play(animatX).with(animatY);
				animSet.start();
            }
        });
    }

    private void addMemberView(ViewGroup container, final int id, final String name,
                               final String logo, final int i) {
        LinearLayout linearlayout = new LinearLayout(container.getContext());
        int w = ScreenUtils2.dpToPx(150.0F);
        int h = ScreenUtils2.dpToPx(150.0F);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(w, h);
        linearlayout.setLayoutParams(params);

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View item = inflater.inflate(R.layout.view_evaluate2_item, container, false);
        CircleImageView itemLogo = (CircleImageView) item.findViewById(R.id.item_logo);
        // A null logo uses the bundled default drawable; otherwise Glide loads the logo into the
        // circular view.
        if (logo == null) {
            itemLogo.setImageResource(R.drawable.clazz_logo);
        } else {
            Glide.with(BaseApplication.context())
                    .load(logo)
                    .into(itemLogo);
        }

        TextView itemName = (TextView) item.findViewById(R.id.item_name);
        itemName.setText(name);

        TextView itemScore = (TextView) item.findViewById(R.id.item_score);
        itemScore.setVisibility(View.GONE);

        final ImageView itemChecked = (ImageView) item.findViewById(R.id.item_checked);
        // Initial selection state: every tile is selected for optype "1", and only tile 0 for
        // optype "2". The index is stored only in mode "2", where it is needed to uncheck the tile
        // later.
        if ("1".equals(optype)) {
            itemChecked.setVisibility(View.VISIBLE);
            itemChecked.setImageResource(R.drawable.checked_hook_green);

			SelectItem selectItem = new SelectItem();
			selectItem.setId(id);
			selectItem.setName(name);
			selectItem.setLogo(logo);
			selected.put(selectItem.toString(), selectItem);
        } else if ("2".equals(optype)) {
			itemChecked.setVisibility(View.VISIBLE);
			if (i == 0) {
				itemChecked.setImageResource(R.drawable.checked_hook_green);
				SelectItem selectItem = new SelectItem();
				selectItem.setId(id);
				selectItem.setName(name);
				selectItem.setLogo(logo);
				selectItem.setIndex(i);
				selected.put(selectItem.toString(), selectItem);
			} else {
				itemChecked.setImageResource(R.drawable.unchecked);
			}
        }

        linearlayout.addView(item);
        container.addView(linearlayout);

        item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click rebuilds a SelectItem with the same fields, so its string matches the
				// stored key and the tile toggles between selected and unselected.
				if ("1".equals(optype)) {
					SelectItem selectItem = new SelectItem();
					selectItem.setId(id);
					selectItem.setName(name);
					selectItem.setLogo(logo);
					if (selected.containsKey(selectItem.toString())) {
						selected.remove(selectItem.toString());
						itemChecked.setImageResource(R.drawable.unchecked);
					} else {
						selected.put(selectItem.toString(), selectItem);
						itemChecked.setImageResource(R.drawable.checked_hook_green);
					}
				} else if ("2".equals(optype)) {
					SelectItem selectItem = new SelectItem();
					selectItem.setId(id);
					selectItem.setName(name);
					selectItem.setLogo(logo);
					selectItem.setIndex(i);
					if (selected.containsKey(selectItem.toString())) {
						selected.remove(selectItem.toString());
						itemChecked.setImageResource(R.drawable.unchecked);
					} else {
						// Before selecting a new tile, the old tile's hook is cleared by finding
						// the child at its stored index, and the map is emptied, keeping the
						// selection to one entry.
						if (selected.size() > 0) {
							SelectItem previousItem = getFirstElement();
                            if (previousItem != null) {
                                View linearLayout = flowLayout.getChildAt(previousItem.getIndex());
                                ImageView checkImg = (ImageView) linearLayout.findViewById(R.id.item_checked);
                                checkImg.setImageResource(R.drawable.unchecked);
                            }
							selected.clear();
						}
						selected.put(selectItem.toString(), selectItem);
						itemChecked.setImageResource(R.drawable.checked_hook_green);
					}
				}
			}
		});
    }

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The close button breaks out and reaches close(). The evaluate button returns without
			// closing when nothing is selected or optype is neither "1" nor "2".
			switch (v.getId()) {
			case R.id.tbar_close:
				break;
			case R.id.tbar_evaluate:
				if (selected.size() > 0) {
					if ("1".equals(optype)) {
						// The arrays are filled in map iteration order, so ids, names and logos
						// stay aligned with each other but not with tile order.
						int[] ids = new int[selected.size()];
						String[] usernames = new String[selected.size()];
                        String[] logos = new String[selected.size()];
						int j = 0;
						for (SelectItem item : selected.values()) {
							ids[j] = item.getId();
							usernames[j] = item.getName();
                            logos[j] = item.getLogo();
							j++;
						}
						Intent intent = new Intent(Evaluate2.this, Evaluate.class);
						intent.putExtra("clazzId", clazzId);
						intent.putExtra("optype", optype);
						intent.putExtra("userid", ids);
						intent.putExtra("userName", usernames);
                        intent.putExtra("logos", logos);
						intent.putExtra("groupId", -1);
                        intent.putExtra("interationType", interationType);
						startActivity(intent);
					} else if ("2".equals(optype)) {
						SelectItem selectItem = getFirstElement();
						if (selectItem == null) {
							return;
						}
						Intent intent = new Intent(Evaluate2.this, Evaluate.class);
						intent.putExtra("clazzId", clazzId);
						intent.putExtra("optype", optype);
						// Group mode sends a one-element userid array holding 0; the selected
						// tile's id goes in groupId instead.
						intent.putExtra("userid", new int[1]);
						intent.putExtra("userName", new String[]{selectItem.getName()});
                        intent.putExtra("logos", new String[]{selectItem.getLogo()});
						intent.putExtra("groupId", selectItem.getId());
                        intent.putExtra("interationType", interationType);
						startActivity(intent);
					} else {
						return;
					}
				} else {
					return;
				}
				break;
			default:
				return;
			}
			close();
		}
	};

	private void close() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	/**
	 * Returns whichever entry the HashMap yields first, or null when it is empty. In optype "2"
	 * the map holds at most one entry, so the result is the current selection.
	 */
	private SelectItem getFirstElement() {
		for (Map.Entry<String, SelectItem> entry : selected.entrySet()) {
			return entry.getValue();
		}
		return null;
	}
}
