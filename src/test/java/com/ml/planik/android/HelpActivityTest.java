/*
 * Opens HelpActivity on HTML pages bundled under the help asset folder and checks how its WebView
 * client handles the links in them. The page extra names a file. A '#' fragment is split off and
 * kept as the anchor instead of being part of the loaded URL. Link clicks go through
 * shouldOverrideUrlLoading. Links to other help pages reload the view. Bracketed tags such as
 * [settings] and [youtube] start an activity, and so do mailto links. The last test points the app
 * at a local WebService whose videos.json maps video names to ids, so tutorial links are resolved
 * through that server.
 */
package com.ml.planik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import app.backup.ServerConnection;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import serversim.WebService;

/** Help pages from the app's assets, opened with the page extra, and the links in them. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void pageWithAnchor() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// as the editor's help button opens it
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				new Intent(app, HelpActivity.class).putExtra("page", "quickstart.html#view")).setup().get();
		WebView view = help.findViewById(pl.planmieszkania.android.R.id.help_view);
		// The fragment is stripped from the loaded URL: quickstart.html#view loads quickstart.html
		// and leaves view as the anchor.
		assertEquals("file:///android_asset/help/quickstart.html", shadowOf(view).getLastLoadedUrl());
		assertEquals("view", help.getAnchor());
		// Opens the asset directly to prove the page is bundled. read returns -1 at end of stream,
		// so a positive value shows the file is not empty.
		try (InputStream page = app.getAssets().open("help/quickstart.html")) {
			assertTrue(page.read() > 0);
		}

		// without a page there is nothing to show
		HelpActivity none = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// With no page extra, the activity finishes during setup.
		assertTrue(none.isFinishing());
	}

	@Test
	public void links() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				new Intent().putExtra("page", "pricing.html")).setup().get();
		WebView view = help.findViewById(pl.planmieszkania.android.R.id.help_view);
		ShadowWebView shadow = shadowOf(view);
		// pricing.html has no fragment, so the anchor stays null.
		assertNull(help.getAnchor());
		// When the pricing page finishes loading, the client loads a javascript: URL calling
		// setPrices, which is how the prices reach the page.
		shadow.getWebViewClient().onPageFinished(view, "file:///android_asset/help/pricing.html");
		assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:setPrices('"));

		// true means the WebView does not follow the link itself. The activity reloads the page
		// without the fragment and stores conflict as the new anchor.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/help/sync.html#conflict"));
		assertEquals("file:///android_asset/help/sync.html", shadow.getLastLoadedUrl());
		assertEquals("conflict", help.getAnchor());

		// [settings] is a tag rather than a URL: it starts SettingsActivity.
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, "[settings]");
		assertEquals(SettingsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		// A mailto link becomes an ACTION_SEND intent that puts the address in EXTRA_EMAIL as a
		// one-element array.
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@example.com");
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// [youtube] followed by an id opens the vnd.youtube: scheme with that id appended.
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, "[youtube]abc");
		assertEquals("vnd.youtube:abc", shadowOf(help).getNextStartedActivity().getData().toString());
	}

	@Test
	public void videoLinksOpenTheServersVideos() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// each kind of link is in the page whose text speaks of it
		String[][] links = {{"quickstart.html", "[tutorial]"}, {"background.html", "[capture]"},
				{"dynamiclabel.html", "[youtube]"}, {"pricing.html", "mailto:"}};
		for (String[] link : links) {
			try (InputStream page = app.getAssets().open("help/" + link[0])) {
				assertTrue(link[0], new String(page.readAllBytes(), "UTF-8").contains("href=\"" + link[1]));
			}
		}
		// A temporary folder served by WebService. Its videos.json holds only a tutorial id, so a
		// capture link has nothing to resolve.
		File folder = Files.createTempDirectory("service").toFile();
		Files.write(new File(folder, "videos.json").toPath(), "{\"tutorial\": \"tut123\"}".getBytes("UTF-8"));
		WebService server = new WebService(0, folder).start();
		try {
			// commit writes synchronously, so the server address is stored before the activity is
			// built and reads it.
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString(ServerConnection.SERVER_ADDRESS, server.getAddress()).commit();
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
					new Intent().putExtra("page", "quickstart.html")).setup().get();
			WebView view = help.findViewById(pl.planmieszkania.android.R.id.help_view);
			// Makes the paused AsyncTask executor run tasks inline, so background work started by
			// a link completes before the looper is idled.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			// the tutorial link opens the video whose id the server keeps
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/help/[tutorial]");
			shadowOf(Looper.getMainLooper()).idle();
			// The server's tutorial id tut123 ends up in the started intent's vnd.youtube: data.
			assertEquals("vnd.youtube:tut123", shadowOf(help).getNextStartedActivity().getDataString());
			// no capture video is kept: nothing opens
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/help/[capture]");
			shadowOf(Looper.getMainLooper()).idle();
			// videos.json has no capture entry, so no activity is started.
			assertNull(shadowOf(help).getNextStartedActivity());
		} finally {
			// Stopped in finally so that a failed assertion still shuts the server down.
			server.stop();
		}
	}
}
