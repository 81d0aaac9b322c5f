/*
 * Holder kept as the row's tag, with the id, number and text of the message last bound.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message row of the chat, and the message it shows. */
final class ChatItem {
	LinearLayout bubble;
	TextView senderText;
	ImageView fileImage;
	TextView messageText;
	TextView stateText;
	long id;
	String number;
	String text;
}
