/*
 * Registers the second voip_accounts.txt account as the far party, launches, then idles the main
 * looper every 10 ms, at most 500 times, until SIPProvider reports registration; the screen is
 * drawn either way, and texts of views not VISIBLE, and their children, are skipped.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn test -Dtest=Start; not a test, surefire's default names skip it): with
 * the stand-ins running and the first account of voip_accounts.txt stored as sign-up would, the
 * launcher runs in Robolectric; its screen goes to target/start.png and its texts to the console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start
{
	@Test
	public void start() throws Exception
	{
		VoipServer.start();
		FileServer.start();
		TopUpServer.start();
		MoneyTransferServer.start();
		SignupServer.start();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		String[] account = VoipServer.read("voip_accounts.txt").get(0), farParty = VoipServer.read("voip_accounts.txt").get(1);
		new SipUser(farParty[0], farParty[1]);
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
				.putString("username", account[0]).putString("password", account[1]).commit();
		Activity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		for (int i = 0; i < 500 && !SIPProvider.registered; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		View screen = root.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath() + "\nTexts on screen:");
		print(screen);
	}

	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
