/*
 * Updates the CallFrameGUIActivity call screen from broadcast extras, which are checked in a fixed
 * order: display_duration first, then display_status, then call_finish and stop_dialogue. Only the
 * first of the first two that is present gets handled. The last two are checked only when neither
 * of the first two is present, and both can act on the same broadcast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.media.LinkQualityMonitor;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class CallStatusReceiver extends BroadcastReceiver {
	final CallFrameGUIActivity activity;

	CallStatusReceiver(final CallFrameGUIActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String value = intent.getStringExtra("display_duration");
		if (value != null)
		{
			// A repeated duration string is ignored. On each change, if durationUpdates has
			// reached 5, the counter is cleared and link quality is shown, and in both cases the
			// counter is incremented afterwards.
			if (!value.equals(this.activity.timerText.getText().toString())) {
				this.activity.timerText.setText(value);
				if (this.activity.durationUpdates == 5){
					this.activity.clearDurationUpdates();
					this.activity.showLinkQuality();
				}
				this.activity.durationUpdates++;
			}
		} else {
			value = intent.getStringExtra("display_status");
			if (value != null)
			{
				this.activity.statusText.setText(value);
				// Status strings are matched case-insensitively against localized resources. The
				// connected status both shows the outgoing layout here and, below, notifies
				// LinkQualityMonitor, shows the quality bar and reapplies the speaker state.
				if (value.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
					this.activity.showOutgoingLayout();
				}else if (value.equalsIgnoreCase(this.activity.getString(R.string.call_end)))
				{
					this.activity.hideQualityBar();
				}
				if (value.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
					LinkQualityMonitor.onCallConnected();
					this.activity.qualityBar.setVisibility(View.VISIBLE);
					this.activity.setupInitialComponentState(CallFrameGUIActivity.isSpeakerOn);
				}
				if (value.equalsIgnoreCase(this.activity.getString(R.string.call_progressing))) {
					this.activity.setupInitialComponentState(CallFrameGUIActivity.isSpeakerOn);
				}
			} else
			{
				value = intent.getStringExtra("call_finish");
				if (value != null)
				{
					this.activity.hideQualityBar();
				}

				value = intent.getStringExtra("stop_dialogue");
				if (value != null)
				{
					this.activity.hideQualityBar();
				}
			}
		}
	}
}
