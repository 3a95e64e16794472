/*
 * Shows custom emoticons in a RecyclerView, with an optional selection mode in which a tick icon
 * marks chosen items. Items of type -1 show a fixed drawable instead of a loaded image and are
 * hidden while selecting. The selection is a LinkedHashMap keyed by emoticon id, so getSelectedIds
 * returns ids in the order they were picked. Clicks report the position to the OnItemClickListener
 * and, in selection mode, also toggle selection; with no listener set, a click does nothing.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.CustomEmoticon;
import com.belvinia.mifengapp.mifeng.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomEmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<CustomEmoticon> emoticons;

	/**
	 * Insertion-ordered; deselecting and selecting again moves an id to the end.
	 */
	private LinkedHashMap<String, CustomEmoticon> selectedEmoticons = new LinkedHashMap<>();

	private OnItemClickListener onItemClickListener;

	private Context context;

	private boolean selectable;

	public CustomEmoticonAdapter(Context context, boolean selectable, List<CustomEmoticon> emoticons) {
		this.context = context;
		this.selectable = selectable;
		this.emoticons = emoticons;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent, so layout params on the item layout's root are not applied.
		View view = View.inflate(context, R.layout.item_custom_emoticon, null);
		return new EmoticonViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final EmoticonViewHolder emoticonHolder = (EmoticonViewHolder) holder;
		final CustomEmoticon emoticon = emoticons.get(position);
		// Cancels any pending load on a recycled holder so a late image for an earlier item does
		// not land here.
		ImageLoader.getInstance().cancelDisplayTask(emoticonHolder.emoticonImage);
		if (emoticon.getType() == -1) {
			if (isSelectable()) {
				// 如果是选择表情 隐藏item
				emoticonHolder.itemView.setVisibility(View.GONE);
			} else {
				emoticonHolder.itemView.setVisibility(View.VISIBLE);
				emoticonHolder.emoticonImage.setImageResource(R.drawable.ico_tianjia_biaoqing);
			}
		} else {
			emoticonHolder.itemView.setVisibility(View.VISIBLE);
			// Items with no image or an empty url show the error drawable instead.
			if (emoticon.getImage() != null && !TextUtils.isEmpty(emoticon.getImage().getUrl())) {
				LogUtil.debug(emoticon.getImage().getUrl() + "=======getUrl=======");
				ImageLoader.getInstance().displayImage(emoticon.getImage().getUrl(), emoticonHolder.emoticonImage);
			} else {
				emoticonHolder.emoticonImage.setImageResource(R.drawable.mis_default_error);
			}
		}
		if (isSelectable()) {
			emoticonHolder.selectedIcon.setVisibility(View.VISIBLE);
			// The tick state is read from selectedEmoticons by emoticon id on every bind.
			if (selectedEmoticons.containsKey(emoticon.getEmoticonId())) {
				emoticonHolder.selectedIcon.setImageResource(R.drawable.ico_biaoqing_xuanzhong);
			} else {
				emoticonHolder.selectedIcon.setImageResource(R.drawable.ico_guanli_meixuan);
			}
		} else {
			emoticonHolder.selectedIcon.setVisibility(View.GONE);
		}
		// The listener receives the position captured at bind time. Toggling updates this holder's
		// tick directly, with no notify, and happens only when an OnItemClickListener is set.
		emoticonHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(position);
					if (selectable) {
						toggleSelection(emoticon, emoticonHolder);
					}
				}
			}
		});
	}

	private void toggleSelection(CustomEmoticon emoticon, EmoticonViewHolder holder) {
		if (selectedEmoticons.containsKey(emoticon.getEmoticonId())) {
			selectedEmoticons.remove(emoticon.getEmoticonId());
			holder.selectedIcon.setImageResource(R.drawable.ico_guanli_meixuan);
		} else {
			selectedEmoticons.put(emoticon.getEmoticonId(), emoticon);
			holder.selectedIcon.setImageResource(R.drawable.ico_biaoqing_xuanzhong);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return emoticons == null ? 0 : emoticons.size();
	}

	public CustomEmoticonAdapter setEmoticons(List<CustomEmoticon> emoticons) {
		// Replaces the list reference; selections whose ids are no longer listed stay in
		// selectedEmoticons.
		this.emoticons = emoticons;
		notifyDataSetChanged();
		return this;
	}

	private class EmoticonViewHolder extends RecyclerView.ViewHolder {

		private ImageView emoticonImage;

		private ImageView selectedIcon;

		private TextView countText;

		public EmoticonViewHolder(View itemView) {
			super(itemView);
			emoticonImage = (ImageView) itemView.findViewById(R.id.img_custom_emoticon);
			selectedIcon = (ImageView) itemView.findViewById(R.id.img_custom_selected);
			countText = (TextView) itemView.findViewById(R.id.tv_num);
		}
	}

	public CustomEmoticonAdapter setOnItemClickListener(CustomEmoticonAdapter.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	public static interface OnItemClickListener {
		void onItemClick(int position);
	}

	public boolean isSelectable() {
		return selectable;
	}

	public CustomEmoticonAdapter setSelectable(boolean selectable) {
		this.selectable = selectable;
		// Rebinds all items so ticks and type -1 items follow the new mode; the current selection
		// is kept.
		notifyDataSetChanged();
		return this;
	}

	public void clearSelection() {
		selectedEmoticons.clear();
		notifyDataSetChanged();
	}

	public LinkedHashMap<String, CustomEmoticon> getSelectedEmoticons() {
		// Returns the live map, so changes made by callers show on the next bind.
		return selectedEmoticons;
	}

	public ArrayList<String> getSelectedIds() {
		// Builds a new list on each call, with keys in selection order.
		ArrayList<String> selectedIds = new ArrayList<>();
		if (selectedEmoticons != null) {
			for (String key : selectedEmoticons.keySet()) {
				selectedIds.add(key);
			}
		}
		return selectedIds;
	}
}
