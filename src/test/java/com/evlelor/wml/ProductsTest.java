/*
 * Checks the product catalogue. Opening it asks the server for the data version, downloads the
 * list when needed and fetches each product image into the product files folder; the screen then
 * browses categories, searches and opens details. A second test opens the screen repeatedly to
 * follow when a refresh runs, and a third calls ProductServices directly to check its category and
 * name queries.
 */
package com.evlelor.wml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.services.ProductServices;
import com.evlelor.wml.uis.HomeActivity;
import com.evlelor.wml.uis.ProductActivity;
import com.evlelor.wml.uis.ProductDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product catalogue, its refresh from the server and its queries. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends WmlTestBase {
	/**
	 * Folder the product images are saved in; each file name is the product id, a semicolon and
	 * the image name.
	 */
	private final File images = new File(ApplicationSettings.FOLDERPATH_PRODUCTFILES);

	private ProductActivity openProducts(HomeActivity home) throws Exception {
		click(home.findViewById(R.id.btnProducts));
		return follow(home);
	}

	private void search(ProductActivity products, String keyword) {
		((EditText) products.findViewById(R.id.sortText)).setText(keyword);
		click(products.findViewById(R.id.btnSearch));
	}

	@Test
	public void productsAreDownloadedBrowsedSearchedAndShown() throws Exception {
		ProductActivity products = openProducts(open(HomeActivity.class, new Intent()));
		// A first visit calls version, then list, then one file request for each of the three
		// products.
		assertEquals(Arrays.asList("product/version", "product/list", "Product/File", "Product/File",
				"Product/File"), server.requests);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/amoxicillin.jpg")),
				Files.readAllBytes(new File(images, "1;amoxicillin.jpg").toPath()));

		ListView list = products.findViewById(R.id.listProducts);
		assertEquals(Arrays.asList("Analgesic", "Antibiotic"), rows(list));
		tapRow(list, 1);
		assertEquals(Arrays.asList("AMOXICILLIN 500", "CEFADROXIL 500"), rows(list));
		// Searches inside a category, also from its results, stay in it; the back key returns to it.
		search(products, "amox");
		assertEquals(Collections.singletonList("AMOXICILLIN 500"), rows(list));
		search(products, "para");
		assertTrue(rows(list).isEmpty());
		// The back key from search results returns to the category's product list; idle runs the
		// pending work before the rows are read.
		products.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(Arrays.asList("AMOXICILLIN 500", "CEFADROXIL 500"), rows(list));
		click(products.findViewById(R.id.btnBack));
		assertEquals(Arrays.asList("Analgesic", "Antibiotic"), rows(list));

		// An empty keyword is refused with the same dialog tag that the journal search uses.
		search(products, "");
		assertNotNull(dialog(products, products.getString(R.string.tag_spesific_search_jnl)));
		// From the category page the search spans every category.
		search(products, "cef");
		assertEquals(Collections.singletonList("CEFADROXIL 500"), rows(list));

		// Row 0 of the results opens its detail screen with the name, the composition and a loaded
		// image.
		tapRow(list, 0);
		ProductDetailActivity detail = follow(products);
		assertEquals("Cefadroxil 500", ((TextView) detail.findViewById(R.id.productName)).getText().toString());
		assertEquals("Cefadroxil 500 mg", ((TextView) detail.findViewById(R.id.komposisi)).getText().toString());
		assertNotNull(((ImageView) detail.findViewById(R.id.productDisplay)).getDrawable());

		click(products.findViewById(R.id.btnBack));
		// The first back goes from the search results to the categories, and the second leaves the
		// activity.
		click(products.findViewById(R.id.btnBack));
		assertTrue(products.isFinishing());
	}

	@Test
	public void refreshRunsOnNewerVersionOrPendingImagesAndPrunesStaleFiles() throws Exception {
		HomeActivity home = open(HomeActivity.class, new Intent());
		openProducts(home);
		// The first download leaves the images pending, so the next visit refreshes again; it
		// keeps the stored images, fetches none, and deletes files of no product.
		File stale = new File(images, "99;gone.jpg");
		// A file without a product id prefix is removed just like a stale one.
		File other = new File(images, "notes.txt");
		assertTrue(stale.createNewFile() && other.createNewFile());
		server.requests.clear();
		openProducts(home);
		// Only version and list are called, with no Product/File request, while the stored image
		// files remain.
		assertEquals(Arrays.asList("product/version", "product/list"), server.requests);
		assertFalse(stale.exists() || other.exists());
		assertTrue(new File(images, "3;paracetamol.jpg").exists());
		// Now the versions match and no image is pending: the stored catalogue opens as it is.
		server.requests.clear();
		ProductActivity products = openProducts(home);
		assertEquals(Collections.singletonList("product/version"), server.requests);
		assertEquals(Arrays.asList("Analgesic", "Antibiotic"), rows(products.findViewById(R.id.listProducts)));
	}

	@Test
	public void categoryAndNameQueriesFollowTheirRules() throws Exception {
		// ProductServices is used without an activity, on the settings object the tests share.
		ProductServices services = new ProductServices(settings);
		services.downloadProducts();
		assertEquals(3, services.getProductsByCategory("ALL").length);
		// "ALL" and a blank category both return every product.
		assertEquals(3, services.getProductsByCategory(" ").length);
		assertEquals(2, services.getProductsByCategory("Antibiotic").length);
		// A blank name ignores the category and returns all three products, while an empty
		// category with a name searches every category.
		assertEquals(3, services.getProductsByName(" ", "Antibiotic").length);
		assertEquals(1, services.getProductsByName("amox", "").length);
		assertEquals(0, services.getProductsByName("amox", "Analgesic").length);
		// downloadProducts records the server's data version, which is 3 here.
		assertEquals(3, services.getDataVersion());
	}
}
