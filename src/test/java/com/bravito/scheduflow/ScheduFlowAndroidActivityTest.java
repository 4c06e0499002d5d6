/*
 * Robolectric tests for ScheduFlowAndroidActivity that call its installed WebViewClient's
 * callbacks directly, in the order a real WebView would. They check the loading spinner, routing
 * of external links to other apps, the connection-lost round trip, the load timeout, back-key
 * handling and form resubmission. Each test starts from a freshly set-up activity captured in
 * launch. Results are read from Robolectric shadows: the last loaded URL, started intents, toasts
 * and dialogs.
 */
package com.bravito.scheduflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduFlowAndroidActivityTest {

	/**
	 * The URL the activity loads on launch; the tests compare the WebView's last loaded URL
	 * against it to show a link did not replace the page.
	 */
	private static final String BASE = "https://www.app-portal.example/";
	private static final String SCHEDULE = BASE + "schedule";

	private ScheduFlowAndroidActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void launch(){
		// setup() runs the create, start and resume steps, so the first load has begun and the
		// spinner is showing before any test body runs.
		activity = Robolectric.buildActivity(ScheduFlowAndroidActivity.class).setup().get();
		webView = activity.findViewById(R.id.main_webview);
		// This is the client the activity installed, not a new one, so its callbacks act on the
		// activity under test.
		client = shadowOf(webView).getWebViewClient();
	}

	/**
	 * Assumes the spinner is the most recently shown dialog; any later dialog would be read
	 * instead.
	 */
	private boolean spinnerShowing(){
		return ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void launchLoadsPortalBehindSpinnerUntilPageFinishes(){
		assertEquals(BASE, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getUserAgentString().endsWith("; scheduflowandroid/1.0"));
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());

		client.onPageStarted(webView, BASE, null);
		client.onPageFinished(webView, BASE);

		assertFalse(spinner.isShowing());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void otherPageLoadsInSameWebViewBehindSpinner(){
		// The first load is finished first so the spinner is hidden; the assertion below then
		// shows that the new navigation reopened it.
		client.onPageFinished(webView, BASE);

		// True means the client took over the navigation and loaded SCHEDULE itself in the same
		// WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, SCHEDULE));
		assertEquals(SCHEDULE, shadowOf(webView).getLastLoadedUrl());
		assertTrue(spinnerShowing());

		client.onPageFinished(webView, SCHEDULE);
		assertFalse(spinnerShowing());
	}

	/**
	 * Shared check for URLs handed to other apps: the client claims the URL, the spinner is
	 * hidden, the WebView stays on BASE, and the started intent is returned for inspection.
	 */
	private Intent follow(String url){
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		assertFalse(spinnerShowing());
		assertEquals(BASE, shadowOf(webView).getLastLoadedUrl());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void externalLinksGoToOtherAppsAndHideSpinner(){
		Intent dial = follow("tel:5550123");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:5550123"), dial.getData());

		// The mailto query is split into extras: the address before '?' becomes EXTRA_EMAIL,
		// subject and body are decoded (%20 becomes a space), and cc becomes a one-element array.
		Intent mail = follow("mailto:desk@example.com?subject=Shift&body=Swap%20please&cc=boss@example.com");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "desk@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Shift", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Swap please", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] { "boss@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_CC));

		Intent market = follow("market://details?id=com.example");
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.example"), market.getData());
	}

	/**
	 * Simulates a host-lookup failure on BASE followed by the finish callback: the error toast
	 * appears at once, the WebView stays invisible, and the connection-lost screen is expected to
	 * be started for a result.
	 */
	private ShadowActivity.IntentForResult failLoad(){
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", BASE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error retrieving data"));
		client.onPageFinished(webView, BASE);
		assertEquals(View.INVISIBLE, webView.getVisibility());
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void loadErrorOpensConnectionLostOnce(){
		ShadowActivity.IntentForResult started = failLoad();

		assertFalse(spinnerShowing());
		assertEquals(ConnectionLostActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1000, started.requestCode);
		assertTrue((started.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);

		// A second finish with no new error must start nothing more, so the error state is used up
		// by the first launch.
		client.onPageFinished(webView, BASE);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void connectionLostBackKeyFinishesCanceled(){
		ConnectionLostActivity lost = Robolectric.buildActivity(ConnectionLostActivity.class).setup().get();

		lost.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(lost.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lost).getResultCode());
		assertNotNull(shadowOf(lost).getResultIntent());
	}

	@Test
	public void retryOnConnectionLostReloadsPageAndShowsWebView(){
		ShadowActivity.IntentForResult started = failLoad();
		// The screen is built with the intent that was actually started, so its result can be
		// delivered back to the main activity.
		ConnectionLostActivity lost = Robolectric.buildActivity(ConnectionLostActivity.class, started.intent).setup().get();

		ViewGroup content = lost.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(lost.isFinishing());
		assertNotNull(shadowOf(lost).getResultIntent());
		// Delivering the result to the main activity is what triggers the reload and the reconnect
		// toast checked below.
		shadowOf(activity).receiveResult(started.intent, shadowOf(lost).getResultCode(), shadowOf(lost).getResultIntent());

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Attempting to reestablish"));
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		client.onPageFinished(webView, BASE);
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	/**
	 * Waits in real time past the 1000 ms timeout, then runs whatever was posted to the main
	 * looper. The count is cumulative across the test.
	 */
	private int timedOutToasts() throws InterruptedException {
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.shownToastCount();
	}

	@Test
	public void pageThatDoesNotFinishInTimeIsReportedOnce() throws InterruptedException {
		// The first argument matches the 1000 ms that timedOutToasts waits past.
		CustomWebViewClient timed = new CustomWebViewClient(1000, activity);
		timed.setListener(activity);

		timed.onPageStarted(webView, BASE, null);
		timed.onPageFinished(webView, BASE);
		assertEquals(0, timedOutToasts());
		assertEquals(View.VISIBLE, webView.getVisibility());

		// After the wait, both starts are past the deadline, yet exactly one toast is expected. A
		// newer start must not add a second report for the earlier unfinished page.
		timed.onPageStarted(webView, BASE, null);
		Thread.sleep(200);
		timed.onPageStarted(webView, SCHEDULE, null);
		assertEquals(1, timedOutToasts());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("timed out"));
		assertEquals(View.INVISIBLE, webView.getVisibility());
	}

	@Test
	public void backKeyStepsThroughWebViewHistoryFirst(){
		shadowOf(webView).setCanGoBack(true);
		// Both the down and up events are sent because the activity may react to either one.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(webView).setCanGoBack(false);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The count stays at 1: with no history the key finishes the activity instead of going
		// back.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void formResubmissionIsResent(){
		final List<Integer> sent = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg){
				sent.add(msg.what);
			}
		};

		// The second message (what 1) is the resend message. Expecting only 1 to arrive shows the
		// client sends it and never sends the dont-resend message.
		client.onFormResubmission(webView, handler.obtainMessage(0), handler.obtainMessage(1));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(1), sent);
	}
}
