/*
 * Fills an alert dialog with a list of string resources and reports the id of the tapped row
 * instead of its position.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.SimpleArrayMap;
import android.util.DisplayMetrics;

import com.belvinia.mifengapp.mifeng.ui.EventBus;

public class ItemListDialogBuilder extends TextSizedAlertDialogBuilder
{

	private Context	context;

	public ItemListDialogBuilder(Context context, DisplayMetrics displayMetrics, EventBus eventManager) 
	{
		super(context, displayMetrics, eventManager);
		this.context = context;
	}

	public interface ItemSelectListener 
	{
		void onItemSelected(int itemId);
	}

	// Items map an item id (key) to a string resource (value)
	public void showItemDialog(final SimpleArrayMap<Integer, Integer> items, final ItemSelectListener listener) 
	{
		// Label i and key i come from the same map index, so a tap on a row maps back to its key.
		// For example, keys 5 and 9 at indexes 0 and 1 make a tap on the second row report 9. The
		// dialog is only configured here, and the caller still calls show().
		String[] itemsStr= new String[items.size()];
		for (int i = 0; i < items.size(); i++) 
		{
			itemsStr[i] = context.getString(items.valueAt(i));
		}
		
		super.setItems(itemsStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onItemSelected(items.keyAt(which));
			}
		});
	}

}
