/*
 * Records microphone audio into a timestamped file under the Recordings folder of external storage
 * and hands finished recordings to the host activity through OnRecordingListener. The record
 * button gets a RecordTouchListener holding this fragment. recorder is non-null only while a
 * recording is prepared and running. onPause stops and discards a recording still in progress
 * without notifying the host.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SoundRecorderFragment extends Fragment {

	MediaRecorder recorder = null;
	ImageView recordButton;
	File outputFile = null;
	// start time while recording, length of the recording once stopped
	long recordingDuration = 0;
	// notified with the file path of a finished recording
	OnRecordingListener recordingListener;

	public SoundRecorderFragment() {		
	}

	void startRecording() {
		Log.d("Jdoe", "start recording");
		recordButton.setImageResource(R.drawable.ic_audiorecord_stop);
		// MediaRecorder needs the source, then the output format, then the file and encoder, all
		// before prepare; setting the encoder before the format would throw.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		String fileName = "RECORDING_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
				+ ".mp3";
		// mkdir creates only the Recordings folder itself, not any missing parent folders.
		File directory = new File(Environment.getExternalStorageDirectory()
				+ "/Recordings");
		if (!directory.exists()) {
			directory.mkdir();
		}
		outputFile = new File(directory, fileName);
		recorder.setOutputFile(outputFile.getAbsolutePath());
		// AAC is used above API 9, and AMR narrow-band on API 9 and below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		} else {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
		// If prepare fails, the recorder is released and nulled, recordingDuration keeps its old
		// value and the button keeps the stop icon.
		try {
			recorder.prepare();
		} catch (IOException e) {
			Log.e("Jdoe", "prepare() failed");
			recorder.release();
			recorder = null;
			return;
		}
		recorder.start();
		recordingDuration = System.currentTimeMillis();
	}

	void stopRecording() {
		Log.d("Jdoe", "stop recording");
		// If prepare had failed earlier, recorder is null, so stop throws and the catch's null
		// check skips cleanup.
		try {
			// For example, a start at 10,000 and a stop at 10,800 gives 800 ms, which is below
			// 1000, so the file is deleted and the listener is not called; 2,500 ms would pass the
			// path on.
			recordingDuration = System.currentTimeMillis() - recordingDuration;
			recordButton.setImageResource(R.drawable.ic_audiorecord_start);
			recorder.stop();
			recorder.release();
			recorder = null;
			// recordings shorter than a second are discarded
			if (recordingDuration < 1000) {
				if (outputFile != null && outputFile.exists()) {
					outputFile.delete();
				}
			} else if (recordingListener != null) {
				recordingListener.onAudioSelected(outputFile.getAbsolutePath());
			}
			recordingDuration = 0;
		} catch (Exception e) {
			// stop() throws when nothing was recorded yet: the recorder is let go and its file dropped
			if (recorder != null) {
				recorder.release();
				recorder = null;
				outputFile.delete();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sound_recorder,
				container, false);

		recordButton = (ImageView) view.findViewById(R.id.recordSound);
		recordButton.setOnTouchListener(new RecordTouchListener(this));

		return view;
	}
	
	@Override
    public final void onPause() {
        super.onPause();
        Log.d("Jdoe", "Audio recorder dialog on Pause");
        // Pausing during a recording cancels it: the recorder is stopped and released here and
        // recordingListener is never called. The file is deleted only if stop throws.
        if (recorder != null) {
            Toast.makeText(getActivity(), R.string.recording_cancelled,
                            Toast.LENGTH_SHORT).show();
            try {
                recorder.stop();
            } catch (RuntimeException stopException) {
                // handle cleanup here if outputFile exists
                if (outputFile != null && outputFile.exists()) {
                    outputFile.delete();
                }

                stopException.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }

    }

	@Override
	public final void onResume() {
		super.onResume();

		
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
            // A host that does not implement OnRecordingListener makes attach fail.
            this.recordingListener = (OnRecordingListener) activity;
    } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                            + " must implement OnFragmentInteractionListener");
    }
		
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		
		// Cleared on detach, so a stop after that skips the callback through the null check.
		recordingListener = null;
	}
}
