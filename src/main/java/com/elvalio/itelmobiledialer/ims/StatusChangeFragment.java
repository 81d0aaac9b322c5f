/*
 * Shows and changes the user's presence. Four checkable items pick a state and a dialog edits the
 * note; each change is saved to the MobileDialer preferences and announced by a local broadcast to
 * the dialer. The fragment also shows the owner's picture and lets the user take or choose a new
 * one. openImageChooser creates a target file and starts a chooser with request code 100.
 * onActivityResult then decides between camera and gallery and passes the resolved path to
 * ProfilePictures for upload. An UploadCompleteReceiver, registered in onCreateView and removed in
 * onDestroyView, listens for the uploadComplete broadcast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserUtils;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.EmoticonUtils;
import com.elvalio.itelmobiledialer.util.ImageFileUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StatusChangeFragment extends Fragment implements
		View.OnClickListener {

	private ViewGroup rootView = null;
	private String presenceNote = "";
	/**
	 * Holds available, busy, away or closed once a state has been chosen, and postStatus saves
	 * whatever it holds.
	 */
	private String presenceStatus = "";

	/**
	 * selectedCheck is the item this fragment last ticked; it starts null, so the first
	 * selectStatus call ticks its item.
	 */
	private CheckedTextView availableCheck, busyCheck, awayCheck, offlineCheck,
			selectedCheck = null;

	private TextView currentState;
	ImageView ownerImage;

	/**
	 * Camera output target set by openImageChooser and read again in onActivityResult, which
	 * relies on it being set first.
	 */
	Uri imageUri;
	private String username;
	private String password;
	private String imagePath;

	private LinearLayout statusLayout;
	private SharedPreferences preferences;
	TextView statusText;

	// Offers the camera apps alongside the gallery picker
	static void openImageChooser(StatusChangeFragment fragment) {
		// If creating the file fails, there is nothing for the camera to write to and the chooser
		// is not opened.
		try {
			fragment.imageUri = Uri.fromFile(ImageFileUtils.createImageFile());
		} catch (IOException e) {
			Log.e("Jdoe", "Expetion creating Image File " + e);
			e.printStackTrace();
			return;
		}
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// One explicit capture intent is built per activity that can handle image capture, each
		// told to write to imageUri; with no such activity the list stays empty and the chooser
		// offers only the gallery.
		for (ResolveInfo info : fragment.getActivity().getPackageManager()
				.queryIntentActivities(captureIntent, 0)) {
			String packageName = info.activityInfo.packageName;
			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(
					info.activityInfo.packageName, info.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
			cameraIntents.add(intent);
		}
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		// The gallery GET_CONTENT intent is the chooser's main target, and the camera intents are
		// added as extra initial choices.
		Intent chooserIntent = Intent.createChooser(galleryIntent,
				"Select Source");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[0]));
		// Request code 100 must match the case handled in onActivityResult.
		fragment.startActivityForResult(chooserIntent, 100);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.ims_status_change_new_layout, null);
		preferences = getActivity().getSharedPreferences("MobileDialer",
				Context.MODE_PRIVATE);
		// The stored credentials are read once here and later passed to the picture upload.
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		statusText = (TextView) rootView
				.findViewById(R.id.ims_status_textview);

		currentState = (TextView) rootView
				.findViewById(R.id.ims_status_current_state);

		presenceStatus = preferences.getString("presence_status",
				"available");

		availableCheck = (CheckedTextView) rootView
				.findViewById(R.id.ims_status_available_chek);
		availableCheck.setOnClickListener(this);

		busyCheck = (CheckedTextView) rootView
				.findViewById(R.id.ims_status_busy_chek);
		busyCheck.setOnClickListener(this);

		awayCheck = (CheckedTextView) rootView
				.findViewById(R.id.ims_status_away_chek);
		awayCheck.setOnClickListener(this);

		offlineCheck = (CheckedTextView) rootView
				.findViewById(R.id.ims_status_offline_chek);
		offlineCheck.setOnClickListener(this);

		// Stored states map to the four items; a stored value outside these four leaves no item
		// ticked and currentState unset.
		if (presenceStatus.equals("available")) {
			selectStatus(R.id.ims_status_available_chek);
		} else if (presenceStatus.equals("busy")) {
			selectStatus(R.id.ims_status_busy_chek);
		} else if (presenceStatus.equals("away")) {
			selectStatus(R.id.ims_status_away_chek);
		} else if (presenceStatus.equals("closed")) {
			selectStatus(R.id.ims_status_offline_chek);
		}

		statusLayout = (LinearLayout) rootView
				.findViewById(R.id.ims_status_layout);
		statusLayout.setOnClickListener(this);

		statusText.setText(EmoticonUtils.getSmiledText(
				getActivity(), preferences.getString("presence_note", "")));

		ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);

		// The picture is tried first from the profile picture file, then from the owner's contact
		// photo, and falls back to a placeholder.
		Bitmap bmp = ProfilePictures.decodeSampledBitmap(ProfilePictures
				.getProfilePictureFile(getActivity(), null).getAbsolutePath(),
				ownerImage.getHeight(), ownerImage.getWidth());
		if (bmp != null) {
			ownerImage.setImageBitmap(bmp);
		} else {
			Uri imgUri = ContactUtils.getOwnerPhotoUri(getActivity());
			if (imgUri != null) {
				ownerImage.setImageURI(imgUri);
			} else {
				ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
			}
		}

		ImageView upload_btn = (ImageView) rootView
				.findViewById(R.id.upload_image);

		// The upload button is hidden when the profile picture base URL is empty; its listener is
		// attached either way.
		if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty())
			upload_btn.setVisibility(View.GONE);

		upload_btn.setOnClickListener(new UploadImageClickListener(this));

		// onDestroyView() unregisters this receiver.
		uploadReceiver = new UploadCompleteReceiver(this);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver,
				new IntentFilter("uploadComplete"));
		return rootView;

	}

	/**
	 * Kept in a field so onDestroyView unregisters the same instance that was registered.
	 */
	private BroadcastReceiver uploadReceiver;

	@Override
	public final void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
		super.onDestroyView();
	}

	public final void postStatus() {
		// The note saved is whatever statusText shows at the time of the call.
		presenceNote = statusText.getText().toString();
		// commit writes synchronously, so both values are stored before the broadcast below is
		// sent.
		preferences.edit().putString("presence_note", presenceNote)
				.putString("presence_status", presenceStatus).commit();

		Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Only the key changestatus is sent, with an empty String array as its value.
		dialerIntent.putExtra("changestatus", new String[0]);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(dialerIntent);

		// Redraws the note with emoticons while keeping the view's cursor and selection state.
		statusText.setTextKeepState(EmoticonUtils.getSmiledText(
				getActivity(), presenceNote));
		Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {

		case R.id.ims_status_layout:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.set_status);
			final EditText input = new EditText(getActivity());

			input.setText(statusText.getText().toString());
			// The note is capped at 500 characters, and the cursor starts at the end of the
			// current text.
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					500) });
			input.setSelection(input.getText().toString().length());

			builder.setView(input);
			// The OK and cancel listeners receive this fragment, and the OK listener also receives
			// the EditText holding the entered note.
			builder.setPositiveButton(R.string.ok_button, new StatusDialogOkListener(this,
					input));
			builder.setNegativeButton(R.string.cancel, new StatusDialogCancelListener(this));

			builder.create().show();
			break;
		case R.id.ims_status_available_chek:
		case R.id.ims_status_busy_chek:
		case R.id.ims_status_away_chek:
		case R.id.ims_status_offline_chek:
		default:
			// The item is ticked first so that postStatus saves the newly set presenceStatus.
			selectStatus(v.getId());
			postStatus();
			break;
		}

	}

	private void selectStatus(int id) {

		CheckedTextView[] checkArr = { availableCheck, busyCheck, awayCheck,
				offlineCheck };
		CheckedTextView chosenCheck = null;
		int drawableId = 0;

		// Each known id sets the chosen item, the stored state word and the presence icon for the
		// current-state label; any other id returns with no change.
		switch (id) {
		case R.id.ims_status_available_chek:
			chosenCheck = availableCheck;
			presenceStatus = "available";
			drawableId = android.R.drawable.presence_online;
			break;

		case R.id.ims_status_busy_chek:
			chosenCheck = busyCheck;
			presenceStatus = "busy";
			drawableId = android.R.drawable.presence_busy;
			break;
		case R.id.ims_status_away_chek:
			chosenCheck = awayCheck;
			presenceStatus = "away";
			drawableId = android.R.drawable.presence_away;
			break;
		case R.id.ims_status_offline_chek:
			chosenCheck = offlineCheck;
			presenceStatus = "closed";
			drawableId = android.R.drawable.presence_offline;
			break;
		default:
			return;
		}

		// Every other item that is ticked is unticked, since the four CheckedTextViews are not
		// grouped and do not untick one another.
		for (int i = 0; i < 4; i++) {
			if (checkArr[i] != chosenCheck)
				if (chosenCheck.getId() != checkArr[i].getId())
					if (checkArr[i].isChecked())
						checkArr[i].toggle();
		}
		// The chosen item is toggled only when it is not already selectedCheck, so repeating a
		// choice keeps it ticked. Example: with busy selected, choosing available unticks busy,
		// ticks available and stores it; choosing available again toggles nothing.
		if (selectedCheck != chosenCheck) {
			chosenCheck.toggle();
			selectedCheck = chosenCheck;
		}
		// The label copies the chosen item's text and shows the matching presence icon at its
		// right end.
		currentState.setText(chosenCheck.getText().toString());
		currentState.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId,
				0);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		// Only request code 100, from openImageChooser, is handled.
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				Log.d("Jdoe", "On activity result");
				Uri selectedImage = null;
				boolean isCamera = true;
				// A null result intent, or one with neither an action nor data, is a camera capture.
				if (returnedIntent == null) {
					isCamera = true;
				} else {
					String action = returnedIntent.getAction();
					if (action == null) {
						isCamera = returnedIntent.getData() == null;
					} else {
						isCamera = action
								.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}

				// A camera result uses the file created before the chooser opened; a gallery
				// result uses the returned URI and deletes that unused camera file.
				if (isCamera) {
					selectedImage = imageUri;
				} else {
					selectedImage = returnedIntent == null ? null
							: returnedIntent.getData();
					deleteFile(FileChooserUtils.getPath(getActivity(),
							imageUri));
				}
				Log.d("Jdoe", "Image uri " + selectedImage);
				// The upload runs only when the URI resolves to the path of an existing file;
				// otherwise a toast reports that the path could not be resolved.
				if (selectedImage != null) {
					imagePath = FileChooserUtils.getPath(getActivity(),
							selectedImage);

					File file = imagePath == null ? null : new File(imagePath);
					if (imagePath != null && file.exists()) {

						new ProfilePictures(getActivity())
								.uploadProfilePicture(SIPProvider.getInstance().profilePictureBaseUrl
										.toString(), ownerImage, username,
										password, imagePath);

					} else {
						Toast.makeText(
								getActivity(),
								R.string.selected_file_path_could_not_be_resolved,
								Toast.LENGTH_SHORT).show();

					}
				} else {
					Toast.makeText(getActivity(), R.string.no_image_was_selected,
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), R.string.no_image_was_selected,
						Toast.LENGTH_SHORT).show();
				deleteFile(FileChooserUtils.getPath(getActivity(), imageUri));
			}
		}
	}

	/**
	 * Returns whether File.delete succeeded; the callers here do not check it.
	 */
	private static boolean deleteFile(String file) {
		return new File(file).delete();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Hides the soft keyboard on pause, using statusText's window token.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
	}
}
