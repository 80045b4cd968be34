/*
 * Starts the activity that the package's launch intent names under Robolectric, and prints its
 * visible view tree. launch points both socket server addresses at loopback, builds the activity
 * through setup() (create, start, resume, visible), and hands the decor view to print. print walks
 * the tree depth-first.
 */
package cn.com.selnolin.pad12a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.selnolin.pad12a.value.GreatValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -q test -Dtest=LaunchApp): starts the activity that the
 * manifest's launcher intent names, under Robolectric, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		// Set before the activity is built, so the addresses the app reads already point at this
		// host.
		GreatValue.SOCKET_SERVER_IP = "127.0.0.1";
		GreatValue.SOCKET_SERVICE_SERVER_IP = "127.0.0.1";
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("Started " + launcher.getSimpleName() + ", its screen shows:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView subclasses such as Button print with their text. Groups print no line of their
		// own and pass the same indent down, so the output is a flat list.
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else {
			System.out.println(indent + view.getClass().getSimpleName());
		}
	}
}
