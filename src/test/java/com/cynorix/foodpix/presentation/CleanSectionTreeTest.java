/*
 * Checks the private pruning of the section tree in ScanActivity. The method is reached by
 * reflection on an activity built with new, outside any lifecycle, after the private list of
 * inactive product ids has been set the same way.
 */
package com.cynorix.foodpix.presentation;

import com.cynorix.foodpix.model.Product;
import com.cynorix.foodpix.model.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CleanSectionTreeTest {
    @Test
    public void inactiveProductsArePrunedByTheirIds() throws Exception {
        Product p1 = new Product("p1", "r1", "One", 0, null, null, null, null, null);
        Product p2 = new Product("p2", "r1", "Two", 0, null, null, null, null, null);
        Section root = new Section("Menu", null, new ArrayList<Section>(), null);
        // A holds p2 beside a product to keep and a null entry, while B holds only p2, so pruning
        // p2 leaves B empty.
        Section a = new Section("A", root, null, new ArrayList<>(Arrays.asList(p1, p2, null)));
        Section b = new Section("B", root, null, new ArrayList<>(Arrays.asList(p2)));
        root.getSubsections().addAll(Arrays.asList(a, b));

        ScanActivity scan = new ScanActivity();
        Field inactive = ScanActivity.class.getDeclaredField("mInactiveProducts");
        inactive.setAccessible(true);
        inactive.set(scan, Arrays.asList("p2"));
        Method clean = ScanActivity.class.getDeclaredMethod("cleanSectionTree", Section.class);
        clean.setAccessible(true);
        clean.invoke(scan, root);

        // Null entries (unknown ids) stay; a leaf left empty leaves its parent.
        assertEquals(Arrays.asList(p1, null), a.getProducts());
        assertEquals(Arrays.asList(a), root.getSubsections());
    }
}
