/*
 * Builds a popup window holding copy, delete and forward buttons for a message. Each button gets a
 * listener that receives this popup and can use its context, database helper and dismiss. The
 * constructor inflates the layout, sets it as content, looks up the buttons and sizes the window
 * to its content.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

public final class MessageOptionsPopup extends PopupWindow {
	public Button copyButton, deleteButton, forwardButton;
	public Context context;
	ImsDatabaseHelper store;
	public View contentView;

	public MessageOptionsPopup(Context context) {
		super(context);

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.ims_popup_options_layout, null);

		setContentView(contentView);

		store = ImsDatabaseHelper.getInstance(this.context);

		copyButton = (Button) contentView
				.findViewById(R.id.im_popup_me_copy_textview);
		deleteButton = (Button) contentView
				.findViewById(R.id.im_popup_me_delete_textview);
		forwardButton = (Button) contentView
				.findViewById(R.id.im_popup_me_forward_textview);

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Touches outside the window are delivered to it and it takes focus, so it can be closed
		// by tapping elsewhere.
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());

		copyButton.setOnClickListener(new CopyOptionClickListener(this));

		deleteButton.setOnClickListener(new DeleteOptionClickListener(this));

		forwardButton.setOnClickListener(new ForwardOptionClickListener(this));
	}

}
