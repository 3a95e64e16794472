/*
 * Search screen for circles, optionally scoped to a category circle passed in as "circle". Typing
 * in the action-bar search view posts delayed searches through CircleApiClient. Results arrive as
 * event-bus events for circle, organisation and recommendation searches. They fill a list that has
 * a header, an empty view and a bottom bar offering to supplement a missing organisation. While
 * the query is empty, a history panel fed by DiscoverFeedHandler is shown instead. Tapping a
 * result or a history entry opens that circle's feed and records it in history half a second
 * later. The bus subscription spans onCreate to onDestroy.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.SearchRecommendListCircle;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSearchCircle;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSearchOrg;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventSearchRecommendCircles;
import com.belvinia.mifengapp.mifeng.services2.CircleApiClient;
import com.belvinia.mifengapp.mifeng.services2.DiscoverFeedHandler;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.CircleFeedsActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.circle.SearchOrgAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.AutoLinefeedLayout;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;
import com.belvinia.mifengapp.mifeng.ui.widgets.searchrecommend.BaseLabelViewPager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;

import java.util.List;

import org.json.JSONArray;

public class SearchCircleActivity extends BaseMimiActivity implements View.OnTouchListener, RespEventSearchCircle.Listener, RespEventSearchOrg.Listener, RespEventSearchRecommendCircles.Listener {

	/**
	 * Main-looper handler used only to delay history saves.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private Circle currentCircle;
	private AutoLinefeedLayout historyPanel;
	private TextView emptyText;
	private ListView resultList;
	private SearchOrgAdapter resultAdapter;
	private ViewGroup bottomBar;
	private LinearLayout historyLayout;
	private LinearLayout recommendPanel;
	private TextView supplementOrgText;
	private CircleApiClient searchManager;
	private DiscoverFeedHandler historyManager;
	private View resultHeader;
	private TextView clearHistoryButton;
	private ScrollView historyScroll;
	private RelativeLayout emptyView;

	public static void launch(Context context, Circle circle) {
		Intent intent = new Intent(context, SearchCircleActivity.class);
		intent.putExtra("circle", circle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusHelper.register(this);
		setContentView(R.layout.activity_search_circle);
		currentCircle = (Circle) getIntent().getSerializableExtra("circle");
		searchManager = HandlerRegistry.getInstance().getCircleApiClient();
		historyManager = HandlerRegistry.getInstance().getDiscoverFeedHandler();
		initViews();
		// Reports a search-list analytics event carrying a fixed one-element id list.
		JSONArray circleId = new JSONArray();
		circleId.put("bk5");
		EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createIdListEvent(EventReporter.TrackingEvent.SEARCH_LIST.toString(), null, circleId, null));
	}

	private void initViews() {
		resultList = (ListView) findViewById(R.id.list_view);
		emptyView = (RelativeLayout) findViewById(R.id.search_not_data);
		historyPanel = (AutoLinefeedLayout) findViewById(R.id.history_panel);
		historyScroll = (ScrollView) findViewById(R.id.history_recommend_list);
		historyLayout = (LinearLayout) findViewById(R.id.history_layout);
		recommendPanel = (LinearLayout) findViewById(R.id.recommend_panel);
		refreshHistory();
		resultHeader = View.inflate(this, R.layout.search_result_head, null);
		// The header is added before setAdapter, because older Android versions reject
		// addHeaderView once an adapter is set.
		resultList.addHeaderView(resultHeader);
		resultAdapter = new SearchOrgAdapter(this);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the header. With one header, position 3 maps to adapter
				// item 2, and a tap on the header gives -1, which is ignored.
				int adapterPosition = position - resultList.getHeaderViewsCount();
				if (adapterPosition >= 0) {
					Circle circle = resultAdapter.getCircle(adapterPosition);
					CircleFeedsActivity.start(SearchCircleActivity.this, FeedType.CIRCLE, circle);
					saveHistory(circle);
				}
			}
		});
		resultList.setOnTouchListener(this);
		emptyText = (TextView) findViewById(R.id.search_empty);
		clearHistoryButton = (TextView) findViewById(R.id.clearHis);
		clearHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHistory();
			}
		});
		emptyText.setText(getString(R.string.circle_view_history_empty, getOrgTypeLabel()));
		if (currentCircle != null) {

			// Only for a scoped search, the empty text gains an advice line and a "suggest" phrase
			// coloured with title_color, and tapping it opens feedback for that circle.
			SpannableStringBuilder builder = new SpannableStringBuilder(emptyText.getText() + "\n" + getString(R.string.circle_category_advice));
			SpannableString spannableString = new SpannableString(getString(R.string.suggest));
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_color)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			builder.append(spannableString);
			emptyText.setText(builder);
			emptyText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleFeedbackActivity.start(SearchCircleActivity.this, currentCircle);
				}
			});

		}
		bottomBar = (ViewGroup) findViewById(R.id.bottom_bar);
		supplementOrgText = (TextView) bottomBar.findViewById(R.id.bottom_bar_supplement_org);
		// Passes the current search query to the supplement screen, so the user's text carries
		// over.
		bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MimiSearchView searchView = getActionBarHelper().getActionBarView().getSearchView();
				SupplementCircleActivity.start(SearchCircleActivity.this, searchView.getQuery());
			}
		});
	}

	/**
	 * Rebuilds the history panel from scratch. The whole history layout hides when the stored list
	 * is null or empty. Each entry shows getCircleName and falls back to getName when that is
	 * empty.
	 */
	private void refreshHistory() {
		historyPanel.removeAllViews();
		List<Circle> allCircles = historyManager.getCircles();
		if (null != allCircles && allCircles.size() > 0) {
			AppUtils.setVisibilityIfChanged(historyLayout, View.VISIBLE);
			for (final Circle circle : allCircles) {
				ViewGroup item = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.history_text, null);
				TextView historyItem = (TextView) item.findViewById(R.id.text);
				String text = circle.getCircleName();
				if (TextUtils.isEmpty(text)) {
					text = circle.getName();
				}
				historyItem.setText(text);
				historyItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CircleFeedsActivity.start(SearchCircleActivity.this, FeedType.CIRCLE, circle);
						saveHistory(circle);
					}
				});
				historyPanel.addView(item);
			}
		} else {
			AppUtils.setVisibilityIfChanged(historyLayout, View.GONE);
		}
	}

	/**
	 * Returns "圈子" unless currentCircle is a CircleCategory. In that case it returns "公司" for
	 * COMPANY and "学校" for every other type, including null.
	 */
	private String getOrgTypeLabel() {
		String orgType = "圈子";
		if (currentCircle instanceof CircleCategory) {
			if (currentCircle.getMobileOrganizationType() == OrganizationType.COMPANY) {
				orgType = "公司";
			} else {
				orgType = "学校";
			}
		}
		return orgType;
	}

	private void saveHistory(final Circle circle) {
		// The save runs 500 ms later on the main looper. Each tap queues its own save.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				historyManager.addRecentCircle(circle);
			}
		}, 500);
	}

	/**
	 * Refreshing after the clear makes the now-empty history layout hide.
	 */
	private void clearHistory() {
		historyManager.clearRecentCircles();
		refreshHistory();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addSearchAction(getString(R.string.search_circle_hint, getOrgTypeLabel()), new MimiSearchView.SearchListener() {
			@Override
			public void onSubmit(String query) {
				// A null circle id means the search is not scoped to a category.
				searchManager.searchCircles(currentCircle == null ? null : currentCircle.getId(), query);
				MimiSearchView searchView = getActionBarHelper().getActionBarView().getSearchView();
				AppUtils.hideSoftInput(inputMethodManager, searchView.getWindowToken());
			}

			@Override
			public void onTextChanged(final String text) {
				// When StringUtils.isEmpty(text) holds, history returns and the results, empty
				// view and bottom bar hide. Otherwise a search is posted 500 ms later. Every
				// change posts its own search, and earlier ones are not cancelled.
				if (org.apache.commons.lang.StringUtils.isEmpty(text)) {
					AppUtils.setVisibilityIfChanged(bottomBar, View.GONE);
					searchManager.reloadSearchCircles();
					AppUtils.setVisibilityIfChanged(historyScroll, View.VISIBLE);
					AppUtils.setVisibilityIfChanged(resultList, View.GONE);
					AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
				} else {
					AppUtils.setVisibilityIfChanged(historyScroll, View.GONE);
					ThreadHelper.getMainHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							searchManager.searchCircles(currentCircle == null ? null : currentCircle.getId(), text);
						}
					}, 500);
				}
			}

			@Override
			public void onClear() {
				AppUtils.setVisibilityIfChanged(bottomBar, View.GONE);
				refreshHistory();
			}

			@Override
			public void onHidden() {
				finish();
			}
		});
		// Opens the search view at once. Because onHidden calls finish, collapsing the search
		// closes the screen.
		getActionBarHelper().expandSearch();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The down event hides the soft input and is not consumed, so the list still receives it.
		// Other actions pass through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AppUtils.hideSoftInput(inputMethodManager, v.getWindowToken());
			return false;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
	}

	@Override
	public void onEvent(RespEventSearchOrg respEventSearchOrg) {
		// Both kinds of search response feed showSearchResult. A failure only shows a toast and
		// leaves the current view as it is.
		if (!respEventSearchOrg.isSuc()) {
			contextHelper.showToast(getString(R.string.org_search_fail), Toast.LENGTH_SHORT);
		} else {
			showSearchResult(respEventSearchOrg.getOrganizations(), respEventSearchOrg.getKeyword());
		}
	}

	@Override
	public void onEvent(RespEventSearchCircle respEventSearchCircle) {
		if (!respEventSearchCircle.isSuc()) {
			contextHelper.showToast(getString(R.string.org_search_fail), Toast.LENGTH_SHORT);
		} else {
			showSearchResult(respEventSearchCircle.getCircles(), respEventSearchCircle.getKeyword());
		}
	}

	/**
	 * Checks the live query rather than the event's keyword, so a result that arrives after the
	 * query was cleared hides the list instead of showing stale hits. Non-empty results show the
	 * list and hide history and the empty view. An empty or null result shows the list together
	 * with history and the empty view. The bottom bar appears for any non-empty keyword. A keyword
	 * that measureTextWidth reports as wider than 6 is cut to its first 6 characters plus "...".
	 */
	private void showSearchResult(List<Circle> allCircles, String keyWord) {
		if (TextUtils.isEmpty(getActionBarHelper().getActionBarView().getSearchView().getQuery())) {
			AppUtils.setVisibilityIfChanged(historyScroll, View.GONE);
			AppUtils.setVisibilityIfChanged(resultList, View.GONE);
			AppUtils.setVisibilityIfChanged(bottomBar, View.GONE);
		} else {
			resultAdapter.setCircles(allCircles);
			AppUtils.setVisibilityIfChanged(historyScroll, AppUtils.isNullOrEmpty(allCircles) ? View.VISIBLE : View.GONE);
			AppUtils.setVisibilityIfChanged(resultList, View.VISIBLE);
			AppUtils.setVisibilityIfChanged(emptyView, AppUtils.isNullOrEmpty(allCircles) ? View.VISIBLE : View.GONE);
			if (TextUtils.isEmpty(keyWord)) {
				AppUtils.setVisibilityIfChanged(bottomBar, View.GONE);
			} else {
				AppUtils.setVisibilityIfChanged(bottomBar, View.VISIBLE);
				if (AppUtils.measureTextWidth(keyWord) > 6.0) {
					keyWord = keyWord.substring(0, 6) + "...";
				}
				supplementOrgText.setText(getString(R.string.org_not_found_my_org, keyWord));
			}
		}
	}

	@Override
	public void onEvent(RespEventSearchRecommendCircles event) {
		// A failed recommendation load is ignored without feedback.
		if (event.isSuc()) {
			List<SearchRecommendListCircle> allCircles = event.getCircles();
			showRecommend(allCircles);
		}
	}

	/**
	 * Rebuilds the recommendation panel with one BaseLabelViewPager per recommended group, then
	 * toggles the soft input on the panel.
	 */
	private void showRecommend(List<SearchRecommendListCircle> allCircles) {
		recommendPanel.removeAllViews();
		for (SearchRecommendListCircle circle : allCircles) {
			BaseLabelViewPager viewPager = new BaseLabelViewPager(this);
			viewPager.setData(circle);
			recommendPanel.addView(viewPager);
		}
		AppUtils.toggleSoftInput(recommendPanel);
	}
}
