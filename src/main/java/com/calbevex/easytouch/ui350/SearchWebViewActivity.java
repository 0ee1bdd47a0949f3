/*
 * An activity that runs a search box over a web view, a list of recent queries and a native ad.
 * Submitting a query, or tapping a history row, starts a worker thread that checks the network and
 * asks a server for a jump URL through resolveJumpUrl. The worker then posts a message to the
 * handler, which hides the history list, shadow and ad on the UI thread and loads the URL into the
 * web view. The same worker records the query in HistoryStore. The fields historyList,
 * historyAdapter and searching are shared between the listeners: loadHistory rebuilds the list,
 * the adapter displays it by position, and searching tells the focus listener whether to show
 * results or the ad.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.holo.util.NetworkChecker;
import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.adapter.RecyclerViewDivider;
import com.calbevex.easytouch.holo.data.HistoryStore;
import com.calbevex.easytouch.holo.data.entity.HistoryItem;
import com.calbevex.easytouch.holo.config.ResourceUtils;
import com.calbevex.easytouch.holo.ui.ProgressWebView;
import com.calbevex.easytouch.holo.util.AdBase;
import com.calbevex.easytouch.holo.util.AppSwitcher;
import com.calbevex.easytouch.holo.util.DensityUtils;
import com.calbevex.simpletools.common.BaseServiceActivity;
import com.calbevex.simpletools.common.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the history adapter's callback, so taps on a row's delete or search action come
 * back to onHistoryAction with the row position.
 */
public class SearchWebViewActivity extends BaseServiceActivity implements HistoryAdapter.OnHistoryActionListener {
    private static final String TAG = SearchWebViewActivity.class.getSimpleName();

    SearchView searchView;
    HistoryStore historyStore;
    /**
     * Each entry is a map with "image" and "title" keys built by loadHistory; positions match the
     * adapter's rows, and onHistoryAction indexes it by the row position it is given.
     */
    List<Map<String, Object>> historyList;
    RecyclerView searchHistoryList;
    HistoryAdapter historyAdapter;
    ProgressWebView webView;
    View shadowView;

    NativeExpressAdView adView;
    CardView adCard;
    private VideoController videoController;
    /**
     * False only when Play Services reports the service missing; it gates every place that makes
     * the ad card visible.
     */
    boolean adEnabled;

    private SearchView.SearchAutoComplete searchSrcText;
    private CardView searchCard;
    private RecyclerViewDivider historyDivider;

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so
     * handleMessage runs on the UI thread and the search workers touch views only through
     * messages.
     */
    Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
                // What 0 means: the network was available when the worker ran. The payload is
                // {query, url}, and url is null when resolveJumpUrl failed.
                case 0:
                    SearchWebViewActivity.this.webView.setVisibility(View.VISIBLE);
                    if (SearchWebViewActivity.this.searchHistoryList != null) {
                        SearchWebViewActivity.this.searchHistoryList.setVisibility(View.GONE);
                    }
                    if (SearchWebViewActivity.this.shadowView != null) {
                        SearchWebViewActivity.this.shadowView.setVisibility(View.GONE);
                    }

                    if (SearchWebViewActivity.this.adView != null) {
                        SearchWebViewActivity.this.adView.setVisibility(View.GONE);
                    }
                    if (SearchWebViewActivity.this.adCard != null) {
                        SearchWebViewActivity.this.adCard.setVisibility(View.GONE);
                    }
                    // Only index 1 is read; index 0 carries the query but no branch uses it.
                    String[] queryAndUrl = (String[]) msg.obj;
                    // A null jump URL falls back to the bundled failure page, so the view is never
                    // asked to load null.
                    SearchWebViewActivity.this.webView.loadUrl(queryAndUrl[1] != null ? queryAndUrl[1] : "file:///android_asset/webfail.html");
                    SearchWebViewActivity.this.webView.startProgress();
                    SearchWebViewActivity.this.setProgressBarIndeterminateVisibility(true);
                    return;
                // What 1 means: the worker found no network and already put the failure page in
                // index 1.
                case 1:
                    SearchWebViewActivity.this.webView.setVisibility(View.VISIBLE);
                    if (SearchWebViewActivity.this.searchHistoryList != null) {
                        SearchWebViewActivity.this.searchHistoryList.setVisibility(View.GONE);
                    }
                    if (SearchWebViewActivity.this.shadowView != null) {
                        SearchWebViewActivity.this.shadowView.setVisibility(View.GONE);
                    }
                    if (SearchWebViewActivity.this.adView != null) {
                        SearchWebViewActivity.this.adView.setVisibility(View.GONE);
                    }
                    if (SearchWebViewActivity.this.adCard != null) {
                        SearchWebViewActivity.this.adCard.setVisibility(View.GONE);
                    }
                    String[] offlineQueryAndUrl = (String[]) msg.obj;
                    SearchWebViewActivity.this.webView.loadUrl(offlineQueryAndUrl[1]);
                    SearchWebViewActivity.this.webView.startProgress();
                    SearchWebViewActivity.this.setProgressBarIndeterminateVisibility(true);
                    return;
            }
        }
    };
    /**
     * Set to true only by onHistoryAction just before it clears focus, and reset about 5 ms later.
     * While true, the lost-focus branch shows the web view and hides the ad instead of the
     * reverse.
     */
    boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_webview);
        searchView = (SearchView) findViewById(R.id.searchtext);
        searchView.requestFocus();

        shadowView = findViewById(R.id.view);
        // Alpha 31 of 255 is about 12% black, the same tint used for the history dividers.
        shadowView.setBackgroundColor(Color.argb(31, 0, 0, 0));

        adView = (NativeExpressAdView) findViewById(R.id.adView);
        adCard = (CardView) findViewById(R.id.cv_ad);
        searchHistoryList = (RecyclerView) findViewById(R.id.rv_search);

        LinearLayoutManager searchHistoriesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        searchHistoriesLayoutManager.setAutoMeasureEnabled(true);
        searchHistoryList.setLayoutManager(searchHistoriesLayoutManager);
        // Zero durations make removals in the history list take effect immediately instead of
        // animating rows that onHistoryAction has already dropped from historyList.
        searchHistoryList.getItemAnimator().setRemoveDuration(0);
        searchHistoryList.getItemAnimator().setChangeDuration(0);
        searchHistoryList.getItemAnimator().setMoveDuration(0);
        searchHistoryList.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) searchHistoryList.getItemAnimator()).setSupportsChangeAnimations(false);

        if (searchView != null) {
            try {
                // Clear the background of the SearchView's private search plate through reflection
                final Field searchPlateField = searchView.getClass().getDeclaredField("mSearchPlate");
                searchPlateField.setAccessible(true);
                View searchPlate = (View) searchPlateField.get(searchView);
                searchPlate.setBackgroundColor(Color.TRANSPARENT);

                // These ids name views inside the SearchView's own layout; the casts assume that
                // layout.
                searchSrcText = (SearchView.SearchAutoComplete) searchView.findViewById(com.rey.material.R.id.search_src_text);
                searchSrcText.setTextColor(Color.argb(233, 0, 0, 0));
                searchSrcText.setTextSize(16);

                ImageView goButtonImage = (ImageView) searchView.findViewById(com.rey.material.R.id.search_go_btn);
                goButtonImage.setImageResource(R.drawable.ic_search_logo);
                // 12 dp of padding on each side of the submit icon, converted to pixels for the
                // current screen density.
                goButtonImage.setPadding(DensityUtils.dpToPx(this, 12), 0, DensityUtils.dpToPx(this, 12), 0);
                LinearLayout searchEditFrame = (LinearLayout) searchView.findViewById(com.rey.material.R.id.search_edit_frame);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The edit frame gets 8 dp on the left and 4 dp above and below, with no right
                // margin.
                linearLayoutParams.setMargins(DensityUtils.dpToPx(this, 8), DensityUtils.dpToPx(this, 4), 0,
                        DensityUtils.dpToPx(this, 4));
                searchEditFrame.setLayoutParams(linearLayoutParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        searchCard = (CardView) findViewById(R.id.cv_search);
        // 1 is the well-known Play Services result for the service being missing. Any other
        // result, including other error codes, leaves ads enabled.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 1) {
            adEnabled = false;
        } else {
            adEnabled = true;
        }

        historyStore = new HistoryStore(this);
        searchView.setQueryHint(getString(R.string.str_click_search));
        searchView.setSubmitButtonEnabled(true);
        // The history is read before the visibility is chosen, so the list and shadow appear only
        // when at least one stored query exists.
        historyList = loadHistory();
        if (historyList != null && historyList.size() > 0) {
            shadowView.setVisibility(View.VISIBLE);
            searchHistoryList.setVisibility(View.VISIBLE);
            int height = DensityUtils.dpToPx(this, 1);
            int leftMargin = DensityUtils.dpToPx(this, 56);
            // A divider 1 dp tall, inset 56 dp from the left, using the same 12% black as the
            // shadow.
            historyDivider = new RecyclerViewDivider(this, height, leftMargin, Color.argb(31, 0, 0, 0));
            searchHistoryList.addItemDecoration(historyDivider);
            historyAdapter = new HistoryAdapter(this, historyList, this);
            searchHistoryList.setAdapter(historyAdapter);
        } else {
            shadowView.setVisibility(View.GONE);
            searchHistoryList.setVisibility(View.GONE);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Clearing focus runs the lost-focus branch of the focus listener with searching
                // still false, which hides the web view. The message posted later by the worker
                // makes the web view visible again.
                searchView.setFocusable(false);
                searchView.clearFocus();
                // The network check and the HTTP request in resolveJumpUrl run off the UI thread.
                // Their results reach the views only through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                            String jumpUrl = resolveJumpUrl(query);
                            Message localMessage = handler.obtainMessage(0);
                            String[] arrayOfString = new String[2];
                            arrayOfString[0] = query;
                            arrayOfString[1] = jumpUrl;
                            localMessage.obj = arrayOfString;
                            handler.sendMessage(localMessage);
                        } else {
                            Message localMessage = handler.obtainMessage(1);
                            String[] arrayOfString = new String[2];
                            arrayOfString[0] = query;
                            arrayOfString[1] = "file:///android_asset/webfail.html";
                            localMessage.obj = arrayOfString;
                            handler.sendMessage(localMessage);
                        }
                        // The history is updated after the message is posted, so the page starts
                        // loading without waiting for the store.
                        HistoryItem localHistoryItem = new HistoryItem();
                        localHistoryItem.title = query;
                        // The store is handed an item that carries only the query as its title,
                        // first to delete and then to add, so a repeated query is removed before
                        // it is added again.
                        historyStore.delete(localHistoryItem);
                        // Trim the stored history before the new query is added
                        int size = historyStore.getAll().size();
                        // Trim runs only when the store holds exactly 3 entries after the delete.
                        // With 2 or 4 entries it is skipped.
                        if (size == 3) {
                            historyStore.trim();
                        }
                        historyStore.add(localHistoryItem);
                    }
                }).start();
                // Returning false leaves the SearchView free to perform its own default submit
                // handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The history is reloaded from the store on every keystroke, because the worker
                // may have added an entry since the last load.
                historyList = loadHistory();
                // Any typed text hides the history and shadow. They come back only when the field
                // is emptied again.
                if (!TextUtils.isEmpty(newText)) {
                    searchHistoryList.setVisibility(View.GONE);
                    shadowView.setVisibility(View.GONE);
                } else {
                    // loadHistory always returns a new list and never null, so only the size
                    // decides between these two branches.
                    if (historyList != null && historyList.size() == 0) {
                        searchHistoryList.setVisibility(View.GONE);
                        shadowView.setVisibility(View.GONE);
                    } else {
                        searchHistoryList.setVisibility(View.VISIBLE);
                        shadowView.setVisibility(View.VISIBLE);
                        // A null adapter means onCreate found no history and never added a
                        // divider. Adding one only in that case keeps repeated changes from
                        // stacking several divider decorations.
                        if (historyAdapter == null) {
                            int height = DensityUtils.dpToPx(SearchWebViewActivity.this, 1);
                            int leftMargin = DensityUtils.dpToPx(SearchWebViewActivity.this, 56);
                            RecyclerViewDivider divider = new RecyclerViewDivider(SearchWebViewActivity.this, height, leftMargin, Color.argb(31, 0, 0, 0));
                            searchHistoryList.addItemDecoration(divider);
                        }
                        // A new adapter is built around the freshly loaded list, so historyList
                        // and the adapter keep sharing the same list object that onHistoryAction
                        // edits by position.
                        historyAdapter = new HistoryAdapter(SearchWebViewActivity.this, historyList, SearchWebViewActivity.this);
                        searchHistoryList.setAdapter(historyAdapter);
                        if (historyAdapter != null) {
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus returns to the search screen: history and shadow when any exist,
                // the ad when allowed, and the web view hidden.
                if (hasFocus) {
                    historyList = loadHistory();
                    // The history is re-shown here only when an adapter already exists. When it
                    // does not, the first non-empty keystroke path in onQueryTextChange is what
                    // creates one.
                    if ((historyList != null) && (historyList.size() > 0) && (searchHistoryList != null) && (historyAdapter != null)) {
                        searchHistoryList.setVisibility(View.VISIBLE);
                        if (historyAdapter == null) {
                            int height = DensityUtils.dpToPx(SearchWebViewActivity.this, 1);
                            int leftMargin = DensityUtils.dpToPx(SearchWebViewActivity.this, 56);
                            RecyclerViewDivider divider = new RecyclerViewDivider(SearchWebViewActivity.this, height, leftMargin, Color.argb(31, 0, 0, 0));
                            searchHistoryList.addItemDecoration(divider);
                        }
                        historyAdapter = new HistoryAdapter(SearchWebViewActivity.this, historyList, SearchWebViewActivity.this);
                        searchHistoryList.setAdapter(historyAdapter);
                        if (historyAdapter != null) {
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                    if ((historyList != null) && (historyList.size() > 0) && (shadowView != null)) {
                        shadowView.setVisibility(View.VISIBLE);
                    }
                    if ((historyList != null) && (historyList.size() == 0)) {
                        searchHistoryList.setVisibility(View.GONE);
                        shadowView.setVisibility(View.GONE);
                    }
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    if (adCard != null) {
                        // The ad card needs both a live network check and adEnabled. The ad view
                        // itself is made visible regardless.
                        if (NetworkChecker.isNetworkAvailable(getApplicationContext()) && adEnabled) {
                            adCard.setVisibility(View.VISIBLE);
                        } else {
                            adCard.setVisibility(View.GONE);
                        }
                    }
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                    }
                } else {
                    if (searchHistoryList != null) {
                        searchHistoryList.setVisibility(View.GONE);
                    }
                    if (shadowView != null) {
                        shadowView.setVisibility(View.GONE);
                    }
                    // searching is true only right after a history row is tapped, so that path
                    // goes straight to the results page without the ad showing.
                    if ((adView != null) && (searching)) {
                        adView.setVisibility(View.GONE);
                        adCard.setVisibility(View.GONE);
                    }
                    if ((adView != null) && (!searching)) {
                        adView.setVisibility(View.VISIBLE);
                        if (NetworkChecker.isNetworkAvailable(getApplicationContext()) && adEnabled) {
                            adCard.setVisibility(View.VISIBLE);
                        } else {
                            adCard.setVisibility(View.GONE);
                        }
                    }
                    if ((webView != null) && (searching)) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    if ((webView != null) && (!searching)) {
                        webView.setVisibility(View.GONE);
                    }
                }
            }
        });

        webView = (ProgressWebView) findViewById(R.id.webview);
        // Transparent until the first page finishes, when onPageFinished switches it to white.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Only http and https downloads are handed to another app through ACTION_VIEW. Other
        // schemes, and null URLs, are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if ((url != null) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        // shouldOverrideUrlLoading returns true for every URL, so the web view never follows a
        // link itself. Only the page the handler loads is shown here, and every link tapped on it
        // goes to AppSwitcher.openUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links carrying one of these markers are also counted as ad clicks. The minwz
                // check is tested first, so a URL with both markers is reported only as a grid
                // click.
                if (url.contains("&minwz=") || url.contains("&maxwz=")) {
                    if (url.contains("&minwz=")) {
                        // The event type is the text after the first marker, up to any second copy
                        // of it. For "...&minwz=top" it is "top". A second parameter placed after
                        // the marker is included in the type.
                        String minwz = url.split("&minwz=")[1];
                        HashMap<String, String> minwzMap = new HashMap();
                        minwzMap.put("type", minwz);
                        MobclickAgent.onEvent(getApplicationContext(), "search_grid_ad_click", minwzMap);
                        com.c.a.a_2.a(getApplicationContext(), "search_grid_ad_click", minwz);
                    } else if (url.contains("&maxwz=")) {
                        String maxwz = url.split("&maxwz=")[1];
                        HashMap<String, String> maxwzMap = new HashMap();
                        maxwzMap.put("type", maxwz);
                        MobclickAgent.onEvent(getApplicationContext(), "search_banner_ad_click", maxwzMap);
                        com.c.a.a_2.a(getApplicationContext(), "search_banner_ad_click", maxwz);
                    }
                }
                AppSwitcher.openUrl(SearchWebViewActivity.this, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (adCard != null) {
                    // The ad card is hidden as soon as any page starts loading, in case the focus
                    // listener showed it.
                    adCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setBackgroundColor(Color.WHITE);
            }
        });
        VideoOptions.Builder builder = new VideoOptions.Builder();
        // Video ads in the native ad start muted.
        builder.setStartMuted(true);
        adView.setVideoOptions(builder.build());
        videoController = adView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // onAdLoaded fires on load, and the card shows only when Play Services is not
                // missing.
                if (adEnabled) {
                    adCard.setVisibility(View.VISIBLE);
                } else {
                    adCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load hides the card, so no empty ad slot stays on screen.
                adCard.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        // One ad request is made per activity creation. Resuming the activity does not reload it.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // The ad view and web view are released before the superclass finishes destroying the
        // activity.
        adView.destroy();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page-show event for the search box is reported on every resume, not only on creation.
        HashMap map = new HashMap();
        map.put("type", "pageshow");
        MobclickAgent.onEvent(this.getApplicationContext(), "search_box", map);
        com.c.a.a_2.a(this.getApplicationContext(), "search_box", "pageshow");
    }

    /**
     * Converts stored history into the row maps used by the adapter, keeping store order. A new
     * list is returned on each call, and it is empty when the store is empty.
     */
    final List<Map<String, Object>> loadHistory() {
        List<Map<String, Object>> newlist = new ArrayList<Map<String, Object>>();
        ArrayList<HistoryItem> histories = historyStore.getAll();
        // The count is capped at 30. With 45 stored entries only the first 30 are listed; with 7
        // entries all 7 are listed.
        int count = histories.size() < 30 ? histories.size() : 30;
        for (int i = 0; i < count; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", R.drawable.ic_history_search);
            map.put("title", histories.get(i).title);
            map.put("image", R.drawable.ic_history_search);
            newlist.add(map);
        }
        return newlist;
    }

    @Override
    public void onHistoryAction(int pos, int type) {
        String query = "";
        switch (type) {
            case HistoryAdapter.ACTION_DELETE:
                HistoryItem item = new HistoryItem();

                // If the title cannot be read, query stays at its initial value and the store
                // delete still runs. The list removal below still uses pos.
                try {
                    query = (String) historyList.get(pos).get("title");
                } catch (Exception e) {
                }
                item.title = query;
                historyStore.delete(item);
                // The row is removed from the shared list before the adapter is notified, so the
                // adapter already sees the shorter list. The range refresh then rebinds the rows
                // that remain. For example, deleting position 1 of 4 leaves 3 rows, and rows 0 to
                // 2 are rebound with their new positions.
                historyList.remove(pos);
                historyAdapter.notifyItemRemoved(pos);
                historyAdapter.notifyItemRangeChanged(0, historyList.size());
                // When the last entry is deleted, the empty list and shadow are hidden instead of
                // being left as a blank panel.
                if (historyList.size() == 0) {
                    searchHistoryList.setVisibility(View.GONE);
                    shadowView.setVisibility(View.GONE);
                } else {
                    searchHistoryList.setVisibility(View.VISIBLE);
                    shadowView.setVisibility(View.VISIBLE);
                }
                break;
            case HistoryAdapter.ACTION_SEARCH:
                final String selected = (String) historyList.get(pos).get("title");
                // Putting the title into the field also fires onQueryTextChange with non-empty
                // text, which hides the history list.
                if (searchSrcText != null && !TextUtils.isEmpty(selected))
                    searchSrcText.setText(selected);
                // Same background work as a typed submit: resolve the URL, post a message to the
                // handler, then move the query to the latest history position.
                new Thread(new Runnable() {
                    public void run() {
                        if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                            String jumpUrl = resolveJumpUrl(selected);
                            Message localMessage = handler.obtainMessage(0);
                            String[] arrayOfString = new String[2];
                            arrayOfString[0] = selected;
                            arrayOfString[1] = jumpUrl;
                            localMessage.obj = arrayOfString;
                            handler.sendMessage(localMessage);
                        } else {
                            Message localMessage = handler.obtainMessage(1);
                            String[] arrayOfString = new String[2];
                            arrayOfString[0] = selected;
                            arrayOfString[1] = "file:///android_asset/webfail.html";
                            localMessage.obj = arrayOfString;
                            handler.sendMessage(localMessage);
                        }
                        HistoryItem localHistoryItem = new HistoryItem();
                        localHistoryItem.title = selected;
                        historyStore.delete(localHistoryItem);
                        int size = historyStore.getAll().size();
                        if (size == 3) {
                            historyStore.trim();
                        }
                        historyStore.add(localHistoryItem);
                    }
                }).start();
                // searching must be set before clearFocus, so that the lost-focus branch shows the
                // web view and hides the ad instead of bringing the ad back.
                searching = true;
                searchView.setFocusable(false);
                searchView.clearFocus();
                // The flag is reset 5 ms later on the UI thread, so focus changes made after this
                // tap use the normal ad-showing path again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searching = false;
                    }
                }, 5);
                break;
        }

    }

    /**
     * Runs on the search worker threads. It sends the query, the SIM network operator string (MCC
     * plus MNC), the language and the Android release to the server, and returns data.jumpUrl from
     * the JSON reply. It returns null on any failure, and the handler then shows the failure page.
     */
    protected final String resolveJumpUrl(String query) {
        String str = null;
        try {
            AdBase localAdBase = new AdBase();
            localAdBase.init();
            com.b.a.a.e localRequestParams = new com.b.a.a.e();
            String networkOperator = ((TelephonyManager) (getSystemService(Context.TELEPHONY_SERVICE))).getNetworkOperator();
            String language = ResourceUtils.getLanguage();
            String osVersion = Build.VERSION.RELEASE;
            localRequestParams.a("q", query);
            localRequestParams.a("mcc", networkOperator);
            localRequestParams.a("language", language);
            localRequestParams.a("os_version", osVersion);
            String result = localAdBase.request("https://portal.example/php/AdSenseJumpUrl.php", localRequestParams);
            try {
                // An empty, blank or literal "null" reply leaves the result null without any
                // parsing.
                if ((result != null) && (!result.trim().equals("")) && (!result.trim().equals("null"))) {
                    JSONObject localJSONObject = new JSONObject(result);
                    String msg = localJSONObject.getString("msg");
                    int status = localJSONObject.getInt("status");
                    // Only status 1 yields a URL. A reply such as
                    // {"status":1,"data":{"jumpUrl":"u"}} returns "u", while status 0 returns
                    // null. A missing key throws a JSONException, which is logged, and null is
                    // returned.
                    if (status == 1) {
                        JSONObject localJSONObject2 = localJSONObject.getJSONObject("data");
                        if (localJSONObject2 != null) {
                            String jumpUrl = localJSONObject2.getString("jumpUrl");
                            str = jumpUrl;
                        }
                    }
                }

            } catch (JSONException localJSONException) {
                Logger.error(TAG, localJSONException);
                localJSONException.printStackTrace();
            }
        } catch (Exception localException) {
            Logger.error(TAG, localException);
            localException.printStackTrace();
        }
        // Null here reaches handler case 0, which replaces it with the failure page.
        return str;
    }
}
