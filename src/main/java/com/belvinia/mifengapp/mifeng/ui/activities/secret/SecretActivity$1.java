/*
 * Observes secret-detail and comment loading for a SecretActivity and turns each start, success
 * and error callback into updates of the activity's fields, its comment adapter and the list's
 * scroll position. Two comment streams are handled: comments whose sort and paging flags live on
 * activity.secret and in comment storage, and author comments whose sort and flags live in author
 * comment storage. The server's hasPrev and hasNext are mapped to "more above" and "more below" by
 * sort: under ASC next means below, and under DESC prev means below. Each comment success path
 * leaves activity.hasNext equal to the "more below" flag it computed.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.secret;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CommentListType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.LoadPageCommentDirection;
import com.belvinia.mifengapp.mifeng.models.entities.secret.SecretCommentResultData;
import com.belvinia.mifengapp.mifeng.models.entities.secret.SecretResultData;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Sort;
import com.belvinia.mifengapp.mifeng.models.observers.secret.SecretObserver;
import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.ui.apdaters.secret.CommentListAdapter;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.List;

import org.apache.a.c.c_2;

class SecretActivity$1 extends SecretObserver
{

	/**
	 * Marks the author list as failed only when nothing is shown yet, so a failed extra page keeps
	 * the loaded comments on screen.
	 */
	protected void onLoadAuthorCommentsError(BaseResponse baseresponse)
	{
		List list = activity.commentAdapter.getAuthorComments();
		if (list.isEmpty())
			activity.commentAdapter.setAuthorComments(list, CommentListAdapter.LoadState.ERROR, false);
	}

	protected void onLoadAuthorCommentsStart()
	{
		// The loading state is shown only when storage holds no author comments for this secret;
		// cached comments stay visible while the request runs.
		List list = activity.appFacade.getAuthorCommentStorage().getComments(activity.secret.getId());
		if (list.isEmpty())
		{
			activity.commentAdapter.setSort(activity.appFacade.getAuthorCommentStorage().getSort(activity.secret.getId()));
			activity.commentAdapter.setAuthorComments(list, CommentListAdapter.LoadState.LOADING, false);
		}
	}

	protected void onLoadAuthorCommentsSuccess(BaseResponse baseresponse)
	{
		SecretCommentResultData secretcommentresultdata = (SecretCommentResultData)baseresponse.getData();
		LoadPageCommentDirection loadpagecommentdirection = secretcommentresultdata.getDirection();
		Sort sort = activity.appFacade.getAuthorCommentStorage().getSort(activity.secret.getId());
		boolean flag;
		boolean flag1;
		// flag means more comments below; for example, with DESC a server hasPrev of true gives
		// flag true.
		if (sort == Sort.ASC)
			flag = secretcommentresultdata.hasNext();
		else
			flag = secretcommentresultdata.hasPrev();
		// A DOWN load changes only the below flag; any other direction recomputes the above flag
		// with the mapping reversed.
		if (loadpagecommentdirection == LoadPageCommentDirection.DOWN)
		{
			activity.commentAdapter.setAuthorHasMoreBelow(flag);
		} else
		{
			if (sort == Sort.ASC)
				flag1 = secretcommentresultdata.hasPrev();
			else
				flag1 = secretcommentresultdata.hasNext();
			activity.commentAdapter.setAuthorHasMoreAbove(flag1);
		}
		List list = activity.appFacade.getAuthorCommentStorage().getComments(activity.secret.getId());
		activity.commentAdapter.setAuthorComments(list, CommentListAdapter.LoadState.SUCCESS, false);
		// After rows are added above, the same rows are kept in view: the first visible position
		// is shifted by the added count and the top child's offset is kept. For example, 10 new
		// rows with position 3 visible gives 13, or 12 when the reply has no earlier page.
		if (loadpagecommentdirection != LoadPageCommentDirection.DOWN)
		{
			int i1 = secretcommentresultdata.getIncreCount() + activity.commentListView.getFirstVisiblePosition();
			if (!secretcommentresultdata.hasPrev())
				i1--;
			activity.commentListView.setSelectionFromTop(i1, activity.commentListView.getChildAt(0).getTop());
		}
		// hasNext follows the below flag whichever direction was loaded.
		activity.hasNext = flag;
	}

	protected void onLoadAuthorSortCommentError(BaseResponse baseresponse)
	{
		activity.dismissProgress();
		String s = baseresponse.getErrMsg();
		// A toast appears only when c_2.d accepts the message; otherwise the error produces no
		// message.
		if (c_2.d(s))
			activity.contextHelper.showToast(s, 0);
	}

	protected void onLoadAuthorSortCommentSuccess(BaseResponse baseresponse)
	{
		SecretCommentResultData secretcommentresultdata = (SecretCommentResultData)baseresponse.getData();
		Sort sort = activity.appFacade.getAuthorCommentStorage().getSort(activity.secret.getId());
		// The re-sorted author list is treated as starting at its top, so both the adapter's above
		// flag and storage's hasPrev are cleared; only the below flag comes from the reply.
		activity.commentAdapter.setAuthorHasMoreAbove(false);
		boolean flag;
		if (sort == Sort.DESC)
			flag = secretcommentresultdata.hasPrev();
		else
			flag = secretcommentresultdata.hasNext();
		activity.appFacade.getAuthorCommentStorage().setHasPrev(activity.secret.getId(), false);
		activity.appFacade.getAuthorCommentStorage().setHasNext(activity.secret.getId(), flag);
		activity.commentAdapter.setAuthorHasMoreBelow(flag);
		activity.commentAdapter.changeSort(sort);
		List list = activity.appFacade.getAuthorCommentStorage().getComments(activity.secret.getId());
		activity.commentAdapter.setAuthorComments(list, CommentListAdapter.LoadState.SUCCESS, true);
		activity.commentAdapter.refresh();
		activity.hasNext = flag;
		activity.dismissProgress();
		activity.scrollToComments();
	}

	protected void onLoadCommentError(BaseResponse baseresponse)
	{
		handleLoadError(baseresponse);
		// The direction comes from the error response's data, so the RELOAD state is set at the
		// end of the list that failed; hasNext is cleared as well.
		LoadPageCommentDirection loadpagecommentdirection = ((SecretCommentResultData)baseresponse.getData()).getDirection();
		activity.commentAdapter.setLoadState(loadpagecommentdirection, CommentListAdapter.LoadState.RELOAD);
		activity.hasNext = false;
	}

	protected void onLoadCommentSuccess(BaseResponse baseresponse)
	{
		SecretCommentResultData secretcommentresultdata = (SecretCommentResultData)baseresponse.getData();
		LoadPageCommentDirection loadpagecommentdirection = secretcommentresultdata.getDirection();
		// Uses the sort kept on the secret, unlike the author methods, which read it from author
		// comment storage; the computed flags are also saved onto the secret.
		Sort sort = activity.secret.getSort();
		boolean flag;
		boolean flag1;
		List list;
		int i;
		if (sort == Sort.ASC)
			flag = secretcommentresultdata.hasNext();
		else
			flag = secretcommentresultdata.hasPrev();
		if (loadpagecommentdirection == LoadPageCommentDirection.DOWN)
		{
			activity.commentAdapter.setHasMoreBelow(flag);
			activity.secret.setHasNext(flag);
		} else
		{
			if (sort == Sort.ASC)
				flag1 = secretcommentresultdata.hasPrev();
			else
				flag1 = secretcommentresultdata.hasNext();
			activity.commentAdapter.setHasMoreAbove(flag1);
			activity.secret.setHasPrev(flag1);
		}
		// Refills the adapter with the whole COMMENT list stored for this secret and sort, not
		// just the new page.
		list = (List)activity.appFacade.getCommentStorage().get(activity.secret.getId(), sort).get(CommentListType.COMMENT);
		activity.commentAdapter.setComments(list, false);
		activity.commentAdapter.refresh();
		// The same scroll-keeping step as for author comments, using the same shift and the same
		// minus one when there is no earlier page.
		if (loadpagecommentdirection != LoadPageCommentDirection.DOWN)
		{
			i = secretcommentresultdata.getIncreCount() + activity.commentListView.getFirstVisiblePosition();
			if (!secretcommentresultdata.hasPrev())
				i--;
			activity.commentListView.setSelectionFromTop(i, activity.commentListView.getChildAt(0).getTop());
		}
		activity.hasNext = flag;
	}

	protected void onLoadSecretDetailError(BaseResponse baseresponse)
	{
		handleLoadError(baseresponse);
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$5200(activity, false);
		// With no copy of this secret in storage there is nothing to show, so the reload view
		// appears with a retry handler; otherwise the cached secret stays and only the comment
		// input is updated with the current comment count.
		if (activity.appFacade.getSecretStorage().getSecret(activity.secret.getId()) == null)
		{
			AppUtils.setVisibility(activity.reloadView, 0);
			activity.reloadView.setOnClickListener(new SecretActivity$1$1(this));
			return;
		} else
		{
			activity.commentInputView.updateState(false, false, activity.commentAdapter.getCommentCount());
			return;
		}
	}

	protected void onLoadSecretDetailStart()
	{
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$5000(activity, activity.secret);
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$5300(activity, activity.secret.hasPrev(), activity.secret.hasNext(), true);
		activity.refreshSecretViews();
	}

	protected void onLoadSecretDetailSuccess(BaseResponse baseresponse)
	{
		SecretResultData secretresultdata = (SecretResultData)baseresponse.getData();
		// A reply for a different secret id is dropped so it cannot overwrite the secret on
		// screen; a reply with no secret keeps the current one but still applies everything else.
		if (secretresultdata.getSecret() != null && !activity.secret.getId().equals(secretresultdata.getSecret().getId()))
		{
			com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.LOGGER.debug("Not the same secret, ignore");
			return;
		}
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$5200(activity, false);
		activity.hasPrev = true;
		if (secretresultdata.getSecret() != null)
		{
			activity.secret = secretresultdata.getSecret();
			activity.secret.setNac(secretresultdata.getNac());
		}
		// The fetched secret replaces activity.secret, so the activity's bgColor is copied onto
		// whichever secret is now held.
		activity.secret.setBgColor(activity.bgColor);
		// Only when the activity holds at least two survey option results are the first two
		// applied to the secret's survey.
		if (activity.surveyOptionResults != null && activity.surveyOptionResults.size() >= 2)
		{
			activity.secret.getSurvey().setOptionsResult(activity.surveyOptionResults.get(0));
			activity.secret.getSurvey().setOptionsResult(activity.surveyOptionResults.get(1));
		}
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$5000(activity, activity.secret);
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$5300(activity, secretresultdata.hasPrev(), secretresultdata.hasNext(), false);
		activity.commentPending = secretresultdata.isCanTransfigure();
		activity.loginUser = secretresultdata.getLoginUser();
		activity.commentInputView.setLoginUser(activity.loginUser);
		activity.senderTag = secretresultdata.getAvatarId();
		activity.commentAdapter.setLoginUser(activity.loginUser);
		// The views are refreshed only after every field from the reply has been stored on the
		// activity.
		activity.refreshSecretViews();
		activity.refreshCommentInput();
		activity.refreshSurveyViews();
		activity.refreshFooter();
		com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity.access$4300(activity, 1);
		activity.invalidateOptionsMenu();
	}

	protected void onLoadSortCommentError(BaseResponse baseresponse)
	{
		activity.dismissProgress();
		String s = baseresponse.getErrMsg();
		if (c_2.d(s))
			activity.contextHelper.showToast(s, 0);
	}

	protected void onLoadSortCommentSuccess(BaseResponse baseresponse)
	{
		SecretCommentResultData secretcommentresultdata = (SecretCommentResultData)baseresponse.getData();
		Sort sort;
		boolean flag;
		List list;
		// The reply is for the opposite of the current sort, so the new sort is the flip of the
		// secret's sort.
		if (activity.secret.getSort() == Sort.ASC)
			sort = Sort.DESC;
		else
			sort = Sort.ASC;
		// The server's prev and next are copied as they are under ASC and swapped under DESC, so
		// the secret's flags follow display order; for example, DESC with hasNext true stores
		// hasPrev true.
		if (sort == Sort.ASC)
		{
			activity.secret.setHasPrev(secretcommentresultdata.hasPrev());
			activity.secret.setHasNext(secretcommentresultdata.hasNext());
		} else
		{
			activity.secret.setHasPrev(secretcommentresultdata.hasNext());
			activity.secret.setHasNext(secretcommentresultdata.hasPrev());
		}
		activity.secret.setSort(sort);
		// The new sort and flags are saved to secret storage before the adapter is refilled from
		// the list stored under that sort.
		activity.appFacade.getSecretStorage().updateSecret(activity.secret);
		activity.commentAdapter.setHasMoreAbove(false);
		if (sort == Sort.DESC)
			flag = secretcommentresultdata.hasPrev();
		else
			flag = secretcommentresultdata.hasNext();
		activity.commentAdapter.setHasMoreBelow(flag);
		activity.commentAdapter.setSort(sort);
		list = (List)activity.appFacade.getCommentStorage().get(activity.secret.getId(), sort).get(CommentListType.COMMENT);
		activity.commentAdapter.setComments(list, true);
		activity.commentAdapter.refresh();
		activity.hasNext = flag;
		activity.dismissProgress();
		activity.scrollToComments();
	}

	private void handleLoadError(BaseResponse baseresponse)
	{
		String s;
		s = baseresponse.getErrMsg();
		// A deleted secret closes the screen after a toast that appears only if c_2.d accepts the
		// message. Any other error always shows a toast, falling back to the load-failed string
		// when c_2.d rejects the message.
		if (baseresponse.getStatusCode() == MobileErrorCode.SECRET_DELETED.getCode())
		{
			if (c_2.d(s))
				ToastHelper.showToast(activity, s, 0);
			activity.closeSecret();
		} else
		if (c_2.d(s))
			activity.contextHelper.showToast(s, 0);
		else
			activity.contextHelper.showToast(activity.getString(R.string.toast_load_failed), 0);
	}

	final SecretActivity activity;

	SecretActivity$1(SecretActivity secretactivity)
	{
		super();
		activity = secretactivity;
	}
}
