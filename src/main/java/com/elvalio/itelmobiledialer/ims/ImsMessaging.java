/*
 * Static hub between the dialer core and the message screens. command turns a screen's intent into
 * database rows and SIP requests, onMessage and onPresence store what arrives, and each ends with
 * a local messageintent broadcast. The in-memory sent map ties a request's Call-ID to its row, so
 * the answer that comes back through onMessage sets that row's delivery status; files marks which
 * of those answers belong to file messages.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The dialer core's side of instant messages: the screens' commands go out as SIP MESSAGE, what
 * comes in and the answers are stored and announced on messageintent. A group lives with its
 * members: each group message (application/x-group) carries the group's id, the change ("message",
 * "create", "add", "remove", "rename", "leave"), its name and members after it, and the text, and
 * goes to every other member, so each keeps the group up to date. A file goes to the file server
 * first; its MESSAGE (application/x-file) carries its address, and the receiver fetches it. Its row
 * holds "[file]:" and the file's path. Presence goes as PUBLISH ("state\nnote"), and comes from
 * the server as NOTIFY.
 */
public final class ImsMessaging {
	/**
	 * Content-Type values that onMessage dispatches on; any other type, or none, is stored as
	 * plain text.
	 */
	static final String GROUP = "application/x-group", FILE = "application/x-file", PRESENCE = "application/x-presence";
	/** The status page's states, by their number in the presence table less one. */
	static final List<String> STATES = Arrays.asList("available", "busy", "away", "closed");
	/** The row of each message sent, by Call-ID, till its answer comes; and which of them carry files. */
	private static final Map<String, Long> sent = new HashMap<String, Long>();
	private static final Set<String> files = new HashSet<String>();

	private ImsMessaging() {
	}

	/** Carries out a message command of dialerguiintent; false when the intent holds none. */
	public static boolean command(Context context, SIPProvider provider, Intent intent) {
		ImsDatabaseHelper db = ImsDatabaseHelper.getInstance(context);
		long now = System.currentTimeMillis();
		String[] args;
		if ((args = intent.getStringArrayExtra("outgoingmessage")) != null) {
			// args holds the number and the text. Java evaluates the send before the insert; the
			// row starts at status 0, and the request's Call-ID maps to it until the answer
			// arrives.
			sent.put(provider.sendRequest("MESSAGE", args[0], "text/plain", args[1]), db.insertMessage(args[0], args[1], 0, now, null, 0, true));
			announce(context, args[0], null, false);
			return true;
		}
		if ((args = intent.getStringArrayExtra("outgoingfile")) != null) {
			File file = new File(args[1]);
			long id = db.insertMessage(args[0], "[file]:" + args[1], 0, now, null, 0, true);
			// Upload name is base + user + "/" + millis + "-" + encoded file name, e.g. user 1001
			// and a b.jpg give …1001/<millis>-a%20b.jpg, so repeats of a name differ by time.
			new FileTransferTask(context, provider, args[0], id, file, true).execute(provider.profilePictureBaseUrl + me(context) + "/" + now + "-"
					+ Uri.encode(file.getName()));
			announce(context, args[0], null, false);
			return true;
		}
		if (intent.hasExtra("changestatus")) {
			publish(context, provider);
			return true;
		}
		String change = null;
		// If several of these keys are present the last in this order wins, and leavegroup below
		// overrides them all.
		for (String key : new String[] { "outgoinggroupmessage", "creategroup", "addgroupmember", "removegroupmember", "changegroupname" }) {
			if (intent.hasExtra(key)) {
				change = key;
				args = intent.getStringArrayExtra(key);
			}
		}
		if (intent.hasExtra("leavegroup")) {
			change = "leavegroup";
			// The leaver's own number becomes args[1], the text the notice is made from.
			args = new String[] { intent.getStringExtra("leavegroup"), me(context) };
		}
		if (change == null) {
			return false;
		}
		if (change.equals("creategroup")) {
			// the creator names the group and may remove members
			db.saveGroup(me(context) + "-" + now, args[1], args[0].split(";"), 1, 1);
			// The id comes from the same now as the row just saved, e.g. 1001-<millis>; from here
			// on creategroup follows the common path, with args[1] as the name.
			args = new String[] { me(context) + "-" + now, args[1] };
		}
		String groupId = args[0], name = db.getGroupName(groupId);
		List<String> before = Arrays.asList(db.getGroupMembers(groupId));
		// Insertion order is kept and duplicates are dropped: [a, b] plus "b;c" becomes [a, b, c].
		LinkedHashSet<String> after = new LinkedHashSet<String>(before);
		if (change.equals("addgroupmember")) {
			after.addAll(Arrays.asList(args[1].split(";")));
		} else if (change.equals("removegroupmember")) {
			after.removeAll(Arrays.asList(args[1].split(";")));
		} else if (change.equals("changegroupname")) {
			name = args[1];
		}
		// Body example for 1001 adding c to group G named N: G, addgroupmember, N, 1001;a;b;c and
		// c, joined by newlines. The change field is the intent key, which onMessage compares
		// against.
		String[] members = after.toArray(new String[0]);
		// The admin flag is carried over; the member flag turns 0 only for leavegroup.
		db.saveGroup(groupId, name, members, db.getGroupAdminFlag(groupId), change.equals("leavegroup") ? 0 : 1);
		// A group message keeps its text, type 0 and status 0 while it awaits answers; any other
		// change becomes a type 2 notice that is already at 200.
		long id = db.insertMessage(me(context), change.equals("outgoinggroupmessage") ? args[1] : notice(context, change, args[1]),
				change.equals("outgoinggroupmessage") ? 0 : 2, now, groupId, change.equals("outgoinggroupmessage") ? 0 : 200, true);
		// who was or is a member hears of it, with the members after it (one who leaves is not among them)
		String body = groupId + "\n" + change + "\n" + name + "\n" + (change.equals("leavegroup") ? "" : me(context) + ";")
				+ TextUtils.join(";", members) + "\n" + args[1];
		// Former members are added to the recipients after saving, so a removed member still hears
		// of it: [a, b] minus b saves [a] but sends to a and b.
		after.addAll(before);
		for (String member : after) {
			// For a group message every member's Call-ID maps to the same row, so each answer
			// overwrites that row's status.
			String callId = provider.sendRequest("MESSAGE", member, GROUP, body);
			if (change.equals("outgoinggroupmessage")) {
				sent.put(callId, id);
			}
		}
		// groupcreated lets a chat that is waiting for its new group adopt the id.
		announce(context, null, groupId, change.equals("creategroup"));
		return true;
	}

	/** A MESSAGE that came in, or the answer to one sent. */
	public static void onMessage(Context context, String number, SipMessage message) {
		ImsDatabaseHelper db = ImsDatabaseHelper.getInstance(context);
		long now = System.currentTimeMillis();
		if (message.isResponse()) {
			// Answers to requests not in sent, such as group notices, find no row and change
			// nothing.
			Long id = sent.remove(message.header("Call-ID"));
			if (id != null) {
				// a file not delivered is a failed one (404), whatever the answer
				db.updateDeliveryStatus(id, files.remove(message.header("Call-ID")) && message.status() != 200 ? 404 : message.status());
				announce(context, number, null, false);
			}
		} else if (FILE.equals(message.header("Content-Type"))) {
			// Saved in the public Downloads folder under the URL's decoded last segment, e.g.
			// …/1001/<millis>-a%20b.jpg becomes <millis>-a b.jpg.
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Uri.parse(message.body).getLastPathSegment());
			file.getParentFile().mkdirs();
			long id = db.insertMessage(number, "[file]:" + file.getPath(), 1, now, null, 1000, false);
			new FileTransferTask(context, null, number, id, file, false).execute(message.body);
			announce(context, number, null, false);
		} else if (!GROUP.equals(message.header("Content-Type"))) {
			db.insertMessage(number, message.body, 1, now, null, 200, false);
			announce(context, number, null, false);
		} else {
			// id, change, name, members, text
			String[] fields = message.body.split("\n", 5);
			// The split limit of 5 keeps newlines inside the text; fields[3] holds the sender
			// first, then the members.
			List<String> members = new ArrayList<String>(Arrays.asList(fields[3].split(";")));
			// Whether this user was listed decides the member flag, so a removal sets it to 0; the
			// stored list leaves this user out.
			boolean member = members.remove(me(context));
			// A group never seen before, one with no stored name, gets admin flag 0; a known group
			// keeps its flag.
			db.saveGroup(fields[0], fields[2], members.toArray(new String[0]), db.getGroupName(fields[0]) == null ? 0 : db.getGroupAdminFlag(fields[0]), member ? 1 : 0);
			boolean isMessage = fields[1].equals("outgoinggroupmessage");
			db.insertMessage(number, isMessage ? fields[4] : notice(context, fields[1], fields[4]), isMessage ? 1 : 2, now, fields[0], 200, false);
			announce(context, number, fields[0], false);
		}
	}

	private static String notice(Context context, String change, String what) {
		// Any change other than the four named, that is leavegroup, yields ims_left; e.g.
		// addgroupmember with "c;d" fills ims_added with c;d.
		int text = change.equals("creategroup") ? R.string.ims_group_created : change.equals("addgroupmember") ? R.string.ims_added
				: change.equals("removegroupmember") ? R.string.ims_removed : change.equals("changegroupname") ? R.string.ims_renamed : R.string.ims_left;
		return context.getString(text, what);
	}

	/** The uploaded file's address goes to the number; its answer gives the row its state. */
	static void sendFileMessage(SIPProvider provider, String number, long id, String url) {
		String callId = provider.sendRequest("MESSAGE", number, FILE, url);
		// The mark in files makes onMessage store any non-200 answer as 404.
		sent.put(callId, id);
		files.add(callId);
	}

	/** Tells the server this user's presence as the status page keeps it; the server passes it on. */
	public static void publish(Context context, SIPProvider provider) {
		SharedPreferences preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		// Body is the state, a newline, then the note, e.g. busy\nat lunch; unset preferences give
		// available and an empty note.
		provider.sendRequest("PUBLISH", me(context), PRESENCE, preferences.getString("presence_status", "available") + "\n"
				+ preferences.getString("presence_note", ""));
	}

	/** Another user's presence (NOTIFY), kept for the IM contacts and people selection, and announced. */
	public static void onPresence(Context context, String number, SipMessage message) {
		String[] presence = message.body.split("\n", 2);
		String name = ContactUtils.getContactName(context, number);
		// indexOf + 1 gives available 1 through closed 4, and 0 for an unknown state; the name
		// falls back to the number.
		ImsDatabaseHelper.getInstance(context).updatePresence(number, TextUtils.isEmpty(name) ? number : name, STATES.indexOf(presence[0]) + 1,
				presence.length > 1 ? presence[1] : "");
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("presence", number));
	}

	static String me(Context context) {
		return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", "");
	}

	static void announce(Context context, String number, String groupId, boolean created) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent")
				.putExtra("number", number).putExtra("groupid", groupId).putExtra("groupcreated", created));
	}
}
