/*
 * Shows the membership purchase screen: a static list of feature rows plus product and banner data
 * fetched from the server, both fed to one DredgeVip1Adapter. initView starts the product request,
 * builds the rows and views, and wires the clicks. Buying runs in steps: a checked product and a
 * logged-in user open the pay dialog, the chosen pay method requests a server order, and that
 * order goes to either WxPayHelper or OrderPayTask. A successful payment refreshes the user data
 * and either shows a success dialog or opens DredgeSucceedActivity. Every screen exit goes through
 * close(), so the caller always receives result 2020.
 */
package com.lordanor.wkb.ad.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.fragment.OpenVipPayDialogFragment;
import com.lordanor.wkb.ad.fragment.OpenVipSuccessDialogFragment;
import com.lordanor.wkb.adapter.DredgeVip1Adapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.DredgeVipBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.entity.VipBanner;
import com.lordanor.wkb.entity.VipDetailBean;
import com.lordanor.wkb.entity.VipDetailInfo;
import com.lordanor.wkb.pay.wxapi.WxPayHelper;
import com.lordanor.wkb.payment.alipay.OrderPayTask;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.BitmapUtils;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.view.TitleBar;

import app.math.ResponseParser;
import app.config.RequestSender;
import app.dialog.CustomAlertDialog;
import app.model.ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DredgeVipActivity extends BaseActivity{
	private TitleBar titleBar;
	private RecyclerView recyclerView;
	/**
	 * Static feature rows built by initVipItems, separate from the server products.
	 */
	private List<DredgeVipBean> dredgeVipBeans;
	private TextView dredgeVipText;
	private LinearLayout inviteVipLayout;

	private DredgeVip1Adapter adapter;
	/**
	 * Products from the server response, null until loadVipDetail succeeds; the pay button reads
	 * the checked flags on these beans.
	 */
	private List<VipDetailBean> productList;
	private TextView convertKeyText;
	private View pointConvertView;
	/**
	 * Banner from the same response as productList, passed to the adapter alongside it.
	 */
	private VipBanner vipBanner;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_dredge_vip;
	}

	@Override
	public void initView() {
		// The request starts first so it runs while the views are set up. findView must run before
		// the binding, title bar and list steps, which all dereference its views, and initVipItems
		// must run before initRecyclerView or the adapter gets a null row list.
		super.initView();
		showWaitDialog();
		loadVipDetail();
		findView();
		initVipItems();
		initTbar();
		initRecyclerView();
		bindClickListeners();
		initPlaceholder();
	}

	private void initPlaceholder() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1020 is the request code used for every trip to the login screen. Whatever resultCode
		// comes back, the adapter is handed the current login user so its rows reflect a login
		// made there.
		if(requestCode == 1020){
			if(adapter != null){
				adapter.setLoginUser(BaseApplication.getLoginUserBean());
			}
		}
	}

	/**
	 * Fills productList and vipBanner from the response. Every exit path hides the wait dialog
	 * opened in initView, passing an empty string on silent failures or the server label on a
	 * non-1 code.
	 */
	private void loadVipDetail() {
		RequestSender.getVipProducts(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if(response == null){
					hideWaitDialog("");
					return;
				}
				String result = new String(response);
				ValueHolder holder = ResponseParser.parseResponse(result);
				if(holder == null){
					hideWaitDialog("");
					return;
				}
				if(holder.getCode() == 1){
					hideWaitDialog("");
					VipDetailInfo info = GsonUtils.fromJsonObject((JSONObject) holder.getPayload(),VipDetailInfo.class);
					productList = info.getProductinfo();
					vipBanner = info.getVipbanner();
					// The adapter may not exist yet when the response is handled. initRecyclerView
					// also passes both fields to the adapter constructor, so the data reaches the
					// adapter whichever step runs first.
					if(adapter != null && productList != null){
						adapter.setVipData(productList,vipBanner);
					}
				}else{
					hideWaitDialog(holder.getLabel());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] response, Throwable error) {
				hideWaitDialog(error.getMessage());
			}
		});
	}

	private void findView() {
		titleBar = (TitleBar) mBaseView.findViewById(R.id.tbar);
		recyclerView = (RecyclerView)mBaseView.findViewById(R.id.rv_content);
		dredgeVipText = (TextView)mBaseView.findViewById(R.id.tv_dredge_vip);
		inviteVipLayout = (LinearLayout) mBaseView.findViewById(R.id.ll_invite_vip);
		convertKeyText = (TextView) mBaseView.findViewById(R.id.tv_key_convert);
		pointConvertView = mBaseView.findViewById(R.id.tv_point_convert);
	}

	private void bindClickListeners() {
		inviteVipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
				// Invite requires a logged-in user; otherwise the login screen opens with request
				// code 1020 so onActivityResult can refresh the adapter.
				if(loginUserBean != null && loginUserBean.isLogin()){
					Intent intent = new Intent(BaseApplication.context(),InviteFriendActivity.class);
					intent.putExtra("type",0);
					startActivity(intent);
				}else{
					Intent intent = new Intent(BaseApplication.context(),AccountInput.class);
					startActivityForResult(intent,1020);
				}

			}
		});
		convertKeyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
				if(!loginUserBean.isLogin()){
					Intent intent = new Intent(BaseApplication.context(),AccountInput.class);
					startActivityForResult(intent,1020);
				}else{
					final CustomAlertDialog act = new CustomAlertDialog(DredgeVipActivity.this);
					act.setTitle(getString(R.string.vip_activation_code_exchange));
					act.addCancel();
					act.addInput(getString(R.string.please_input_active_code), 16,true);
					// The button only submits a non-empty code; an empty one shows a tip and the
					// dialog stays open.
					act.addBtn(4, getString(R.string.exchange_now), new CustomAlertDialog.ButtonClickListener() {
						@Override
						public void onClick(CustomAlertDialog dialog) {
							String code = dialog.getText();
							if(!TextUtils.isEmpty(code)){
								exchangeActivationCode(dialog,code);
							}else{
								BaseApplication.showToast(getString(R.string.vip_no_activation_code_tip));
							}
						}
					});
					act.show();
				}

			}
		});
		pointConvertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DredgeVipActivity.this,PointConvertActivity.class);
				startActivity(intent);
			}
		});
		dredgeVipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// products are not loaded yet
				if (productList == null) return;
				VipDetailBean selectedItem = null;
				for(int i=0;i<productList.size();i++){
					VipDetailBean item = productList.get(i);
					if (item.isChecked()) {
						selectedItem = item;
					}
				}
				if (selectedItem == null) return;
				LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
				if(loginUserBean!= null && loginUserBean.isLogin()){
					// The price, product number and extra live time travel through the pay dialog
					// and the order request to the success handling, where the live time decides
					// which success screen appears.
					showPayDialog(selectedItem.getPrice(), selectedItem.getProductno(),
							selectedItem.getExtraLiveTime());
				}else{
					Intent intent = new Intent(BaseApplication.context(),AccountInput.class);
					startActivityForResult(intent,1020);
				}

			}
		});
	}

	/**
	 * Only the JSON result path acts: it refreshes the watermark state, shows a toast and closes
	 * the input dialog. A plain-string result or an error leaves the dialog open so the user can
	 * retry.
	 */
	public void exchangeActivationCode(final CustomAlertDialog act,String key){
		RequestSender.exchangeActivationCode(key, AppContext.getInstance().getUserSignature(),new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
			@Override
			public void onResult(JSONObject data) {
				refreshVipState();
				BaseApplication.showToast(getString(R.string.vip_activite_success));
				act.close();
			}

			@Override
			public void onResult(String result) {
			}

			@Override
			public void onError() {

			}
		}));
	}

	/**
	 * Reloads the user data, then reacts to the result code in the message bundle. Code 1 hides
	 * the wait dialog and refreshes the adapter and watermark state. Codes 9 and 101 hide it with
	 * a failure text. Any other code leaves the wait dialog showing.
	 */
	private void refreshUserInfo() {
		showWaitDialog();
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int rtnCode = msg.getData().getInt("code");
				switch (rtnCode) {
					case 1:
						hideWaitDialog("");
						updateAdapterUser();
						refreshVipState();
						break;
					case 9:
					case 101:
						hideWaitDialog(getString(R.string.userinfo_query_failed));
						break;
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		};
		LoginManager.refreshUserData(new Handler(callback));
	}

	/**
	 * Pays with a ready-made order string through OrderPayTask and maps its callbacks to UI
	 * feedback.
	 */
	private void startOrderPayment(String orderStr,final String liveTime){
		new OrderPayTask(this,orderStr,new OrderPayTask.OrderPayCallback() {

			@Override
			public void onSuccess() {
				refreshUserInfo();
				// Whole minutes are passed on by integer division; for example a liveTime of "90"
				// gives 90 / 60 = 1 and the text "1". A value of zero or less instead opens
				// DredgeSucceedActivity and closes this screen.
				Integer time = Integer.valueOf(liveTime);
				if(time > 0){
					OpenVipSuccessDialogFragment dialog = OpenVipSuccessDialogFragment.newInstance("" + time / 60);
					getSupportFragmentManager()
							.beginTransaction()
							.add(dialog, "OpenVipSuccessDialogFragment")
							.commitAllowingStateLoss();
				}else{
					Intent intent = new Intent(DredgeVipActivity.this,DredgeSucceedActivity.class);
					startActivityForResult(intent,2020);
					close();
				}
			}

			@Override
			public void onPaying() {
				Toast.makeText(getApplication(), R.string.paying, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int code) {
				int message;
				// Unknown codes fall back to the generic pay error, so every error shows a toast.
				switch (code) {
					case 1:
						message = R.string.pay_error_result;
						break;
					case 2:
						message = R.string.pay_error_qrcode;
						break;
					case 3:
						message = R.string.pay_error_network;
						break;
					default:
						message = R.string.pay_error;
						break;
				}
				BaseApplication.showToast(getString(message));
			}

			@Override
			public void onCancel() {
				BaseApplication.showToast(getString(R.string.pay_cancel));
			}
		}).pay();
	}

	/**
	 * WxPayHelper is initialised with the app id before each payment, then given the whole order
	 * JSON as text. Success handling matches startOrderPayment, except the dialog is shown with
	 * show() rather than a state-loss-tolerant commit.
	 */
	private void startWxPay(String orderStr,final String liveTime){
		WxPayHelper.init(getApplicationContext(), AppConfig.wechatAppId);
		WxPayHelper.getInstance().pay(orderStr, new WxPayHelper.PayCallback() {
			@Override
			public void onSuccess() {
				refreshUserInfo();
				Integer time = Integer.valueOf(liveTime);
				if(time > 0){
					OpenVipSuccessDialogFragment dialog = OpenVipSuccessDialogFragment.newInstance("" + time / 60);
					dialog.show(getSupportFragmentManager(),"OpenVipSuccessDialogFragment");
				}else{
					Intent intent = new Intent(DredgeVipActivity.this,DredgeSucceedActivity.class);
					startActivityForResult(intent,2020);
					close();
				}
			}

			@Override
			public void onError(int code) {
				int message = -1;
				switch (code) {
					case 1:
						message = R.string.pay_no_wx_installed;
						break;
					case 2:
						message = R.string.pay_params_error;
						break;
					case 3:
						message = R.string.pay_failed;
						break;
				}
				// Codes other than 1 to 3 leave message at -1 and show nothing.
				if(message == -1) return;
				BaseApplication.showToast(getString(message));
			}

			@Override
			public void onCancel() {
				BaseApplication.showToast(getString(R.string.pay_cancel));
			}
		});
	}

	private void refreshVipState() {
		// Sets the watermark text only when no watermark image is set, so an existing image is
		// left alone.
		if(!BitmapUtils.hasWatermarkImage()){
			BitmapUtils.setWatermarkText("03");
		}
	}

	/**
	 * Creates the server order for the chosen method. Code 1 hands the payload to WxPayHelper for
	 * "wxpay", or reads its "orderString" field for any other method. Code 101 sends the user to
	 * log in. Any other code shows the raw response text.
	 */
	private void requestPayOrder(final String payMethod,String rechargeId,final String livTime){
		RequestSender.createPayOrder(AppContext.getToken(),
				rechargeId, payMethod, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
						if (responseBody == null) return;
						String response = new String(responseBody);
						ValueHolder ret = ResponseParser.parseResponse(response);
						if (ret == null) return;
						if (ret.getCode() == 1) {
							JSONObject contentJson = (JSONObject) ret.getPayload();
							if ("wxpay".equals(payMethod)) {
								String content = contentJson.toString();
								startWxPay(content,livTime);
							} else {
								// other pay methods receive a ready-made order string
								try {
									String orderString = contentJson.getString("orderString");
									startOrderPayment(orderString,livTime);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}else if(ret.getCode() == 101){
							Intent intent = new Intent(BaseApplication.context(),AccountInput.class);
							startActivityForResult(intent,1020);
						}else{
							BaseApplication.showToast(response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						BaseApplication.showToast(getString(R.string.pay_error_network));
					}
				});
	}

	/**
	 * note is shown by the dialog and is the product price from the pay button. The callback is
	 * set after show(), and selecting a method dismisses the dialog once the order request has
	 * been sent.
	 */
	private void showPayDialog(final String note,final String rechargeId ,final String livTime){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		final OpenVipPayDialogFragment payDialog = OpenVipPayDialogFragment.newInstance(note);
		payDialog.show(ft,"df");
		payDialog.setCallback(new OpenVipPayDialogFragment.PayCallback() {
			@Override
			public void onPaySelected(String payWay) {
				requestPayOrder(payWay, rechargeId,livTime);
				payDialog.dismiss();
			}
		});
	}

	private void initRecyclerView() {
		LoginUserBean loginUserBean = LoginManager.refreshVipInfo();
		// The button reads "open" when the user's other field is empty or vip is 0, and "renew"
		// otherwise. For example, vip 1 with a non-empty other field gives "renew".
		if(TextUtils.isEmpty(loginUserBean.getOther()) || loginUserBean.getVip() == 0 ){
			dredgeVipText.setText(R.string.vip_open_imm);
		}else{
			dredgeVipText.setText(R.string.vip_renew_imm);
		}
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		DefaultItemAnimator animator = new DefaultItemAnimator();
		// Change animations are off so rebinding a row after a data or user update does not
		// cross-fade.
		animator.setSupportsChangeAnimations(false);
		recyclerView.setItemAnimator(animator);
		// productList and vipBanner may still be null here; loadVipDetail supplies them later
		// through setVipData.
		adapter = new DredgeVip1Adapter(this, dredgeVipBeans, loginUserBean,productList,vipBanner);
		recyclerView.setAdapter(adapter);
	}

	private void initVipItems() {
		// Rows are added to the list in this order, and the list is handed to the adapter in
		// initRecyclerView in the same order. The integer in each constructor is the row kind the
		// adapter receives with that row.
		dredgeVipBeans = new ArrayList<>();
		DredgeVipBean vipBean = new DredgeVipBean(0);
		DredgeVipBean vipSpecial = new DredgeVipBean(3,"账号说明：","会员账号支持绑定3个设备使用，同一个账号不能同时登陆不同设备");
		DredgeVipBean vipSpecial2 = new DredgeVipBean(1,"星河课堂特权");
		DredgeVipBean vipFuncTitle = new DredgeVipBean(2,"高级功能");
		DredgeVipBean vipFunc = new DredgeVipBean(3,"PPT动画解析：","支持导入的ppt课件带动画播放，让授课更生动");
		DredgeVipBean vipFtf = new DredgeVipBean(3,"自定义水印：","默认会去掉视频右上角的星河课堂logo水印,也可以自定义个人文字或图片水印，同步录制到微课中，保护自有知识产权");
		DredgeVipBean vipFtf2 = new DredgeVipBean(3,"插入视频：","插入视频文件录制");
		DredgeVipBean vipFtf3 = new DredgeVipBean(3,"本地导入文件：","通过手机/Pad直接导入本地课件或音频文件录制");
		DredgeVipBean vipFtf4 = new DredgeVipBean(3,"竖屏录制模式：","专位小视频打造，轻松录制竖屏微课，完美适配抖音快手等小视屏浏览");
		DredgeVipBean vipFtf5 = new DredgeVipBean(3,"PDF备课导出：","备课笔记导出为pdf文档,可上传云端保存或直接分享给学生,方便笔记整理,让学习更高效");
		DredgeVipBean vipFuncVideoEditor = new DredgeVipBean(2,"视频编辑");
		DredgeVipBean vipFtfEdit = new DredgeVipBean(3,"添加封面：","设置视频封面封底");
		DredgeVipBean vipFtfEdit2 = new DredgeVipBean(3,"视频分割：","设置视频封面封底将视频分割成多段视频");
		DredgeVipBean vipFtfEdit3 = new DredgeVipBean(3,"片段删除：","删除视频中选择的某个片段区域");
		DredgeVipBean vipFtfEdit4 = new DredgeVipBean(3,"后期配音：","对原视频的声音进行后期替换配音");
		DredgeVipBean vipInteractionTitle = new DredgeVipBean(1,"星河学苑特权");
		DredgeVipBean vipNetDisk = new DredgeVipBean(3,"云平台存储空间：","100G云平台存储空间");
		DredgeVipBean vipHome = new DredgeVipBean(3,"视频播放无广告","");
		DredgeVipBean vipFuncInteraction = new DredgeVipBean(1,"星河互动教学特权");
		DredgeVipBean vipFtf6 = new DredgeVipBean(3,"超清投屏：","将手机/Pad屏幕同屏到电脑上，超清投屏");
		DredgeVipBean vipFtf7 = new DredgeVipBean(3,"画面满屏：","将手机/pAd端画面满屏适配到显示器上");
		DredgeVipBean vipFtf8 = new DredgeVipBean(3,"声音同步：","将手机/Pad端声音同步输出到电脑设备上");
		dredgeVipBeans.add(vipBean);
		dredgeVipBeans.add(vipSpecial);
		dredgeVipBeans.add(vipSpecial2);
		dredgeVipBeans.add(vipFuncTitle);
		dredgeVipBeans.add(vipFunc);
		dredgeVipBeans.add(vipFtf);
		dredgeVipBeans.add(vipFtf2);
		dredgeVipBeans.add(vipFtf3);
		dredgeVipBeans.add(vipFtf4);
		dredgeVipBeans.add(vipFtf5);
		dredgeVipBeans.add(vipFuncVideoEditor);
		dredgeVipBeans.add(vipFtfEdit);
		dredgeVipBeans.add(vipFtfEdit2);
		dredgeVipBeans.add(vipFtfEdit3);
		dredgeVipBeans.add(vipFtfEdit4);
		dredgeVipBeans.add(vipInteractionTitle);
		dredgeVipBeans.add(vipNetDisk);
		dredgeVipBeans.add(vipHome);
		dredgeVipBeans.add(vipFuncInteraction);
		dredgeVipBeans.add(vipFtf6);
		dredgeVipBeans.add(vipFtf7);
		dredgeVipBeans.add(vipFtf8);
	}

	private void initTbar() {
		titleBar.setTitle(getString(R.string.vip_open));
		titleBar.setLeftText(getString(R.string.back));
		titleBar.showLeftText();
		titleBar.showLeftIcon();
		titleBar.setLeftColor(Color.parseColor("#333333"));
		titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}


	private void updateAdapterUser(){
		// The refreshed user from LoginManager replaces the adapter's user; a null result leaves
		// the adapter unchanged.
		LoginUserBean loginUserBean = LoginManager.refreshVipInfo();
		if (loginUserBean == null)
			return;
		if (adapter != null) {
			adapter.setLoginUser(loginUserBean);
		}
	}

	/**
	 * Sets result code 2020 and a "result" extra of 2020 before finishing. The back button, both
	 * title bar controls and the success path all end here.
	 */
	private void close() {
		Intent intent = new Intent();
		intent.putExtra("result",2020);
		setResult(2020, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}

}
