/*
 * Applies the call screen's incoming-volume bar. Each change relabels the bar, records the level
 * on the activity and sets the voice-call stream volume in proportion to it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

final class InControlSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final CallFrameGUIActivity activity;

	InControlSeekListener(CallFrameGUIActivity activity)
	{
		this.activity = activity;
	}

	// Level 1 is the bar at 0, as the labels count; the level sets the call's volume
	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		CallFrameGUIActivity.clearControlLabel(activity, bar);
		CallFrameGUIActivity.highlightControlLabel(activity, bar, progress + 1);
		activity.volumeLevel = progress + 1;
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// The level scales the stream's maximum. With a bar max of 4 and a stream max of 5,
		// progress 2 gives 5 * 3 / 5 = 3; integer division rounds down.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max * (progress + 1) / (bar.getMax() + 1), 0);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar)
	{
	}
}
