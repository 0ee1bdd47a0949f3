/*
 * Binds a list of ThemeBean entries into theme-shop card rows and starts theme downloads. The
 * constructor prepares the image options and the cover height that createItemViewHolder applies to
 * each new card. onBindViewHolder fills the texts, loads the icon, cover and superscript through
 * the shared image loader, and picks the action button's look from theme.status. A tap on the row
 * opens the preview screen, while a tap on the download area goes through PositionClickListener,
 * which downloads, buys or applies the theme depending on its status. download sets the status to
 * 6 before starting DownloadService, and onBindViewHolder then reads the task's progress from
 * DownloadTasks.
 */
package com.calbevex.easytouch.holo.adapter350;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.calbevex.common.download.DownloadService;
import com.calbevex.common.download.DownloadTask;
import com.calbevex.common.download.DownloadTasks;
import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.bean.ThemeBean;
import com.calbevex.easytouch.holo.stats.PushMessageStats;
import com.calbevex.easytouch.holo.helper.ResourceUtils;
import com.calbevex.easytouch.holo.util.DensityUtils;
import com.calbevex.easytouch.holo.util.StorageUtils;
import com.calbevex.easytouch.holo.util.ImageLoaderFactory;
import com.calbevex.easytouch.holo.util.NetworkChecker;
import com.calbevex.easytouch.holo.util.ProcessInstaller;
import com.calbevex.easytouch.ui350.ThemePreviewActivity;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.util.Logger;
import com.analytics.stats.EventStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ThemeShowAdapter extends RecyclerView.Adapter {
	Context context;
	ResourceUtils themeManager;
	/**
	 * Holds the last intent given to DownloadService; each successful download call overwrites it.
	 */
	private Intent downloadIntent;
	public ArrayList<ThemeBean> themes;
	private LayoutInflater inflater;
	/**
	 * Cover height in pixels, computed once in the constructor and forced onto every holder that
	 * createItemViewHolder creates.
	 */
	private int itemImageHeight;
	private DisplayImageOptions coverOptions;
	private DisplayImageOptions iconOptions;
	Handler handler;
	/**
	 * The promoted theme id. Together with pushThemeFlag and messageId it is passed to the preview
	 * screen, and download uses it to send a push download report when the theme's id equals it.
	 */
	String pushTheme;
	String messageId;
	/**
	 * A single listener shared by icon and cover loads, which removes the grey placeholder
	 * backgrounds once a bitmap arrives.
	 */
	private ImageLoadingListener imageLoadingListener = new ThemeShowAdapter.CoverClearListener();
	boolean pushThemeFlag = false;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		ThemeItemHolder holder = (ThemeItemHolder) viewHolder;
		// Declared final so the row click listener opens the theme bound at this position, not one
		// read later.
		final ThemeBean theme = themes.get(position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent intent = new Intent(context, ThemePreviewActivity.class);
				intent.putExtra("themeBean", theme);
				intent.putExtra("pushTheme_flag", pushThemeFlag);
				intent.putExtra("pushTheme", pushTheme);
				intent.putExtra("messageid", messageId);
				context.startActivity(intent);

				// The stats map is keyed by the per-user stat key with the theme id as its value,
				// plus the theme name.
				String userKey = ResourceUtils.getStatKey(context);
				HashMap<String, String> map = new HashMap<>();
				map.put(userKey, theme.themeId);
				map.put("name", theme.name);
				MobclickAgent.onEvent(context,
						"preview_theme_dialog", map);
				EventStats.onEvent(context, "preview_theme_dialog",
						theme.themeId);
			}
		});
		// The download area carries the current bean as its tag and gets a fresh listener holding
		// this position, so a recycled holder never acts on the theme it showed before.
		holder.downloadLayout.setTag(theme);
		View.OnClickListener positionClickListener = new
				PositionClickListener(position);
		holder.downloadLayout.setOnClickListener(positionClickListener);
		holder.name.setText(theme.name);
		holder.downloadCount.setText(theme.downloadCount);
		// Clears the recycled images and shows grey backgrounds until CoverClearListener removes
		// them after a load. Without this, a reused row briefly shows the previous theme's
		// pictures.
		holder.icon.setImageDrawable(null);
		holder.icon
				.setBackgroundColor(android.graphics.Color.rgb(221, 221, 221));
		holder.cover.setImageDrawable(null);
		((ViewGroup) holder.cover.getParent()).setBackgroundColor(android.graphics.Color.rgb(221, 221, 221));
		holder.cover.setBackgroundResource(R.drawable.picture_empty96);
		ImageLoaderFactory.getImageLoader(context).displayImage(theme.iconUrl,
				holder.icon, this.iconOptions, this.imageLoadingListener);
		ImageLoaderFactory.getImageLoader(context).displayImage(theme.coverUrl,
				holder.cover, this.coverOptions, this.imageLoadingListener);
		ImageLoader imageLoader;
		// The superscript is shown only for a non-null, non-empty URL. INVISIBLE keeps its space
		// in the layout.
		if (theme.superscriptUrl != null && !theme.superscriptUrl.equals("")) {
			holder.superscript.setVisibility(View.VISIBLE);
			imageLoader = ImageLoaderFactory.getImageLoader(context);
			// Lazily creates the shared memory-caching defaultOptions on first use.
			if (ImageLoaderFactory.defaultOptions == null) {
				ImageLoaderFactory.defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
			}

			imageLoader.displayImage(theme.superscriptUrl, holder.superscript,
					ImageLoaderFactory.defaultOptions);
		} else {
			holder.superscript.setVisibility(View.INVISIBLE);
		}

		ResourceUtils.init(this.context);
		// Each case resets price, background, gold, button text and progress bar together, because
		// holders are recycled. 1 shows the free label, 2 bought, 3 installed, 4 update, 5 an
		// empty button with the used background, and 6 a progress bar. Any other value changes
		// none of these views.
		switch (theme.status) {
			case 1:
				holder.price.setText(String.valueOf(theme.price));
				holder.downloadLayout
						.setBackgroundResource(R.drawable.selector_themeshop_count);
				holder.gold.setVisibility(View.GONE);
				holder.buttonText.setText(context.getString(R.string.free));
				holder.buttonText.setVisibility(View.VISIBLE);
				holder.buttonText.setBackgroundResource(0);
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 2:
				holder.price.setText(String.valueOf(theme.price));
				holder.downloadLayout
						.setBackgroundResource(R.drawable.selector_themeshop_downloadanduse);
				holder.gold.setVisibility(View.GONE);
				holder.buttonText.setText(R.string.activity_theme_market_status_bought);
				holder.buttonText.setBackgroundResource(0);
				holder.buttonText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 3:
				holder.price.setText(String.valueOf(theme.price));
				holder.downloadLayout
						.setBackgroundResource(R.drawable.selector_themeshop_downloadanduse);
				holder.gold.setVisibility(View.GONE);
				holder.buttonText.setText(R.string.activity_theme_market_status_Installed);
				holder.buttonText.setBackgroundResource(0);
				holder.buttonText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 4:
				holder.price.setText(String.valueOf(theme.price));
				holder.downloadLayout.setBackgroundResource((R.drawable.selector_themeshop_update));
				holder.gold.setVisibility(View.GONE);
				holder.buttonText.setText(R.string.activity_theme_market_status_update);
				holder.buttonText.setBackgroundResource(0);
				holder.buttonText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 5:
				holder.price.setText(String.valueOf(theme.price));
				holder.downloadLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				holder.gold.setVisibility(View.GONE);
				holder.buttonText.setText("");
				holder.buttonText.setBackgroundResource(R.drawable.themeshop_used_bg);
				holder.buttonText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 6:
				holder.price.setText(String.valueOf(theme.price));
				holder.downloadLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				holder.gold.setVisibility(android.view.View.GONE);
				holder.buttonText.setText("");
				holder.buttonText.setBackgroundResource(0);
				holder.buttonText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// Finds the running task by a key built from the theme id and version. If no task
				// is registered yet, the bar shows 0.
				String taskKey = DownloadService.getTaskKey(theme.themeId, theme.version);
				DownloadTask task = DownloadTasks.tasks.get(taskKey);
				holder.progressBar.setProgress(task == null ? 0 : task.progress);
			default:
				break;
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so every row uses the same layout.
		return createItemViewHolder();
	}

	/**
	 * Reports analytics, then runs the storage and network checks, and if all pass hands success,
	 * fail and progress intents for this theme and position to DownloadService. purchase selects
	 * the success action and is also copied into the fail intent.
	 */
	public final void download(ThemeBean theme, int position, boolean purchase) {
		String userKey = ResourceUtils.getStatKey(this.context);
		HashMap<String, String> map = new HashMap<>();
		map.put(userKey, theme.themeId);
		map.put("name", theme.name);
		// The push report is sent only when the network is up, this screen came from a push, and
		// the id matches. It runs on its own thread, and any exception is logged and reported
		// instead of thrown.
		if (NetworkChecker.isNetworkAvailable(this.context) && this.pushThemeFlag && theme.themeId.equals(this.pushTheme)) {
			(new Thread() {
				@Override
				public final void run() {
					try {
						PushMessageStats.reportEvent(ThemeShowAdapter.this.context, ThemeShowAdapter.this.messageId, "download");
					} catch (Exception e) {
						MobclickAgent.reportError(ThemeShowAdapter.this.context, e);
						EventStats.reportError(ThemeShowAdapter.this.context, e.getMessage());
						e.printStackTrace();
						Logger.error("ThemeShowAdapter", e);
					}

				}
			}).start();
		}

		// These events are logged before the checks below, so they count even when a toast then
		// stops the download.
		MobclickAgent.onEvent(this.context,
				"theme_download", map);
		EventStats.onEvent(this.context, "theme_download",
				theme.themeId);
		String sdCardRoot = ResourceUtils.getThemeDir();
		// The checks run in order, and the first one that fails shows its toast and nothing is
		// started.
		if (!StorageUtils.isExternalStorageMounted()) {
			Toast.makeText(this.context, R.string.error_sdcard_not_available,
					Toast.LENGTH_SHORT).show();
		} else if (!NetworkChecker.isNetworkAvailable(this.context)) {
			Toast.makeText(this.context,
					R.string.error_network_not_available, Toast.LENGTH_SHORT)
					.show();
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && ProcessInstaller.getAvailableStorage() < 10) {
			// Reached when the external storage state is MEDIA_MOUNTED and
			// ProcessInstaller.getAvailableStorage() returns less than 10.
			Toast.makeText(this.context,
					R.string.toast_storage_space_not_enought, Toast.LENGTH_SHORT)
					.show();
		} else {

			String actionSucc = purchase ? "com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS"
					: "com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC";
			// Setting status 6 on the shared bean first makes the next bind show the progress bar,
			// and the intents below carry the bean with that status.
			theme.status = 6;

			Intent intent = new Intent(actionSucc);
			intent.putExtra("theme", theme);
			intent.putExtra("position", position);
			Intent progressIntent = new Intent(
					"com.calbevex.easytouch.holo.ACTION_THEME_DOWNLOAD_PROGRESS");
			progressIntent.putExtra("theme", theme);
			progressIntent.putExtra("position", position);
			Intent failIntent = new Intent(
					"com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL");
			failIntent.putExtra("theme", theme);
			failIntent.putExtra("position", position);
			failIntent.putExtra("is_purchase", purchase);
			String filePath = sdCardRoot;
			// Only URLs ending in .zip start the service. Any other URL shows the failure toast at
			// once, while the bean keeps status 6.
			if (theme.downloadUrl.endsWith(".zip")) {
				this.downloadIntent = DownloadService.createIntent(this.context,
						theme.downloadUrl, filePath, theme.themeId, intent,
						failIntent, progressIntent, theme.version);

				this.context.startService(this.downloadIntent);
				Toast.makeText(
						this.context,
						this.context.getString(
								R.string.toast_theme_download_begin,
								new Object[]{theme.name}), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						this.context,
						this.context.getString(
								R.string.toast_theme_download_fail,
								new Object[]{theme.name}),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return this.themes != null ? this.themes.size() : 0;
	}

	private ThemeItemHolder createItemViewHolder() {
		// Inflated without a parent, so the root element's layout_* attributes are not applied.
		View itemView = this.inflater
				.inflate(R.layout.activity_item_theme_shop, null);
		// Gives the card a touch-feedback foreground: below Lollipop a bundled selector, otherwise
		// the theme's selectableItemBackground, whose TypedArray is recycled after reading. Any
		// exception is only logged, and the card keeps no foreground.
		if (itemView instanceof CardView) {
			CardView cardView = (CardView) itemView;
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					cardView.setForeground(this.context.getResources().getDrawable(
							R.drawable.ripple_lowversion_selector));
				} else {
					int[] attrs = new int[]{android.R.attr.selectableItemBackground};
					TypedArray typedArray = this.context
							.obtainStyledAttributes(attrs);
					cardView.setForeground(typedArray.getDrawable(0));
					typedArray.recycle();
				}
			} catch (Exception e) {
				Logger.error("ThemeShowAdapter", e);
				e.printStackTrace();
			}
		}

		ThemeItemHolder itemViewHolder = new ThemeItemHolder(itemView);
		// The cover is sized here once per holder, not on every bind.
		itemViewHolder.cover.getLayoutParams().height = this.itemImageHeight;
		return itemViewHolder;
	}

	/**
	 * context is later cast to ThemeShopActivity when a status 3 theme is applied, so that path
	 * needs that activity as the context.
	 */
	public ThemeShowAdapter(Context context, ArrayList<ThemeBean> themes, boolean pushTheme, String pushThemeName, String messageId, Handler handler) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.themes = themes;
		this.themeManager = ResourceUtils.getInstance();
		this.handler = handler;
		this.pushThemeFlag = pushTheme;
		this.pushTheme = pushThemeName;
		this.messageId = messageId;
		DisplayImageOptions.Builder coverBuilder
				= new DisplayImageOptions.Builder();
		// On API 21 and above covers are drawn plainly. Older versions round the corners by 2dp
		// through RoundedBitmapDisplayer.
		coverBuilder.displayer(Build.VERSION.SDK_INT > 20 ? new SimpleBitmapDisplayer()
				: new RoundedBitmapDisplayer(DensityUtils.dpToPx(this.context, 2.0F)));
		coverBuilder.cacheInMemory(true);
		coverBuilder.cacheOnDisk(true);
		// RGB_565 uses two bytes per pixel instead of four but has no alpha channel.
		this.coverOptions = coverBuilder.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		DisplayImageOptions.Builder iconBuilder
				= new DisplayImageOptions.Builder();
		// The icon shows the same 48dp placeholder while loading, for an empty URI and on failure,
		// then fades in over 300 ms.
		iconBuilder.showImageOnLoading(R.drawable.picture_empty48);
		iconBuilder.showImageForEmptyUri(R.drawable.picture_empty48);
		iconBuilder.showImageOnFail(R.drawable.picture_empty48);
		iconBuilder.displayer(new FadeInBitmapDisplayer(300));
		iconBuilder.cacheInMemory(true);
		iconBuilder.cacheOnDisk(true);
		this.iconOptions = iconBuilder.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		// Extra padding applies only below API 21. At density 3.0 it is (int)(3.0 × 2 × 20 / 3) =
		// 40 px.
		int padding = Build.VERSION.SDK_INT >= 21 ? 0 : (int) (dm.density * 2.0F * 20.0F * 1.0F / 3.0F);
		// The cover height is half of the width left after the padding and three item spacings.
		// For example, with a width of 1080, padding of 40 and spacing of 8 px: (1080 − 40 − 24) /
		// 2 = 508.
		this.itemImageHeight = (dm.widthPixels - padding - this.context.getResources().getDimensionPixelSize(R.dimen.recycleview_item_spacing) * 3) / 2;
	}

	/**
	 * Holds the position captured at bind time, while the theme itself is read from the clicked
	 * view's tag.
	 */
	private final class PositionClickListener implements View.OnClickListener {
		private int position;

		public PositionClickListener(int position) {
			this.position = position;
		}

		@Override
		public final void onClick(View view) {
			ThemeBean theme = (ThemeBean) view.getTag();
			int position = this.position;
			// Status 1 downloads as a purchase and logs theme_buy. Statuses 2 and 4 download
			// without purchase. Status 3 applies the installed theme. Any other status, including
			// 5 and 6, does nothing.
			switch (theme.status) {
				case 1:
					download(theme, position, true);
					String userKey = ResourceUtils.getStatKey(ThemeShowAdapter.this.context);
					HashMap<String, String> map = new HashMap<>();
					map.put(userKey, theme.themeId);
					MobclickAgent.onEvent(ThemeShowAdapter.this.context, "theme_buy", map);
					EventStats.onEvent(ThemeShowAdapter.this.context, "theme_buy", theme.themeId);
					break;
				case 2:
					download(theme, position, false);
					break;
				case 3:
					// prepareThemeChange runs before applyTheme, which receives the position, the
					// adapter's handler, the package type and the theme id.
					ThemeShowAdapter.this.themeManager.prepareThemeChange();
					String type = ResourceUtils.getPackageType(ThemeShowAdapter.this.context);
					// Throws ClassCastException if the adapter's context is not a
					// ThemeShopActivity.
					ThemeShowAdapter.this.themeManager.applyTheme(position, ThemeShowAdapter.this.handler, (ThemeShopActivity) ThemeShowAdapter.this.context, type, theme.themeId);
					HashMap<String, String> map2 = new HashMap<>();
					map2.put("type", type);
					MobclickAgent.onEvent(ThemeShowAdapter.this.context, "change_theme", map2);
					EventStats.onEvent(ThemeShowAdapter.this.context, "change_theme", type);
					break;
				case 4:
					download(theme, position, false);
			}

		}
	}

	/**
	 * Removes the grey placeholder backgrounds that onBindViewHolder sets, once an image has
	 * loaded into the view.
	 */
	private static final class CoverClearListener extends SimpleImageLoadingListener {
		static final List<String> urls = Collections
				.synchronizedList(new LinkedList<String>());

		private CoverClearListener() {
		}

		@Override
		public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Acts only when a bitmap and a view are present, so a failed load keeps the
			// placeholders. It treats the view as an ImageView and clears both the parent's
			// background and the view's own background.
			if (loadedImage != null && view != null) {
				ImageView imageView = (ImageView) view;
				((ViewGroup) imageView.getParent()).setBackgroundDrawable(null);
				imageView.setBackgroundDrawable(null);
			}

		}
	}
}
