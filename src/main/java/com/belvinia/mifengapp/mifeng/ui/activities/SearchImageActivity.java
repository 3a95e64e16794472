/*
 * Searches images by keyword and returns one chosen picture's local file path to the caller,
 * optionally after cropping. Submitting a query runs ImageSearchLoader, an HttpAsyncTask. It asks
 * the server for a fetch URL, downloads that URL's content, and posts it back with the same
 * parameters to receive parsed results, which fill a paged staggered grid. Tapping a result uses
 * the cached file if there is one or downloads it with ImageDownloadTask. Then it either opens
 * CropImageActivity or finishes with a "path" extra, and a crop result returned with request code
 * 4 is passed on unchanged as this screen's result. The loader is created lazily because its
 * constructor inflates the results stub.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearch;
import com.belvinia.mifengapp.mifeng.models.entities.ImageSearchHotsType;
import com.belvinia.mifengapp.mifeng.models.entities.LoadMode;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.network.domain.ImageSearchResp;
import com.belvinia.mifengapp.mifeng.ui.apdaters.ImageSearchAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;
import com.belvinia.mifengapp.mifeng.ui.widgets.PagedStaggeredGridView;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class SearchImageActivity extends BaseMimiActivity {

    /**
     * Started for result with request code 10; the result carries the "path" extra, or the crop
     * screen's data when needCrop is set.
     */
    public static void start(Activity activity, ImageSearchHotsType type, boolean needCrop) {
        Intent intent = new Intent(activity, SearchImageActivity.class);
        intent.putExtra("imageSearchType", type);
        intent.putExtra("needCrop", needCrop);
        activity.startActivityForResult(intent, 10);
    }

    private MimiSearchView searchView;
    private GridView hotSearchGrid;

    private ImageSearchLoader searchLoader;
    private boolean needCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needCrop = getIntent().getBooleanExtra("needCrop", false);

        setContentView(R.layout.activity_search_image);
        findViews();
        searchView.setListener(new MimiSearchView.SearchListener() {
            @Override
            public void onSubmit(String query) {
                AppUtils.hideSoftInput(inputMethodManager, searchView.getWindowToken());
                getSearchLoader().startSearch(query);
            }

            @Override
            public void onTextChanged(String text) {
                // Clearing the text empties and hides the results; typing alone never starts a
                // search.
                if (text.length() == 0) {
                    getSearchLoader().reset();
                }
            }

            @Override
            public void onClear() {
                searchView.requestFocus();
                AppUtils.toggleSoftInput(searchView);
            }

            @Override
            public void onHidden() {
                // do nothing
            }
        });

        // The grid lists the configured hot words for this search type; clickOnHotSearchKey copies
        // a tapped word into the query.
        hotSearchGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.hot_search_key,
                R.id.hot_search_key, getHotSearchWords()));

    }

    private void findViews() {
        searchView = (MimiSearchView) findViewById(R.id.search_view);
        hotSearchGrid = (GridView) findViewById(R.id.hot_search_keys);
    }

    public List<String> getHotSearchWords() {
        // The extras are never null when the screen is opened through start(), which always puts
        // the search type.
        Bundle extras = getIntent().getExtras();
        ImageSearchHotsType imageSearchType = (ImageSearchHotsType) extras.getSerializable("imageSearchType");
        return AppConfigManager.getInstance(this).getConfigModule().getImageSearchWords(imageSearchType);
    }

    @Override
    protected void finishOnBack() {
        searchView.clearFocus();
        super.finishOnBack();
    }

    public void clickOnHotSearchKey(View view) {
        AppUtils.hideSoftInput(inputMethodManager, searchView.getWindowToken());
        searchView.setQuery(((TextView) view).getText().toString());
        searchView.clearFocus();
    }

    /**
     * Reruns the current query as a fresh search from page 0.
     */
    public void clickOnReload(View view) {
        getSearchLoader().startSearch(searchView.getQuery().toString());
    }

    /**
     * A single loader is kept because its constructor inflates the ViewStub, and a ViewStub can be
     * inflated only once.
     */
    private ImageSearchLoader getSearchLoader() {
        if (searchLoader == null) {
            searchLoader = new ImageSearchLoader(this);
        }
        return searchLoader;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is taken as the crop screen returning; its data becomes this screen's
        // result.
        if (resultCode == RESULT_OK && requestCode == 4) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Downloads one chosen picture, saves it to a file, then crops it or returns its path.
     */
    private class ImageDownloadTask extends ProgressDialogTask {

        protected ImageDownloadTask(Activity hostActivity) {
            super(hostActivity);
        }

        private String url;
        private String referer;

        @Override
        public Object call() throws IOException {
            return downloadImage();
        }

        public JsonNode downloadImage() throws IOException {
            // An empty body is treated as a failed download: nothing is written and a toast is
            // shown.
            final byte[] bytes = this.httpHelper.get(url, referer);
            // The file name comes from the URL's hash, so the same URL always maps to the same
            // file name, matching the name used for cached pictures in onItemClick.
            File file = FileHelper.createImageFile(context, String.valueOf(url.hashCode()) + ".png");
            final String path = file.getPath();
            if (bytes.length != 0) {
                fileHelper.write(bytes, file);
            }
            // The toast and screen change are posted to the UI thread.
            SearchImageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bytes.length == 0) {
                        contextToast.showToast(R.string.toast_get_image_failed, Toast.LENGTH_SHORT);
                    } else {
                        if (needCrop) {
                            CropImageActivity.start(SearchImageActivity.this, path);
                        } else {
                            finishWithPath(path);
                        }
                    }
                }
            });
            return null;
        }

        private final FileHelper fileHelper = AppFacade.instance().getFileHelper();

        /**
         * The fields are set before execute() because call() reads them.
         */
        public void startDownload(String url, String referer) {
            this.url = url;
            this.referer = referer;
            execute();
        }
    }

    private class ImageSearchLoader extends HttpAsyncTask {

        protected ImageSearchLoader(Context context) {
            super(context);
            initViews();
        }

        private View stubView;
        private ProgressBar progressBar;
        private TextView emptyView;
        private ImageView reloadButton;
        private PagedStaggeredGridView gridView;

        private ImageSearchAdapter adapter;

        /**
         * REFRESH replaces the grid and shows the progress state; LOADMORE appends and leaves the
         * grid visible.
         */
        private LoadMode loadMode;
        private String keyword;
        /**
         * `page` counts refresh attempts, up to page 4, and `offset` is the server's continuation
         * point, where -1 means there are no more results.
         */
        private int page = 0;
        private int offset = 0;

        private void startSearch(String keyword) {
            // Any earlier request is cancelled so its results cannot land after the new search's.
            cancel();
            this.keyword = keyword;
            page = 0;
            loadMode = LoadMode.REFRESH;
            execute();
        }

        /**
         * Load-more keeps the current page and sends the saved offset.
         */
        private void loadMore() {
            loadMode = LoadMode.LOADMORE;
            execute();
        }

        /**
         * Moves to the next page as a fresh refresh, used when a page fails or comes back empty.
         */
        private void nextPage() {
            ++ page;
            loadMode = LoadMode.REFRESH;
            execute();
        }

        /**
         * Hides the whole results area and empties the grid so the next search starts clean.
         */
        public void reset() {
            cancel();
            AppUtils.setVisibilityIfChanged(stubView, View.GONE);
            adapter.clear();
            page = 0;
            offset = 0;
        }

        private void initViews() {
            stubView = ((ViewStub) findViewById(R.id.stub)).inflate();
            progressBar = (ProgressBar) stubView.findViewById(R.id.progress_bar);
            emptyView = (TextView) stubView.findViewById(R.id.empty);
            reloadButton = (ImageView) stubView.findViewById(R.id.reload);
            gridView = (PagedStaggeredGridView) stubView.findViewById(R.id.grid_view);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The search item is taken from the tapped cell's tag.
                    final ImageSearch search = (ImageSearch) view.getTag(R.id.image_search_tag);
                    // A cached file is used without a download. Otherwise it is downloaded first.
                    File file = FileHelper.getImageCacheFile(search.getUrl());
                    if (file != null && file.exists()) {
                        // The cache names its files without an extension, and an upload takes the
                        // picture's type from the name, so the picture goes on under a download's name.
                        File named = FileHelper.createImageFile(SearchImageActivity.this, String.valueOf(search.getUrl().hashCode()) + ".png");
                        try {
                            org.apache.commons.io.FileUtils.copyFile(file, named);
                            file = named;
                        } catch (IOException e) {
                            // the cached file is passed on as it is
                        }
                        // The renamed copy is used when it succeeds, and the original cache file
                        // is used when the copy failed.
                        if (needCrop) {
                            CropImageActivity.start(SearchImageActivity.this, file.getPath());
                        } else {
                            finishWithPath(file.getPath());
                        }
                    } else {
                        new ImageDownloadTask(SearchImageActivity.this).
                                startDownload(search.getUrl(), search.getReferer());
                    }
                }
            });
            gridView.setOnLoadMoreListener(new PagedStaggeredGridView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            adapter = new ImageSearchAdapter(context, displayMetrics);
            gridView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            // A refresh hides the grid, the empty text and the reload button behind the progress
            // bar, while load-more leaves them as they are.
            AppUtils.setVisibilityIfChanged(stubView, View.VISIBLE);
            if (loadMode == LoadMode.REFRESH) {
                AppUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
                AppUtils.setVisibilityIfChanged(gridView, View.GONE);
                AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
                AppUtils.setVisibilityIfChanged(reloadButton, View.GONE);
            }
        }

        @Override
        protected void onFinally(Future<Void> future) {
            // A cancelled run leaves the views alone, since a newer search now controls them.
            if (!future.isCancelled()) {
                if (loadMode == LoadMode.REFRESH) {
                    AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
                    gridView.finishRefresh();
                } else {
                    gridView.finishLoadMore();
                }
            }
        }

        @Override
        public Object call(Future<Void> future) throws IOException {
            return fetchResults(future);
        }

        // 抓取数据
        public JsonNode fetchResults(Future<Void> future) throws IOException {
            // A run cancelled before it starts sends no request.
            if (future.isCancelled()) return null;

            Map<String, Object> params = new HashMap<>();
            params.put("q", keyword);
            params.put("p", page);
            // A refresh always starts at offset 0, and load-more continues from the offset of the
            // last response.
            params.put("o", loadMode == LoadMode.REFRESH ? 0 : offset);

            // The server first answers with a fetch URL, which is then downloaded with a desktop
            // browser user agent, and its text is posted back with the same parameters to get the
            // parsed results.
            String url = httpHelper.parse(getResponseData(
                    httpHelper.get("image/search", params)), String.class, "fetchUrl"
            );

            url = httpHelper.getResponseAsString(url,
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.114 Safari/537.36");
            return httpHelper.post("image/search", params, url);
        }

        // 网络错误
        @Override
        protected void onNetworkError(Exception exception) {
            super.onNetworkError(exception);
            // Only a failed refresh shows the reload button; a failed load-more keeps the grid as
            // it is.
            if (loadMode == LoadMode.REFRESH) {
                AppUtils.setVisibilityIfChanged(reloadButton, View.VISIBLE);
            }
        }

        // 客户端错误
        @Override
        protected void onOwnException(Exception exception) {
            // A failed refresh moves on to the next page until page 4, then shows the reload button.
            // A failed load-more only shows a toast.
            if (loadMode == LoadMode.REFRESH) { // 尝试 next page
                // For example, a refresh that fails on page 0 retries pages 1 to 4, so at most
                // five attempts are made before the reload button appears.
                if (page < 4) {
                    nextPage();
                } else {
                    AppUtils.setVisibilityIfChanged(reloadButton, View.VISIBLE);
                }
            } else {
                contextToast.showToast(R.string.search_image_load_more_failed, Toast.LENGTH_SHORT);
            }
        }

        // 数据ok
        @Override
        protected void onDataReceived(JsonNode data, JsonNode more, Future<Void> future) throws JsonParseException {
            if (data == null || future.isCancelled()) return;

            // An offset of -1 turns off load-more in the grid.
            offset = httpHelper.parse(data, int.class, "offset"); // 取得偏移

            gridView.setLoadMoreEnabled(offset != -1);

            ImageSearchResp imageSearchResp = AppFacade.instance().getJacksonMapper().fromJson(
                    data.toString(), ImageSearchResp.class
            );

            // An empty refresh result is retried on the next page like a failure, and the empty
            // text appears only after page 4.
            if (loadMode == LoadMode.REFRESH && AppUtils.isNullOrEmpty(imageSearchResp.getResult())) {
                if (page < 4) { // next page
                    nextPage();
                } else { // 空数据
                    AppUtils.setVisibilityIfChanged(emptyView, View.VISIBLE);
                }
            } else {
                AppUtils.setVisibilityIfChanged(gridView, View.VISIBLE);
                if (loadMode == LoadMode.REFRESH) {
                    // A refresh replaces the grid's items, while load-more adds to the end.
                    adapter.setData(ImageSearch.parseImageSearchs(imageSearchResp.getResult()));
                } else {
                    adapter.appendData(ImageSearch.parseImageSearchs(imageSearchResp.getResult()));
                }
            }
        }
    }

}
