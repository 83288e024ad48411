// The start command (README): starts the shop server stand-in, launches MainGuideActivity in
// Robolectric as the launcher would, follows the activities it starts and prints what each screen
// shows. Run with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShopServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(MainGuideActivity.class, launcher).setup().get();
		for (int step = 0; screen != null && step < 8; step++) {
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null)
				break;
			screen = open(next);
			System.out.println(describe(screen));
			if (screen.getClass().getSimpleName().equals("GuideActivty")) {
				System.out.println("(the user swipes to the third intro page and taps it)");
				ViewPager pager = (ViewPager) screen.findViewById(R.id.vPager);
				pager.setCurrentItem(2, false);
				shadowOf(Looper.getMainLooper()).idle();
				for (int i = 0; i < pager.getChildCount(); i++)
					if (pager.getChildAt(i).hasOnClickListeners())
						pager.getChildAt(i).performClick();
			}
		}
	}

	/** Starts the activity an intent names, as Android would, and lets its network calls answer. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		// An intent that names no component throws here, because getComponent() gives null;
		// Android instead resolves such an intent to an activity that matches it.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The screen that started this one is never paused or stopped here, unlike Android, which
		// pauses the current activity before the new one resumes.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Logs in as a member would: the main screen's "me" tab opens the log-in screen, the member
	 * types mobile and password and taps log in. Returns the log-in screen.
	 */
	public static Activity logIn(Activity main, String mobile, String password) throws Exception {
		GridView tabs = (GridView) main.findViewById(R.id.grid_views);
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		Activity login = open(shadowOf(main).getNextStartedActivity());
		((EditText) login.findViewById(R.id.edit_user)).setText(mobile);
		((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
		login.findViewById(R.id.but_login).performClick();
		waitFor(() -> MainGuideActivity.mga.maplogin != null);
		settle();
		return login;
	}

	/** Runs the main looper until background work (network replies) stops arriving. */
	public static void settle() throws Exception {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 5000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most); says whether it does. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** The screen's name, its visible texts in order, its lists and the latest toast. */
	public static String describe(Activity activity) {
		List<String> lines = new ArrayList<String>();
		lines.add("== " + activity.getClass().getSimpleName());
		walk(activity.getWindow().getDecorView(), lines, "  ");
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null)
			lines.add("  toast: " + toast);
		return String.join("\n", lines);
	}

	private static void walk(View view, List<String> lines, String indent) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect()))
			return;
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null)
			lines.add(indent + "[list of " + ((AdapterView<?>) view).getAdapter().getCount() + " rows]");
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			lines.add(indent + ((TextView) view).getText());
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			lines.add(indent + "(image" + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "") + ")");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				walk(((ViewGroup) view).getChildAt(i), lines, indent);
	}
}
