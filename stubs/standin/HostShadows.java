/*
 * Shadows for the tab host; the group and tab activity shadows inherit ActivityShadow's
 * getParent().
 */
package standin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Configure the host: Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and TabSpec
 * are fakes that never start a tab's activity. These pass through to the framework's code, so
 * tabs show, their activities run and getParent() is the tab host. Named in
 * src/test/resources/robolectric.properties, so every test and the start get them.
 */
public final class HostShadows
{
	private HostShadows()
	{
	}

	/** getParent() falls back to the framework's own field, which LocalActivityManager sets. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity
	{
		@RealObject
		Activity real;

		@Implementation
		@Override
		protected Activity getParent()
		{
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow
	{
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow
	{
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow
	{
	}

	/** SDK 35 asks a package-manager call Robolectric lacks when an activity starts another's. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxShadow
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
		{
			// Always false here, whatever the intent, where the framework method checks whether
			// the intent targets an SDK sandbox activity.
			return false;
		}
	}
}
