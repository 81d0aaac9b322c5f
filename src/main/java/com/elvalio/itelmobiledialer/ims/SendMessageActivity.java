/*
 * Runs the chat screen for a single number or for a group. onCreate reads the target from the
 * launching intent and normalises numbers through ImsDatabaseHelper.formatNumber. It then builds
 * the views and the thumbnail loader, and starts loader 0, whose cursor onLoadFinished swaps into
 * the list adapter. Outgoing text, files and group changes leave as local broadcasts on the dialer
 * GUI action. Results from the camera, gallery, file chooser and contact pickers return through
 * onActivityResult, keyed by the request-code constants. Public static fields such as number,
 * groupId, isGroup and messageSent hold state that sendMessage, onLoadFinished and onDestroy read
 * and reset.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserUtils;
import com.elvalio.itelmobiledialer.asyncloading.CacheParams;
import com.elvalio.itelmobiledialer.asyncloading.DisplayUtils;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtils;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader;
import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNumberReader;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonUtils;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.itelmobiledialer.util.ImageFileUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SendMessageActivity extends FragmentActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks,
		PopupWindow.OnDismissListener,
		OnRecordingListener,
		OnEmoticonSelectedListener,
		OnOptionClickedListener {

	/**
	 * sendMessage sets this to true. onLoadFinished reads it to scroll to the newest message, then
	 * resets it to false.
	 */
	public static boolean messageSent = false;
	/**
	 * True only between onResume and onPause. Because it is static, it describes whichever
	 * instance was resumed last, not this object alone.
	 */
	public static boolean resumed = false;
	/**
	 * Formatted number of the one-to-one peer. onCreate sets it to null for a launch without a
	 * "number" extra, and onDestroy resets it to "".
	 */
	public static String number = "";
	public static String groupId;
	public static Long pendingId;
	public static boolean isGroup = false;
	public static String composeText = "";
	public static String pendingNumber = "";
	
	/**
	 * Width in dp kept free beside a bubble. onCreate subtracts it from the screen width to get
	 * maxBubbleWidth.
	 */
	private static float avatarWidthDp = 150;
	Bitmap placeholderImage;
	Bitmap placeholderVideo;
	Bitmap placeholderFile;
	private Bitmap placeholderAudio;
	ImsDatabaseHelper database;
	int thumbSize;
	
	int lastClickedId;

	private Handler handler;
	public static boolean pendingContactPick=false;
	String groupName;
	ImageView menuButton;
	String[] selectedNumbers;
	private int screenWidth;
	int maxBubbleWidth;
	private boolean canAddMembers = true;
	private boolean canLeaveGroup = true;
	View optionsLayout;
	int screenHeight;
	HashSet seenMessageIds;
	Map loaders=new HashMap();
	/**
	 * Path of the file created for a camera capture, set before the camera starts so
	 * onActivityResult can send or delete it. Because it is static, it persists while the process
	 * lives, even if this instance is recreated.
	 */
	private static String pendingCapturePath=null;
	/**
	 * Request codes that onActivityResult compares against. Each must stay distinct, or one result
	 * would be handled as another.
	 */
	public final static int PICK_CONTACT_TO_CREATE_CHAT = 100;
	final static int PICK_CONTACTS_TO_CREATE_GROUP=1001;
	final static int PICK_CONTACTS_TO_REMOVE_MEMBER=1002;
	private final static int CAPTURE_IMAGE=101;
	final static int LAUNCH_FILE_CHOOSER=102;
	private final static int  CAPTURE_VIDEO=103;
	private final static int CHOOSE_IMAGE_FROM_GALLERY = 104;
	boolean allLoaded;
	private boolean loading=false;
	FrameLayout emoPadContainer;

	public MessageOptionsPopup popupMenu;
	ChatItem chatItem;
	Rect popupRect;
	Rect anchorRect;
	int popupYOffset;
	int popupXOffset;
	TextView nameView = null;
	EditText messageInput = null;
	ListView messageList = null;
	private LinearLayout showOptionsLayout = null;
	private ImageView avatarView = null;
	ImageView statusIcon = null;
	private TextView numberView = null;
	private LinearLayout contactInfoBar=null;
	ImageButton sendButton = null;
	private ImageButton emoticonButton = null;
	ImageButton soundButton = null;
	ThumbnailLoader thumbLoader;
	/**
	 * Registered in onCreate for the message intent action and unregistered in onDestroy, so it
	 * only receives while this activity exists.
	 */
	private BroadcastReceiver messageReceiver = new MessageReceiver(this);
	ChatFragment chatAdapter;

	/**
	 * Page size that onLoadFinished compares loadedCount against to decide whether the whole
	 * history is in the list.
	 */
	final int pageSize = 50;

	CountDownTimer scrollTimer = null;
	private int lastCount = 0;
	int loadedCount = 0;
	/**
	 * onLoadFinished compares requestOffset with lastRequestOffset. A difference means a new page
	 * was requested since the previous load finished.
	 */
	int requestOffset = 1;
	private int lastRequestOffset = requestOffset;
	private ImageButton fileTransferButton;
	private String initialCompose="";
	/**
	 * Needs selectedNumbers and numberView to be set. It resolves each participant's contact name,
	 * caches number→label in nameCache and shows the member count. Example: {"111","222"} where
	 * only 111 has a contact gives 111→that name, 222→"222" and "2 participants".
	 */
	void refreshParticipants(){
		String buf="";
		for(int i=0;i<selectedNumbers.length;i++){
			String participant=selectedNumbers[i];

			String name;
			name = ContactUtils.getContactName(this, participant);
			String delim=", ";
			// The last participant gets no separator, so three members join as "a, b, c".
			if(i>=selectedNumbers.length-1){
				delim="";
			}
			// A participant with no contact name falls back to the raw number, so nameCache gets
			// one entry per participant.
			if(name==null||name.equals("")){
				buf+=participant+delim;
				nameCache.put(participant, participant);
			}else{
				buf+=name+delim;
				nameCache.put(participant, name);
			}
		}

		numberView.setText(selectedNumbers.length+" participants");
		// An empty member list hides the input, so nothing can be typed to nobody.
		if(selectedNumbers.length<=0){
			messageInput.setVisibility(View.GONE);
		}else{
			messageInput.setVisibility(View.VISIBLE);
		}
	}

	int position = 0;
	boolean pendingReload;
	final private int maxMessages = 100;
	int messageLimit;
	private volatile boolean listening = true;
	HashMap nameCache;

	/**
	 * Only a non-null cursor changes anything. A null data object leaves the adapter, position,
	 * allLoaded and messageSent as they were.
	 */
	@Override
	public final void onLoadFinished(final android.support.v4.content.Loader loader,
			Object data) {

		Cursor cursor = (Cursor) data;
		if (cursor != null) {
			chatAdapter.swapCursor(cursor);
			// Fewer rows than a page means the whole history is loaded. Example: loadedCount 30
			// gives position 30 and allLoaded true; loadedCount 80 gives position 50 and allLoaded
			// false.
			if (loadedCount < pageSize) {
				position = loadedCount;
				allLoaded = true;
			} else {
				position = pageSize;
				allLoaded = false;
			}

			Log.d("Position", position + "");
			// Decide how the list scrolls after a send or after loading another page
			if (pendingReload) {
				// After a send, the list scrolls to the newest row, and the cursor size is
				// remembered for the next page comparison.
				if (messageSent) {
					messageList.post(new ScrollAfterSendRunnable(this));
					lastCount = cursor.getCount();
				} else if (requestOffset != lastRequestOffset && loadedCount != lastCount) {
					messageList.post(new ScrollAfterPageRunnable(this));
					lastCount = cursor.getCount();
				} else if (requestOffset != lastRequestOffset && loadedCount==lastCount) {
					allLoaded = true;
					messageList.post(new ScrollAtEndRunnable(this));
				
				} else if (requestOffset == lastRequestOffset && loadedCount==lastRequestOffset) {
					allLoaded = true;
				}

			}
			// Clearing the flag and recording the offset stops the next load from repeating a
			// send-scroll or mistaking an old page request for a new one.
			messageSent = false;
			lastRequestOffset = requestOffset;
		}
	}

	int popupMargin;
	int popupGap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_message);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Created on the UI thread, so postTitle, updateStateIcon and the delayed group creation
		// all run on that thread.
		handler = new Handler();
		database = ImsDatabaseHelper.getInstance(SendMessageActivity.this);
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");
		if (groupName == null || groupName.length() == 0) {
			groupName = "Group";
		}
		boolean createGroupRequested = false;
		number=getIntent().getStringExtra("number");

		number=database.formatNumber(number);
		createGroupRequested=getIntent().getBooleanExtra("create_group", false);

		// Negative offsets move the message popup left and up. Example: at density 2, 40dp gives
		// -80px and 190dp gives -380px.
		popupXOffset = -(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40,getResources().getDisplayMetrics());

		popupYOffset =-(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
		popupMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5,
				getResources().getDisplayMetrics());
		popupMenu = new MessageOptionsPopup(this);
		popupMenu.setOnDismissListener(this);

		nameCache=new HashMap();
		// Re-reads the "number" extra. If present, it is formatted again. If absent, number
		// becomes null and a "selectednumbers" extra, when present, makes this a group with each
		// member formatted.
		if ((number = getIntent().getStringExtra("number")) == null) {
			String[] selectedNumbers = getIntent().getStringArrayExtra("selectednumbers");

			if (selectedNumbers != null) {
				isGroup = true;
				this.selectedNumbers = new String[selectedNumbers.length];
				Log.d("MobileDialer", "Group members ");
				for (int i = 0; i < selectedNumbers.length; i++) {
					this.selectedNumbers[i]=database.formatNumber(selectedNumbers[i]);
					Log.d("MobileDialer", this.selectedNumbers[i]+"");
				}
			}
		} else {
			isGroup = false;
			number=database.formatNumber(number);
		}

		// Display.getSize needs HONEYCOMB_MR2 or later, so older devices use the deprecated
		// getWidth and getHeight getters.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenWidth = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		}

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenHeight = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			screenHeight = size.y;
		}
		
		// Example: a 1080px-wide screen at density 3 loses 450px to the 150dp avatar area, leaving
		// 630px for bubbles.
		maxBubbleWidth = screenWidth - DisplayUtils.dpToPx(avatarWidthDp, SendMessageActivity.this);

		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);
		findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

		messageInput =(EditText) findViewById(R.id.message_out);
		messageInput.setOnEditorActionListener(new MessageEditorActionListener(this));
		// The text watcher applies only to one-to-one chats with file transfer on. The same
		// condition near the end of onCreate hides the send button in that case.
		if(SIPProvider.getInstance().FILE_TRANSFER && !isGroup){
			messageInput.addTextChangedListener(new MessageTextWatcher(this));
		}
		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();
		chatAdapter = new ChatFragment(SendMessageActivity.this);
		messageList.setAdapter(chatAdapter);

		// Loader id 0 is built by onCreateLoader. onDismiss restarts the same id to reload the
		// list.
		getSupportLoaderManager().initLoader(0, null, this);
		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendClickListener(this));
		
		emoPadContainer=(FrameLayout) findViewById(R.id.emo_pad_container);
		
		fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);
		fileTransferButton.setOnClickListener(new FileTransferClickListener(this));
		
		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonClickListener(this));
		
		soundButton = (ImageButton) findViewById(R.id.button_sound);
		soundButton.setOnClickListener(new SoundClickListener(this));
		
		statusIcon = (ImageView) findViewById(R.id.state);
		nameView = (TextView) findViewById(R.id.name);
		numberView = (TextView) findViewById(R.id.number);
		if (isGroup) {
			statusIcon.setVisibility(View.GONE);
		}

		// getOnlineState sets an initial online or offline icon. The presence status below
		// overrides it for 1 online, 2 busy, 3 away and 4 offline, and any other status keeps the
		// first icon.
		if (database.getOnlineState(number) == 1) {
			statusIcon.setImageResource(android.R.drawable.presence_online);
		} else {
			statusIcon.setImageResource(android.R.drawable.presence_offline);
		}

		if (!isGroup) {
			String name = ContactUtils.getContactName(SendMessageActivity.this, number);
			if (name != null && !name.equals("")) {
				nameView.setText(name);
				numberView.setText(number);
				nameCache.put(number, name);
			} else {
				nameView.setText(number);
				numberView.setText(R.string.unknown);
				nameCache.put(number, number);
			}
		} else {
			refreshParticipants();
			// A group without an id yet has its input disabled, with a wait hint, until something
			// else enables it.
			if (groupId == null) {
				nameView.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			} else {
				groupName = ImsDatabaseHelper.getInstance(SendMessageActivity.this).getGroupName(groupId);
				nameView.setText(groupName);
			}

		}

		int status = database.getPresenceStatus(number);

		if (status == 1) {
			statusIcon.setImageResource(android.R.drawable.presence_online);
		} else if (status == 4) {
			statusIcon.setImageResource(android.R.drawable.presence_offline);
		} else if (status == 2) {
			statusIcon.setImageResource(android.R.drawable.presence_busy);
		} else if (status == 3) {
			statusIcon.setImageResource(android.R.drawable.presence_away);
		}
		contactInfoBar=(LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		menuButton.setOnClickListener(new MenuClickListener(this));

		optionsLayout = findViewById(R.id.include_options_layout);
		TextView textViewAddPeople = (TextView) findViewById(R.id.textViewAddPeople);
		TextView textViewLeaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView textViewRemovePeople = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView textViewChangeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);

		if(!isGroup){
			textViewLeaveChat.setVisibility(View.GONE);
			textViewRemovePeople.setVisibility(View.GONE);
			textViewChangeGroupName.setVisibility(View.GONE);
		}
		// Admin and member flags are read only for an existing group id; otherwise both stay true.
		// A non-member loses the menu and the sending area, which showMessageSendingLayout can
		// restore.
		if(groupId!=null){
			canAddMembers = ImsDatabaseHelper.getInstance(SendMessageActivity.this).getGroupAdminFlag(groupId)==1;
			canLeaveGroup = ImsDatabaseHelper.getInstance(SendMessageActivity.this).getGroupMemberFlag(groupId)==1;
		}
		if (!canLeaveGroup) {
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}
		if (!canAddMembers) {
			textViewRemovePeople.setVisibility(View.GONE);
		}
		optionsLayout = findViewById(R.id.include_options_layout);
		textViewAddPeople.setOnClickListener(new AddPeopleClickListener(this));
		textViewRemovePeople.setOnClickListener(new RemovePeopleClickListener(this));
		textViewLeaveChat
				.setOnClickListener(new LeaveChatClickListener(this));
		textViewChangeGroupName
				.setOnClickListener(new ChangeGroupNameClickListener(this));

		// The placeholder bitmaps are decoded once per activity instance.
		placeholderImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.placeholder_medium);
		placeholderVideo = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_placeholder);
		placeholderFile = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_file_icon_big);
		placeholderAudio = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_audio_file_icon);
		Display display2 = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			thumbSize = display2.getWidth();
		} else {
			Point size = new Point();
			display2.getSize(size);
			thumbSize = size.x;
		}

		// Thumbnails are a quarter of the screen width. Example: 1080px gives 270px.
		thumbSize /= 4;

		messageList.setOnScrollListener(new MessageListScrollListener(this));

		CacheParams cacheParams = new CacheParams(
				SendMessageActivity.this, "thumbs");
		// The cache size is in kilobytes: 10% of the maximum heap. Example: a 256 MB heap gives
		// about 26214 KB.
		cacheParams.memCacheSize = Math.round((0.1f * Runtime
				.getRuntime().maxMemory()) / 1024);
		thumbLoader = new ThumbnailLoader(
				SendMessageActivity.this, thumbSize);
		thumbLoader.setLoadingImage(placeholderImage);
		thumbLoader.addImageCache(getSupportFragmentManager(), cacheParams);
		thumbLoader.start();
		
		if(getIntent().hasExtra("compose")){
			initialCompose = getIntent().getStringExtra("compose");
			messageInput.setText(initialCompose);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		

		// The receiver registered just above listens on this same action, so this activity also
		// receives its own "changestatus" broadcast.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		postTitle(ITelMobileDialerGUI.statusTitle);
		updateStateIcon(SIPProvider.registered);

		messageLimit = ImageFileUtils.getMessageLimit(SendMessageActivity.this);

		// Creation of the group is posted 100 ms later through CreateGroupRunnable instead of
		// running inside onCreate.
		if(createGroupRequested){
			handler.postDelayed(new CreateGroupRunnable(this), 100);
		}
		
		// Created only at the end of onCreate, so it must not be used by anything running earlier
		// in onCreate.
		seenMessageIds =new HashSet();
		
		if(SIPProvider.getInstance().FILE_TRANSFER && !isGroup){
			sendButton.setVisibility(View.GONE);
		} else{
			fileTransferButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		// onResume lets the thumbnail loader finish its tasks again. onPause tells it to exit
		// early, stops pausing work and flushes its cache.
		resumed = true;
		super.onResume();
		showOptionsLayout.setVisibility(View.GONE);

		ForegroundTracker.activityResumed();
		thumbLoader.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;

		thumbLoader.setPauseWork(false);
		thumbLoader.setExitTasksEarly(true);
		thumbLoader.flushCache();

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		// Called when the user leaves through a choice such as Home, not on every pause, so
		// ForegroundTracker is only told about such departures.
		ForegroundTracker.activityLeft();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the static number cleared before teardown, so no
		// broadcast reaches a closed chat through them.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		number = "";
		super.onDestroy();

		thumbLoader.closeCache();
		
	}

	@Override
	public void onBackPressed() {
		// Back closes the emoticon pad first, then the options layout, and only then leaves the
		// activity.
		if(this.findViewById(R.id.emo_pad_container).getVisibility()==View.VISIBLE){
			this.findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
		}else if(this.showOptionsLayout.getVisibility()==View.VISIBLE){
			showOptionsLayout.setVisibility(View.GONE);
		}
		else{
			super.onBackPressed();
		}
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new MessageCursorLoader(this, SendMessageActivity.this);
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Passing null makes the adapter drop the cursor the loader is about to invalidate.
		chatAdapter.swapCursor(null);
	}



	/**
	 * Sends to the one-to-one number even inside a group. Without SIP registration it shows a
	 * toast and sends nothing.
	 */
	private void sendFile(String filePath){
		if (SIPProvider.registered) {
			sendDialerBroadcast("outgoingfile", database.formatNumber(number), filePath);
		} else {
			Toast.makeText(SendMessageActivity.this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public final void insertEmoticon(int index) {
		Emoticon emoticon= (Emoticon) EmoticonUtils.emoticons.get(index);

		// Appends the emoticon text at the end of the input rather than at the cursor.
		// setTextKeepState keeps the view's state.
		messageInput.setTextKeepState(messageInput.getText()+emoticon.text);
	}

	@Override
	public final void openAttachment(int index) {
		// Indexes: 0 photo capture, 1 video capture, 2 gallery pick, 3 file chooser. Any other
		// index does nothing.
		if(index==0){
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			if (cameraIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {
					
					// The name is "JPEG_" plus a GMT timestamp in yyyyMMdd_HHmmss form plus "_".
					// createTempFile adds its own unique part and ".jpg".
					SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss");
					sdf.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
					String timestamp =sdf.format(new java.util.Date());
					String imageFileName = "JPEG_" +timestamp + "_";
					File storageDir = null;
					// mkdir creates only the last directory level, so a missing parent leaves the
					// folder uncreated and createTempFile can throw.
					if(StorageUtils.hasPublicPicturesDirectory()){
						storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						if(!storageDir.exists()){
							storageDir.mkdir();
						}
					}else{
						storageDir=new File(Environment.getExternalStorageDirectory(),"Pictures");
						if(!storageDir.exists()){
							storageDir.mkdir();
						}
					}
					photoFile = File.createTempFile(imageFileName,  /* prefix */
							".jpg",
							storageDir      /* directory */
							);
					pendingCapturePath=photoFile.getAbsolutePath();
				} catch (IOException ex) {
					Log.e("MobileDialer",""+ex);

				}
				// If file creation threw, photoFile stays null and the camera is never launched.
				if(photoFile!=null){
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(cameraIntent, CAPTURE_IMAGE);
				}
			}
		}else if(index==1){
			
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
			if (cameraIntent.resolveActivity(getPackageManager()) != null) {
				// the camera picks the video's file, so a cancel has none to delete
				pendingCapturePath=null;
				startActivityForResult(cameraIntent, CAPTURE_VIDEO);
			}
		}else if(index==3){
			Intent intent = new Intent(SendMessageActivity.this, FileChooserActivity.class);
			startActivityForResult(intent, LAUNCH_FILE_CHOOSER);
		}else if(index==2){
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The catch covers a device with no activity able to handle the pick intent.
			try {
				startActivityForResult(photoPickerIntent, CHOOSE_IMAGE_FROM_GALLERY);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}

	@Override
	public final void onAudioSelected(String filePath) {
		// A null path is ignored. Otherwise the pad closes and the recording is sent as a file.
		if(filePath!=null){
			Log.d("MobileDialer", "Audio file path "+filePath);
			emoPadContainer.setVisibility(View.GONE);
			sendFile(filePath);
		}
	}


	private void sendDialerBroadcast(String key, String target, String payload) {
		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");
		// Receivers get a two-element array: target first, then payload.
		intent.putExtra(key, new String[]{target,payload});
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	/**
	 * Undoes the hiding onCreate applies when the user may not leave the group.
	 */
	void showMessageSendingLayout() {
		menuButton.setVisibility(View.VISIBLE);
		findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	// Hides the pad when the same button is clicked again, otherwise shows the matching fragment
	void togglePad(View view) {
		// Each opening commits a new fragment instance, so pad state does not carry over between
		// openings.
		if (lastClickedId == view.getId() && emoPadContainer.getVisibility() == View.VISIBLE) {
			emoPadContainer.setVisibility(View.GONE);
		} else {
			lastClickedId = view.getId();
			emoPadContainer.setVisibility(View.VISIBLE);
			if (view.getId() == R.id.button_emoticon) {
				getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new EmoticonPadFragment(), "emopadfragment").commit();
			} else if (view.getId() == R.id.button_filetransfer) {
				getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new MultimediaShareFragment(), "filetransferfragment").commit();
			} else if (view.getId() == R.id.button_sound) {
				getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new SoundRecorderFragment(), "soundrecorderfragment").commit();
			}
		}
	}

	void changeGroupName(String name) {
		sendDialerBroadcast("changegroupname", groupId, name);
		// The name and header change locally right after the broadcast, without waiting for any
		// reply.
		groupName = name;
		nameView.setText(name);
	}

	void sendDialerCommand(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Unlike sendDialerBroadcast, this sends one plain string value under the key.
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	void showMembersDialog(String[] members) {
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
		// Any earlier "dialog" fragment is removed first, so only one members dialog exists. The
		// back stack entry lets Back close it.
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupMembersDialog.newInstance(members, groupName, groupId).show(transaction, "dialog");
	}

	void createGroup(String[] members, String name) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Members are joined with ";". Example: {"111","222"} with name "Team" gives
		// ["111;222","Team"].
		intent.putExtra("creategroup", new String[]{ImageFileUtils.join(";", members), name});
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	void sendMessage() {
		String text = messageInput.getText().toString();
		if (SIPProvider.registered) {
			// Empty text is ignored. The input is cleared only after the broadcast. Sending to
			// groupId when one is set takes precedence over the one-to-one number.
			if (!messageInput.getText().toString().equals("")) {
				messageSent = true;
				if (groupId == null) {
					sendDialerBroadcast("outgoingmessage", database.formatNumber(number), text);
				} else {
					sendDialerBroadcast("outgoinggroupmessage", groupId, text);
				}
				messageInput.setText("");
			}
		} else {
			// When unregistered, the typed text stays in the input.
			Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	public final void postTitle(String title) {
		// Posting through the handler runs the update on the UI thread, whichever thread calls
		// this.
		handler.post(new TitleUpdateRunnable(this,title));
	}

	public final void updateStateIcon(boolean state) {
		// Maps the boolean to a drawable before posting, so the runnable gets only a resource id.
		final int stateIcon = state ? R.drawable.active : R.drawable.inactive;
		handler.post(new StateIconUpdateRunnable(this,stateIcon));
	}

	void toggleOptions(){
		if(optionsLayout.getVisibility()==View.GONE)
			optionsLayout.setVisibility(View.VISIBLE);
		else
			optionsLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==PICK_CONTACTS_TO_CREATE_GROUP){
			if(resultCode==RESULT_OK){
				ArrayList<String> checkedNumbers=data.getStringArrayListExtra("selectednumbers");
				String name=data.getStringExtra("groupname");

				// In a group, the picked numbers are added to it. In a one-to-one chat, the screen
				// closes and reopens as a new group made of the picks plus the current peer, with
				// create_group set.
				if(isGroup){
					sendDialerBroadcast("addgroupmember", groupId,
							ImageFileUtils.join(";", checkedNumbers.toArray(new String[checkedNumbers.size()])));
				}else{
					finish();
					checkedNumbers.add(number);
					Log.d("MobileDialer", "Selected numbers "+checkedNumbers);
					Intent intent=new Intent(SendMessageActivity.this, SendMessageActivity.class);
					intent.putExtra("selectednumbers", checkedNumbers.toArray(new String[checkedNumbers.size()]));
					intent.putExtra("groupname", name);
					intent.putExtra("create_group", true);
					startActivity(intent);




				}
			}
		}else if(requestCode==PICK_CONTACTS_TO_REMOVE_MEMBER){
			if(resultCode==RESULT_OK){
				ArrayList<String> checkedNumbers=data.getStringArrayListExtra("selectednumbers");

				sendDialerBroadcast("removegroupmember", groupId,
						ImageFileUtils.join(";",checkedNumbers.toArray(new String[checkedNumbers.size()])));
			}
		}else if (requestCode == PICK_CONTACT_TO_CREATE_CHAT) {
			if (resultCode == RESULT_OK) {

				Uri result = data.getData();

				// Non-digits are stripped before reopening. Example: "+44 20-7" becomes "44207".
				String pickedNumber = ContactNumberReader.getInstance().getNumber(getApplicationContext(), result);

				if (pickedNumber != null) {
					Intent toChat = new Intent(SendMessageActivity.this,SendMessageActivity.class);
					// This chat screen is finished and opened again on the picked number, instead of
					// stacking a duplicate.
					toChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					toChat.putExtra("number", pickedNumber.replaceAll("\\D", ""));
					toChat.putExtra("compose", composeText);
					startActivity(toChat);
				} else {
					Toast.makeText(SendMessageActivity.this,
							R.string.no_number_found, Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this,
						R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();

			}
		} else if (requestCode == CAPTURE_IMAGE) {
			if (resultCode == RESULT_OK) {
				if(pendingCapturePath!=null){
					String path=pendingCapturePath;

					// The media scanner broadcast makes the captured photo show up in the gallery
					// before it is sent.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					File file;
					try {
						file = new File(path);
						Uri contentUri = Uri.fromFile(file);
						mediaScanIntent.setData(contentUri);
						sendBroadcast(mediaScanIntent);

					} catch (Exception e) {
						Log.e("MobileDialer","Eexption in adding Image or video to gallery");
						e.printStackTrace();
					}
					Log.d("MobileDialer", "On activity result ok for image capture");
					Log.d("MobileDialer", "Current photo path : "+pendingCapturePath);

					sendFile(pendingCapturePath);
				}else{
					Toast.makeText(SendMessageActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
				}

			}else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						R.string.image_capture_cancelled, Toast.LENGTH_SHORT)
						.show();
				// On cancel, the empty temp file made before launching the camera is deleted. For
				// video the path is null, so nothing is removed.
				deleteLocalFile(pendingCapturePath);
				Log.d("MobileDialer", "Image capture canceled");
			}
		} else if (requestCode == LAUNCH_FILE_CHOOSER) {
			if (resultCode == RESULT_OK) {

				Uri result = data.getData();
				String filePath = FileChooserUtils.getPath(this, result);

				// The chosen path is sent and then shown in a toast.
				sendFile(filePath);
				Toast.makeText(SendMessageActivity.this, filePath, Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this,
						R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();

			}
		
		}else if (requestCode == CAPTURE_VIDEO) {
			if (resultCode == RESULT_OK) {
				
				Log.d("MobileDialer", "On activity result ok for Video capture");
				// The camera returns a content URI, which getVideoPath turns into a file path
				// before sending.
				pendingCapturePath=getVideoPath(this, data.getData());
				Log.d("MobileDialer", "Current video path "+pendingCapturePath);
				sendFile(pendingCapturePath);

			}else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						R.string.video_capture_cancelled, Toast.LENGTH_SHORT)
						.show();
				deleteLocalFile(pendingCapturePath);
				Log.d("MobileDialer", "Video capture canceled");
			}
		}else if(requestCode == CHOOSE_IMAGE_FROM_GALLERY ){
			if(resultCode == RESULT_OK){
				Uri uri = data .getData();
				Log.d("MobileDialer", "Uri "+uri);
				String filePath =FileChooserUtils.getPath(this, uri);
				Log.d("MobileDialer", "File path "+filePath);
				// Only a non-empty local path is sent. Anything else gets the "not locally stored"
				// toast.
				if(filePath!=null && filePath.length()!=0 && FileChooserUtils.isLocal(filePath)){
					sendFile(filePath);
				}else{
					Toast.makeText(this, R.string.selected_file_is_not_locally_stored, Toast.LENGTH_LONG).show();
				}
			}else if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
			}
			
		}

		// Runs after the request-code branches for any result carrying this Return Action, and
		// opens a chat with the picked number's digits.
		if (data != null && data.hasExtra("Return Action")
				&& data.getStringExtra("Return Action").equals(
						"PickFromMultipleContactsForText")) {
			String numberWithName = data.getStringExtra("NumberPicked");
			Intent toChat = new Intent(SendMessageActivity.this, SendMessageActivity.class);
			toChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			toChat.putExtra("number", numberWithName.replaceAll("\\D", ""));
			toChat.putExtra("compose", composeText);
			startActivity(toChat);

		}

		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each menu-key preparation flips the options layout between shown and hidden.
		toggleOptions();
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onDismiss() {
		// shows the chat as the option left it (a deleted message gone)
		getSupportLoaderManager().restartLoader(0, null, this);
		// The flag is cleared before the picker starts, so a later dismiss does not open it again.
		if(pendingContactPick){
			pendingContactPick=false;
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI),
							PICK_CONTACT_TO_CREATE_CHAT);
		}
	}
	/**
	 * A null path is ignored, and a failed delete is only printed.
	 */
	private static void deleteLocalFile(String path) {
		if(path!=null){
			try{
				File file=new File(path);
				file.delete();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
		/**
		 * Reads the DATA column of the first row for the URI. The finally block closes the cursor
		 * even when the query or read throws.
		 */
		private static String getVideoPath( Context context, Uri uri ){
		String result = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try { 
		    cursor = context.getContentResolver().query( uri, projection, null, null, null );
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    result = cursor.getString(column_index);
		} finally {
		    if ( cursor != null ) {
		        cursor.close();
		    }
		}
		return result;
	}

	/**
	 * Returns the view's bounds in screen pixels, or null for a null view or an NPE. Example: a
	 * 100x50 view at (10,20) gives left 10, top 20, right 110, bottom 70.
	 */
	public static Rect getViewRect(View view){
		Rect rect = null;
		int[] locations = new int[2];
		if (view != null) {
			try {
				view.getLocationOnScreen(locations);
			} catch (NullPointerException npe){
				return rect;
			}
			rect = new Rect();
			rect.left = locations[0];
			rect.top = locations[1];
			rect.right = rect.left + view.getWidth();
			rect.bottom = rect.top + view.getHeight();
		}
		return rect;
	}
}
