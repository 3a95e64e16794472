/*
 * Feeds a sectioned, pinned-header comment list. Server pages of hot, all and author-only comments
 * are held in lists of mixed rows (comments, load-more rows and status rows), while comments the
 * current user posted locally are kept apart and spliced in at read time. rebuildSections chooses
 * which list backs the hot and all sections and adds load-more rows; getItem and
 * getCountForSection then put the user's comments before or after the server list, depending on
 * the sort of the active filter. Mutators re-sort user comments and then rebuild or redraw. Clicks
 * on headers, reload rows and load-more rows go back out through the listener interfaces.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.secret;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.CommentSortComparator;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.LoadPageCommentDirection;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Sort;
import com.belvinia.mifengapp.mifeng.ui.widgets.SecretCommentView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.CommentsPinnedHeaderListView;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class CommentListAdapter extends SectionedBaseAdapter implements View.OnClickListener {

    /**
     * Row that offers the previous (UP) or next (DOWN) page. Its load state decides whether
     * bindLoadMore shows the title, a spinner or a reload icon.
     */
    public static class LoadMoreItem {

        private LoadState loadState;

        /**
         * Static, so every instance shares the same two labels; each construction reloads them
         * from the string resources.
         */
        private static String prevLabel;
        private static String nextLabel;

        private LoadPageCommentDirection direction;

        /**
         * loadState starts as null, and bindLoadMore treats null like INIT by showing the title.
         */
        public LoadMoreItem(LoadPageCommentDirection direction) {
            this.direction = direction;
            prevLabel = MainApplication.getInstance().getString(R.string.load_more_title_prev);
            nextLabel = MainApplication.getInstance().getString(R.string.load_more_title_next);
        }

        /**
         * Any direction other than UP or DOWN yields an empty label.
         */
        public String getLabel() {
            switch (direction) {
                case UP:
                    return prevLabel;
                case DOWN:
                    return nextLabel;
                default:
                    return "";
            }
        }

        public LoadState getLoadState() {
            return loadState;
        }

        public void setLoadState(LoadState loadState) {
            this.loadState = loadState;
        }
    }

    /**
     * Placeholder row used when an author-comment page is empty. Its state picks the spinner,
     * reload button or empty text in bindEmptyState.
     */
    public static class StatusItem {

        private LoadState state;

        public StatusItem(LoadState state) {
            this.state = state;
        }

        public LoadState getState() {
            return state;
        }
    }

    /**
     * 全部评论或一些评论的加载状态
     */
    public enum LoadState {
        /**
         * INIT and LOADING both show the spinner on status rows, RELOAD shows the reload icon on
         * load-more rows, and ERROR shows the reload button on status rows.
         */
        INIT, LOADING, RELOAD, SUCCESS, ERROR
    }

    /**
     * Chooses which lists feed the ALL section: allComments with userComments, or authorComments
     * with userAuthorComments.
     */
    public enum CommentFilter {
        ALL_COMMENTS, AUTHOR_COMMENTS
    }

    /**
     * The label is the header text. HOT maps to header view type 0, and ALL maps to type 1, which
     * carries the filter and sort controls.
     */
    public enum SectionType {
        HOT("精彩评论"), ALL("全部评论");

        private String label;

        SectionType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Both callbacks are fired from onClick: onReload by the reload button of a status row, and
     * onLoadMore by a load-more row.
     */
    public interface ListActionListener {
        /**
         * 重新加载评论列表
         */
        void onReload();

        /**
         * 按方向加载更多评论
         */
        void onLoadMore(LoadPageCommentDirection direction);
    }

    /**
     * commentSort orders the ALL_COMMENTS view and authorSort the author view. Both stay null
     * until set, and null counts as "not ASC" in getItem, which places user comments first.
     */
    private Sort commentSort;
    private Sort authorSort;

    private Circle circle;

    /**
     * hasNextPage starts true, so a rebuild that runs before any page arrives appends a DOWN row
     * to allComments.
     */
    private boolean hasPreviousPage;
    private boolean hasNextPage = true;

    /**
     * Page flags for the author filter. Both are false until a caller sets them, so no author load
     * rows appear before that.
     */
    private boolean authorHasPreviousPage;
    private boolean authorHasNextPage;

    private CommentFilter filter = CommentFilter.ALL_COMMENTS;

    private Context context;
    private SecretCommentView.OnSecretCommentViewClickListener commentClickListener;
    private CommentsPinnedHeaderListView.OnCommentSectionHeaderClickListener headerClickListener;
    private ScopedUser currentUser;
    /**
     * Header-to-data map read by getSectionCount, the header view methods and getFloorAt. It is
     * replaced only through rebuildSections.
     */
    private SectionMap<SectionType, Object> sections;
    private LayoutInflater inflater;
    private ListActionListener actionListener;

    private int sectionTitleWidth;
    private int sectionArrowWidth;
    /**
     * Comments whose likes minus dislikes are at or below this score are drawn collapsed unless
     * their id is in votedCommentIds.
     */
    private int minVisibleScore;

    /**
     * Ids of comments the user voted on. These stay expanded regardless of score.
     */
    private Set<String> votedCommentIds;

    /**
     * Backs the HOT section. setComments fills it, and deleteComment removes entries from it by
     * id.
     */
    private List<Object> hotComments;

    /**
     * 保存从服务端获取的评论数据
     */
    private List<Object> allComments;

    /**
     * Comments posted in this session, kept out of the server lists until a reloaded page contains
     * them, so each shows once. Order is set by sortComments.
     */
    private List<Comment> userComments;
    /**
     * The subset of userComments flagged isSecretAuthor. sortComments rebuilds it in the same
     * order as userComments.
     */
    private List<Comment> userAuthorComments;
    /**
     * Author-filter rows. These can be comments, load-more rows or a single StatusItem
     * placeholder.
     */
    private List<Object> authorComments;

    public CommentListAdapter(Context context, Circle circle, ListActionListener actionListener,
                              CommentsPinnedHeaderListView.OnCommentSectionHeaderClickListener headerClickListener,
                              SecretCommentView.OnSecretCommentViewClickListener commentClickListener) {

        this.context = context;
        this.actionListener = actionListener;
        this.headerClickListener = headerClickListener;
        this.commentClickListener = commentClickListener;
        this.circle = circle;

        inflater = LayoutInflater.from(context);

        sections = new SectionMap<>();
        votedCommentIds = new HashSet<>();

        hotComments = new ArrayList<>();
        allComments = new ArrayList<>();

        userComments = new ArrayList<>();
        userAuthorComments = new ArrayList<>();

        authorComments = new ArrayList<>();
        // Starts with an INIT placeholder, so the author section shows a spinner before the first
        // author page is set.
        authorComments.add(new StatusItem(LoadState.INIT));

        Resources res = context.getResources();
        sectionTitleWidth = res.getDimensionPixelSize(R.dimen.section_header_title_width);
        sectionArrowWidth = res.getDimensionPixelSize(R.dimen.section_header_arrow_width);

        // The collapse threshold comes from the app's remote config module and is read once per
        // adapter.
        minVisibleScore = AppConfigManager.getInstance(MainApplication.getInstance()).getConfigModule().getMinCommentVisibleScore();
    }

    /**
     * 初始化评论列表
     */
    public void setComments(List<Comment> hotComments, List<Comment> comments, boolean previousPage, boolean nextPage, Sort sort) {
        // Replaces the hot and all lists wholesale, so load-more rows left in allComments are
        // discarded. rebuildSections re-adds them from the new page flags. Unlike the other
        // setters, this does not re-sort user comments.
        hasPreviousPage = previousPage;
        hasNextPage = nextPage;

        this.hotComments.clear();
        this.hotComments.addAll(hotComments);

        allComments.clear();
        allComments.addAll(comments);

        this.commentSort = sort;

        // 移除已发送到服务端并且已被返回成功响应的评论
        Iterator<Comment> userCommentSentIt = userComments.iterator();
        while (userCommentSentIt.hasNext()) {
            Comment userComment = userCommentSentIt.next();
            // Only SUCCESS comments are candidates; pending and failed ones stay whatever the page
            // holds.
            if (userComment.getStatus() == Comment.CommentStatus.SUCCESS) {
                for (Comment comment : comments) {
                    // StringUtils.equals is null-safe and treats two null ids as equal.
                    if (StringUtils.equals(comment.getId(), userComment.getId())) {
                        // Removing through the iterator lets the loop continue without a
                        // ConcurrentModificationException; break stops scanning the page after the
                        // first match.
                        userCommentSentIt.remove();
                        userAuthorComments.remove(userComment);
                        break;
                    }
                }
            }
        }

        rebuildSections();
    }

    /**
     * 设置全部评论列表
     */
    public void setAllComments(List<Comment> allComments, boolean previousPage) {
        // Load-more rows in the old list are dropped here and re-added by rebuildSections.
        this.allComments.clear();
        this.allComments.addAll(allComments);

        // 移除已发送到服务端并且已被返回成功响应的评论
        Iterator<Comment> userCommentSentIt = userComments.iterator();
        while (userCommentSentIt.hasNext()) {
            Comment userComment = userCommentSentIt.next();
            if (userComment.getStatus() == Comment.CommentStatus.SUCCESS) {
                // After a previous-page load every sent comment is dropped without checking the
                // page. Example: two SUCCESS comments and one pending comment leave only the
                // pending one.
                if (previousPage) {
                    userCommentSentIt.remove();
                    userAuthorComments.remove(userComment);
                } else {
                    for (Comment comment : allComments) {
                        if (StringUtils.equals(comment.getId(), userComment.getId())) {
                            userCommentSentIt.remove();
                            userAuthorComments.remove(userComment);
                            break;
                        }
                    }
                }
            }
        }

        // User comments are re-sorted with the sort of the active filter before sections are
        // rebuilt, so the splice in getItem sees the right order.
        if (filter == CommentFilter.AUTHOR_COMMENTS) {
            sortComments(authorSort);
        } else {
            sortComments(commentSort);
        }

        rebuildSections();
    }

    /**
     * 重置上一页加载项的状态，并设置是否存在上一页
     */
    public void setHasPreviousPage(boolean hasPreviousPage) {
        // The UP row is looked up in the active filter's list and set back to INIT, which ends its
        // spinner. The new flag takes effect only at the next rebuildSections.
        LoadMoreItem prevItem = findLoadItem(LoadPageCommentDirection.UP);
        if (prevItem != null) {
            prevItem.setLoadState(LoadState.INIT);
        }
        this.hasPreviousPage = hasPreviousPage;
    }

    /**
     * 设置是否存在下一页
     */
    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public void setCommentSort(Sort commentSort) {
        this.commentSort = commentSort;
    }

    public void setAuthorHasPreviousPage(boolean authorHasPreviousPage) {
        this.authorHasPreviousPage = authorHasPreviousPage;
    }

    public void setAuthorHasNextPage(boolean authorHasNextPage) {
        this.authorHasNextPage = authorHasNextPage;
    }

    public void setAuthorSort(Sort authorSort) {
        this.authorSort = authorSort;
    }

    /**
     * Precondition: a load row in this direction must exist in the active filter's list, because
     * findLoadItem's result is used without a null check.
     */
    public void setLoading(LoadPageCommentDirection direction) {
        LoadMoreItem loadItem = findLoadItem(direction);
        loadItem.setLoadState(LoadState.LOADING);

        notifyDataSetChanged();
    }

    public void setCurrentUser(ScopedUser currentUser) {
        // Passed to every SecretCommentView on bind, so a redraw is needed for it to show.
        this.currentUser = currentUser;
        notifyDataSetChanged();
    }

    /**
     * Both load rows of the active filter go back to INIT, and a missing row is skipped.
     */
    public void resetLoadingStates() {
        LoadMoreItem prevItem = findLoadItem(LoadPageCommentDirection.UP);
        if (prevItem != null) {
            prevItem.setLoadState(LoadState.INIT);
        }

        LoadMoreItem nextLoadItem = findLoadItem(LoadPageCommentDirection.DOWN);
        if (nextLoadItem != null) {
            nextLoadItem.setLoadState(LoadState.INIT);
        }

        notifyDataSetChanged();
    }

    /**
     * 设置除全部评论及作者评论外的加载状态，如查看上一页、下一页评论等
     */
    public void setLoadState(LoadPageCommentDirection direction, LoadState loadState) {
        LoadMoreItem loadItem = findLoadItem(direction);
        // A missing row is ignored, but the list is still redrawn.
        if (loadItem != null) {
            loadItem.setLoadState(loadState);
        }

        notifyDataSetChanged();
    }

    public void setAuthorComments(List<Comment> comments, LoadState loadState, boolean previousPage) {
        // Load rows previously in authorComments are cleared here, and rebuildSections re-adds
        // them from the author page flags.
        authorComments.clear();
        authorComments.addAll(comments);

        // An empty page is replaced by a single StatusItem carrying loadState, so the section
        // shows a spinner, reload button or empty text. isLoadMoreAllowed checks for exactly this
        // one-placeholder shape.
        if (AppUtils.isNullOrEmpty(comments)) {
            authorComments.add(new StatusItem(loadState));
        }

        // 移除已发送到服务端并且已被返回成功响应的评论
        Iterator<Comment> userCommentSentIt = userComments.iterator();
        while (userCommentSentIt.hasNext()) {
            Comment userComment = userCommentSentIt.next();
            if (userComment.getStatus() == Comment.CommentStatus.SUCCESS) {
                // As in setAllComments, a previous-page load drops every sent user comment.
                // Otherwise, only those whose id appears in the author page are dropped.
                if (previousPage) {
                    userCommentSentIt.remove();
                    userAuthorComments.remove(userComment);
                } else {
                    for (Comment comment : comments) {
                        if (StringUtils.equals(comment.getId(), userComment.getId())) {
                            userCommentSentIt.remove();
                            userAuthorComments.remove(userComment);
                            break;
                        }
                    }
                }
            }
        }

        if (filter == CommentFilter.AUTHOR_COMMENTS) {
            sortComments(authorSort);
        } else {
            sortComments(commentSort);
        }

        rebuildSections();
    }

    @Override
    public Object getItem(int section, int position) {
        // Section 0 is read from hotComments whenever that list is non-empty, and every other
        // section is the merged ALL section. Example with ASC, 3 server rows and 2 own comments:
        // positions 0–2 come from the server list, and positions 3 and 4 come from own comments 0
        // and 1. With any other sort, positions 0–1 are own comments and 2–4 are server rows 0–2.
        if (!hotComments.isEmpty() && section == 0) {
            return hotComments.get(position);
        } else if (filter == CommentFilter.AUTHOR_COMMENTS) {
            if (authorSort == Sort.ASC) {
                // Ascending order puts own comments after the server list. Any other value, null
                // included, puts them first.
                return position < authorComments.size() ? authorComments.get(position) : userAuthorComments.get(position - authorComments.size());
            } else {
                return position < userAuthorComments.size() ? userAuthorComments.get(position) : authorComments.get(position - userAuthorComments.size());
            }
        } else if (commentSort == Sort.ASC) {
            return position < allComments.size() ? allComments.get(position) : userComments.get(position - allComments.size());
        } else {
            return position < userComments.size() ? userComments.get(position) : allComments.get(position - userComments.size());
        }
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return sections.count();
    }

    @Override
    public int getCountForSection(int section) {
        // The split here must match getItem's: the server list size includes load-more and status
        // rows, plus the matching user list.
        if (!hotComments.isEmpty() && section == 0) {
            return hotComments.size();
        } else if (filter == CommentFilter.AUTHOR_COMMENTS) {
            return authorComments.size() + userAuthorComments.size();
        } else {
            return allComments.size() + userComments.size();
        }
    }

    @Override
    public int getItemViewType(int section, int position) {
        // Types 0, 1 and 2 stand for comment, load-more row and status row, and they must stay
        // below getItemViewTypeCount's 3.
        Object commentItem = getItem(section, position);
        int viewType;
        if (commentItem instanceof Comment) {
            viewType = 0;
        } else if (commentItem instanceof LoadMoreItem) {
            viewType = 1;
        } else if (commentItem instanceof StatusItem) {
            viewType = 2;
        } else {
            throw new UnsupportedOperationException("Unsupported comment item : " + commentItem.getClass().getName());
        }

        return viewType;
    }

    @Override
    public int getItemViewTypeCount() {
        return 3;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(section, position);

        Object holder;
        View view;
        // A new view is built only when there is no recycled one. Recycled views carry their
        // holder under R.id.holder_tag, and the list recycles a view only into a row of the same
        // view type.
        if (convertView == null) {
            switch (itemViewType) {
                case 0:
                    // Comment rows need no holder because SecretCommentView binds itself.
                    View secretComment = new SecretCommentView(context);
                    ((SecretCommentView) secretComment).setSecretCommentViewClickListener(commentClickListener);
                    view = secretComment;
                    holder = null;
                    break;
                case 1:
                    view = inflater.inflate(R.layout.comment_list_load_more_item, parent, false);
                    LoadMoreHolder loadMoreHolder = new LoadMoreHolder(view);
                    holder = loadMoreHolder;

                    // The adapter is the click listener for these rows, and onClick dispatches by
                    // view id.
                    loadMoreHolder.loadMoreView.setOnClickListener(this);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.comment_empty_item, parent, false);
                    EmptyStateHolder emptyStateHolder = new EmptyStateHolder(view);
                    holder = emptyStateHolder;

                    emptyStateHolder.reloadView.setOnClickListener(this);
                    break;
                default:
                    view = convertView;
                    holder = null;
                    break;
            }

            view.setTag(R.id.holder_tag, holder);
        } else {
            view = convertView;
            holder = view.getTag(R.id.holder_tag);
        }

        // The row is fetched again here; getItemViewType already fetched it once for the type.
        Object data = getItem(section, position);
        switch (itemViewType) {
            case 0:
                Comment comment = (Comment)getItem(section, position);
                SecretCommentView secretCommentView = (SecretCommentView)view;
                // The last row of the section is flagged, counting load-more rows and status rows.
                boolean lastComment = position == getCountForSection(section) - 1;
                // 评分不高于阈值且未被当前用户投票的评论折叠显示
                boolean collapsed = comment.getLikedCount() - comment.getDislikedCount() <= minVisibleScore && !votedCommentIds.contains(comment.getId());

                // Example: 3 likes, 2 dislikes and a minVisibleScore of 1 give a score of 1, so
                // the row is collapsed until markCommentVoted records its id.
                secretCommentView.bindWithOptions(comment, currentUser, lastComment, collapsed, false, circle);
                break;
            case 1:
                bindLoadMore((LoadMoreItem)data, (LoadMoreHolder) holder);
                break;
            case 2:
                bindEmptyState((StatusItem)data, (EmptyStateHolder) holder);
                break;
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // sort_container, header and author come from the ALL section header. reload comes from a
        // status row, and load_more from a load-more row.
        if (view.getId() == R.id.sort_container) {
            headerClickListener.onSortClick(view);
        } else if (view.getId() == R.id.header) {
            headerClickListener.onHeaderClick(view);
        } else if (view.getId() == R.id.author) {
            headerClickListener.onAuthorClick(view);
        } else if (view.getId() == R.id.reload) {
            // 重新加载评论列表
            actionListener.onReload();
        } else if (view.getId() == R.id.load_more) {
            // The direction tag is set by bindLoadMore. A view without a tag is ignored.
            LoadPageCommentDirection direction = (LoadPageCommentDirection)view.getTag();
            if (direction != null) {
                actionListener.onLoadMore(direction);
            }
        }
    }

    /**
     * UP rows get the up arrow and hide the top divider. The bottom divider shows on UP rows, or
     * on DOWN rows only when a next page exists and the user has local comments.
     */
    private void bindLoadMore(LoadMoreItem label, LoadMoreHolder holder) {
        boolean previous = label.direction == LoadPageCommentDirection.UP;
        Drawable drawable = context.getResources().getDrawable(previous ?
                R.drawable.ic_comment_load_more_up : R.drawable.ic_comment_load_more_down);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 16dp square
        // first.
        drawable.setBounds(0, 0, AppUtils.dipToPxWithContext(context, 16.0F), AppUtils.dipToPxWithContext(context, 16.0F));
        holder.titleView.setCompoundDrawables(null, null, drawable, null);
        holder.titleView.setText(label.getLabel());

        AppUtils.setVisibilityIfChanged(holder.lineTop, previous ? View.INVISIBLE : View.VISIBLE);
        AppUtils.setVisibilityIfChanged(holder.lineBottom, previous || (hasNextPage && userComments.size() > 0) ? View.VISIBLE : View.INVISIBLE);
        // LOADING shows the spinner, RELOAD shows the reload icon, and any other state, including
        // INIT and null, shows the title.
        if (label.getLoadState() == LoadState.LOADING) {
            AppUtils.setVisibilityIfChanged(holder.loadingCommentsView, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(holder.reloadCommentsView, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.titleView, View.GONE);
        } else if (label.getLoadState() == LoadState.RELOAD) {
            AppUtils.setVisibilityIfChanged(holder.loadingCommentsView, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.reloadCommentsView, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(holder.titleView, View.GONE);
        } else {
            AppUtils.setVisibilityIfChanged(holder.loadingCommentsView, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.reloadCommentsView, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.titleView, View.VISIBLE);
        }

        // The direction is stored on the clickable view so onClick knows which page to request.
        holder.loadMoreView.setTag(label.direction);
    }

    /**
     * INIT and LOADING both show the spinner, and ERROR shows the reload button. SUCCESS, RELOAD
     * and any other state show the empty text.
     */
    private void bindEmptyState(StatusItem status, EmptyStateHolder holder) {
        if (status.getState() == LoadState.INIT) {
            AppUtils.setVisibilityIfChanged(holder.emptyView, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.reloadContainer, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.loadingView, View.VISIBLE);
        } else if (status.getState() == LoadState.LOADING) {
            AppUtils.setVisibilityIfChanged(holder.emptyView, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.reloadContainer, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.loadingView, View.VISIBLE);
        } else if (status.getState() == LoadState.ERROR) {
            AppUtils.setVisibilityIfChanged(holder.emptyView, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.reloadContainer, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(holder.loadingView, View.GONE);
        } else {
            AppUtils.setVisibilityIfChanged(holder.emptyView, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(holder.reloadContainer, View.GONE);
            AppUtils.setVisibilityIfChanged(holder.loadingView, View.GONE);
        }
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        // There are two header layouts: the plain hot header and the ALL header with filter and
        // sort controls.
        return 2;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        // ALL maps to type 1, and every other header maps to type 0.
        SectionType type = (SectionType)sections.getHeader(section);
        if (type == SectionType.ALL) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        SectionType type = (SectionType)sections.getHeader(section);

        int headerViewType = getSectionHeaderViewType(section);

        SectionHeaderHolder holder;
        if (convertView == null) {
            // FilterHeaderHolder extends SectionHeaderHolder, so the cast of a recycled tag works
            // for both header types.
            switch (headerViewType) {
                case 0:
                    convertView = inflater.inflate(R.layout.comment_list_section_header_hot_comments, parent, false);
                    holder = new SectionHeaderHolder(convertView);
                    convertView.setTag(holder);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.comment_list_section_header_all_comments, parent, false);
                    holder = new FilterHeaderHolder(convertView);
                    convertView.setTag(holder);

                    // Listeners are wired once, when the header is inflated, and recycled headers
                    // keep them.
                    holder.headerView.setOnClickListener(this);
                    ((FilterHeaderHolder)holder).authorView.setOnClickListener(this);
                    ((FilterHeaderHolder)holder).sortContainer.setOnClickListener(this);
                    break;
                default:
                    holder = null;
                    break;
            }
        } else {
            holder = (SectionHeaderHolder) convertView.getTag();
        }

        // Header text always comes from the SectionType label, including on recycled views.
        holder.headerView.setText(type.getLabel());

        switch (headerViewType) {
            case 0:
                break;
            case 1:
                bindFilterHeader((FilterHeaderHolder)holder);
                break;
        }

        return convertView;
    }

    /**
     * When benchmark is true (ALL_COMMENTS), the all tab is drawn at 16dp bold and the author tab
     * at 13dp plain; otherwise the sizes and weights swap. Both tabs keep the same color.
     */
    private void setHeaderStyle(FilterHeaderHolder holder, boolean benchmark) {
        holder.headerView.setTextColor(context.getResources().getColor(R.color.c636973));
        holder.authorView.setTextColor(context.getResources().getColor(R.color.c636973));

        if (benchmark) {
            holder.headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            holder.authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            holder.headerView.getPaint().setFakeBoldText(true);
            holder.authorView.getPaint().setFakeBoldText(false);
        } else {
            holder.headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            holder.authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            holder.headerView.getPaint().setFakeBoldText(false);
            holder.authorView.getPaint().setFakeBoldText(true);
        }
    }

    private void bindFilterHeader(FilterHeaderHolder holder) {
        // Exactly one tab is marked selected, matching the filter.
        if (filter == CommentFilter.ALL_COMMENTS) {
            holder.headerView.setSelected(true);
            holder.authorView.setSelected(false);
        } else {
            holder.headerView.setSelected(false);
            holder.authorView.setSelected(true);
        }

        setHeaderStyle(holder, filter == CommentFilter.ALL_COMMENTS);

        // ASC pairs the ic_comment_sort_desc icon with the comment_sort_asc text, and any other
        // sort pairs the asc icon with the desc text.
        if (filter == CommentFilter.AUTHOR_COMMENTS) {
            if (authorSort == Sort.ASC) {
                holder.sortIcon.setImageResource(R.drawable.ic_comment_sort_desc);
                holder.sortDescView.setText(context.getString(R.string.comment_sort_asc));
            } else {
                holder.sortIcon.setImageResource(R.drawable.ic_comment_sort_asc);
                holder.sortDescView.setText(context.getString(R.string.comment_sort_desc));
            }

            // 没有作者评论时隐藏排序按钮
            AppUtils.setVisibilityIfChanged(holder.sortIcon, AppUtils.isNullOrEmpty(getAuthorCommentList()) ? View.GONE : View.VISIBLE);
            AppUtils.setVisibilityIfChanged(holder.sortDescView, AppUtils.isNullOrEmpty(getAuthorCommentList()) ? View.GONE : View.VISIBLE);
        } else {
            if (commentSort == Sort.ASC) {
                holder.sortIcon.setImageResource(R.drawable.ic_comment_sort_desc);
                holder.sortDescView.setText(context.getString(R.string.comment_sort_asc));
            } else {
                holder.sortIcon.setImageResource(R.drawable.ic_comment_sort_asc);
                holder.sortDescView.setText(context.getString(R.string.comment_sort_desc));
            }

            // In the all-comments view the sort controls always show.
            AppUtils.setVisibilityIfChanged(holder.sortIcon, View.VISIBLE);
            AppUtils.setVisibilityIfChanged(holder.sortDescView, View.VISIBLE);
        }
    }

    /**
     * Caches the title TextView of a section header.
     */
    private static class SectionHeaderHolder {
        TextView headerView;

        private SectionHeaderHolder(View itemView) {
            headerView = (TextView) itemView.findViewById(R.id.header);
        }
    }

    /**
     * Adds the author tab and sort controls; the icon and text are looked up inside sortContainer.
     */
    private static class FilterHeaderHolder extends SectionHeaderHolder {

        private TextView authorView;
        private View sortContainer;
        private TextView sortDescView;
        private ImageView sortIcon;

        public FilterHeaderHolder(View itemView) {
            super(itemView);

            authorView = (TextView) itemView.findViewById(R.id.author);
            sortContainer = itemView.findViewById(R.id.sort_container);
            sortIcon = (ImageView) sortContainer.findViewById(R.id.sort_icon);
            sortDescView = (TextView) sortContainer.findViewById(R.id.sort_desc);
        }
    }

    /**
     * Caches the empty text, the reload container with its button, and the spinner of a status
     * row.
     */
    private static class EmptyStateHolder {

        private TextView emptyView;
        private LinearLayout reloadContainer;
        private TextView reloadView;
        private ProgressBar loadingView;

        public EmptyStateHolder(View itemView) {
            emptyView = (TextView)itemView.findViewById(R.id.empty);
            reloadContainer = (LinearLayout)itemView.findViewById(R.id.reload_container);
            reloadView = (TextView) reloadContainer.findViewById(R.id.reload);
            loadingView = (ProgressBar)itemView.findViewById(R.id.loading);
        }
    }

    /**
     * Caches the clickable area, title, dividers and progress and reload indicators of a load-more
     * row.
     */
    private static class LoadMoreHolder {
        private View loadMoreView;
        private TextView titleView;

        private View lineTop;
        private View lineBottom;

        private ProgressBar loadingCommentsView;
        private ImageView reloadCommentsView;

        private LoadMoreHolder(View itemView) {
            loadMoreView = itemView.findViewById(R.id.load_more);
            titleView = (TextView) itemView.findViewById(R.id.title);
            lineTop = itemView.findViewById(R.id.line_top);
            lineBottom = itemView.findViewById(R.id.line_bottom);

            loadingCommentsView = (ProgressBar)itemView.findViewById(R.id.loading_comments);
            reloadCommentsView = (ImageView)itemView.findViewById(R.id.reload_comments);
        }
    }

    /**
     * 保存投票过的评论 id，用于评论的展开、隐藏功能
     */
    public void markCommentVoted(String commentId) {
        // Set.add returns false for an id already stored, so repeat votes do not trigger a redraw.
        if (votedCommentIds.add(commentId)) {
            notifyDataSetChanged();
        }
    }

    public void setFilter(CommentFilter filter) {
        // This only re-sorts and redraws. Because getItem and getCountForSection choose lists by
        // filter, the ALL section switches lists at once, but load rows for the new filter appear
        // only after a later rebuildSections.
        this.filter = filter;
        if (filter == CommentFilter.AUTHOR_COMMENTS) {
            sortComments(authorSort);
        } else {
            sortComments(commentSort);
        }

        notifyDataSetChanged();
    }

    public void setUserComments(List<Comment> userComments) {
        // A null or empty argument is ignored entirely, so this cannot clear the user lists.
        if (!AppUtils.isNullOrEmpty(userComments)) {
            this.userComments.clear();
            this.userComments.addAll(userComments);

            userAuthorComments.clear();
            // The author subset is collected here, and sortComments then rebuilds it in sorted
            // order.
            for (Comment userComment : userComments) {
                if (userComment.isSecretAuthor()) { // 作者评论
                    userAuthorComments.add(userComment);
                }
            }

            if (filter == CommentFilter.AUTHOR_COMMENTS) {
                sortComments(authorSort);
            } else {
                sortComments(commentSort);
            }

            rebuildSections();
        }
    }

    /**
     * 给评论添加评论回复
     */
    public void addReply(String commentId, Comment reply) {
        boolean updated = false;

        // The get...List helpers return new lists that hold the adapter's own comment objects, so
        // edits made through them reach the shown rows. The first match in each of the hot, all
        // and author lists gets the reply and a count increment.
        for (Comment comment : getHotCommentList()) {
            if (TextUtils.equals(comment.getId(), commentId)) {
                comment.getReplies().add(reply);
                comment.setReplyCount(comment.getReplyCount() + 1);
                updated = true;
                break;
            }
        }

        for (Comment comment : getAllCommentList()) {
            if (TextUtils.equals(comment.getId(), commentId)) {
                comment.getReplies().add(reply);
                comment.setReplyCount(comment.getReplyCount() + 1);
                updated = true;
                break;
            }
        }

        for (Comment comment : getAuthorCommentList()) {
            if (TextUtils.equals(comment.getId(), commentId)) {
                comment.getReplies().add(reply);
                comment.setReplyCount(comment.getReplyCount() + 1);
                updated = true;
                break;
            }
        }

        // User comments are searched only when no server list matched.
        if (!updated) {
            for (Comment comment : userComments) {
                if (TextUtils.equals(comment.getId(), commentId)) {
                    comment.getReplies().add(reply);
                    comment.setReplyCount(comment.getReplyCount() + 1);
                    updated = true;
                    break;
                }
            }
        }

        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * 用该评论回复发送到服务端后的响应结果更新原先发送给服务端的回复
     */
    public void applySentComment(Comment reply, Comment sentReply) {
        // Copies the server's answer onto the locally created reply so the object already in the
        // list takes the server's id, time, floor and flags. Images, thumbnails, content and vote
        // stance are copied only when the server sent them, so local values survive otherwise.
        sentReply.setId(reply.getId());
        sentReply.setStatus(Comment.CommentStatus.SUCCESS);

        sentReply.setCommentTime(reply.getCommentTime());
        sentReply.setFloor(reply.getFloor());

        sentReply.setLikedByCurUser(reply.isLikedByCurUser());
        sentReply.setLikedCount(reply.getLikedCount());

        sentReply.setScopedUser(reply.getScopedUser());
        sentReply.setSource(reply.getSource());
        sentReply.setIsFromCircle(reply.isFromCircle());

        sentReply.setCanDelete(reply.isCanDelete());

        sentReply.setAllowConversation(reply.isAllowConversation());
        sentReply.setHot(reply.isHot());
        sentReply.setBlocked(reply.isBlocked());

        sentReply.setRepliedScopedUser(reply.getRepliedScopedUser());
        sentReply.setRepliedCommentId(reply.getRepliedCommentId());

        if (reply.getImages() != null) {
            sentReply.setImages(reply.getImages());
        }

        if (reply.getMobileThumbnails() != null) {
            sentReply.setMobileThumbnails(reply.getMobileThumbnails());
        }

        if (!TextUtils.isEmpty(reply.getContent())) {
            sentReply.setContent(reply.getContent());
        }

        if (reply.getVoteStance() != null) {
            sentReply.setVoteStance(reply.getVoteStance());
        }

        rebuildSections();
    }

    /**
     * 更新回复发送到服务端的状态
     */
    public void setReplyStatus(String commentId, Comment reply, Comment.CommentStatus status) {
        // A match needs both the parent id and the reply object in its replies, found through
        // List.contains. User comments are searched only when no server list matched.
        boolean updated = false;
        for (Comment comment : getHotCommentList()) {
            if (TextUtils.equals(comment.getId(), commentId) && comment.getReplies().contains(reply)) {
                reply.setStatus(status);
                updated = true;
                break;
            }
        }

        for (Comment comment : getAllCommentList()) {
            if (TextUtils.equals(comment.getId(), commentId) && comment.getReplies().contains(reply)) {
                reply.setStatus(status);
                updated = true;
                break;
            }
        }

        for (Comment comment : getAuthorCommentList()) {
            if (TextUtils.equals(comment.getId(), commentId) && comment.getReplies().contains(reply)) {
                reply.setStatus(status);
                updated = true;
                break;
            }
        }

        if (!updated) {
            for (Comment comment : userComments) {
                if (TextUtils.equals(comment.getId(), commentId) && comment.getReplies().contains(reply)) {
                    reply.setStatus(status);
                    updated = true;
                    break;
                }
            }
        }

        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * The comment is appended and then re-sorted, so its final position follows the active sort.
     */
    public void addUserComment(Comment comment) {
        userComments.add(comment);
        if (comment.isSecretAuthor()) {
            userAuthorComments.add(comment);
        }

        if (filter == CommentFilter.AUTHOR_COMMENTS) {
            sortComments(authorSort);
        } else {
            sortComments(commentSort);
        }
        rebuildSections();
    }

    private void removeComment(Comment comment) {
        userComments.remove(comment);
        userAuthorComments.remove(comment);
        notifyDataSetChanged();
    }

    public void updateSentComment(Comment comment, Comment sentComment) {
        // Acts only while sentComment is still in userComments. Setting SUCCESS moves it from the
        // unsent group to the sent group when sortComments runs below.
        if (userComments.contains(sentComment)) {
            sentComment.setId(comment.getId());
            sentComment.setStatus(Comment.CommentStatus.SUCCESS);

            sentComment.setCommentTime(comment.getCommentTime());
            sentComment.setFloor(comment.getFloor());

            sentComment.setLikedByCurUser(comment.isLikedByCurUser());
            sentComment.setLikedCount(comment.getLikedCount());

            sentComment.setScopedUser(comment.getScopedUser());
            sentComment.setSource(comment.getSource());
            sentComment.setIsFromCircle(comment.isFromCircle());

            sentComment.setCanDelete(comment.isCanDelete());

            sentComment.setAllowConversation(comment.isAllowConversation());
            sentComment.setHot(comment.isHot());
            sentComment.setBlocked(comment.isBlocked());

            if (comment.getImages() != null) {
                sentComment.setImages(comment.getImages());
            }

            if (comment.getMobileThumbnails() != null) {
                sentComment.setMobileThumbnails(comment.getMobileThumbnails());
            }

            if (!TextUtils.isEmpty(comment.getContent())) {
                sentComment.setContent(comment.getContent());
            }

            if (comment.getVoteStance() != null) {
                sentComment.setVoteStance(comment.getVoteStance());
            }

            if (filter == CommentFilter.AUTHOR_COMMENTS) {
                sortComments(authorSort);
            } else {
                sortComments(commentSort);
            }

            rebuildSections();
        }
    }

    public void setCommentStatus(Comment comment, Comment.CommentStatus status) {
        // Only comments in userComments are updated; others are ignored without a redraw.
        if (userComments.contains(comment)) {
            comment.setStatus(status);
            notifyDataSetChanged();
        }
    }

    public void deleteComment(Comment comment) {
        // removeFromList compares with getId().equals, so comments in these lists need non-null
        // ids.
        removeFromList(allComments, comment);
        removeFromList(hotComments, comment);
        removeFromList(authorComments, comment);

        // 直接从本地删除评论
        for (Comment c : userComments) {
            // Own comments are matched by id when both ids exist and by identity otherwise. The
            // break right after removal stops the for-each from continuing over the modified list.
            if (c.getId() != null && (comment.getId() != null)) {
                if (c.getId().equals(comment.getId())) {
                    removeComment(comment);
                    break;
                }
            } else if (c == comment) {
                removeComment(comment);
                break;
            }
        }

        // When sections exist they are rebuilt so the counts and load rows follow the removal;
        // otherwise a plain redraw is enough.
        if (!sections.isEmpty()) {
            rebuildSections();
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * 删除一条评论回复
     */
    public void removeReply(Comment reply) {
        // Every comment in every list that holds the reply loses it and has its count decremented,
        // not just the first match.
        for (Comment comment : userComments) {
            if (comment.getReplies().contains(reply)) {
                comment.getReplies().remove(reply);
                comment.setReplyCount(comment.getReplyCount() - 1);
            }
        }

        for (Comment comment : getHotCommentList()) {
            if (comment.getReplies().contains(reply)) {
                comment.getReplies().remove(reply);
                comment.setReplyCount(comment.getReplyCount() - 1);
            }
        }

        for (Comment comment : getAllCommentList()) {
            if (comment.getReplies().contains(reply)) {
                comment.getReplies().remove(reply);
                comment.setReplyCount(comment.getReplyCount() - 1);
            }
        }

        for (Comment comment : getAuthorCommentList()) {
            if (comment.getReplies().contains(reply)) {
                comment.getReplies().remove(reply);
                comment.setReplyCount(comment.getReplyCount() - 1);
            }
        }

        notifyDataSetChanged();
    }

    public void updateVoteState(boolean like, Comment comment) {
        // A like clears the voted mark, so the comment falls back to the score rule for
        // collapsing. Other votes leave the mark in place.
        if (like) {
            votedCommentIds.remove(comment.getId());
        }

        // Vote counters are copied onto the first comment with the same id in each server list;
        // user comments are not touched.
        updateVoteInList(allComments, comment);
        updateVoteInList(hotComments, comment);
        updateVoteInList(authorComments, comment);

        notifyDataSetChanged();
    }

    public void updateBlockedState(Comment comment) {
        // Every comment by the same scoped user in the hot and all lists takes the blocked flag,
        // not only the first.
        updateBlockedInList(allComments, comment);
        updateBlockedInList(hotComments, comment);

        notifyDataSetChanged();
    }

    /**
     * Returns a new list with only the Comment rows, leaving out load-more and status rows.
     */
    public List<Comment> getHotCommentList() {
        List<Comment> comments = new ArrayList<>();
        for (Object commentItem : hotComments) {
            if (commentItem instanceof Comment) {
                comments.add((Comment)commentItem);
            }
        }

        return comments;
    }

    public List<Comment> getAllCommentList() {
        List<Comment> comments = new ArrayList<>();

        for (Object commentItem : allComments) {
            if (commentItem instanceof Comment) {
                comments.add((Comment)commentItem);
            }
        }

        return comments;
    }

    public List<Comment> getAuthorCommentList() {
        List<Comment> comments = new ArrayList<>();
        for (Object commentItem : authorComments) {
            if (commentItem instanceof Comment) {
                comments.add((Comment)commentItem);
            }
        }

        return comments;
    }

    public CommentFilter getFilter() {
        return filter;
    }

    /**
     * Load-more rows are excluded because only Comment rows are counted.
     */
    public int getAllCommentCount() {
        return getAllCommentList().size();
    }

    /**
     * Replies under the listed comments, by each comment's own reply count.
     */
    public int getReplyCount() {
        // Summed as a long, then narrowed to int.
        long count = 0;
        for (Comment comment : getAllCommentList()) {
            count += comment.getReplyCount();
        }
        return (int) count;
    }

    /**
     * Drops the lists when the screen closes.
     */
    public void release() {
        // Only the comment lists are cleared. Voted ids and page flags stay, and the view is not
        // notified.
        hotComments.clear();
        allComments.clear();
        authorComments.clear();
        userComments.clear();
        userAuthorComments.clear();
    }

    /**
     * Raw size of the list backing the HOT section.
     */
    public int getHotCommentCount() {
        return hotComments.size();
    }

    public boolean isCommentListEmpty() {
        // allComments can hold load rows, so a list holding only a DOWN row counts as non-empty.
        return allComments.isEmpty() && userComments.isEmpty();
    }

    public boolean isLoadMoreAllowed() {
        // False when the author view shows only a placeholder. It is also false when the comment
        // sort is not DESC and the user has local comments. Example: ASC with one own comment
        // gives false.
        return (filter != CommentFilter.AUTHOR_COMMENTS || !(authorComments.size() == 1 && authorComments.get(0) instanceof StatusItem)) && (commentSort == Sort.DESC || userComments.isEmpty());
    }

    public void rebuildSections() {
        // A fresh map is built each time. HOT is added only when allComments has rows.
        SectionMap<SectionType, Object> newSections = new SectionMap<>();

        if (!allComments.isEmpty()) {
            if (!hotComments.isEmpty()) {
                newSections.add(SectionType.HOT, hotComments);
            }

            if (filter == CommentFilter.AUTHOR_COMMENTS) {
                // Load rows are inserted into the backing lists only when findLoadItem finds none
                // in that direction, so repeated rebuilds add no duplicates. findLoadItem searches
                // the active filter's list, which is the one being changed.
                if (authorHasPreviousPage && !authorComments.isEmpty() && findLoadItem(LoadPageCommentDirection.UP) == null) {
                    authorComments.add(0, new LoadMoreItem(LoadPageCommentDirection.UP));
                }
                newSections.add(SectionType.ALL, authorComments);
            } else {
                if (hasPreviousPage && !allComments.isEmpty() && findLoadItem(LoadPageCommentDirection.UP) == null) {
                    LoadMoreItem loadMoreItem = new LoadMoreItem(LoadPageCommentDirection.UP);
                    allComments.add(0, loadMoreItem);
                }
                newSections.add(SectionType.ALL, allComments);
            }
        } else if (!userComments.isEmpty()) {
            newSections.add(SectionType.ALL, userComments);
        }

        if (filter == CommentFilter.AUTHOR_COMMENTS) {
            if (authorHasNextPage && !authorComments.isEmpty() && findLoadItem(LoadPageCommentDirection.DOWN) == null) {
                authorComments.add(new LoadMoreItem(LoadPageCommentDirection.DOWN));
            }
        } else {
            // In the all view the DOWN row is added even to an empty allComments. Example: with
            // hasNextPage true and an empty page, allComments holds one DOWN row, and the next
            // rebuild sees it as non-empty.
            if (hasNextPage && findLoadItem(LoadPageCommentDirection.DOWN) == null) {
                LoadMoreItem loadMoreItem = new LoadMoreItem(LoadPageCommentDirection.DOWN);
                allComments.add(loadMoreItem);
            }
        }

        sections.update(newSections);
        notifyDataSetChanged();
    }

    /**
     * 获取列表中第 position 项所对应评论的楼层。不在全部评论分区或分区内没有评论时返回 1；
     * 存在上一页加载项时，位置会减去该加载项。
     * @param position      当前评论显示在列表中第 position 项
     * @param afterCurrent  true 表示获取当前评论之后评论的楼层
     * @return              评论楼层或 1
     */
    public int getFloorAt(int position, boolean afterCurrent) {
        // Example with hasPreviousPage and the ALL section rows [UP, c1 with floor 10, c2 with
        // floor 11]: position in section 1 gives indicator 1 and lowerIndex 0, so the result is
        // floor 10. With afterCurrent, the indicator is 2 and lowerIndex 1, so the result is floor
        // 11. An index past the end returns the last floor.
        int headerIndex = getSectionForPosition(position);
        int indicator = getPositionInSectionForPosition(position);
        if (afterCurrent) {
            indicator += 1;
        }

        if (sections.getHeader(headerIndex) == SectionType.ALL) {
            List<Object> objects = sections.getData(headerIndex);
            List<Comment> comments = new ArrayList<>();
            // Load-more and status rows are left out so floors index only real comments.
            for (Object object : objects) {
                if (object instanceof Comment) {
                    comments.add((Comment)object);
                }
            }

            if (comments.isEmpty()) {
                return 1;
            }

            int lowerIndex = indicator;
            if (filter == CommentFilter.AUTHOR_COMMENTS) {
                if (authorHasPreviousPage) {
                    lowerIndex -= 1;
                }
            } else {
                if (hasPreviousPage) {
                    lowerIndex -= 1;
                }
            }

            if (indicator == -1 || lowerIndex == -1) {
                return comments.get(0).getFloor();
            } else if (lowerIndex < comments.size()) {
                return comments.get(lowerIndex).getFloor();
            } else {
                return comments.get(comments.size() - 1).getFloor();
            }
        } else {
            return 1;
        }
    }

    private void removeFromList(List<Object> comments, Comment comment) {
        // The element is removed inside the for-each, and the immediate break keeps the loop from
        // advancing over the changed list.
        for (Object o : comments) {
            if (!(o instanceof Comment)) {
                continue;
            }

            Comment c = (Comment) o;
            if (c.getId().equals(comment.getId())) {
                comments.remove(c);
                break;
            }
        }
    }

    /**
     * Copies the like and dislike flags and counts onto the first comment with the same id.
     */
    private void updateVoteInList(List<Object> comments, Comment comment) {
        for (Object o : comments) {
            if (!(o instanceof Comment)) {
                continue;
            }

            Comment comment1 = (Comment) o;
            if (comment1.getId().equals(comment.getId())) {
                comment1.setLikedByCurUser(comment.isLikedByCurUser());
                comment1.setLikedCount(comment.getLikedCount());
                comment1.setDislikedByCurUser(comment.isDislikedByCurUser());
                comment1.setDislikedCount(comment.getDislikedCount());
                break;
            }
        }
    }

    private void updateBlockedInList(List<Object> comments, Comment comment) {
        // Matches by the author's scoped user id, so all of that user's comments in the list
        // change.
        String userId = comment.getScopedUser().getId();
        for (Object o : comments) {
            if (!(o instanceof Comment)) {
                continue;
            }

            Comment comment1 = (Comment) o;
            if (comment1.getScopedUser().getId().equals(userId)) {
                comment1.setBlocked(comment.isBlocked());
            }
        }
    }

    /**
     * 获取当前用户的评论总数
     */
    public int getUserCommentCount() {
        return userComments != null ? userComments.size() : 0;
    }

    /**
     * Reads the next-page flag of the active filter.
     */
    public boolean hasMorePages() {
        return filter == CommentFilter.AUTHOR_COMMENTS ? authorHasNextPage : hasNextPage;
    }

    /**
     * Searches only the active filter's list and returns the first row in that direction, or null
     * when none exists.
     */
    public LoadMoreItem findLoadItem(LoadPageCommentDirection direction) {
        if (filter == CommentFilter.AUTHOR_COMMENTS) {
            for (Object o : authorComments) {
                if (o instanceof LoadMoreItem) {
                    LoadMoreItem loadMoreItem = (LoadMoreItem) o;
                    if (loadMoreItem.direction == direction) {
                        return loadMoreItem;
                    }
                }
            }
        } else {
            for (Object o : allComments) {
                if (o instanceof LoadMoreItem) {
                    LoadMoreItem loadMoreItem = (LoadMoreItem) o;
                    if (loadMoreItem.direction == direction) {
                        return loadMoreItem;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Splits user comments into sent (SUCCESS) and unsent groups. Sent ones are ordered by
     * CommentSortComparator and unsent ones by comment time. ASC puts sent before unsent; any
     * other sort puts unsent first. Example with DESC: a pending comment sits above sent ones
     * regardless of their times.
     */
    private void sortComments(final Sort sortOrder) {
        List<Comment> sentComments = new ArrayList<>();
        List<Comment> unsentComments = new ArrayList<>();
        for (Comment comment : userComments) {
            if (comment.getStatus() == Comment.CommentStatus.SUCCESS) {
                sentComments.add(comment);
            } else {
                unsentComments.add(comment);
            }
        }

        Collections.sort(sentComments, new CommentSortComparator(sortOrder));
        Collections.sort(unsentComments, new Comparator<Comment>() {
            @Override
            public int compare(Comment comment0, Comment comment1) {
                return compareCommentTime(comment0, comment1);
            }

            public int compareCommentTime(Comment comment0, Comment comment1) {
                int result;
                if (sortOrder == Sort.ASC) {
                    // Long.signum on the long difference gives -1, 0 or 1 without the overflow a
                    // cast to int could cause.
                    result = Long.signum(comment0.getCommentTime().getTime() -
                            comment1.getCommentTime().getTime());
                } else if (sortOrder == Sort.DESC) {
                    result = Long.signum(comment1.getCommentTime().getTime() -
                            comment0.getCommentTime().getTime());
                } else {
                    // With no ASC or DESC every pair compares equal, and Collections.sort is
                    // stable, so insertion order is kept.
                    result = 0;
                }

                return result;
            }
        });

        userComments.clear();
        if (sortOrder == Sort.ASC) {
            userComments.addAll(sentComments);
            userComments.addAll(unsentComments);
        } else {
            userComments.addAll(unsentComments);
            userComments.addAll(sentComments);
        }

        // The author subset is rebuilt from the sorted list so both user lists share one order for
        // getItem.
        userAuthorComments.clear();
        for (int idx = 0; idx < userComments.size(); ++idx) {
            if (userComments.get(idx).isSecretAuthor()) {
                userAuthorComments.add(userComments.get(idx));
            }
        }
    }
}
