/*
 * Drives the messaging screens end to end under Robolectric, with SipUser instances answering as
 * the other parties over VoipServer. start stores ME's credentials, lets RootActivity register,
 * clears the message table, and only then hands control to a test. The main looper is paused, so
 * anything that waits on network or loader threads goes through waitFor. waitFor advances the main
 * thread's clock in 20 ms steps and polls a condition. Activities are made through build, so stop
 * can destroy them in reverse order; next builds whatever activity the app asked to start. Rows
 * are read by asking adapters for fresh views, except where a long press needs a laid-out child.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserTest;
import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ContactsProvider;
import standin.FileServer;
import standin.SipUser;
import standin.VoipServer;

/** The messaging jobs from the start, the far parties played by test user agents through the VoIP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImsTest {
	/**
	 * ME is the account the app logs in as; BOB and CHANDRA are the far parties, each reached
	 * through its own SipUser.
	 */
	static final String ME = "60111111111", BOB = "60123456702", CHANDRA = "60198765432";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller build makes is kept here in creation order, so stop can destroy them newest
	 * first.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	private ImsDatabaseHelper db;
	private RootActivity root;
	/**
	 * Created in start before RootActivity logs in; tests send from it and block on the MESSAGE
	 * and NOTIFY requests it receives.
	 */
	private SipUser bob;

	@Before
	public void start() throws Exception {
		// Both servers are up before RootActivity is built, since registration and file transfer
		// talk to them.
		VoipServer.start();
		FileServer.start();
		// Contact lookups through ContactsContract resolve against ContactsProvider, which
		// supplies the names and the numbers behind picked contact ids.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		bob = new SipUser(BOB, "secret-bob");
		// commit rather than apply, so the credentials are written before RootActivity reads them
		// during setup.
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", ME).putString("password", "secret-me").commit();
		root = build(RootActivity.class, new Intent());
		// SIPProvider.registered is a static flag; sends are refused while it is false, as
		// olderPagesLoadAndSendingIsRefusedEmptyOrUnregistered shows.
		waitFor(() -> SIPProvider.registered);
		db = ImsDatabaseHelper.getInstance(app);
		// The helper is a singleton, so its rows could survive from an earlier test; clearing them
		// lets every row count start from zero.
		db.deleteAllMessages();
	}

	@After
	public void stop() {
		// Reverse order tears down activities opened from others, such as a chat opened from the
		// list, before their openers.
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).destroy();
		}
	}

	@Test
	public void aChatSendsReceivesAndShowsDelivery() throws Exception {
		SendMessageActivity chat = chat(BOB);
		// the options open hidden; the menu shows them and hides them again
		assertEquals(View.GONE, chat.optionsLayout.getVisibility());
		menu(chat);
		assertEquals(View.VISIBLE, chat.optionsLayout.getVisibility());
		menu(chat);
		assertEquals(View.GONE, chat.optionsLayout.getVisibility());
		// The send button stays hidden while the input is empty.
		assertEquals(View.GONE, chat.sendButton.getVisibility());
		chat.messageInput.setText("hello");
		chat.sendButton.performClick();
		// Lets the click's posted work run before blocking on BOB's side.
		idle();
		assertEquals("hello", bob.await("MESSAGE").body);
		// The row appears at once, but "Delivered" only follows the server's answer, so the state
		// text is polled.
		waitFor(() -> rows(chat) == 1 && item(chat, 0).stateText.getText().toString().endsWith("Delivered"));
		bob.message(ME, "text/plain", "hi there");
		waitFor(() -> rows(chat) == 2);
		assertEquals("hi there", item(chat, 1).messageText.getText().toString());
		// The chat is open when BOB's message arrives, so it is never counted as unread.
		assertEquals(0, db.getUnreadCountForNumber(BOB));
	}

	@Test
	public void theConversationListShowsUnreadSearchesOpensAndDeletes() throws Exception {
		// Three conversations: BOB three days back, CHANDRA one day back, and group g1 five days
		// back; the incoming message below moves BOB's conversation to today.
		db.insertMessage(BOB, "old news", 1, System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS, null, 200, true);
		db.insertMessage(CHANDRA, "see you", 0, System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS, null, 200, true);
		db.saveGroup("g1", "Team", new String[] { BOB, CHANDRA }, 0, 1);
		db.insertMessage(BOB, "team news", 1, System.currentTimeMillis() - 5 * DateUtils.DAY_IN_MILLIS, "g1", 200, true);
		IMSHistoryFragment list = list();
		bob.message(ME, "text/plain", "unread");
		// Rows stay at three because the new message joins BOB's conversation; its notification
		// badge shows the one unread message.
		waitFor(() -> rows(list) == 3 && text(row(list, 0), R.id.notification).equals("1"));
		assertEquals("Today", text(row(list, 0), R.id.pcl_header));
		// CHANDRA's message, one day old, falls under the Yesterday header.
		assertEquals("Yesterday", text(row(list, 1), R.id.pcl_header));
		// "987" occurs in CHANDRA's number and in no other, so exactly one row survives and it
		// shows the contact's name.
		list.searchText.setText("987");
		waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.pcl_name).equals("Chandra Devi"));
		list.searchText.setText("");
		waitFor(() -> rows(list) == 3);
		// Opening the conversation starts the chat for BOB's number and marks his messages read.
		row(list, 0).findViewById(R.id.pcl_content).performClick();
		assertEquals(BOB, next(SendMessageActivity.class).getIntent().getStringExtra("number"));
		waitFor(() -> db.getUnreadCountForNumber(BOB) == 0);

		// The delete button turns on edit mode, giving each row a tick box.
		list.getActivity().findViewById(R.id.delete_ims_log).performClick();
		View ticked = row(list, 0);
		ticked.findViewById(R.id.item_select).performClick();
		// the ticked row, scrolled away, is reused for the group's: Bob's chat stays ticked
		list.historyAdapter.getView(2, ticked, list.historyList);
		list.getView().findViewById(R.id.take_action).performClick();
		// After deleting, the list also leaves edit mode.
		waitFor(() -> rows(list) == 2 && !list.editMode);
		list.getActivity().findViewById(R.id.delete_ims_log).performClick();
		list.selectAllCheckBox.performClick();
		list.getView().findViewById(R.id.take_action).performClick();
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void messageOptionsCopyDeleteAndForward() throws Exception {
		// Timestamps 1000 and 2000 order the rows, putting "keep me" at position 0.
		db.insertMessage(BOB, "keep me", 1, 1000, null, 200, true);
		db.insertMessage(BOB, "drop me", 1, 2000, null, 200, true);
		SendMessageActivity chat = chat(BOB);
		waitFor(() -> rows(chat) == 2);
		longPress(chat, 0).copyButton.performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("keep me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(chat, 1).deleteButton.performClick();
		waitFor(() -> rows(chat) == 1);
		longPress(chat, 0).forwardButton.performClick();
		// Forwarding first asks for a contact with ACTION_PICK.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Contact id 3 in ContactsProvider resolves to CHANDRA, as the assertion on
		// SendMessageActivity.number confirms.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "3")));
		SendMessageActivity forward = next(SendMessageActivity.class);
		// number is static on SendMessageActivity and holds the latest chat's number.
		assertEquals(CHANDRA, SendMessageActivity.number);
		assertEquals("keep me", forward.messageInput.getText().toString());
	}

	@Test
	public void aGroupIsMadeTalkedToChangedAndLeft() throws Exception {
		SipUser chandra = new SipUser(CHANDRA, "secret-chandra");
		// Only numbers with presence rows appear in the people list, which is why it waits for
		// exactly two.
		db.updatePresence(BOB, "Bob Lim", 1, "at work");
		db.updatePresence(CHANDRA, "Chandra Devi", 2, "");
		IMSFragmentActivity tab = build(IMSFragmentActivity.class, new Intent());
		tab.firstTabFragment.getView().findViewById(R.id.create_group_button).performClick();
		Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
		// The test builds the picker itself from the intent the tab asked to start, then passes
		// its result back through receiveResult.
		IMSPeopleSelectionActivity people = build(IMSPeopleSelectionActivity.class, pick);
		ListView peopleList = (ListView) people.findViewById(R.id.people_list);
		waitFor(() -> peopleList.getChildCount() == 2);
		assertEquals("at work", text(peopleList.getChildAt(0), R.id.status));
		peopleList.getChildAt(0).performClick();
		// the ticked row, scrolled away, is reused for another: the first keeps its tick
		peopleList.getAdapter().getView(1, peopleList.getChildAt(0), peopleList);
		peopleList.getChildAt(1).performClick();
		((EditText) people.findViewById(R.id.group_name)).setText("Team");
		people.findViewById(R.id.done_button).performClick();
		shadowOf(tab).receiveResult(pick, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
		SendMessageActivity group = next(SendMessageActivity.class);
		// The input is enabled once the group exists.
		waitFor(() -> group.messageInput.isEnabled());
		// Creating the group reaches each member as a MESSAGE whose body holds "creategroup" and
		// the name; heard skips any other messages.
		heard(bob, "\ncreategroup\nTeam\n");

		group.messageInput.setText("hi all");
		group.sendButton.performClick();
		idle();
		heard(bob, "\nhi all");
		// A group message goes to every member as a separate MESSAGE.
		heard(chandra, "\nhi all");
		// An incoming group body is the group id, the kind, the name, the members joined by ';',
		// and then the text, each on its own line.
		bob.message(ME, "application/x-group", SendMessageActivity.groupId + "\noutgoinggroupmessage\nTeam\n" + BOB + ";" + ME + ";" + CHANDRA + "\nhello team");
		// The sender is shown by the name from its presence row, not by its number.
		waitFor(() -> rows(group) == 3 && item(group, 2).senderText.getText().toString().equals("Bob Lim"));

		group.findViewById(R.id.textViewChangeGroupName).performClick();
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Lads");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Renaming is announced to members with "changegroupname" and the new name.
		heard(chandra, "\nchangegroupname\nLads\n");
		group.findViewById(R.id.textViewRemovePeople).performClick();
		Intent remove = shadowOf(group).getNextStartedActivityForResult().intent;
		// The removal picker gets the two other members; ME is not among them.
		assertEquals(2, remove.getStringArrayExtra("members").length);
		ArrayList<String> removed = new ArrayList<>(List.of(CHANDRA));
		shadowOf(group).receiveResult(remove, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", removed));
		idle();
		// After removing CHANDRA, the new member list of ME and BOB is sent under the group name,
		// and CHANDRA hears it too.
		heard(chandra, "\nLads\n" + ME + ";" + BOB + "\n");
		waitFor(() -> text(group, R.id.number).equals("1 participants"));
		group.findViewById(R.id.contact_info_bar).performClick();
		idle();
		// The contact bar's dialog lists each remaining member as name followed by the number in
		// brackets.
		assertEquals("Bob Lim (" + BOB + ")", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
		group.findViewById(R.id.textViewLeaveChat).performClick();
		idle();
		heard(bob, "\nleavegroup\nLads\n" + BOB + "\n");
		// Leaving announces "leavegroup" with the name and hides the sending area.
		waitFor(() -> group.findViewById(R.id.message_sending_layout).getVisibility() == View.GONE);
	}

	@Test
	public void theEmoticonPadTypesCodesThatShowAsPictures() throws Exception {
		SendMessageActivity chat = chat(BOB);
		chat.findViewById(R.id.button_emoticon).performClick();
		idle();
		ArrayList<View> smile = new ArrayList<>();
		// Pad buttons are found by content description, which holds the emoticon's code.
		chat.emoPadContainer.findViewsWithText(smile, ":)", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		smile.get(0).performClick();
		assertEquals(":)", chat.messageInput.getText().toString());
		chat.sendButton.performClick();
		idle();
		// The code itself is what goes over SIP.
		assertEquals(":)", bob.await("MESSAGE").body);
		waitFor(() -> rows(chat) == 1);
		Spanned shown = (Spanned) item(chat, 0).messageText.getText();
		// On screen the code is replaced by exactly one ImageSpan.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	/** Rules the chat rests on: older pages load, an undelivered message says so, empty or unregistered sends nothing. */
	@Test
	public void olderPagesLoadAndSendingIsRefusedEmptyOrUnregistered() throws Exception {
		String stranger = "60100000000";
		// Sixty messages with timestamps 1000 to 1059 from a number that has no account.
		for (int i = 0; i < 60; i++) {
			db.insertMessage(stranger, "m" + i, 1, 1000 + i, null, 200, true);
		}
		SendMessageActivity chat = chat(stranger);
		// The first page holds the 50 newest, m10 to m59, so row 0 is m10.
		waitFor(() -> rows(chat) == 50);
		assertEquals("m10", item(chat, 0).messageText.getText().toString());
		// Scrolling to the top loads the remaining ten, making 60 rows.
		chat.messageList.setSelection(0);
		waitFor(() -> rows(chat) == 60);
		chat.messageInput.setText("there?");
		chat.sendButton.performClick();
		// no such account: the server answers 404
		waitFor(() -> rows(chat) == 61 && item(chat, 60).stateText.getText().toString().endsWith("Not delivered"));

		// The input was cleared by the last send, so this click is refused with a toast.
		chat.sendButton.performClick();
		assertEquals("Type a message first.", ShadowToast.getTextOfLatestToast());
		SIPProvider.registered = false;
		chat.messageInput.setText("later");
		chat.sendButton.performClick();
		assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
		// An unregistered send keeps the text and, as the final count shows, adds no row.
		assertEquals("later", chat.messageInput.getText().toString());
		idle();
		assertEquals(61, rows(chat));
	}

	@Test
	public void eachAttachmentPickerSendsItsFileWithItsState() throws Exception {
		// Gives the package manager an activity for each capture action, so the pad can start
		// them.
		cameras(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE);
		// Serves the content URI returned for the video below.
		Robolectric.setupContentProvider(FileChooserTest.Media.class, "media.test");
		SendMessageActivity chat = chat(BOB);
		chat.findViewById(R.id.button_filetransfer).performClick();
		idle();
		Intent camera = pick(chat, 0);
		// The capture intent names its output file through EXTRA_OUTPUT; the test writes the photo
		// there, standing in for a camera.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), "photo".getBytes());
		// A null result intent means the app takes the file it handed out.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// a video started and cancelled leaves the photo sent before it
		shadowOf(chat).receiveResult(pick(chat, 1), Activity.RESULT_CANCELED, null);
		assertTrue(photo.exists());
		// the video's path, as the media store gives it, holds no file
		Intent video = pick(chat, 1);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		// The media store's path for this URI holds no file, so that row ends "File not sent".
		shadowOf(chat).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/_data")));
		Intent gallery = pick(chat, 2);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("cat.png", "picture"))));
		Intent chooser = pick(chat, 3);
		// The fourth option opens FileChooserActivity for any file.
		assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
		shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("notes.txt", "minutes"))));
		// Four rows: photo, failed video, picture and notes, with the last one finished.
		waitFor(() -> rows(chat) == 4 && item(chat, 3).stateText.getText().toString().endsWith("File sent"));
		for (String sent : new String[] { "photo", "picture", "minutes" }) {
			// Only the three files that exist reach BOB, in order; each body is a reference that
			// download resolves.
			SipMessage message = bob.await("MESSAGE");
			assertEquals("application/x-file", message.header("Content-Type"));
			assertEquals(sent, new String(bob.download(message.body)));
		}
		assertTrue(item(chat, 0).stateText.getText().toString().endsWith("File sent"));
		assertTrue(item(chat, 1).stateText.getText().toString().endsWith("File not sent"));
		assertEquals("notes.txt", item(chat, 3).messageText.getText().toString());
		// A non-image file shows the generic file icon instead of a preview.
		assertEquals(R.drawable.ic_file_icon_big, shadowOf(item(chat, 3).fileImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFileFromTheOtherUserArrivesAndOpensWhileItExists() throws Exception {
		SendMessageActivity chat = chat(BOB);
		// upload returns the reference that becomes the x-file body.
		bob.message(ME, "application/x-file", bob.upload("7-report.pdf", "figures".getBytes()));
		waitFor(() -> rows(chat) == 1 && item(chat, 0).stateText.getText().toString().endsWith("File received"));
		IMSHistoryFragment list = list();
		waitFor(() -> rows(list) == 1);
		// The conversation list shows a file's state in place of its text.
		assertEquals("File received", text(row(list, 0), R.id.pcl_duration));
		item(chat, 0).fileImage.performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		// The MIME type for the viewer comes from the file's extension.
		assertEquals("application/pdf", open.getType());
		File received = new File(open.getData().getPath());
		assertEquals("figures", new String(Files.readAllBytes(received.toPath())));
		received.delete();
		item(chat, 0).fileImage.performClick();
		// Once the received file is gone, tapping it shows a toast instead of opening it.
		assertEquals(app.getString(R.string.file_does_not_exist), ShadowToast.getTextOfLatestToast());
	}

	/** A held second or more goes; a shorter one is dropped; leaving the pad cancels one going. */
	@Test
	public void aVoiceMessageGoesWhenHeldASecond() throws Exception {
		SendMessageActivity chat = chat(BOB);
		chat.soundButton.performClick();
		idle();
		// The recorder pad is found by its fragment tag after the sound button shows it.
		SoundRecorderFragment pad = (SoundRecorderFragment) chat.getSupportFragmentManager().findFragmentByTag("soundrecorderfragment");
		record(pad, 1000);
		waitFor(() -> rows(chat) == 1 && item(chat, 0).stateText.getText().toString().endsWith("File sent"));
		assertEquals(R.drawable.ic_audio_file_icon, shadowOf(item(chat, 0).fileImage.getDrawable()).getCreatedFromResId());
		SipMessage voice = bob.await("MESSAGE");
		assertTrue(voice.body.endsWith(".mp3"));
		assertEquals("voice", new String(bob.download(voice.body)));
		// A 900 ms hold is under a second, so the recorded file is deleted and nothing is sent.
		record(pad, 900);
		assertTrue(!pad.outputFile.exists());
		touch(pad, MotionEvent.ACTION_DOWN);
		chat.findViewById(R.id.button_emoticon).performClick();
		idle();
		// Switching to the emoticon pad mid-hold makes the release cancel the recording.
		touch(pad, MotionEvent.ACTION_UP);
		idle();
		assertEquals(app.getString(R.string.recording_cancelled), ShadowToast.getTextOfLatestToast());
		// Only the first voice message was stored.
		assertEquals(1, db.getMessages(BOB, null, 10).getCount());
		IMSHistoryFragment list = list();
		waitFor(() -> rows(list) == 1);
		assertEquals("File sent", text(row(list, 0), R.id.pcl_duration));
	}

	@Test
	public void theStatusIsSavedAndPublishedAndTheOthersShows() throws Exception {
		IMSFragmentActivity tab = status();
		tab.findViewById(R.id.ims_status_busy_chek).performClick();
		tab.findViewById(R.id.ims_status_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText note = (EditText) shadowOf(dialog).getView();
		note.setText("x".repeat(600));
		// The note field caps input at 500 characters.
		assertEquals(500, note.length());
		note.setText("in a meeting");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Earlier NOTIFYs, such as one for busy alone, are skipped until the body carries the
		// status line and the note.
		while (!bob.await("NOTIFY").body.equals("busy\nin a meeting")) {
		}
		assertEquals("in a meeting", app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("presence_note", ""));

		bob.publish("away", "lunch");
		// BOB's publish of "away" is stored as presence status 3.
		waitFor(() -> db.getPresenceStatus(BOB) == 3);
		ListView people = (ListView) build(IMSPeopleSelectionActivity.class, new Intent()).findViewById(R.id.people_list);
		waitFor(() -> people.getChildCount() == 1);
		assertEquals("lunch", text(people.getChildAt(0), R.id.status));
		// The people list shows that state with the platform's away drawable.
		assertEquals(android.R.drawable.presence_away, shadowOf(people.getChildAt(0).findViewById(R.id.state).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aChosenProfilePictureIsUploadedAndShownButNeedsABaseUrl() throws Exception {
		File picture = new File(app.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 40 by 30 PNG, so the shown bitmap can be recognised by its width.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		IMSFragmentActivity tab = status();
		tab.findViewById(R.id.upload_image).performClick();
		Intent chooser = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(tab).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ImageView owner = (ImageView) tab.findViewById(R.id.ownerImage);
		waitFor(() -> owner.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth() == 40);
		// The upload lands at the base URL plus ME plus "/profile.jpg", byte for byte.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), bob.download(app.getString(R.string.profile_picture_base_url) + ME + "/profile.jpg"));
		// a camera answering with an empty intent has taken the picture into the file it was given
		cameras(MediaStore.ACTION_IMAGE_CAPTURE);
		tab.findViewById(R.id.upload_image).performClick();
		chooser = shadowOf(tab).getNextStartedActivityForResult().intent;
		// The chooser's first initial intent is the camera capture, whose EXTRA_OUTPUT names the
		// file to take.
		Uri taken = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(taken.getPath())) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// An empty result intent makes the app read the camera's output file, so the width becomes
		// 20.
		shadowOf(tab).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		waitFor(() -> ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth() == 20);

		// SIPProvider is a singleton that outlives the test, so the finally block restores the
		// base URL; an empty one hides the upload button.
		ReflectionHelpers.setField(SIPProvider.getInstance(), "profilePictureBaseUrl", "");
		try {
			assertEquals(View.GONE, status().findViewById(R.id.upload_image).getVisibility());
		} finally {
			ReflectionHelpers.setField(SIPProvider.getInstance(), "profilePictureBaseUrl", app.getString(R.string.profile_picture_base_url));
		}
	}

	/** The messages tab's conversation list. */
	private IMSHistoryFragment list() {
		// The tab must be current before the local activity manager holds the messages activity.
		root.getTabHost().setCurrentTabByTag("messages");
		return ((IMSFragmentActivity) root.getLocalActivityManager().getActivity("messages")).firstTabFragment;
	}

	/** Opens the chat's menu and leaves it. */
	private static void menu(SendMessageActivity chat) {
		chat.openOptionsMenu();
		chat.closeOptionsMenu();
	}

	private IMSFragmentActivity status() {
		IMSFragmentActivity tab = build(IMSFragmentActivity.class, new Intent());
		// The right tab switches the page to the status view.
		tab.rightTab.performClick();
		idle();
		return tab;
	}

	private void cameras(String... actions) {
		for (String action : actions) {
			ResolveInfo camera = new ResolveInfo();
			camera.activityInfo = new ActivityInfo();
			// A ResolveInfo needs activity info with a package and a name for the resolver to
			// match it.
			camera.activityInfo.packageName = camera.activityInfo.name = "camera";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
		}
	}

	/** Clicks an option of the attachment pad; the picker it starts. */
	private static Intent pick(SendMessageActivity chat, int option) {
		GridView grid = (GridView) chat.findViewById(R.id.multimedia_share_grid_view);
		// A fresh adapter view stands for the grid cell; clicking its icon starts that option's
		// picker.
		grid.getAdapter().getView(option, null, grid).findViewById(R.id.sharing_icon).performClick();
		return shadowOf(chat).getNextStartedActivityForResult().intent;
	}

	private static File file(String name, String content) throws Exception {
		// Files go under the external files directory, where the chooser and gallery results
		// point.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	/** Holds the record button this long; the host's recorder writes nothing, so the test does. */
	private static void record(SoundRecorderFragment pad, long millis) throws Exception {
		touch(pad, MotionEvent.ACTION_DOWN);
		// Written before the hold ends, since the send reads this file.
		Files.write(pad.outputFile.toPath(), "voice".getBytes());
		// the recorder times it by the real clock
		Thread.sleep(millis);
		touch(pad, MotionEvent.ACTION_UP);
		idle();
	}

	private static void touch(SoundRecorderFragment pad, int action) {
		// The event's coordinates and times are all 0; only the action matters to the button.
		pad.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Waits for a MESSAGE to this user holding these words, passing over others. */
	private static void heard(SipUser user, String words) {
		// Blocks on each MESSAGE in turn and returns at the first whose body contains the words.
		while (!user.await("MESSAGE").body.contains(words)) {
		}
	}

	private <T extends Activity> T build(Class<T> type, Intent intent) {
		// setup carries the activity through create, start and resume, so its views exist on
		// return.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** The activity the app started last, started by the host. */
	private <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails if the app started some other activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return build(type, intent);
	}

	private SendMessageActivity chat(String number) {
		return build(SendMessageActivity.class, new Intent().putExtra("number", number));
	}

	private static int rows(SendMessageActivity chat) {
		return chat.chatAdapter.getCount();
	}

	private static int rows(IMSHistoryFragment list) {
		return list.historyAdapter.getCount();
	}

	private static ChatItem item(SendMessageActivity chat, int position) {
		// The view's tag holds the ChatItem holder with the row's widgets.
		return (ChatItem) chat.chatAdapter.getView(position, null, chat.messageList).getTag();
	}

	private static View row(IMSHistoryFragment list, int position) {
		return list.historyAdapter.getView(position, null, list.historyList);
	}

	private MessageOptionsPopup longPress(SendMessageActivity chat, int position) throws InterruptedException {
		// A long press needs a real laid-out child, not an adapter view.
		waitFor(() -> chat.messageList.getChildCount() > position);
		chat.messageList.getChildAt(position).findViewById(R.id.chat_bubble).performLongClick();
		assertTrue(chat.popupMenu.isShowing());
		return chat.popupMenu;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void idle() {
		// Runs main-looper tasks due within the next 20 ms of its clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main thread, its clock going, until the condition holds, while the network and loader threads work. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds: about 5 s of real sleep and 10 s of looper time before failing.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
