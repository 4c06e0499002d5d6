package com.bravito.scheduflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduFlowAndroidActivityTest {

	private static final String BASE = "https://www.app-portal.example/";

	private ScheduFlowAndroidActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void launch(){
		activity = Robolectric.buildActivity(ScheduFlowAndroidActivity.class).setup().get();
		webView = activity.findViewById(R.id.main_webview);
		client = shadowOf(webView).getWebViewClient();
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
}
