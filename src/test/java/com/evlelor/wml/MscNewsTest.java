/*
 * Checks the MSC directory and the news screens from a logged-out home. Opening MSC fetches the
 * list and its images once and saves them, and the rows and the detail screen show the same five
 * fields. News rows open a WebViewActivity with the item's address. Later visits in the same test
 * check that stored data is reused and that fetching one kind leaves the other alone.
 */
package com.evlelor.wml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.uis.DetailMSCActivity;
import com.evlelor.wml.uis.HomeActivity;
import com.evlelor.wml.uis.MSCActivity;
import com.evlelor.wml.uis.NewsActivity;
import com.evlelor.wml.uis.WebViewActivity;
import com.evlelor.wml.utils.CyclicTransitionDrawable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The MSC directory and the news. */
@RunWith(RobolectricTestRunner.class)
public class MscNewsTest extends WmlTestBase {

	/**
	 * Native graphics mode lets the saved JPEG decode into a real bitmap, which the slideshow
	 * check measures.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mscListIsStoredOnceShowsImagesAndOpensDetails() throws Exception {
		HomeActivity home = open(HomeActivity.class, new Intent());
		click(home.findViewById(R.id.btnMSC));
		MSCActivity msc = follow(home);
		// One list call is made, then one image call for each of the two MSC entries.
		assertEquals(Arrays.asList("msc/getMSC", "File/GetImageMSC", "File/GetImageMSC"), server.requests);
		// Images are saved under the msc folder of the app's external path, and their bytes match
		// the served file.
		File saved = new File(ApplicationSettings.FOLDERPATH_APP_EXT + "msc", "msc-jakarta.jpg");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/msc-jakarta.jpg")), Files.readAllBytes(saved.toPath()));
		assertSlideshowShowsStandInImage(msc.findViewById(R.id.ivSlideMSC));

		ListView list = msc.findViewById(R.id.mscList);
		assertEquals(Arrays.asList("MSC Jakarta", "Rina Wijaya", "Jl. Sudirman 1, Jakarta", "021-555-0101",
				"0812-0000-0101"), texts(row(list, 0)));
		tapRow(list, 1);
		DetailMSCActivity detail = follow(msc);
		assertEquals(Arrays.asList("MSC Surabaya", "Agus Salim", "Jl. Pemuda 2, Surabaya", "031-555-0202",
				"0813-0000-0202"), texts(detail.findViewById(android.R.id.content)).subList(1, 6));
		assertSlideshowShowsStandInImage(detail.findViewById(R.id.ivSlideMSC));

		// Stored MSC entries and saved images are not fetched again.
		server.requests.clear();
		click(home.findViewById(R.id.btnMSC));
		// The second visit lists both stored entries without any request.
		assertEquals(2, follow(home).<ListView>findViewById(R.id.mscList).getAdapter().getCount());
		assertTrue(server.requests.isEmpty());
	}

	/** The slideshow's first layer holds the decoded stand-in image (64 x 48), not an empty bitmap. */
	private static void assertSlideshowShowsStandInImage(ImageView slide) {
		// The slide's drawable is the cyclic slideshow, and layer 0 holds its first image.
		CyclicTransitionDrawable slideshow = (CyclicTransitionDrawable) slide.getDrawable();
		Bitmap first = ((BitmapDrawable) slideshow.getDrawable(0)).getBitmap();
		assertNotNull("the slideshow image was not decoded", first);
		assertEquals(Arrays.asList(64, 48), Arrays.asList(first.getWidth(), first.getHeight()));
	}

	@Test
	public void newsAreListedAndOpenInTheWebView() throws Exception {
		HomeActivity home = open(HomeActivity.class, new Intent());
		click(home.findViewById(R.id.btnMSC));
		// MSC is opened first, so the stored directory exists before the news is fetched.
		next(home);
		server.requests.clear();
		click(home.findViewById(R.id.btnNews));
		NewsActivity news = follow(home);
		assertEquals(Collections.singletonList("news/getNews"), server.requests);
		ListView list = news.findViewById(R.id.newsList);
		assertEquals(Arrays.asList("New hypertension guideline", "The society has updated its blood pressure targets."),
				texts(row(list, 0)));
		tapRow(list, 1);
		WebViewActivity page = follow(news);
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// Row 1 opens the second news item's page, and WebViewActivity loads the urlParse extra as
		// it arrives.
		assertEquals("http://www.news-portal.example:5151/News/NewsDetail?NewsID=2", shadowOf(web).getLastLoadedUrl());
		// Fetching the news leaves the stored MSC directory alone.
		click(home.findViewById(R.id.btnMSC));
		next(home);
		assertFalse(server.requests.contains("msc/getMSC"));
		// With no answer from the server the news list is empty.
		serverAnswers(false);
		click(home.findViewById(R.id.btnNews));
		// An unanswered news call still opens the screen, with an empty adapter.
		assertEquals(0, follow(home).<ListView>findViewById(R.id.newsList).getAdapter().getCount());
	}
}
