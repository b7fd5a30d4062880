/*
 * Form for creating a scoring rule for a class, either praise or needs-improvement. The user types
 * a name, picks a score from a row of score buttons and can choose an icon from a child
 * RuleLogoFragment. The create button posts the rule to the server; on a response it stores the
 * rule locally and reports back. The host must call setRuleTypeAndType before the view is created,
 * because onViewCreated reads type and ruleType; setClazzId must come before the rule is sent. One
 * TeachRule instance is filled as the user edits and is what gets sent. onCloseListener receives
 * "ruletype:type" after a response, or null on cancel.
 */
package com.lordanor.wkb.offline.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachRule;
import com.lordanor.wkb.db.dao.TeachRuleDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.listener.OnCloseListener;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;
import app.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRuleFragment extends Fragment {
  private TitleBar mTbar;
  private FrameLayout wrapper;
  private RuleLogoFragment ruleLogoFragment;
  private LinearLayout mScoreWrapper;
  private EditText ruleName;
  private List<String> ruleLogos;
  private ImageView logo;
  private TeachRule rule;
  private String type;
  /**
   * One listener serves every score button; selectScore tells them apart by each view's tag.
   */
  private View.OnClickListener scoreClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      selectScore(v);
    }
  };

  private OnCloseListener onCloseListener;
  private View mBaseView;
  private String ruleType;
  private FrameLayout frgWrapper;
  /**
   * Set by setClazzId and sent with the new rule; it stays 0 if never set.
   */
  private int clazzId;

  /**
   * Returns without feedback if the name or icon is empty. The rule's name is copied from the text
   * field only when that field loses focus, so this check sees the last committed value. The icon
   * always starts at a default, so that check fails only if it was set empty.
   */
  private void addRule() {
    if (TextUtils.isEmpty(rule.getRulename())) {
      return;
    }
    if (TextUtils.isEmpty(rule.getIcon())) {
      return;
    }
    final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
    RequestSender.addTeachRule(loginUserBean.getToken(), rule.getRulename(), rule.getScore(), rule.getType(),
        clazzId, rule.getIcon(), ruleType,
        new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
          @Override public void onResult(JSONObject object) {
            try {
              // The server's data.ruleid is stored along with the class and owner ids, so the
              // local row matches what was sent.
              int ruleid = object.getJSONObject("data").getInt("ruleid");
              rule.setRuleid(ruleid);
              rule.setClsid(clazzId);
              rule.setOwnerid(loginUserBean.getUserid());
              TeachRuleDaoHelper.getInstance().addData(rule);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // For example, ruletype "A" and type "1" give the message "A:1".
            close(rule.getRuletype() + ":" + rule.getType());
          }

          // Error replies and network failures are ignored: the form stays open and the listener
          // is not called.
          @Override public void onResult(String errMsg) {
          }

          @Override public void onError() {
          }
        }));
  }

  /**
   * The background must be a LayerDrawable whose first two layers are GradientDrawables, or the
   * casts throw. mutate keeps each button's colours separate from other views that share the same
   * drawable.
   */
  private void changeColor(View v, int c1, int c2) {
    LayerDrawable ld = (LayerDrawable) v.getBackground().mutate();
    ((GradientDrawable) ld.getDrawable(0)).setColor(c1);
    ((GradientDrawable) ld.getDrawable(1)).setColor(c2);
  }

  private void close(String msg) {
    if (onCloseListener != null) {
      onCloseListener.onClose(msg);
    }
  }

  /**
   * Appends the returned icon URLs to ruleLogos, the list later handed to the picker. It stays
   * empty until the response arrives and stays empty if the request fails. ruleLogos is recreated
   * just before this call, so repeated views do not duplicate entries.
   */
  private void getRuleLogs() {
    RequestSender.getRuleIcons(BaseApplication.getLoginUserBean().getToken(),
        new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
          @Override public void onResult(JSONObject object) {
            try {
              JSONArray jsonArray = object.getJSONArray("data");
              for (int i = 0; i < jsonArray.length(); i++) {
                ruleLogos.add(jsonArray.getString(i));
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override public void onResult(String errMsg) {
          }

          @Override public void onError() {
          }
        }));
  }

  /**
   * Removes the picker and hides its container; the removal is committed asynchronously.
   */
  private void hideRuleLogo() {
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    fragmentTransaction.remove(ruleLogoFragment);
    fragmentTransaction.commit();
    frgWrapper.setVisibility(View.GONE);
  }

  /**
   * Only type "1" gives the praise title; any other value gives needs-improvement. The same check
   * drives the score signs and the highlight colour.
   */
  private void initTbar() {
    String title = getString(R.string.create) + getString(
        "1".equals(type) ? R.string.praise : R.string.needs_Improvement) + getString(
        R.string.evaluate);
    mTbar.setTitle(title);
    // Colours are ARGB ints: dark grey for Cancel, green for Create.
    mTbar.setLeftColor(0xff4d4d4d);
    mTbar.setLeftText(getString(R.string.cancel));
    mTbar.showLeftText();
    mTbar.setLeftTextOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        close(null);
      }
    });
    mTbar.setRightColor(0xff4ac25e);
    mTbar.setRightText(getString(R.string.create));
    mTbar.showRightText();
    mTbar.setRightTextOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        addRule();
      }
    });
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mBaseView = inflater.inflate(R.layout.frg_addrule, container, false);
    return mBaseView;
  }

  @Override public void onStart() {
    super.onStart();
    // Clearing the text does not change focus, so the rule keeps its previously committed name
    // until the field loses focus again.
    ruleName.setText("");
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mTbar = (TitleBar) view.findViewById(R.id.tbar);
    initTbar();

    wrapper = (FrameLayout) view.findViewById(R.id.wrapper);
    // Returning true consumes every touch that reaches the wrapper, so touches do not pass through
    // to views behind the form.
    wrapper.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    // One picker instance is made per view and reused each time it is shown. Its close callback
    // gets the chosen icon URL, or null when closed without a choice; either way the picker is
    // hidden.
    ruleLogoFragment = new RuleLogoFragment();
    ruleLogoFragment.setOnCloseListener(new OnCloseListener() {
      @Override public void onClose(String msg) {
        if (msg != null) {
          rule.setIcon(msg);
          Glide.with(BaseApplication.context()).load(msg).into(logo);
        }
        hideRuleLogo();
      }
    });
    mScoreWrapper = (LinearLayout) view.findViewById(R.id.rule_score_wrapper);
    // Despite its name, scoreWidth holds the number of score buttons. Button i is labelled by
    // position, "+ 1", "+ 2" for type "1" and "- 1", "- 2" otherwise. selectScore reads the tags
    // instead, so the layout's tags must run "1" to "n" in the same order for labels and scores to
    // match.
    int scoreWidth = mScoreWrapper.getChildCount();
    for (int i = 0; i < scoreWidth; i++) {
      TextView scoreView = (TextView) mScoreWrapper.getChildAt(i);
      scoreView.setText(("1".equals(type) ? "+ " : "- ") + (i + 1));
      scoreView.setOnClickListener(scoreClickListener);
      changeColor(scoreView, 0xffe6e6e6, 0xffffffff);
    }
    ruleName = (EditText) view.findViewById(R.id.rule_name);
    ruleName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          rule.setRulename(ruleName.getText().toString());
        }
      }
    });
    logo = (ImageView) view.findViewById(R.id.rule_logo);
    logo.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showRuleLogo();
      }
    });
    // The list must exist before getRuleLogs, because its response appends to it.
    ruleLogos = new ArrayList<>();
    getRuleLogs();
    // The rule takes type and ruleType from setRuleTypeAndType. Its default lamp.png icon on the
    // web base URL lets addRule pass the icon check even if the user never opens the picker.
    rule = new TeachRule();
    rule.setType(type);
    rule.setRuletype(ruleType);
    rule.setIcon(ServerConfig.getWebBaseUrl() + "/web/classScoreRuleIcon/lamp.png");

    // Preselects the first button, so the score starts at that button's tag. This must come after
    // the rule is created, because selectScore writes to it.
    selectScore(mScoreWrapper.getChildAt(0));
    frgWrapper = (FrameLayout) mBaseView.findViewById(R.id.frg_wrapper);

    // On screens of 7 inches or less, sizes are reduced: the logo container to 90×90 dp, the name
    // field to 342×52 dp, and 20 dp top margins. The casts require the logo's parent to be a
    // FrameLayout inside a LinearLayout.
    if (ScreenUtils2.getScreenInches(getActivity()) <= 7) {
      FrameLayout rlLogo = (FrameLayout) logo.getParent();
      LinearLayout.LayoutParams rlLogoParams =
          (LinearLayout.LayoutParams) rlLogo.getLayoutParams();
      rlLogoParams.topMargin = ScreenUtils2.dpToPx(20.0F);
      rlLogoParams.width = ScreenUtils2.dpToPx(90.0F);
      rlLogoParams.height = ScreenUtils2.dpToPx(90.0F);
      rlLogo.setLayoutParams(rlLogoParams);

      LinearLayout.LayoutParams ruleNameParams =
          (LinearLayout.LayoutParams) ruleName.getLayoutParams();
      ruleNameParams.topMargin = ScreenUtils2.dpToPx(20.0F);
      ruleNameParams.width = ScreenUtils2.dpToPx(342.0F);
      ruleNameParams.height = ScreenUtils2.dpToPx(52.0F);
      ruleName.setLayoutParams(ruleNameParams);

      LinearLayout.LayoutParams scoreParams =
          (LinearLayout.LayoutParams) mScoreWrapper.getLayoutParams();
      scoreParams.topMargin = ScreenUtils2.dpToPx(20.0F);
      mScoreWrapper.setLayoutParams(scoreParams);
    }
  }

  /**
   * The tag must be a numeric String: a non-String throws ClassCastException and non-numeric text
   * throws NumberFormatException. For tag "3", the third button (i = 2) is filled green for type
   * "1" or red otherwise, with white text. The other buttons get grey and white layers, and their
   * white second layer gives them grey "#999999" text.
   */
  private void selectScore(View view) {
    int scoreWidth = mScoreWrapper.getChildCount();
    int select = Integer.parseInt((String) view.getTag());
    for (int i = 0; i < scoreWidth; i++) {
      TextView scoreView = (TextView) mScoreWrapper.getChildAt(i);
      String color1;
      String color2;
      if (i + 1 == select) {
        color1 = "1".equals(type) ? "#41BE56" : "#F55151";
        color2 = color1;
      } else {
        color1 = "#E6E6E6";
        color2 = "#FFFFFF";
      }
      changeColor(scoreView, Color.parseColor(color1), Color.parseColor(color2));
      scoreView.setTextColor(Color.parseColor("#FFFFFF".equals(color2) ? "#999999" : "#FFFFFF"));
    }
    // The score is stored as a positive number; the plus or minus sign appears only in the labels
    // and is carried by type.
    rule.setScore(select);
  }

  public void setClazzId(int clazzId) {
    this.clazzId = clazzId;
  }

  public void setOnCloseListener(OnCloseListener onCloseListener) {
    this.onCloseListener = onCloseListener;
  }

  /**
   * Must be called before the view is created, because initTbar, the score labels and the new
   * TeachRule all read these values there.
   */
  public void setRuleTypeAndType(String ruleType, String type) {
    this.type = type;
    this.ruleType = ruleType;
  }

  /**
   * Passes the picker the current icon list and the logo's centre in screen coordinates as its
   * start position; for example, a 90 px logo at (100, 200) gives (145, 245). The same picker
   * instance is added on each show, so it must have been removed by hideRuleLogo since the last
   * show.
   */
  private void showRuleLogo() {
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    ruleLogoFragment.setRuleLogs(ruleLogos);
    int[] position = new int[2];
    logo.getLocationOnScreen(position);
    ruleLogoFragment.setStartPosition(position[0] + logo.getWidth() / 2,
        position[1] + logo.getHeight() / 2);
    fragmentTransaction.add(R.id.frg_wrapper, ruleLogoFragment);
    fragmentTransaction.commit();
    frgWrapper.setVisibility(View.VISIBLE);
  }
}
