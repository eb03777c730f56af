package com.selverex.lib.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of action items shown beside a view. A tap on an item closes the popup and reports the
 * item's position, in the order the items were added.
 */
public class QuickAction {

	private Context context;
	private PopupWindow popup;
	private LinearLayout track;
	private OnActionItemClickListener listener;

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	public QuickAction(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.HORIZONTAL);
		popup = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0xff333333));
		popup.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		final int pos = track.getChildCount();
		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setPadding(12, 8, 12, 8);
		item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (listener != null) {
					listener.onItemClick(pos);
				}
			}
		});
		track.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the popup below the anchor, moved by the given offsets.
	 */
	public void show(View anchor, boolean onTop, int xOff, int yOff) {
		popup.showAsDropDown(anchor, xOff, yOff);
	}

	/**
	 * The popup keeps the platform's animation.
	 */
	public void setAnimStyle(int animStyle) {
	}
}
