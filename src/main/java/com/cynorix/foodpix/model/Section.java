package com.cynorix.foodpix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu section: either a branch holding subsections or a leaf holding products (a product may be
 * null when its id is unknown). Navigation walks the leaves of the whole tree in pre-order from the
 * root, skipping null products and leaves without products, and wraps from the last leaf to the
 * first; from a branch it goes to the leaf after (or before) the branch in that order.
 */
public class Section {
    private String name;
    private Section parent;
    private List<Section> subsections;
    private List<Product> products;
    private boolean cleaned;

    public Section(String name, Section parent, List<Section> subsections, List<Product> products) {
        this.name = name;
        this.parent = parent;
        this.subsections = subsections;
        this.products = products;
    }

    public String getName() {
        return name;
    }

    public Section getParent() {
        return parent;
    }

    public List<Section> getSubsections() {
        return subsections;
    }

    public List<Product> getProducts() {
        return products;
    }

    public boolean isCleaned() {
        return cleaned;
    }

    public void setCleaned(boolean cleaned) {
        this.cleaned = cleaned;
    }

    public Product getNextProduct(Product p) {
        List<Product> own = shownProducts();
        int i = own.indexOf(p);
        if (i >= 0 && i + 1 < own.size())
            return own.get(i + 1);
        return first(getNextSection());
    }

    public Product getPreviousProduct(Product p) {
        List<Product> own = shownProducts();
        int i = own.indexOf(p);
        if (i > 0)
            return own.get(i - 1);
        return last(getPreviousSection());
    }

    public boolean isNextProductDifferentSection(Product p) {
        List<Product> own = shownProducts();
        int i = own.indexOf(p);
        return i < 0 || i + 1 >= own.size();
    }

    public boolean isPreviousProductDifferentSection(Product p) {
        return shownProducts().indexOf(p) <= 0;
    }

    public Section getNextSection() {
        return neighbour(1);
    }

    public Section getPreviousSection() {
        return neighbour(-1);
    }

    /**
     * The next leaf with products |step| places away in the pre-order of all sections, wrapping;
     * this section when there is no other.
     */
    private Section neighbour(int step) {
        Section root = this;
        while (root.parent != null)
            root = root.parent;
        List<Section> sections = new ArrayList<>();
        root.collect(sections);
        int i = sections.indexOf(this);
        for (int k = 1; i >= 0 && k < sections.size(); k++) {
            Section s = sections.get(((i + k * step) % sections.size() + sections.size()) % sections.size());
            if (!s.shownProducts().isEmpty())
                return s;
        }
        return this;
    }

    private void collect(List<Section> sections) {
        sections.add(this);
        if (products == null && subsections != null)
            for (Section s : subsections)
                s.collect(sections);
    }

    private List<Product> shownProducts() {
        List<Product> shown = new ArrayList<>();
        if (products != null)
            for (Product p : products)
                if (p != null)
                    shown.add(p);
        return shown;
    }

    private static Product first(Section s) {
        List<Product> shown = s.shownProducts();
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static Product last(Section s) {
        List<Product> shown = s.shownProducts();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }
}
