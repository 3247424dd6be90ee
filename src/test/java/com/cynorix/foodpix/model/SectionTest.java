/*
 * Builds small section trees by hand and checks how Section walks its leaves: next and previous
 * products and sections follow tree order, pass over null entries and leaves with no products, and
 * wrap from the last leaf to the first. The helpers append each new section to its parent, so the
 * order of the calls sets the order of the tree.
 */
package com.cynorix.foodpix.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SectionTest {
    /**
     * Only identity matters here, since every check uses assertSame; the id is reused for the
     * other text arguments.
     */
    private static Product product(String id) {
        return new Product(id, "r1", id, 0, null, null, null, null, id + ".png");
    }

    private final Product p1 = product("p1"), p2 = product("p2"), p3 = product("p3"), p4 = product("p4");

    /**
     * A leaf: no subsection list and a mutable product list; it is appended to the parent, which
     * must not be null.
     */
    private static Section section(Section parent, Product... products) {
        Section s = new Section("s", parent, null, new ArrayList<>(Arrays.asList(products)));
        parent.getSubsections().add(s);
        return s;
    }

    /**
     * A branch has an empty subsection list and no products; with a null parent it becomes the
     * root.
     */
    private static Section branch(Section parent) {
        Section s = new Section("b", parent, new ArrayList<Section>(), null);
        if (parent != null)
            parent.getSubsections().add(s);
        return s;
    }

    @Test
    public void nextAndPreviousWalkTheLeavesAndWrap() {
        // root { a[p1, p2], b { c[null], d[null, p3] }, e[], f[p4] }
        Section root = branch(null);
        Section a = section(root, p1, p2);
        Section b = branch(root);
        // c holds only a null entry and e holds no products, so the walks below pass over both.
        section(b, (Product) null);
        Section d = section(b, null, p3);
        section(root);
        Section f = section(root, p4);

        assertSame(p2, a.getNextProduct(p1));
        assertFalse(a.isNextProductDifferentSection(p1));
        // From a's last product the walk also passes d's null entry and lands on p3.
        assertSame(p3, a.getNextProduct(p2));
        assertTrue(a.isNextProductDifferentSection(p2));
        assertSame(d, a.getNextSection());
        assertSame(p4, d.getNextProduct(p3));
        assertSame(f, d.getNextSection());
        // The last product wraps round to the first leaf.
        assertSame(p1, f.getNextProduct(p4));
        assertSame(a, f.getNextSection());

        assertSame(p1, a.getPreviousProduct(p2));
        assertFalse(a.isPreviousProductDifferentSection(p2));
        assertSame(p4, a.getPreviousProduct(p1));
        assertTrue(a.isPreviousProductDifferentSection(p1));
        assertSame(f, a.getPreviousSection());
        assertSame(p2, d.getPreviousProduct(p3));
        assertTrue(d.isPreviousProductDifferentSection(p3));
        assertSame(a, d.getPreviousSection());

        // From a branch: the leaf after it, and the one before it.
        assertSame(p3, b.getNextProduct(p1));
        assertSame(p2, b.getPreviousProduct(p1));
    }

    @Test
    public void aSingleLeafWrapsToItself() {
        Section only = section(branch(null), p1, null);
        assertSame(p1, only.getNextProduct(p1));
        // Wrapping round to itself still counts as a change of section.
        assertTrue(only.isNextProductDifferentSection(p1));
        assertSame(only, only.getNextSection());
        assertSame(p1, only.getPreviousProduct(p1));
        assertSame(only, only.getPreviousSection());
    }
}
