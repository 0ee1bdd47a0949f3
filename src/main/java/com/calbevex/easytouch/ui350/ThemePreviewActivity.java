/*
 * Shows a full-screen preview of one theme passed in the launching intent, and drives its
 * download, install and apply steps from a single button whose look depends on theme.status.
 * Images load through Universal Image Loader, and the author lines are chosen from whichever
 * author fields are filled. Downloads are handed to DownloadService with success, progress and
 * failure broadcasts, which come back to downloadReceiver. That receiver extracts the theme on a
 * worker thread and posts the result to messageHandler on the UI thread. Every path ends in
 * refreshDownloadState, which turns the current status into button text, colour and progress
 * visibility.
 */
package com.calbevex.easytouch.ui350;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.stats.EventStats;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.calbevex.common.download.DownloadService;
import com.calbevex.common.download.DownloadTask;
import com.calbevex.common.download.DownloadTasks;
import com.calbevex.common.download.exception.NetworkException;
import com.calbevex.common.download.exception.ServerException;
import com.calbevex.common.download.store.ProgressStore;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.bean.ThemeBean;
import com.calbevex.easytouch.holo.helper.ActionDispatcher;
import com.calbevex.easytouch.holo.helper.ResourceUtils;
import com.calbevex.easytouch.holo.settings.AppSettings;
import com.calbevex.easytouch.holo.stats.PushMessageStats;
import com.calbevex.easytouch.holo.util.AppConfig;
import com.calbevex.easytouch.holo.util.AppSwitcher;
import com.calbevex.easytouch.holo.util.StorageUtils;
import com.calbevex.easytouch.holo.util.ImageLoaderFactory;
import com.calbevex.easytouch.holo.util.NetworkChecker;
import com.calbevex.easytouch.holo.util.ProcessInstaller;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

@SuppressLint("NewApi")
public class ThemePreviewActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Tag used for every Logger.logException call in this class, including those in the static
	 * helpers.
	 */
	static final String TAG = ThemePreviewActivity.class
			.getSimpleName();
	RelativeLayout searchLayout;
	ImageView iconImage;
	ImageView panelImage;
	private ImageView panelBackground;
	ImageView searchImage;
	private ProgressBar searchCoverProgress;
	private ImageView closeButton;
	private TextView themeNameText;
	private TextView authorNameText;
	private TextView authorHomeText;
	private TextView downloadText;
	private ProgressBar themeProgress;
	private ImageView downloadContinueIcon;
	private RelativeLayout bottomLayout;
	/**
	 * The bean being previewed; its status field is read and rewritten by the click handler, the
	 * receiver, the handler and refreshDownloadState, so the on-screen state always follows this
	 * one object.
	 */
	ThemeBean theme;
	Context context;
 
	ProgressBar coverProgress;
	private Intent downloadIntent;
	private boolean fromPush;
	private String pushThemeName;
	private String messageId;
	public boolean refreshPending = false;
	public boolean forceRefresh = false;
    /**
     * Shared by installTheme and the unzip-start broadcast; each checks isShowing first, so at
     * most one install dialog is opened at a time.
     */
    private ProgressDialog progressDialog;
    private ResourceUtils themeHelper;
    /**
     * Percentage of a paused download, set only by refreshDownloadState(true) and shown only when
     * status is 7.
     */
    private int downloadPercent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_preview);
		// On API 21+ the content is laid out under a transparent status bar; older versions fall
		// back to plain full screen.
		if(Build.VERSION.SDK_INT >= 21){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);  
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
			window.setStatusBarColor(Color.TRANSPARENT);  
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		Intent processIntent = getIntent();
		if(processIntent == null){
			finish();
		}
		// The callback manager must exist before the share dialog registers with it, and
		// onActivityResult forwards results to it so these callbacks fire.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
			new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					// A success toast is shown only when the native app is not found among
					// installed packages.
					if(!isFacebookInstalled(context)){
						Toast.makeText(ThemePreviewActivity.this, R.string.shared_suc, Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onCancel() {
					Toast.makeText(ThemePreviewActivity.this, R.string.shared_cancel, Toast.LENGTH_LONG).show();
				}
				@Override
				public void onError(FacebookException error) {
					Toast.makeText(ThemePreviewActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
				}
		});
		// context is assigned after the share callback is registered; this is fine because the
		// callback only reads it when a share finishes.
		context = this;
		theme = (ThemeBean) getIntent().getSerializableExtra("themeBean");
		fromPush = getIntent().getBooleanExtra("pushTheme_flag", false);
		pushThemeName = getIntent().getStringExtra("pushTheme");
		messageId = getIntent().getStringExtra("messageid");
		// Without a theme nothing can be shown, so the activity closes before any receiver is
		// registered; onDestroy relies on this by unregistering only when theme is non-null.
		if (theme == null) {
			finish();
			return;
		}
		themeHelper = ResourceUtils.getInstance();
		closeButton = (ImageView) findViewById(R.id.img_close);
		closeButton.setOnClickListener(this);
		panelBackground = (ImageView) findViewById(R.id.iv_panel_background);
		searchLayout = (RelativeLayout) findViewById(R.id.img_searchlayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.re_bottom);
		panelImage = (ImageView) findViewById(R.id.img_panel);
		searchImage = (ImageView) findViewById(R.id.img_search);
		coverProgress = (ProgressBar) findViewById(R.id.load_cover_progressbar);
		searchCoverProgress = (ProgressBar) findViewById(R.id.load_search_cover_progressbar);
		iconImage = (ImageView) findViewById(R.id.img_icon);
		themeNameText = (TextView) findViewById(R.id.tv_theme_name);
		authorNameText = (TextView) findViewById(R.id.tv_author_name);
		authorHomeText = (TextView) findViewById(R.id.tv_authorhome);
		downloadText = (TextView) findViewById(R.id.tv_download);
		themeProgress = (ProgressBar) findViewById(R.id.pb_theme);
		downloadContinueIcon = (ImageView) findViewById(R.id.iv_download_continue);
        shareLayout = (RelativeLayout) findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(this);
		// Pushes the close button down by the system status_bar_height dimension so it is not
		// drawn under the transparent status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			RelativeLayout.LayoutParams rLayoutParams =  (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
			rLayoutParams.topMargin = rLayoutParams.topMargin + Resources.getSystem().getDimensionPixelSize(
					Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
		}
		// Adds a 70-pixel bottom margin (setMargins takes pixels) so the bottom bar clears an
		// on-screen navigation bar; if the parent does not use LinearLayout params, the cast fails
		// and is only logged.
		if(isNavigationBarShown(context)){
			try{
				LinearLayout.LayoutParams rLayoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
				rLayoutParams.setMargins(0, 0, 0, 70);
				bottomLayout.setLayoutParams(rLayoutParams);
			}catch(Exception e){
				e.printStackTrace();
				Logger.logException(TAG, e);
			}
		}

		themeNameText.setText(theme.name);
		
		downloadText.setOnClickListener(this);
		downloadContinueIcon.setOnClickListener(this);
		ImageLoader imageLoader = ImageLoaderFactory.getImageLoader(getApplicationContext());
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.resetViewBeforeLoading(false);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.displayer(new FadeInBitmapDisplayer(300));
		builder.handler(new Handler());
		DisplayImageOptions displayImageOptions = builder.build();
		// The panel background uses the same settings as the options above, built as a separate
		// instance.
		DisplayImageOptions.Builder builder_panel = new DisplayImageOptions.Builder();
		builder_panel.resetViewBeforeLoading(false);
		builder_panel.cacheInMemory(true);
		builder_panel.cacheOnDisk(true);
		builder_panel.displayer(new FadeInBitmapDisplayer(300));
		builder_panel.handler(new Handler());
		DisplayImageOptions options_panel = builder_panel.build();
		imageLoader.displayImage(theme.backgroundUrl, panelBackground,options_panel);
		imageLoader.displayImage(theme.searchImageUrl, searchImage,
				displayImageOptions,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					// Sets the view height so the image keeps its aspect ratio at the size_dialog
					// width; e.g. a 400x200 image with size_dialog of 300px gives s = 0.5 and
					// height = 150.
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						searchLayout.setVisibility(View.VISIBLE);
						if (loadedImage != null) {
							searchImage.setBackgroundDrawable(null);
						    int w = loadedImage.getWidth();
						    int h = loadedImage.getHeight();
						    double s = (double)h / w;
						    int height = (int) (s * getResources().getDimensionPixelSize(R.dimen.size_dialog));
							ViewGroup.LayoutParams layoutParams = searchImage
									.getLayoutParams();
							layoutParams.height = height;
						}
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}
				});
		// The cover progress bar is shown when loading starts and hidden on failure, completion or
		// cancel, so it never stays visible after a finished request.
		imageLoader.displayImage(theme.panelUrl, panelImage,
				displayImageOptions,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						coverProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						coverProgress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							panelImage.setBackgroundDrawable(null);
							int w = loadedImage.getWidth();
						    int h = loadedImage.getHeight();
						    double s = (double)h / w;
						    int height = (int) (s * getResources().getDimensionPixelSize(R.dimen.size_dialog));
							ViewGroup.LayoutParams layoutParams = panelImage
									.getLayoutParams();
							layoutParams.height = height;
						}
						super.onLoadingComplete(imageUri, view, loadedImage);
						coverProgress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
						coverProgress.setVisibility(View.GONE);
					}
				});
		// The icon shows the same placeholder while loading, for an empty URL and on failure;
		// RGB_565 halves memory per pixel because the icon needs no alpha.
		DisplayImageOptions.Builder iconBuilder = new DisplayImageOptions.Builder();
		iconBuilder.showImageOnLoading(R.drawable.picture_empty96);
		iconBuilder.showImageForEmptyUri(R.drawable.picture_empty96);
		iconBuilder.showImageOnLoading(R.drawable.picture_empty96);
		iconBuilder.showImageOnFail(R.drawable.picture_empty96);
		iconBuilder.cacheInMemory(true);
		iconBuilder.cacheOnDisk(true);
		iconBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions iconDisplayImageOptions = iconBuilder.build();
		imageLoader.displayImage(theme.iconUrl, iconImage,iconDisplayImageOptions, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				iconImage.setBackgroundDrawable(null);
			}
		});
		// Author display picks one of three cases: a filled authorName hides the homepage link and
		// person icon; otherwise a filled author or homepage keeps whichever is present and shows
		// author as the name; otherwise all three views are hidden. E.g. author "A" with no
		// homepage shows only "Author:A".
		String name = theme.author;
		String authorHome = theme.authorHomepage;
		String authorName = theme.authorName;
		if(authorName != null && authorName != "" && !authorName.equals(""))
		{
			authorHomeText.setVisibility(View.GONE);
			findViewById(R.id.ima_person).setVisibility(View.GONE);
		}
		else if( (name != null && name != "" && !name.equals("")) || (authorHome != null && authorHome != "" && !authorHome.equals("")) )
		{
			if((name == null || name == "" || name.equals("")))
			{
				authorNameText.setVisibility(View.GONE);
			}
			if( (authorHome == null || authorHome == "" || authorHome.equals(""))) 
			{
				findViewById(R.id.ima_person).setVisibility(View.GONE);
				authorHomeText.setVisibility(View.GONE);
			}
			authorName = name;
		}
		else
		{
			authorNameText.setVisibility(View.GONE);
			findViewById(R.id.ima_person).setVisibility(View.GONE);
			authorHomeText.setVisibility(View.GONE);
		}
		// The label is built only for views still visible after the branches above, so hidden
		// views never get text.
		if(authorNameText.getVisibility()!=View.GONE)
		{
			String authorStr = context.getResources().getString(R.string.author);
			authorNameText.setText(authorStr + ":" + authorName);	
		}
		if(authorHomeText.getVisibility()!=View.GONE)
		{
			String authorHomeStr = context.getResources().getString(R.string.authorhome);
			authorHomeText.setText(authorHomeStr);
			authorHomeText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				AppSwitcher.openUrl(context,theme.authorHomepage);				
				}
			});
		}	
		// Passing true lets a partial download left on disk show up as the resumable state on
		// first display.
		refreshDownloadState(true);
		scrollView = (NestedScrollView) findViewById(R.id.scrollview);
		// When no navigation bar is detected, the scroll view jumps to the bottom once after the
		// first layout pass, where sizes are known; removing the listener stops it from repeating
		// on later layouts.
		if(!isNavigationBarShown(context)){
			findViewById(R.id.scrollview).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	            	try{
	            		if(Build.VERSION.SDK_INT >= 14){
							if (scrollView.canScrollVertically(1)) {
								scrollView.fullScroll(View.FOCUS_DOWN);
							}
						}else{
							scrollView.fullScroll(View.FOCUS_DOWN);
						}
	            	}catch(Exception e){
	            		e.printStackTrace();
	            		Logger.logException(TAG, e);
	            	}
	            	scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            }
	        });
		}
		// These actions match the intents that startDownloadTask builds, plus the purchase and
		// unzip actions, so every download outcome for the theme comes back to downloadReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS");
		filter.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC");
		filter.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL");
		filter.addAction("com.calbevex.easytouch.holo.ACTION_THEME_DOWNLOAD_PROGRESS");
		filter.addAction("com.calbevex.intent.ACTION_THEME_UPZIP_START");
		context.registerReceiver(downloadReceiver, filter);

	}
	private RelativeLayout shareLayout;
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	/**
	 * Scans every installed package for an exact name match; any exception while listing packages
	 * leaves the result false.
	 */
	public static boolean isFacebookInstalled(Context context) {
        boolean isFacebookInstalled = false;
        String FACEBOOK_PACKAGENAME = "com.facebook.katana";
        try {
            List<PackageInfo> list = context.getPackageManager()
                    .getInstalledPackages(0);
            if (list != null)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    if (list.get(i).packageName.equals(FACEBOOK_PACKAGENAME))
                    {
                    	isFacebookInstalled = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFacebookInstalled;
    }
	/**
	 * Starts from the platform config_showNavigationBar resource and lets the qemu.hw.mainkeys
	 * property override it; without that resource it falls back to the absence of a permanent menu
	 * key on API 11+. Any error, including Throwable, leaves the result false.
	 */
	private static boolean isNavigationBarShown(Context context) {
		boolean show=false;
		try{
			Resources resources = context.getResources();
			int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
			if (id != 0) {
				show = resources.getBoolean(id);
				String navShow = getMainKeysProperty();
				// "qemu.hw.mainkeys" overrides the resource: "1" means hardware keys, "0" means a navigation bar
				if ("1".equals(navShow))  
				{  
					show = false;
				} 
				else if ("0".equals(navShow))
				{
					show = true;
				}
			}else{
				if(Build.VERSION.SDK_INT >= 11){
					boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
					show = !hasMenuKey;
				}
			}
		}catch(Exception e){
			Logger.logException(TAG, e);
			e.printStackTrace();
		}catch(Throwable e){
			Logger.logException(TAG, e);
			e.printStackTrace();
		}
		return show;
	}

	/**
	 * Reads the hidden SystemProperties.get by reflection on API 19+ only; any failure returns
	 * null, and null makes the caller keep the resource value.
	 */
	private static String getMainKeysProperty(){
		if(Build.VERSION.SDK_INT >= 19){
			try {
				Class c = Class.forName("android.os.SystemProperties");
				Method m;
				m = c.getDeclaredMethod("get", new Class[] {
					    String.class });
				m.setAccessible(true);
				return (String) m.invoke(null, new Object[] { "qemu.hw.mainkeys"});
			} catch (Throwable e) {
				
			}
		}
		return null;
	}
	
	/**
	 * Created on the activity's main thread, so handleMessage and every posted Runnable run on the
	 * UI thread and may touch views.
	 */
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message code 10005 carries the theme name in obj; it marks the previewed theme as
			// status 5 and then either tells the running service to switch or applies the theme
			// directly.
			case 10005:
				final String themeName = (String) msg.obj;
				theme.status = 5;
				// The UI refresh and the theme switch are posted to run after this message
				// finishes, while the praise check below runs right away.
				messageHandler.post(new Runnable() {
					
					@Override
					public void run() {
						refreshDownloadState(false);
						// A running service is told by broadcast with changetype 0 and the theme
						// name; otherwise ResourceUtils applies the theme itself.
						if(AppSettings.isServiceRunning()){
							Intent intent = new Intent();
							intent.setAction(EasyTouchService.THEME_CHANGED_ACTION);
							intent.putExtra("changetype", 0);
							intent.putExtra("theme", themeName);
							context.sendBroadcast(intent);
						}else{
							ResourceUtils.useTheme(themeName);
						}
					}
				});
				
				// Logs the praise-box event to both analytics backends only when shouldShowPraise
				// returns true for this theme.
				ActionDispatcher dispatch = new ActionDispatcher(context);
				boolean send = dispatch.shouldShowPraise(themeName);
				if(send){
					HashMap<String,String> data = new HashMap<String,String>();
					data.put("type", "theme");
					MobclickAgent.onEvent(context, "pop_praisebox", data);
					EventStats.onEvent(context, "pop_praisebox", "theme");
				}
				
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Handles the broadcasts built in startDownloadTask and the unzip-start action; each branch
	 * reads the bean from the "theme" extra.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After a purchase download the theme is installed like a plain download, and a
			// theme_download_success event is also logged with the theme id.
			if("com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS".equals(action)){
				final ThemeBean themeBean = (ThemeBean) intent
						.getSerializableExtra("theme");
                    String toastContent = context.getString(R.string.updatedialog_success, themeBean.name);
                    
                    Snackbar.make(downloadText, toastContent + ":"
                            + themeBean.name, Snackbar.LENGTH_LONG).show();
				
				installTheme(context, themeBean);
				String keySP = ResourceUtils.getStatKey(ThemePreviewActivity.this.context);
				HashMap<String,String> map = new HashMap<String,String>();
				map.put(keySP, themeBean.themeId);
				map.put("name", themeBean.name);
				EventStats.onEvent(ThemePreviewActivity.this.context,
						"theme_download_success", themeBean.themeId);

				
			}else if("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC".equals(action)){
				final ThemeBean themeBean = (ThemeBean) intent
						.getSerializableExtra("theme");
				int position = (Integer) intent.getSerializableExtra("position");
					String toastContent = context.getString(R.string.updatedialog_success, themeBean.name);
					
					Snackbar.make(downloadText, toastContent + ":"
							+ themeBean.name, Snackbar.LENGTH_LONG).show();
				installTheme(context, themeBean);
			}else if("com.calbevex.intent.ACTION_THEME_UPZIP_START".equals(action)){
				// Posted to the handler so the dialog is created on the UI thread; the isShowing
				// check stops a second dialog when installTheme has already opened one.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog == null || !progressDialog.isShowing()) {
							progressDialog = ProgressDialog.show(ThemePreviewActivity.this, "",
									getResources().getString(R.string.activity_themeshop_theme_isinstalling));
						}
					}
				});
			}else if("com.calbevex.easytouch.holo.ACTION_THEME_DOWNLOAD_PROGRESS".equals(action)){
			    // Values above 100 are dropped; for this theme, refreshDownloadState(false)
			    // redraws status 6, which reads its percentage from the running DownloadTask
			    // rather than from this extra.
			    int progress = intent.getIntExtra("progress", 0);
			    if (progress > 100) {
			        return;
                }
				final ThemeBean themeBean = (ThemeBean) intent
						.getSerializableExtra("theme");
				if(themeBean != null && themeBean.themeId.equals(theme.themeId))
	            {
	                refreshDownloadState(false);
                }
			}else if("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL".equals(action)){
				final ThemeBean themeBean = (ThemeBean) intent
						.getSerializableExtra("theme");
				// The failed exception's class arrives as a Serializable extra, with a Parcelable
				// read as fallback. Matching uses equals, not instanceof, so a subclass of a
				// listed exception falls through to the generic download-failed message.
				try {
					Class<?> ex = (Class<?>) intent
							.getSerializableExtra("exception");
					if (ex == null) {
						ex = (Class<?>) (Object) intent.getParcelableExtra("exception");
					}
					if (ex != null) {
						if (ex.equals(ServerException.class)) {
                            String toastContent = context.getString(R.string.toast_server_error,
                                    themeBean.name);
                            
                            Snackbar.make(downloadText, toastContent,
                                    Snackbar.LENGTH_LONG).show();
						} else if (ex.equals(ConnectTimeoutException.class)||
								ex.equals(SocketTimeoutException.class)) {
                            String toastContent = context.getString(R.string.toast_socket_time_out,
                                    themeBean.name);
                            
                            Snackbar.make(downloadText, toastContent,
                                    Snackbar.LENGTH_LONG).show();
						} else if (ex.equals(NetworkException.class)||
								ex.equals(HttpHostConnectException.class)) {
                            String toastContent = context.getString(R.string.toast_network_error,
                                    themeBean.name);
                            
                            Snackbar.make(downloadText, toastContent,
                                    Snackbar.LENGTH_LONG).show();
						} else if (ex.equals(IOException.class)) {
                            String toastContent = context.getString(R.string.toast_io_exception,
                                    themeBean.name);
                            
                            Snackbar.make(downloadText, toastContent,
                                    Snackbar.LENGTH_LONG).show();
						}else if (ex.equals(SocketException.class) ) {
                            String toastContent = context.getString(R.string.toast_socket_time_out,
                                    themeBean.name);
                            
                            Snackbar.make(downloadText, toastContent,
                                    Snackbar.LENGTH_LONG).show();
                        } else if (ex.equals(FileNotFoundException.class)) {
                            String toastContent = context.getString(R.string.toast_file_not_found,
                                    themeBean.name);
                            
                            Snackbar.make(downloadText, toastContent,
                                    Snackbar.LENGTH_LONG).show();
						} else{
                            String toastContent = context.getString(
                                    R.string.toast_theme_download_fail, themeBean.name);
                            
                            Snackbar.make(downloadText, toastContent,
                                    Snackbar.LENGTH_LONG).show();
						}
					}
					ex.toString();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.logException(TAG, e);
				}
				
				themeBean.status = 2;
				// Only the previewed theme is reset to status 2; refreshing with true then
				// re-checks the disk, so a leftover .tmp file and a stored total size turn it into
				// status 7 with the continue icon.
				if(themeBean != null && themeBean.themeId.equals(theme.themeId))
	            {
	                theme.status = 2;
		            refreshDownloadState(true);
                }
			}
		}

	};
	NestedScrollView scrollView;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (theme != null) {
			unregisterReceiver(downloadReceiver);
		}
	}

	

	@Override
	protected void onResume() {
	    super.onResume();
		refreshDownloadState(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * With checkPaused, a theme with no running task but a stored total size and a non-empty .tmp
	  * file is moved to status 7. E.g. total 2,000,000 bytes and a 500,000-byte temp file give 25;
	  * the 1f factor forces float division, since 500000/2000000 in long math would give 0.
	  */
	 private void refreshDownloadState(boolean checkPaused) {
		 // a partly downloaded file with no running task means the download was paused
		 if(checkPaused && !DownloadTasks.tasks.containsKey(DownloadService.getTaskKey(theme.themeId, theme.version))){
			 long totalSize = (Long) ProgressStore.getInstance(context).get(DownloadService.getTaskKey(theme.themeId, theme.version), 0L);
			 if(totalSize>0){
				 String themeDir = ResourceUtils.getThemeDir();
				 String zipPath = DownloadService.getFilePath(themeDir, theme.themeId, theme.version);
				 String tempPath = zipPath + ".tmp";
				 File tempFile = new File(tempPath);
				 if(tempFile.exists() && tempFile.length()>0){
					 downloadPercent = (int) (tempFile.length()* 1f / totalSize * 100);
					 theme.status = 7;
				 }
			 }
		 }
		 // Enabled state, text colour and the continue icon are reset before the switch, so each
		 // case only changes what differs; status 5 gets the accent colour and is the only case
		 // that disables the button.
		 downloadText.setEnabled(true);
		 downloadText.setTextColor(getResources().getColor(theme.status==5?R.color.client_colorAccent:R.color.white));
		 downloadContinueIcon.setVisibility(View.GONE);
				 switch (theme.status) {
			 					case 1:
			 						downloadText.setBackgroundResource(R.drawable.ripple_theme_button_free);
			 						downloadText.setText(context.getString(R.string.free));
			 						downloadText.setVisibility(View.VISIBLE);
			 						themeProgress.setVisibility(View.GONE);
			 						break;
			 
			 					case 2:
			 						downloadText.setBackgroundResource(R.drawable.ripple_theme_button_download);
			 						downloadText.setText(R.string.activity_theme_market_status_bought);
			 						downloadText.setVisibility(View.VISIBLE);
			 						themeProgress.setVisibility(View.GONE);
			 						break;
			 
			 					case 3:
			 						downloadText.setBackgroundResource(R.drawable.ripple_theme_button_download);
			 						downloadText.setText(R.string.activity_theme_market_status_Installed);
			 						downloadText.setVisibility(View.VISIBLE);
			 						themeProgress.setVisibility(View.GONE);
			 						break;
			 
			 					case 4:
			 						downloadText.setBackgroundResource(R.drawable.ripple_theme_button_update);
			 						downloadText.setText(R.string.activity_theme_market_status_update);
			 						downloadText.setVisibility(View.VISIBLE);
			 						themeProgress.setVisibility(View.GONE);
			 						break;
			 
			 					case 5:
			 						downloadText.setEnabled(false);
			 						downloadText.setBackgroundResource(R.drawable.ripple_theme_button_using);
			 						downloadText.setText(R.string.activity_theme_market_status_Using);
			 						downloadText.setVisibility(View.VISIBLE);
			 						themeProgress.setVisibility(View.GONE);
			 						break;
			 
			 					// A live task supplies its progress; with no task the theme files
			 					// on disk decide between status 3 and status 2, so a download that
			 					// ended while away does not stay stuck on the progress bar.
			 					case 6:
			 						downloadText.setVisibility(View.GONE);
			 						themeProgress.setVisibility(View.VISIBLE);
			 						DownloadTask task = DownloadTasks.tasks
			 								.get(DownloadService.getTaskKey(theme.themeId, theme.version));
			 						if (task != null) {
			 							int percentage = task.progress;
			 							themeProgress.setProgress(percentage);
			 						} else {
			 							if (isThemeInstalled(theme.themeId)) {
			 								theme.status = 3;
			 								downloadText.setBackgroundResource(R.drawable.ripple_theme_button_download);
			 								downloadText.setText(R.string.activity_theme_market_status_Installed);
			 								downloadText.setVisibility(View.VISIBLE);
			 								themeProgress.setVisibility(View.GONE);
			 							} else {
			 								theme.status = 2;
			 								downloadText.setBackgroundResource(R.drawable.ripple_theme_button_download);
			 								downloadText.setText(R.string.activity_theme_market_status_bought);
			 								downloadText.setVisibility(View.VISIBLE);
			 								themeProgress.setVisibility(View.GONE);
			 							}
			 						}
			 						break;
		 						// Shows the percentage computed in the paused check, with the
		 						// continue icon as the way to resume.
		 						case 7:
		 							downloadText.setVisibility(View.GONE);
		 							themeProgress.setVisibility(View.VISIBLE);
		 							downloadContinueIcon.setVisibility(View.VISIBLE);
		 							themeProgress.setProgress(downloadPercent);
		 							break;
	 							// Any other status keeps the reset state set before the switch.
	 							default:
	 							}
		}
		@Override
		public void onClick(View v) {
				switch (v.getId()) {
				case R.id.img_close:
					finish();
					break;
				case R.id.tv_download:
				case R.id.iv_download_continue:
					switch (theme.status) {
					// Statuses 2 and 4 start a fresh, non-purchase download.
					case 2:
						startThemeDownload(theme, false);
						break;
	
					case 3:
						// messageHandler is passed to applyTheme; handleMessage reacts to code
						// 10005 by updating the status and switching the theme.
						themeHelper.prepareThemeChange();
						final String themeID = theme.themeId;
						final String pkg = ResourceUtils.getPackageType(context);
						themeHelper.applyTheme(0, messageHandler, this, pkg, themeID);
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("type", pkg);
						MobclickAgent.onEvent(context, "change_theme", map);
						EventStats.onEvent(context, "change_theme", pkg);
						break;
	
					case 4:
						startThemeDownload(theme, false);
						break;
	
					// Statuses 5 and 6 do nothing, so taps during a download or on the applied
					// theme are ignored.
					case 5:
						break;
					case 6:
	
						break;
					// Resumes the download with resume = true, so the progress bar stays as
					// refreshDownloadState set it and only the continue icon is hidden.
					case 7:
						startDownloadTask(true, ResourceUtils.getThemeDir(), theme, true);
						break;
					// Status 1 starts a purchase download and logs a theme_buy event keyed by the
					// stat key.
					case 1:
						startThemeDownload(theme, true);
						String keySP = ResourceUtils.getStatKey(context);
						map = new HashMap<String,String>();
						map.put(keySP, theme.themeId);
						MobclickAgent.onEvent(context, "theme_buy", map);
						EventStats.onEvent(context, "theme_buy", theme.themeId);
						break;
					default:
					}
				// The download cases above fall through to this break.
				default:
					break;
				case R.id.ll_share:
					// Sharing needs a network and a ShareDialog that can show link content; one
					// channel value swaps the short URL for info_share_url plus this package name.
					if(!NetworkChecker.isNetworkAvailable(this)){
						Snackbar.make(downloadText, context.getString(R.string.error_network_not_available), Snackbar.LENGTH_SHORT).show();
					}else{
						if (ShareDialog.canShow(ShareLinkContent.class)) {
							String shortShareUrl = getString(R.string.short_info_share_url);
							boolean isAmazon = "amazon".equals(ResourceUtils.getChannel(this));
							if(isAmazon){
								shortShareUrl = getString(R.string.info_share_url) + getPackageName();
							}
			                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
			                        .setContentTitle(getString(R.string.str_share_title))
			                        .setContentDescription(getString(R.string.str_apksharecontent))
			                        .setImageUrl(Uri.parse(theme.backgroundUrl))
			                        .setContentUrl(Uri.parse(shortShareUrl))
			                        .build();
			                shareDialog.show(shareLinkContent);
						}
					}
					break;
				}
			}
		/**
		 * When the activity was opened from a push for this exact theme and the network is up, the
		 * download is reported on a background thread so the UI is not blocked; then the download
		 * starts without resume.
		 */
		private void startThemeDownload(ThemeBean themeBean, boolean buy) {
			String keySP = ResourceUtils.getStatKey(context);
			HashMap<String,String> map = new HashMap<String,String>();
			map.put(keySP, themeBean.themeId);
			map.put("name", themeBean.name);
			if(NetworkChecker.isNetworkAvailable(context) && fromPush && themeBean.themeId.equals(pushThemeName)){
				new Thread(){
					public void run() {
						try{
							PushMessageStats.reportEvent(context,messageId,"download");						
							}catch(Exception e){
							MobclickAgent.reportError(context, e);
							EventStats.reportError(context, e.getMessage());
							e.printStackTrace();
							Logger.logException(TAG, e);
						}
					};
				}.start();
			}
			MobclickAgent.onEvent(context, "preview_theme_download", map);
			EventStats.onEvent(context, "preview_theme_download", themeBean.themeId);
			startDownloadTask(false, ResourceUtils.getThemeDir(), themeBean, buy);
		}
	
		/**
		 * Checks external storage, network and available storage (the threshold is 10, in
		 * ProcessInstaller's unit) before anything is changed. Each failure only shows a message
		 * and returns, so the theme status stays as it was.
		 */
		private void startDownloadTask(boolean resume, String dir, ThemeBean themeBean,
				boolean purchaseOrDownload) {
			if (!StorageUtils.isExternalStorageMounted()) {
				Snackbar.make(downloadText, context.getString(R.string.error_sdcard_not_available), Snackbar.LENGTH_SHORT).show();
				return;
			}
			if (!NetworkChecker.isNetworkAvailable(context)) {
				Snackbar.make(downloadText, context.getString(R.string.toast_network_error), Snackbar.LENGTH_SHORT).show();
				return;
			}
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (ProcessInstaller.getAvailableStorage() < 10) {
					Toast.makeText(context, R.string.toast_storage_space_not_enought,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Intent successIntent = null;
			// A fresh download shows an empty progress bar in place of the button; a resume only
			// hides the continue icon.
			if (!resume) {
				themeBean.status = 6;
				downloadText.setVisibility(View.GONE);
				themeProgress.setVisibility(View.VISIBLE);
				themeProgress.setProgress(0);
			}else{
				downloadContinueIcon.setVisibility(View.GONE);
			}
			// The success action decides whether downloadReceiver treats the finish as a purchase,
			// which adds the success statistics.
			if (purchaseOrDownload) {
				successIntent = new Intent(
						"com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS");
			} else {
				successIntent = new Intent("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC");
			}

			// Status is set to 6 on both paths before the bean is attached to the three intents.
			themeBean.status = 6;
			successIntent.putExtra("theme", themeBean);
			successIntent.putExtra("position", 0);

			Intent progressIntent = new Intent(
					"com.calbevex.easytouch.holo.ACTION_THEME_DOWNLOAD_PROGRESS");
			progressIntent.putExtra("theme", themeBean);
			progressIntent.putExtra("position", 0);

			Intent failIntent = new Intent("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL");
			failIntent.putExtra("theme", themeBean);
			failIntent.putExtra("position", 0);
			// The fail intent also records whether this was a purchase.
			failIntent.putExtra("is_purchase", purchaseOrDownload);

			// Only URLs ending in .zip are sent to DownloadService; any other URL shows the
			// failure message and redraws, which leaves the status at 6 and takes the no-task path
			// to status 3 or 2.
			if (themeBean.downloadUrl.endsWith(".zip")) {
				downloadIntent = 
						DownloadService.createIntent(context, themeBean.downloadUrl, dir, themeBean.themeId, successIntent, failIntent, progressIntent,themeBean.version);
				context.startService(downloadIntent);
				Snackbar.make(downloadText, context.getString(R.string.toast_theme_download_begin,
						themeBean.name), Snackbar.LENGTH_SHORT).show();
			} else {
				Snackbar.make(downloadText, context.getString(R.string.toast_theme_download_fail,
						themeBean.name), Snackbar.LENGTH_SHORT).show();
				refreshDownloadState(false);
			}

		}

		/**
		 * Shows the install dialog, then extracts on a worker thread if needed, and posts back to
		 * the UI thread to dismiss the dialog and mark the previewed theme as status 3. The record
		 * save and upload below start right after the worker thread does, without waiting for
		 * extraction.
		 */
		public final void installTheme(final Context context,
				final ThemeBean themeBean) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(ThemePreviewActivity.this.context, "",
						context.getResources().getString(R.string.activity_themeshop_theme_isinstalling));
			}
			new Thread() {
				@Override
				public void run() {
					super.run();
					// 将主题从压缩包解压到指定目录
					if (!ResourceUtils.isThemeExtracted(context, themeBean)) {
						ResourceUtils.extractTheme(context, themeBean);
					}
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null)
							{
								progressDialog.dismiss();
							}
							// Only a bean with the previewed theme's id changes the screen, so
							// broadcasts for other themes only dismiss the dialog.
							if(themeBean != null && themeBean.themeId.equals(theme.themeId))
				            {
				                theme.status = 3;
					            refreshDownloadState(false);
		                    }
						}
					});
				}
			}.start();
			// With theme syncing off, nothing is recorded or uploaded.
			if (!AppConfig.syncThemes) {
				return;
			}
			// The record is saved even when offline; the upload runs only with a network, on its
			// own thread, and failures are only reported.
			ResourceUtils.saveThemeRecord(context, themeBean.themeId, false);
			if (NetworkChecker.isNetworkAvailable(context)) {
				new Thread() {

					@Override
					public void run() {
						try {
							String[] sids = new String[1];
							sids[0] = themeBean.themeId;
							ResourceUtils.getInstance().uploadThemes(context, sids, true);
						} catch (Exception e) {
							e.printStackTrace();
							MobclickAgent.reportError(ThemePreviewActivity.this.context, e);
							EventStats.reportError(ThemePreviewActivity.this.context, e.getMessage());
							Logger.logException(TAG, e);
						}
					}
				}.start();
			}
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putSerializable("themeBean", theme);
		}
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			Serializable serializableExtra = savedInstanceState.getSerializable("themeBean");
			if(serializableExtra != null){
				theme = (ThemeBean) serializableExtra;
			}
		}
		/**
		 * The argument is a theme id, used as the folder name under the theme directory. A theme
		 * counts as installed only if the theme_btn_pressed image exists as .png or .jj and a
		 * strings.xml config is present; any exception returns false.
		 */
		private static boolean isThemeInstalled(String packageName) {

			boolean fgInstalled = false;
			try {
				String packageNameDir = ResourceUtils.getThemeDir();
				if (!ResourceUtils.hasThemeFile(packageNameDir, packageName, "theme_btn_pressed.png")) {
					if (!ResourceUtils.hasThemeFile(packageNameDir, packageName, "theme_btn_pressed.jj")) {
						return fgInstalled;
					}
				}
				if (ResourceUtils.hasThemeConfig(packageNameDir, packageName, "strings.xml")) {
					fgInstalled = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logException(TAG, e);
			}
			return fgInstalled;
		}
}
