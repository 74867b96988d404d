/*
 * Runs the launcher, takes the intent it started, opens that activity and prints a text outline of
 * its screen along with the server address. describe walks the view tree depth first. It lists
 * text views that hold text or a hint, and each ViewPager's position.
 */
package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.util.MyConfig;
import com.valvatec.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: starts the app from its launcher (com.valvatec.StartActivity) against the
 * replacement server, follows the screen it opens and prints what that screen holds.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void startFromLauncher() throws Exception {
		Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The intent names its target only as a class name, so the class is loaded by name to
		// build the activity with that same intent.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity first = Robolectric.buildActivity(cls, intent).setup().get();
		StringBuilder out = new StringBuilder();
		out.append("server: ").append(MyConfig.SERVICE).append('\n');
		out.append("launcher ").append(StartActivity.class.getName()).append(" opened ").append(cls.getName()).append('\n');
		describe(first.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void describe(View v, StringBuilder out) {
		// An invisible view hides its whole subtree, so its children are not visited either.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && (((TextView) v).length() > 0 || ((TextView) v).getHint() != null)) {
			TextView t = (TextView) v;
			// Button and EditText both extend TextView, so the specific types are tested before
			// falling back to the TextView label.
			out.append("  ").append(v instanceof EditText ? "EditText" : v instanceof Button ? "Button" : "TextView");
			out.append(": ").append(t.getText());
			if (t.getHint() != null)
				out.append(" (hint: ").append(t.getHint()).append(')');
			out.append('\n');
		} else if (v instanceof ViewPager) {
			ViewPager p = (ViewPager) v;
			// Prints a one-based page number; e.g. item 0 of an adapter with 3 pages prints "page
			// 1 of 3".
			out.append("  ViewPager: page ").append(p.getCurrentItem() + 1).append(" of ")
					.append(p.getAdapter().getCount()).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), out);
	}
}
