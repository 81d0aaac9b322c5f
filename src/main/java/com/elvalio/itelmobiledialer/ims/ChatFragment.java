/*
 * Binds the rows of a message cursor to chat rows; the cursor is null until the activity swaps one
 * in. newView inflates a row once and keeps its views in a ChatItem attached as a tag. bindView
 * refills that holder from the current cursor row, so a recycled row keeps nothing from its last
 * message. A long press hands the row's message to static fields of SendMessageActivity, for the
 * options popup to act on.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;

/**
 * The chat's messages: the user's on the right with their delivery state, the others' on the left
 * (with the sender in groups), group changes in the middle. A long press offers copy, delete and
 * forward. A file shows as its thumbnail (pictures, videos) or icon, which opens it, with its name and
 * transfer state.
 */
final class ChatFragment extends CursorAdapter implements View.OnLongClickListener {
	final SendMessageActivity activity;

	ChatFragment(SendMessageActivity activity) {
		// Starts with no cursor and with no automatic requery or content observer.
		super(activity, null, false);
		this.activity = activity;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.ims_chat_item, parent, false);
		ChatItem item = new ChatItem();
		item.bubble = (LinearLayout) view.findViewById(R.id.chat_bubble);
		item.senderText = (TextView) view.findViewById(R.id.chat_sender);
		item.fileImage = (ImageView) view.findViewById(R.id.chat_file);
		item.messageText = (TextView) view.findViewById(R.id.chat_text);
		item.stateText = (TextView) view.findViewById(R.id.chat_state);
		item.messageText.setMaxWidth(activity.maxBubbleWidth);
		// Both the bubble and the row carry the holder: the long press reads it from the bubble
		// and bindView from the row.
		item.bubble.setTag(item);
		item.bubble.setOnLongClickListener(this);
		view.setTag(item);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		ChatItem item = (ChatItem) view.getTag();
		item.id = cursor.getLong(cursor.getColumnIndex("_id"));
		item.number = cursor.getString(cursor.getColumnIndex("number"));
		item.text = cursor.getString(cursor.getColumnIndex("messagecontent"));
		// Type 0 is the user's own message and 1 a received one; any other type is a group notice,
		// centred and without a bubble background.
		int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
		int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
		((LinearLayout) view).setGravity(type == 0 ? Gravity.RIGHT : type == 1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
		item.bubble.setBackgroundResource(type == 0 ? R.color.ims_bubble_out : type == 1 ? R.color.ims_bubble_in : 0);
		// The sender line shows only for received messages in a group chat, as told by
		// SendMessageActivity's static isGroup flag.
		item.senderText.setVisibility(SendMessageActivity.isGroup && type == 1 ? View.VISIBLE : View.GONE);
		Object name = activity.nameCache.get(item.number);
		item.senderText.setText(name != null ? name.toString() : item.number);
		item.messageText.setText(EmoticonUtils.getSmiledText(activity, item.text));
		String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
		// A file message is text that starts with "[file]:" followed by the local path. The prefix
		// is 7 characters long, so "[file]:/x/a.jpg" gives the path /x/a.jpg.
		boolean file = item.text.startsWith("[file]:");
		item.fileImage.setVisibility(file ? View.VISIBLE : View.GONE);
		if (file) {
			// String.valueOf turns an unknown type into the text "null", so the startsWith checks
			// below never throw and such files get the generic file icon.
			String path = item.text.substring(7), mime = String.valueOf(URLConnection.guessContentTypeFromName(path));
			item.messageText.setText(new File(path).getName());
			if (mime.startsWith("image/") || mime.startsWith("video/")) {
				activity.thumbLoader.loadImage(path, item.fileImage, false);
				item.fileImage.setOnClickListener(new AttachmentOpenClickListener(this, path));
			} else {
				item.fileImage.setImageResource(mime.startsWith("audio/") ? R.drawable.ic_audio_file_icon : R.drawable.ic_file_icon_big);
				item.fileImage.setOnClickListener(new FileOpenClickListener(this, path));
			}
			// sending or receiving (0, 1000), done (200), failed (404), as the conversation list tells them
			item.stateText.setText(time + " · " + activity.getString(type == 0 ? (status == 200 ? R.string.ft_sending_successful
					: status == 404 ? R.string.ft_sending_failed : R.string.ft_sending_ongoing) : status == 200 ? R.string.ft_receiving_sucessful
					: status == 404 ? R.string.ft_receiving_failed : R.string.ft_receiving_ongoing));
			// File rows stop here, so the text-message state below cannot overwrite the transfer
			// state.
			return;
		}
		// A received text shows only its time. A sent one adds its state: 0 is sending, 200
		// delivered, and any other status failed.
		item.stateText.setText(type != 0 ? time : time + " · " + activity.getString(status == 0 ? R.string.ims_sending
				: status == 200 ? R.string.ims_delivered : R.string.ims_failed));
	}

	/** Opens the file in an app that shows its kind. */
	void openFile(File file) {
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime));
	}

	@Override
	public final boolean onLongClick(View bubble) {
		ChatItem item = (ChatItem) bubble.getTag();
		activity.chatItem = item;
		// what the options act on: delete finds the message by its chat (number) and id, copy and forward take its text
		SendMessageActivity.pendingId = item.id;
		SendMessageActivity.pendingNumber = item.number;
		SendMessageActivity.composeText = item.text;
		// Returning true consumes the long press, so no click follows it.
		activity.popupMenu.showAsDropDown(bubble);
		return true;
	}
}
