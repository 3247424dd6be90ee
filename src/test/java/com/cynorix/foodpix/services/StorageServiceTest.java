/*
 * Checks that StorageService copies files from the storage folder written by ServerData into the
 * foodpix directory and reports each outcome to its listeners. Both listeners append to one shared
 * results list, so the list records the callbacks in the order they arrive. Each step waits on the
 * list's size before the next starts, which makes every result's index predictable.
 */
package com.cynorix.foodpix.services;

import com.cynorix.foodpix.model.Restaurant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cynorix.foodpix.services.StorageService.StorageSyncStatus.FAILURE;
import static com.cynorix.foodpix.services.StorageService.StorageSyncStatus.SUCCESS;
import static com.cynorix.foodpix.services.StorageService.getPathFromFoodpixDirectoryForFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds StorageSyncStatus values and booleans side by side, so it is compared with a List of
     * Object.
     */
    private final List<Object> results = new ArrayList<>();
    private final StorageService.SyncListener record = new StorageService.SyncListener() {
        @Override
        public void onFinish(StorageService.StorageSyncStatus status) {
            results.add(status);
        }
    };
    private final StorageService.BooleanStatusListener recordBoolean = new StorageService.BooleanStatusListener() {
        @Override
        public void onFinish(boolean success) {
            results.add(success);
        }
    };

    @Test
    public void putsEachFileAtItsPathUnderTheFoodpixDirectory() throws Exception {
        // The list covers the classifier, a menu logo, a restaurant logo and a product picture.
        // Each is written to storage and later compared byte for byte with its copy.
        String[] files = {"classifier/classifier", "logos/r1/menu/logo.bin", "restaurants/r1/logo.png", "products/r1/p1.png"};
        ServerData.write(tmp.getRoot(), ServerData.JSON, files);
        StorageService storage = StorageService.getInstance(null);

        storage.syncClassifier(recordBoolean);
        storage.syncLogo("r1/menu;0", record);
        // No background is stored: the listener still hears twice.
        storage.syncRestaurant(new Restaurant("r1", "Tasca", null, null, true, false), record);
        // Four results are expected: the classifier's boolean, the logo's status, and two statuses
        // from the restaurant.
        ServerData.idleUntil(() -> results.size() == 4);
        // The product syncs are started one at a time after each wait, so each result lands at a
        // known index.
        storage.syncProduct("r1", "p1", record);
        ServerData.idleUntil(() -> results.size() == 5);
        // px has no stored picture.
        storage.syncProduct("r1", "px", record);
        ServerData.idleUntil(() -> results.size() == 6);

        // The order is: classifier true, logo SUCCESS, restaurant logo SUCCESS then FAILURE for
        // the missing background, p1 SUCCESS, px FAILURE.
        assertEquals(Arrays.<Object>asList(true, SUCCESS, SUCCESS, FAILURE, SUCCESS, FAILURE), results);
        // Each copied file must equal its source byte for byte.
        for (String f : files)
            assertArrayEquals(f, Files.readAllBytes(new File(tmp.getRoot(), "storage/" + f).toPath()),
                    Files.readAllBytes(new File(getPathFromFoodpixDirectoryForFile(f)).toPath()));
        // The helper places a name directly under a directory called foodpix.
        assertTrue(getPathFromFoodpixDirectoryForFile("x").endsWith("/foodpix/x"));
    }

    @Test
    public void reportsFailureForAMissingClassifier() throws Exception {
        // No storage files are written, so there is no classifier and the boolean listener hears
        // false.
        ServerData.write(tmp.getRoot(), ServerData.JSON);
        StorageService.getInstance(null).syncClassifier(recordBoolean);
        ServerData.idleUntil(() -> !results.isEmpty());
        assertEquals(Arrays.<Object>asList(false), results);
    }
}
