package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LinkQualityMonitorTest {

	@After
	public void stop() {
		LinkQualityMonitor.setRating(null);
	}

	@Test
	public void aConnectedCallIsRatedEveryPeriodFromFreshCountersUntilTheScreenGoes() {
		AtomicInteger ratings = new AtomicInteger();
		final int[] seen = new int[2];
		PacketLossStats.packetReceived();
		PacketLossStats.packetsMissing(30);
		LinkQualityMonitor.setRating(() -> {
			ratings.incrementAndGet();
			seen[0] = PacketLossStats.getReceivedCount();
			seen[1] = PacketLossStats.getMissingCount();
		});
		LinkQualityMonitor.onCallConnected();
		for (int i = 0; i < 500; i++) {
			PacketLossStats.packetReceived();
		}
		PacketLossStats.packetsMissing(150);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LinkQualityMonitor.PERIOD - 1));
		assertEquals(0, ratings.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, ratings.get());
		assertEquals(500, seen[0]);
		assertEquals(150, seen[1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * LinkQualityMonitor.PERIOD));
		assertEquals(3, ratings.get());

		// a second connect restarts the period instead of adding a second timer
		LinkQualityMonitor.onCallConnected();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LinkQualityMonitor.PERIOD));
		assertEquals(4, ratings.get());

		LinkQualityMonitor.setRating(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * LinkQualityMonitor.PERIOD));
		assertEquals(4, ratings.get());
	}
}
