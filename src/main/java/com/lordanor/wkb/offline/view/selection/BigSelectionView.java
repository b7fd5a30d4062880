/*
 * Shows the selected students or groups as a list, lets the teacher award flowers to each entry,
 * and draws a fresh random selection of the same size on request. The Selected bean passed to
 * updateSelected is the shared state: it feeds ItemAdapter, sizes the list, and gives reSelect its
 * class id and operation type. reSelect loads the class roster through the DAO helpers and gets
 * random indices from SelectionHelper. It builds a new bean, broadcasts it through
 * ClassroomInteraction depending on the current mode, and then calls updateSelected on itself.
 * Button clicks are forwarded to an OnElementClickLister set by the host.
 */
package com.lordanor.wkb.offline.view.selection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzGroupDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.offline.helper.SelectionHelper;
import com.lordanor.wkb.offline.view.base.BaseFloatingView;

import java.util.ArrayList;
import java.util.List;

public class BigSelectionView extends BaseSelectionView {

  /**
   * Number of rows shown before the list stops growing; beyond this the rows scroll inside a
   * fixed-height list.
   */
  private static final int MAX_ITEM_COUNT = 3;
  private RecyclerView rv;
  /**
   * Current result; it must be set through updateSelected before the pick button is used, since
   * reSelect reads its optype, clsid and id length.
   */
  private Selected selected;
  private ItemAdapter adapter;
  /**
   * Roster cached on the first reSelect; only the list matching optype is loaded, and max holds
   * its size.
   */
  private List<TeachClazzMember> members;
  private List<TeachClazzGroup> groups;
  private int max;
  private ImageView iv_collapse;
  private ImageView iv_close;
  private LinearLayout ll_pick;
  private LinearLayout ll_evaluate;
  private OnElementClickLister onElementClickLister;
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.iv_close:
          if (onElementClickLister != null) {
            onElementClickLister.onClose(v);
          }
          break;
        case R.id.iv_collapse:
          if (onElementClickLister != null) {
            onElementClickLister.onCollapse(v);
          }
          break;
        case R.id.ll_evaluate:
          if (onElementClickLister != null) {
            onElementClickLister.onEvaluate(v);
          }
          break;
        // Pick notifies the host first, then draws a new selection locally.
        case R.id.ll_pick:

          if (onElementClickLister != null) {
            onElementClickLister.onPick(v);
          }
          reSelect();

          break;
      }
    }
  };

  public BigSelectionView(@NonNull Context context) {
    super(context);
    initView();
  }

  private void findView() {
    iv_close = (ImageView) findViewById(R.id.iv_close);
    iv_collapse = (ImageView) findViewById(R.id.iv_collapse);
    ll_pick = (LinearLayout) findViewById(R.id.ll_pick);
    ll_evaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
    rv = (RecyclerView) findViewById(R.id.rv);
    iv_collapse.setOnClickListener(onClickListener);
    iv_close.setOnClickListener(onClickListener);
    ll_pick.setOnClickListener(onClickListener);
    ll_evaluate.setOnClickListener(onClickListener);
  }

  /**
   * Loads the roster once per view instance: optype "1" selects members, and any other value
   * selects groups. SelectionHelper.init receives the list size so that its random indices fit
   * that list.
   */
  private void getData() {
    if ("1".equals(selected.optype)) {
      if (members == null) {
        members = TeachClazzMemberDaoHelper.getInstance().queryByClazz(selected.clsid);
        max = members.size();
        SelectionHelper.getInstance().init("1", selected.clsid, max);
      }
    } else {
      if (groups == null) {
        groups = TeachClazzGroupDaoHelper.getInstance().queryByClazz(selected.clsid);
        max = groups.size();
        SelectionHelper.getInstance().init("2", selected.clsid, max);
      }
    }
  }

  /**
   * +2 -> +3 或者 "" +1
   */
  private String getNewScoreString(String score) {
    // Input is only ever empty or an earlier result of this method, because updateSelected clears
    // the scores and the flower click stores what this returns. Dropping the first character
    // therefore leaves only digits.
    String result = "+1";
    if (!TextUtils.isEmpty(score)) {
      //+ 2
      int num = Integer.parseInt(score.substring(1, score.length())) + 1;
      //+ 3
      result = "+" + num;
    }
    return result;
  }

  /**
   * Copies the context fields of the current result but not its arrays, which reSelect fills with
   * the new draw.
   */
  private Selected getReSelectedBean() {
    Selected selected = new Selected();
    selected.interationType = this.selected.interationType;
    selected.clsid = this.selected.clsid;
    selected.optype = this.selected.optype;
    return selected;
  }

  private void initRecyclerView() {
    adapter = new ItemAdapter();
    rv.setAdapter(adapter);
    rv.setLayoutManager(new LinearLayoutManager(getContext()));
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_big_evaluate, this);
    findView();
    initRecyclerView();
  }

  /**
   * Maps the index strings from SelectionHelper onto the cached list; for example, indices "4","0"
   * yield members 4 and 0 in that order. A null from the helper is returned as is, and reSelect
   * then shows a toast.
   */
  private List<TeachClazzMember> randomMembers(List<TeachClazzMember> members, int num) {
    List<TeachClazzMember> result = null;
    List<String> indexs = SelectionHelper.getInstance()
        .random("1", selected.clsid, num);
    if (null != indexs) {
      result = new ArrayList<>();
      for (int i = 0; i < indexs.size(); i++) {
        result.add(members.get(Integer.valueOf(indexs.get(i))));
      }
    }

    return result;
  }

  /**
   * Same mapping as randomMembers, applied to the group list with optype "2".
   */
  private List<TeachClazzGroup> randomGroups(List<TeachClazzGroup> groups, int num) {
    List<TeachClazzGroup> result = null;
    List<String> indexs = SelectionHelper.getInstance()
        .random("2", selected.clsid, num);
    if (null != indexs) {
      result = new ArrayList<>();
      for (int i = 0; i < indexs.size(); i++) {
        result.add(groups.get(Integer.valueOf(indexs.get(i))));
      }
    }
    return result;
  }

  private void reSelect() {
    getData();
    List<TeachClazzMember> memberList = null;
    List<TeachClazzGroup> groupLsit = null;
    Selected reSelectedBean = getReSelectedBean();
    // Draws as many entries as are currently shown, so a three-person pick is replaced by another
    // three.
    int size = this.selected.id.length;
    if ("1".equals(selected.optype) && members != null) {
      memberList = randomMembers(members, size);
      // On null, the current selection stays on screen unchanged.
      if (memberList == null) {
        BaseApplication.showToast(getContext().getString(R.string.no_member));
        return;
      }
      reSelectedBean.id = new int[memberList.size()];
      reSelectedBean.name = new String[memberList.size()];
      reSelectedBean.logo = new String[memberList.size()];
      for (int i = 0; i < memberList.size(); i++) {
        TeachClazzMember member = memberList.get(i);
        reSelectedBean.id[i] = member.getUserid();
        reSelectedBean.name[i] = member.getUsername();
        reSelectedBean.logo[i] = member.getUseravatar();
      }
      // Only interaction modes 120 and 100 broadcast the new ids; in any other mode the result is
      // shown locally only.
      if (ClassroomInteraction.getInteractionMode() == 120) {
        ClassroomInteraction
            .countdownRandomPerson(ClassroomInteraction.toIntegerList(reSelectedBean.id));
      } else if (ClassroomInteraction.getInteractionMode() == 100) {
        ClassroomInteraction.pickSelectPeople(
            ClassroomInteraction.toIntegerList(reSelectedBean.id));
      }
    } else if ("2".equals(this.selected.optype) && groups != null) {
      groupLsit = randomGroups(groups, size);
      if (groupLsit == null) {
        BaseApplication.showToast(getContext().getString(R.string.no_group));
        return;
      }
      reSelectedBean.id = new int[groupLsit.size()];
      reSelectedBean.name = new String[groupLsit.size()];
      reSelectedBean.logo = new String[groupLsit.size()];
      for (int i = 0; i < groupLsit.size(); i++) {
        TeachClazzGroup group = groupLsit.get(i);
        reSelectedBean.id[i] = group.getGroupid();
        reSelectedBean.name[i] = group.getGroupname();
        reSelectedBean.logo[i] = group.getLogo();
      }

      if (ClassroomInteraction.getInteractionMode() == 120) {
        ClassroomInteraction
            .countdownRandomGroup(ClassroomInteraction.toIntegerList(reSelectedBean.id));
      } else if (ClassroomInteraction.getInteractionMode() == 100) {
        ClassroomInteraction.pickSelectGroups(
            ClassroomInteraction.toIntegerList(reSelectedBean.id));
      }
    }
    // Showing the new bean also resets every flower score to empty.
    updateSelected(reSelectedBean);
  }

  /**
   * 设置最大的高度 只显示最大3个选看人
   */
  private void setMaxHeight(final Selected selected) {
    // The list is capped only when there are more rows than MAX_ITEM_COUNT. Its height becomes the
    // first row's measured height times three; for example, 48 px rows give 144 px.
    if (selected != null && selected.id.length > MAX_ITEM_COUNT) {
      if (rv != null) {
        View child0 = rv.getChildAt(0);
        ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
        layoutParams.height = child0.getMeasuredHeight() * MAX_ITEM_COUNT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rv.setLayoutParams(layoutParams);
        // The cast requires the host to be a BaseFloatingView, whose moveToRightBottom repositions
        // the window after the resize.
        BaseFloatingView parent = (BaseFloatingView) getParent();
        if (parent != null) {
          parent.moveToRightBottom();
        }
      }
    }
  }

  public void setOnElementClickLister(OnElementClickLister onElementClickLister) {
    this.onElementClickLister = onElementClickLister;
  }

  @Override
  public void updateSelected(final Selected selected) {
    // Each call gives the bean a new score array of nulls, so flower counts restart with every
    // result; the bean passed in is modified.
    this.selected = selected;
    if (adapter != null) {
      selected.score = new String[selected.id.length];
      adapter.setSelected(selected);
      // Deferred to the next loop pass so the RecyclerView has laid out its rows before
      // setMaxHeight measures the first child.
      post(new Runnable() {
        @Override
        public void run() {
          setMaxHeight(selected);
        }
      });
    }
  }

  /**
   * Parallel arrays indexed by entry: name, logo and score must be at least as long as id, which
   * sets the row count. optype "1" means members and "2" means groups.
   */
  public static class Selected {

    public int[] id;
    public String[] name;
    public String[] logo;
    public String[] score;
    public String optype;
    public int clsid;
    public int interationType;
  }

  private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Selected selected;

    @Override
    public int getItemCount() {
      // With no bean or no ids, the list is empty.
      if (selected != null && selected.id != null) {
        return selected.id.length;
      } else {
        return 0;
      }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
      final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
      itemViewHolder.tv_name.setText(selected.name[position]);
      itemViewHolder.tv_score.setText(
          TextUtils.isEmpty(selected.score[position]) ? "" : selected.score[position]);
      // Each tap notifies the host with this row's id and name, then increments the displayed
      // count, e.g. "" to "+1" to "+2". Writing it back into score keeps the count when the row is
      // rebound after scrolling.
      itemViewHolder.ll_score.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (onElementClickLister != null) {
            onElementClickLister
                .onSendFlower(selected.interationType, selected.optype, selected.id[position],
                    selected.name[position]);
          }
          String newScoreString = getNewScoreString(itemViewHolder.tv_score.getText().toString());
          selected.score[position] = newScoreString;
          itemViewHolder.tv_score.setText(newScoreString);
        }
      });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_big_evaluate, parent, false);
      return new ItemViewHolder(view);
    }

    /**
     * Replaces the whole result and redraws every row.
     */
    public void setSelected(Selected selected) {
      this.selected = selected;
      notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

      private TextView tv_name;
      private View ll_score;
      private AppCompatTextView tv_score;

      public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        ll_score = itemView.findViewById(R.id.ll_score);
        tv_score = (AppCompatTextView) itemView.findViewById(R.id.tv_score);
      }
    }
  }

  /**
   * Host callbacks for the header buttons and for a flower given to one entry.
   */
  public interface OnElementClickLister {

    void onClose(View view);

    void onCollapse(View view);

    void onEvaluate(View view);

    void onPick(View view);

    void onSendFlower(int interationType, String optype, int id, String name);
  }
}
