/*
 * Post-clean result dialog that shows an HTML message and, when a native ad arrives before the
 * dialog is created, an ad card below it. The constructor builds every view up front and, if the
 * network is up, starts an ad load whose callback fills the card. onCreate fixes the window, shows
 * or hides the card from hasAd, and positions it once layout is known. show starts a fade-in and a
 * 3.3 second auto-close that fires only when no ad is visible; dismiss triggers the next ad
 * preload and, for an unclicked ad, a delayed broadcast to the touch service. Analytics events
 * record ad open, click and close.
 */
package com.calbevex.easytouch.holo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.settings.AppSettings;
import com.calbevex.easytouch.holo.util.AnalyticsUtils;
import com.calbevex.easytouch.holo.util.DensityUtils;
import com.calbevex.easytouch.holo.util.DeviceUtils;
import com.calbevex.easytouch.holo.util.NetworkChecker;
import com.calbevex.simpletools.common.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CleanSuccessDialog extends BaseDialog implements View.OnClickListener {

	private Context context;
	private View contentView;

	private ImageView closeButton;

	private ProgressBar progressBar;// 进度条
	private RelativeLayout progressLayout;
	TextView titleText;// 标题
	TextView actionText;// 广告按钮文字
	ImageView iconImage;// 广告图标
	ImageView coverImage;
	ImageView grayLine;
	private TextView messageView;
	private View adView;
	private View rootView;
	/**
	 * Must be set before the first show, because onCreate reads it once and parses it as HTML.
	 */
	public String message;
	private Handler handler = new Handler();// handler 用于延迟关闭对话框
	boolean hasImage = false;// 是否有封面
	public boolean hasAd = false;// 是否要展示广告
	public boolean shouldReportClose = true;//是否上报关闭事件
	/**
	 * Set at the end of onCreate; ads that load after that are dropped so the layout does not
	 * change under an open dialog.
	 */
	private boolean isCreated = false;
	/**
	 * True once onAdLoaded has queued the next preload, so dismiss does not queue a second one.
	 */
	private boolean preloaded = false;
	private View cleanView;
	private MvNativeHandler nativeHandler;
	private Campaign campaign;
	private Animation fadeInAnimation;
	/**
	 * Time of the latest show; dismiss uses it to hold the broadcast until 500 ms after showing.
	 */
	private long lastShowTime;
	/** One Volley queue for the process, so each image load does not start its own threads. */
	private static RequestQueue requestQueue;

	public CleanSuccessDialog(Context context) {
		super(context, R.style.NoDimDialog);
		hasAd = false;
		isCreated = false;
		this.context = context;
		// Inflated here rather than in onCreate so the ad callback can fill views before the
		// window exists.
		contentView = View.inflate(getContext(), R.layout.layout_cleansuccess, null);
		rootView = contentView.findViewById(R.id.rootview);
		adView = contentView.findViewById(R.id.rl_ad_view);
		coverImage = (ImageView) contentView.findViewById(R.id.iv_ad_cover);
		iconImage = (ImageView) contentView.findViewById(R.id.iv_ad_icon);
		closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
		titleText = (TextView) contentView.findViewById(R.id.tv_ad_title);
		actionText = (TextView) contentView.findViewById(R.id.tv_toinstall);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		progressLayout = (RelativeLayout) contentView.findViewById(R.id.rl_pb);
		grayLine = (ImageView) contentView.findViewById(R.id.iv_gray_line);
		closeButton.setOnClickListener(this);
		// Hidden until onCreate decides from hasAd.
		adView.setVisibility(View.GONE);
		cleanView = contentView.findViewById(R.id.ll_cleanView);
		// A tap anywhere on the content closes the dialog, so without an ad no close button is
		// needed.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});
		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.clean_success_fade_in);
		// Offline, no ad handler is created, hasAd stays false and the dialog shows only the
		// message.
		if (!NetworkChecker.isNetworkAvailable(getContext())) {
			hasAd = false;
			return;
		}
		Map<String, Object> properties = MvNativeHandler.getNativeProperties("YOUR_MOBVISTA_UNIT_ID");
		properties.put("facebook_placementid", "YOUR_FACEBOOK_PLACEMENT_ID");
		// Only one campaign is requested, and onAdLoaded uses just the first.
		properties.put("ad_num", 1);
		nativeHandler = new MvNativeHandler(properties, getContext());
		nativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {

			@Override
			public void onAdLoadError(String errorMessage) {
			}

			@Override
			public void onAdFramesLoaded(List<Frame> frames) {
			}

			@Override
			public void onAdLoaded(List<Campaign> campaigns, int template) {
				// An empty list, or one that arrives after onCreate, leaves hasAd false.
				if (!isCreated && campaigns != null && campaigns.size() > 0) {
					campaign = campaigns.get(0);
					if (campaign != null) {
						hasAd = true;
						shouldReportClose = true;
						setAd(campaign);
						// Ties the card to the campaign so taps on it reach onAdClick.
						nativeHandler.registerView(adView, campaign);
					}

					// Runs whenever a non-empty list arrived, even if its first entry was null,
					// and marks the preload done for dismiss.
					MobVistaSDK mvsdk = MobVistaSDKFactory.getMobVistaSDK();
					Map<String, Object> editpreloadproperties = new HashMap<String, Object>();
					editpreloadproperties.put("layout_type", 0);
					editpreloadproperties.put("facebook_placementid", "YOUR_FACEBOOK_PLACEMENT_ID");
					editpreloadproperties.put("unit_id", "YOUR_MOBVISTA_UNIT_ID");
					mvsdk.preload(editpreloadproperties);
					preloaded = true;
				}
			}

			@Override
			public void onAdClick(Campaign clickedCampaign) {
				Log.w("shuffleClick debug_info", "shuffleClick_onAdsClicked");
				// Clearing this suppresses the close event, and setting adClicked before
				// dismissing suppresses the delayed broadcast in dismiss.
				shouldReportClose = false;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "download");
				MobclickAgent.onEvent(getContext(), "apprecommend_clean", params);
				com.c.a.a_2.a(getContext(), "apprecommend_clean", "download");
				adClicked = true;
				if (isShowing()) {
					dismiss();
				}
			}
		});
		nativeHandler.load();
	}

	private boolean adClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A system window type lets the dialog appear from a service context without an activity.
		getWindow().setType(
				AppSettings.useSystemErrorWindow() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
						: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		setContentView(contentView);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Fixed 319 dp width and full height; vertical placement is done with the root view's top
		// margin in the layout listener below.
		attributes.width = DensityUtils.dpToPx(getContext(), 319);
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.windowAnimations = 0;
		getWindow().setAttributes(attributes);
		setCanceledOnTouchOutside(true);
		try {
			messageView = (TextView) contentView.findViewById(R.id.message);
			// Any failure parsing or setting the message is logged and creation continues.
			messageView.setText(Html.fromHtml(message));
		} catch (Exception e) {
			Logger.error("CleanSuccessDialog", e);
			e.printStackTrace();
		}
		// From here on onAdLoaded ignores new ads.
		isCreated = true;

		if (hasAd) {
			closeButton.setVisibility(View.VISIBLE);
			adView.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
		}

		// The open event counts only dialogs that actually show an ad.
		if (hasAd) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "open");
			MobclickAgent.onEvent(getContext(), "apprecommend_clean", params);
			com.c.a.a_2.a(getContext(), "apprecommend_clean", "open");
		}
		//初始化为true
		shouldReportClose = true;
		// Goes through BaseDialog.setOnDismissListener, so it is only recorded and runs after the
		// receiver cleanup.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Close is reported only for a shown ad that was not clicked; onAdClick clears
				// shouldReportClose first.
				if (shouldReportClose && hasAd) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", "close");
					MobclickAgent.onEvent(getContext(), "apprecommend_clean", params);
					com.c.a.a_2.a(getContext(), "apprecommend_clean", "close");
				}
			}
		});
		// Runs after the first layout, when cleanView and rootView have real heights.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int marginTop = context.getResources().getDimensionPixelSize(R.dimen.size_project_width);
				int[] screenSize = DeviceUtils.screenSize(context);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
				int cleanViewHeight = cleanView.getHeight();
				// Centers the block above the card. For example, a 1920 px screen, a 600 px
				// dimension and a 300 px clean view give (1920 - 600) / 2 - 300 = 360, plus 1 dp;
				// results below 8 dp are raised to 8 dp.
				marginTop = (screenSize[1] - marginTop)/2 - cleanViewHeight;
				marginTop = marginTop + DensityUtils.dpToPx(context, 1);
				if (marginTop < DensityUtils.dpToPx(getContext(), 8)) {
					marginTop = DensityUtils.dpToPx(getContext(), 8);
				}
				lp.topMargin = marginTop;
				// Bottom of the card plus an 8 dp gap, compared below against the usable height.
				dialogBottom = lp.topMargin + rootView.getHeight() + DensityUtils.dpToPx(getContext(), 8);
				//根据dialog的底部、状态栏的高度来确定，adCover显示与否
				if (hasImage) {
					// With a cover, the cover and its progress area are hidden when the card's
					// bottom would fall below the screen height minus the status bar.
					int windowHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();//windowheight,已经包含了statusbar
					int statusBarHeight = Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
					int realHeight = windowHeight - statusBarHeight;
					if (realHeight < dialogBottom) {
						progressLayout.setVisibility(View.GONE);
						coverImage.setVisibility(View.GONE);
					} else {
						progressLayout.setVisibility(View.VISIBLE);
						coverImage.setVisibility(View.VISIBLE);
					}
				}
				// Removed after one pass so later layouts, such as the cover resize, do not move
				// the dialog again.
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		AnalyticsUtils.trackEventWithLabel("mainpanel", "click", "apprecommend_clean");
	}
	
	private int dialogBottom;

	@Override
	public void dismiss() {
		// Preloads here only when onAdLoaded did not already do so.
		if (!preloaded) {
			MobVistaSDK mvsdk = MobVistaSDKFactory.getMobVistaSDK();
			Map<String, Object> editpreloadproperties = new HashMap<String, Object>();
			editpreloadproperties.put("layout_type", 0);
			editpreloadproperties.put("facebook_placementid", "YOUR_FACEBOOK_PLACEMENT_ID");
			editpreloadproperties.put("unit_id", "YOUR_MOBVISTA_UNIT_ID");
			mvsdk.preload(editpreloadproperties);
		}
		// 广告未被点击时，在显示至少 500ms 后发送 OPEN_TOUCH_ACTION 广播
		if (hasAd && !adClicked) {
			try {
				long currentTime = System.currentTimeMillis();
				long deltaTime = currentTime - lastShowTime;
				// Delay to reach 500 ms after show: shown 200 ms ago gives 300 ms, shown 800 ms
				// ago gives 0.
				deltaTime = deltaTime >= 500 ? 0 : 500 - deltaTime;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent open = new Intent();
						open.setAction(EasyTouchService.OPEN_TOUCH_ACTION);
						context.sendBroadcast(open);
					}
				}, deltaTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
		// Recorded after super.show so dismiss measures from when the window appeared.
		lastShowTime = System.currentTimeMillis();
		if (AppSettings.isAnimationEnabled()) {
			rootView.startAnimation(fadeInAnimation);
		}
		// After 3.3 s the dialog closes itself unless the ad card is on screen; with an ad, the
		// user closes it.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isShowing()) {
					if (!adView.isShown()) {
						dismiss();
					}
				}
			}
		}, 3300);
	}

	// 处理点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_close:
			if (isShowing()) {
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 拉取广告写入填充 （已注册handler为广告找的填充类）
	 * 
	 * @param campaign
	 */
	private void setAd(final Campaign campaign) {
		titleText.setText(campaign.getAppName());
		iconImage.setImageResource(R.drawable.ic_loading);
		loadImage(campaign.getIconUrl(), iconImage, false);
		// 处理封面的显示 和 广告封面出来前按钮的宽高
		if (campaign.getImageUrl() == null || TextUtils.isEmpty(campaign.getImageUrl())) {
			grayLine.setVisibility(View.GONE);
			coverImage.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
		} else {
			grayLine.setVisibility(View.VISIBLE);
			loadImage(campaign.getImageUrl(), coverImage, true);
			// Lets the layout listener check whether the cover fits before it is shown.
			hasImage = true;
		}
		// A missing call-to-action, or "Install" in any letter case, is replaced by the app's own
		// string resource.
		if (campaign.getAdCall() != null && !campaign.getAdCall().equalsIgnoreCase("Install")) {
			actionText.setText(campaign.getAdCall());
		} else {
			actionText.setText(R.string.explain_root_recommend_download);
		}
	}

	/**
	 * 加载图片并且展示
	 * 
	 * @param imageUrl
	 * @param imageView
	 * @param showProgress
	 *            是否先展示progressbar 再展示图片
	 */
	void loadImage(String imageUrl, final ImageView imageView, final boolean showProgress) {
		if (showProgress) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// Created lazily from the application context, so the shared queue does not keep a
		// dialog's context.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// Max width and height of 0 mean no downscaling; RGB_565 uses 2 bytes per pixel instead of
		// 4.
		requestQueue.add(
				new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						try {
							// A null bitmap skips resizing but is still set on the view.
							if (bitmap != null) {
								if (showProgress) {
									hasImage = true;
									int width = bitmap.getWidth();
									int height = bitmap.getHeight();
									// 处理bitmap的宽高
									RelativeLayout.LayoutParams imgLay = (android.widget.RelativeLayout.LayoutParams) imageView
											.getLayoutParams();
									RelativeLayout.LayoutParams pbLay = (android.widget.RelativeLayout.LayoutParams) progressLayout
											.getLayoutParams();
									// The cover keeps the image's aspect ratio at a 300 dp width.
									// For example, a 1200x628 image with dpToPx(300) = 900 gives
									// 471 px. A zero dimension falls back to 157 dp.
									if (width != 0 && height != 0) {
										// 重新设置图片和 pb 的高度
										imgLay.height = (int) (1.0f * height / width * DensityUtils.dpToPx(getContext(), 300));
										// The progress area matches the cover height so hiding the
										// bar does not shift the card.
										pbLay.height = imgLay.height;
									} else {
										imgLay.height = DensityUtils.dpToPx(getContext(), 157);
										pbLay.height = DensityUtils.dpToPx(getContext(), 157);
									}
									imageView.setLayoutParams(imgLay);
									progressLayout.setLayoutParams(pbLay);
								}
							}
							imageView.setImageBitmap(bitmap);
							if (showProgress) {
								progressBar.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.error("CleanSuccessDialog", e);
						}
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

					// On error the icon keeps its loading placeholder and the cover's progress bar
					// stays visible.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	}

}
