/*
 * Drives the app as an interactive session inside one Robolectric test. run starts MainIndex, then
 * for each input line calls command and then report. The stack list mirrors the activity back
 * stack with ActivityControllers, and open pushes onto it while moving lifecycles the way the
 * platform does. In a loop, report opens activities the top one started and pops finished ones,
 * delivering their results. It then prints any new dialog, the latest new toast and the top class.
 * The transcript goes through out, while the app's own System.out goes to stderr.
 */
package hy.net.hailian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import hy.net.hailian.activity.MainIndex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric and reads standard input line by line, doing the part of the
 * H5 page and of the person holding the phone: a JSON line goes to the top activity's
 * `android.method`, `getVersions` calls getVersions, `click NAME`, `type NAME TEXT` and `back`.
 * After each line it prints what came out. Started by start.sh; surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRunner.ShownWebView.class)
public class AppRunner {
	/**
	 * Set when the class loads, before run redirects System.out, so it stays the real standard
	 * output.
	 */
	static PrintStream out = System.out;
	/**
	 * Index 0 is the MainIndex started by run and is never popped, so the list always holds a top
	 * activity.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * The dialog seen at the previous report, so a dialog is printed only when it first appears.
	 */
	private Dialog lastDialog;
	/**
	 * The number of toasts already counted, compared with the shown count to find new ones.
	 */
	private int toasts;

	/** the host's WebView: says each url it loads, and tells its client each page finished */
	@Implements(WebView.class)
	public static class ShownWebView extends ShadowWebView {
		/**
		 * The real view, used to name the activity class that hosts it.
		 */
		@RealObject
		WebView view;

		@Override
		@Implementation
		protected void loadUrl(String url) {
			// Runs the client's page-load callbacks on every load, so code that reacts to a
			// finished page, such as MyWebView's, fires here too.
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
			out.println("load [" + view.getContext().getClass().getSimpleName() + "] " + url);
		}
	}

	@Test
	public void run() throws Exception {
		// From here on, the app's own prints go to stderr, and stdout carries only the transcript.
		System.setOut(System.err);
		// Request code -1 marks the root, and report delivers results only for codes of 0 or more.
		open(Robolectric.buildActivity(MainIndex.class, new Intent(Intent.ACTION_MAIN)), -1);
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			// Blank lines are skipped entirely, with no echo and no report.
			if (line.trim().isEmpty()) {
				continue;
			}
			out.println("> " + line);
			try {
				// false means the line matched no command or found no target.
				if (!command(line.trim())) {
					out.println("can't read: " + line);
				}
			} catch (Exception e) {
				// A failing command is printed and the session goes on; report still runs for that
				// line.
				out.println("failed: " + e);
			}
			report();
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private boolean command(String line) throws Exception {
		// The limit of 3 keeps spaces in typed text: "type name hello world" splits into type,
		// name and "hello world".
		String[] word = line.split(" ", 3);
		if (line.startsWith("{") || line.equals("getVersions")) {
			// The page is the first WebView found in a depth-first walk of the top window.
			WebView page = find(top().getWindow().getDecorView(), WebView.class);
			// A window with no page, or a page with no android interface, makes the line
			// unreadable.
			if (page == null || shadowOf(page).getJavascriptInterface("android") == null) {
				return false;
			}
			// A JSON line goes to method with the line as its argument; getVersions is called with
			// null.
			Object answer = Host.call(page, line.startsWith("{") ? "method" : "getVersions", line.startsWith("{") ? line : null);
			if (answer != null) {
				out.println("answer: " + answer);
			}
			return true;
		}
		if (word[0].equals("back")) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Down and then up, like a real key press, so handlers that act on either one see it.
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				// A dialog showing over the top activity gets the key; otherwise the activity gets
				// it.
				if (onTop(dialog)) {
					dialog.dispatchKeyEvent(key);
				} else {
					top().dispatchKeyEvent(key);
				}
			}
			return true;
		}
		// && binds before ||, so click needs at least a name and type needs a name and text; "type
		// name" alone is rejected.
		if (word.length < 2 || !(word[0].equals("click") || word[0].equals("type") && word.length == 3)) {
			return false;
		}
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// getIdentifier returns 0 for an unknown name, so app ids are tried first and then
		// platform ids such as a dialog's button1.
		int id = top().getResources().getIdentifier(word[1], "id", pkg);
		if (id == 0) {
			id = top().getResources().getIdentifier(word[1], "id", "android");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A view in a dialog over the top activity wins over a view with the same id in the
		// activity.
		View view = onTop(dialog) ? dialog.findViewById(id) : null;
		view = view != null ? view : top().findViewById(id);
		// Typing works only on a TextView or a subclass such as EditText.
		if (word[0].equals("type") && view instanceof TextView) {
			((TextView) view).setText(word[2]);
			return true;
		}
		if (word[0].equals("click") && view != null) {
			// The result is whether a click listener ran.
			return view.performClick();
		}
		// When no view is found, a click can still reach an options menu item with that id.
		return word[0].equals("click") && id != 0 && shadowOf(top()).clickMenuItem(id);
	}

	/** a dialog that shows over the top activity, not over one beneath it */
	private boolean onTop(Dialog dialog) {
		// Only a showing dialog can count.
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		Context context = dialog.getContext();
		// Unwraps context wrappers until it reaches the top activity or a context that is not a
		// wrapper, so a dialog built on a wrapped activity context still counts.
		while (context instanceof ContextWrapper && context != top()) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context == top();
	}

	/**
	 * The order follows the platform: the old top pauses, setup creates and resumes the new one,
	 * and then the old one stops.
	 */
	private void open(ActivityController<? extends Activity> controller, int requestCode) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		// The request code travels in the intent so report can read it back when this activity
		// finishes; describe leaves it out.
		controller.get().getIntent().putExtra("runner.requestCode", requestCode);
		stack.add(controller);
		controller.setup();
		if (stack.size() > 1) {
			stack.get(stack.size() - 2).stop();
		}
	}

	/** lets the app settle, opens what it started, closes what finished, and prints what came out */
	private void report() throws Exception {
		// Passes repeat until one opens and closes nothing, because a new activity may start or
		// finish others.
		boolean changed = true;
		while (changed) {
			// Host.settle runs at the start of every pass.
			Host.settle();
			changed = false;
			ShadowActivity.IntentForResult started;
			// Every started intent is printed, whether or not it is opened.
			while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				out.println("intent: " + describe(started.intent));
				// Implicit intents have no component and are only printed; for explicit ones, the
				// class is loaded by name.
				Class<?> cls = started.intent.getComponent() == null ? null : Class.forName(started.intent.getComponent().getClassName());
				if (cls != null && Activity.class.isAssignableFrom(cls)) {
					open(Robolectric.buildActivity(cls.asSubclass(Activity.class), started.intent), started.requestCode);
					changed = true;
				}
			}
			// At most one finished activity is popped per pass, and the loop picks up the next
			// one. The root is never popped.
			if (stack.size() > 1 && top().isFinishing()) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				// Activities started without a result carry -1, so no result is delivered for
				// them.
				int requestCode = done.get().getIntent().getIntExtra("runner.requestCode", -1);
				// Same order as the platform: the finished activity pauses, its result reaches the
				// one below, and that one restarts and resumes. Only then is the finished activity
				// stopped and destroyed.
				done.pause();
				if (requestCode >= 0) {
					shadowOf(top()).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				}
				stack.get(stack.size() - 1).restart().resume();
				done.stop().destroy();
				out.println("closed: " + done.get().getClass().getSimpleName());
				changed = true;
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only an AlertDialog is printed, once, while it is showing.
		if (dialog != lastDialog && dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			// Items are read only for list dialogs; a plain dialog prints as title | message.
			CharSequence[] items = alert.getListView() == null ? null : shadowOf(alert).getItems();
			out.println("dialog: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage()
					+ (items == null ? "" : " | " + Arrays.toString(items)));
		}
		// Updated even when nothing was printed, so the same dialog is never printed twice.
		lastDialog = dialog;
		// If several toasts came since the last report, only the latest text is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		out.println("top: " + top().getClass().getSimpleName());
	}

	private static String describe(Intent intent) {
		// Builds act and dat, then typ and cmp when present, then each extra as key=value.
		StringBuilder text = new StringBuilder("act=" + intent.getAction() + " dat=" + intent.getDataString()
				+ (intent.getType() == null ? "" : " typ=" + intent.getType())
				+ (intent.getComponent() == null ? "" : " cmp=" + intent.getComponent().getClassName()));
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// The runner's own extra is left out of the transcript.
				if (!key.equals("runner.requestCode")) {
					text.append(' ').append(key).append('=').append(extras.get(key));
				}
			}
		}
		return text.toString();
	}

	/**
	 * Searches depth-first in pre-order: the view is checked before its children, and the first
	 * match wins.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
