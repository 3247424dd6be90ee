/*
 * Exercises FirebaseService against a server folder that ServerData writes into a JUnit temporary
 * folder, then waits for the FirebaseListener callbacks that this class implements. setUp writes
 * the JSON and three pictures, registers this test as the listener and downloads restaurant r1's
 * products. It then idles the main looper until onProductsSync has filled products. The tests go
 * on to request the restaurant, sections and pictures, each time waiting on the field that a
 * callback sets. tearDown detaches the listener and clears DownloadManager and CacheManager, so
 * what they hold does not reach the next test.
 */
package com.cynorix.foodpix.services;

import com.cynorix.foodpix.model.Product;
import com.cynorix.foodpix.model.Restaurant;
import com.cynorix.foodpix.model.Section;
import com.cynorix.gfxlite.shapes.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest implements FirebaseListener {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FirebaseService fs;
    /**
     * Stays null until onProductsSync runs; setUp's wait condition depends on that.
     */
    private List<Product> products;
    private List<String> inactive;
    private Restaurant restaurant;
    /**
     * onSectionSync appends in arrival order and accepts null, so entries are read by index in the
     * order the paths were requested, with null standing for an unknown path.
     */
    private final List<Section> sections = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The three pictures land under storage/products/r1, matching the image paths in the JSON.
        // write sets the foodpix.server property before the service is fetched.
        ServerData.write(tmp.getRoot(), ServerData.JSON, "products/r1/p1.png", "products/r1/p2.png", "products/r1/p3.png");
        fs = FirebaseService.get(RuntimeEnvironment.getApplication());
        fs.setListener(this);
        fs.downloadProducts("r1");
        // idleUntil gives up after 300 rounds of 50 ms without failing, so a callback that never
        // comes shows up as a null products list in the assertions.
        ServerData.idleUntil(() -> products != null);
    }

    @After
    public void tearDown() {
        fs.setListener(null);
        DownloadManager.clear();
        CacheManager.clear();
    }

    @Test
    public void yieldsProductsRestaurantAndTheSectionAPathNames() throws Exception {
        assertEquals(3, products.size());
        // p2 is marked active false in the JSON, so it is named in inactive, yet products still
        // holds all three entries.
        assertEquals(Arrays.asList("p2"), inactive);
        Product one = products.get(0);
        assertEquals("One", one.getName());
        assertEquals(2.5f, one.getPrice(), 0);
        assertEquals(100f, one.getNutritionInfo().getKcal(), 0);
        assertEquals("Milk", one.getAllergens().get(0).getName());
        // p3 has neither nutrition nor allergens in the JSON, so both getters give null rather
        // than empty values.
        assertNull(products.get(2).getNutritionInfo());
        assertNull(products.get(2).getAllergens());

        fs.getRestaurant("r1");
        ServerData.idleUntil(() -> restaurant != null);
        assertEquals("Tasca", restaurant.getName());
        // The JSON sets hasLogo to true and has no hasBackground entry.
        assertTrue(restaurant.hasLogo() && !restaurant.hasBackground());
        assertEquals("Mayor 1", restaurant.getLocations().get("a").getAddress());

        // The four paths are a subsection, its parent section, an unknown subsection and an
        // unknown restaurant. Each is answered once through onSectionSync.
        for (String path : new String[]{"r1/menu/a", "r1/menu", "r1/menu/zz", "r9/menu"})
            fs.getSection(path, products);
        ServerData.idleUntil(() -> sections.size() == 4);
        Section a = sections.get(0);
        assertEquals("A", a.getName());
        // The same instances; null for the unknown id.
        assertEquals(Arrays.asList(one, products.get(1), null), a.getProducts());
        // The subsection's parent is the top-level menu section.
        assertEquals("Menu", a.getParent().getName());
        assertNull(sections.get(1).getParent());
        // The menu section has two subsections, a and b.
        assertEquals(2, sections.get(1).getSubsections().size());
        // The unknown zz subsection and the unknown r9 restaurant both arrive as null.
        assertNull(sections.get(2));
        assertNull(sections.get(3));
    }

    @Test
    public void aQueuedProductGetsItsPicture() throws Exception {
        // Section b lists only p3.
        fs.getSection("r1/menu/b", products);
        ServerData.idleUntil(() -> !sections.isEmpty());
        final Product three = products.get(2);
        // The section and product three are queued for their picture download.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).updateQueue(sections.get(0), three);

        // A one-element array lets the lambda hand its result back to the test thread.
        final Image[] image = new Image[1];
        // getImage runs on its own thread while this thread keeps idling the main looper. The wait
        // ends once that thread has finished and the first product reports isSync.
        Thread t = new Thread(() -> image[0] = three.getImage());
        t.start();
        ServerData.idleUntil(() -> !t.isAlive() && products.get(0).isSync());

        assertNotNull(image[0]);
        // A second call returns the same Image instance.
        assertSame(image[0], three.getImage());
        // The picture is stored under the foodpix directory at the same relative path it has in
        // storage.
        assertTrue(new File(StorageService.getPathFromFoodpixDirectoryForFile("products/r1/p3.png")).exists());
        // The inactive product is not queued.
        assertFalse(new File(StorageService.getPathFromFoodpixDirectoryForFile("products/r1/p2.png")).exists());
    }

    @Override
    public void onProductsSync(List<Product> products, List<String> inactiveProducts) {
        this.products = products;
        inactive = inactiveProducts;
    }

    @Override
    public void onRestaurantSync(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    @Override
    public void onSectionSync(Section section) {
        sections.add(section);
    }
}
