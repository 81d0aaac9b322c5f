package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's aapt step: the app's manifest, R and resource package reach the host. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void resourcesComeFromTheBuiltPackage() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max", context.getPackageName());
		assertEquals(15060, context.getResources().getInteger(R.integer.sip_server_port));
	}
}
