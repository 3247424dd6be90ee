/*
 * Issues one-shot reads under the products, restaurants and sections nodes and turns each snapshot
 * into model objects. When it finishes, each read reports to whichever listener is set at that
 * moment. downloadProducts also queues the pictures of active products with DownloadManager.
 * getSection needs the products from an earlier downloadProducts result, because sections refer to
 * products only by id.
 */
package com.cynorix.foodpix.services;

import android.content.Context;
import android.util.Log;

import com.cynorix.foodpix.model.Allergen;
import com.cynorix.foodpix.model.Location;
import com.cynorix.foodpix.model.NutritionInfo;
import com.cynorix.foodpix.model.Product;
import com.cynorix.foodpix.model.Restaurant;
import com.cynorix.foodpix.model.Section;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads products, restaurants and menu sections from the Firebase Realtime Database and hands
 * them to the listener, on the main thread. Without a listener the results are dropped.
 */
public class FirebaseService {
    private static final String TAG = "FirebaseService";
    /**
     * Built on the first get and reused afterwards. Only the application context is kept, so an
     * activity passed in is not held.
     */
    private static FirebaseService mInstance;
    private Context mContext;
    private FirebaseListener mListener;

    /**
     * Later calls return the same instance and ignore their context.
     */
    public static FirebaseService get(Context context) {
        if (mInstance == null)
            mInstance = new FirebaseService(context.getApplicationContext());
        return mInstance;
    }

    private FirebaseService(Context context) {
        mContext = context;
    }

    /**
     * One listener at a time: a new one replaces the old, and null drops all later results.
     */
    public void setListener(FirebaseListener listener) {
        mListener = listener;
    }

    /**
     * Active products are queued for their pictures; the listener gets every product, and the ids
     * of the inactive ones apart.
     */
    public void downloadProducts(final String restaurantId) {
        FirebaseDatabase.getInstance().getReference("products").child(restaurantId)
                .addListenerForSingleValueEvent(new Listener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        List<Product> products = new ArrayList<>();
                        List<String> inactiveProducts = new ArrayList<>();

                        for (DataSnapshot p : snapshot.getChildren()) {
                            Product product = readProduct(restaurantId, p);
                            // Inactive products are still put in the list passed to the listener;
                            // they are only kept out of the download queue.
                            products.add(product);

                            // Only an explicit false counts as inactive; a missing or non-boolean
                            // active value is treated as active, and that product's picture is
                            // queued.
                            if (Boolean.FALSE.equals(p.child("active").getValue()))
                                inactiveProducts.add(p.getKey());
                            else
                                DownloadManager.getInstance(mContext).addProduct(product);
                        }

                        if (mListener != null)
                            mListener.onProductsSync(products, inactiveProducts);
                    }
                });
    }

    /**
     * An unknown restaurant is logged and not reported.
     */
    public void getRestaurant(final String restaurantId) {
        FirebaseDatabase.getInstance().getReference("restaurants").child(restaurantId)
                .addListenerForSingleValueEvent(new Listener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (!snapshot.exists()) {
                            Log.w(TAG, "No restaurant " + restaurantId);
                            return;
                        }

                        Map<String, Location> locations = new LinkedHashMap<>();
                        for (DataSnapshot l : snapshot.child("locations").getChildren())
                            locations.put(l.getKey(), new Location(string(l, "mail"), string(l, "phone"), string(l, "address")));

                        // Each flag is true only when the stored value is the boolean true.
                        Restaurant restaurant = new Restaurant(restaurantId, string(snapshot, "name"),
                                string(snapshot, "description"), locations,
                                Boolean.TRUE.equals(snapshot.child("hasLogo").getValue()),
                                Boolean.TRUE.equals(snapshot.child("hasBackground").getValue()));

                        if (mListener != null)
                            mListener.onRestaurantSync(restaurant);
                    }
                });
    }

    /**
     * Builds the menu trees of the path's restaurant from the given products (null for an unknown
     * id) and reports the section "<restaurantId>/<section>/<subsection>/..." names, or null.
     */
    public void getSection(final String path, List<Product> products) {
        // Null entries are skipped. When an id appears twice, the later product replaces the
        // earlier one.
        final Map<String, Product> byId = new HashMap<>();
        for (Product p : products)
            if (p != null)
                byId.put(p.getId(), p);

        // The restaurant is the first path segment, so "r1/menu/drinks" reads sections/r1; a path
        // with no slash is used whole.
        final String restaurantId = path.split("/")[0];
        FirebaseDatabase.getInstance().getReference("sections").child(restaurantId)
                .addListenerForSingleValueEvent(new Listener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // All of the restaurant's section trees are rebuilt on each call before
                        // the one path is looked up. A path matching no section reaches the
                        // listener as null.
                        Map<String, Section> sections = new HashMap<>();
                        for (DataSnapshot s : snapshot.getChildren())
                            readSection(s, null, restaurantId + "/" + s.getKey(), byId, sections);

                        if (mListener != null)
                            mListener.onSectionSync(sections.get(path));
                    }
                });
    }

    /**
     * A failed read is only logged.
     */
    private abstract static class Listener implements ValueEventListener {
        /**
         * The listener gets no callback after a failed read, so anything waiting on it is never
         * told.
         */
        @Override
        public void onCancelled(DatabaseError error) {
            Log.w(TAG, error.getMessage());
        }
    }

    private static Product readProduct(String restaurantId, DataSnapshot p) {
        DataSnapshot n = p.child("nutrition");
        // A missing nutrition node gives null; a missing or non-numeric value inside the node
        // gives 0, which NutritionInfo treats as unknown.
        NutritionInfo nutritionInfo = !n.exists() ? null : new NutritionInfo(number(n, "kcal"),
                number(n, "hidrates"), number(n, "lipid"), number(n, "protein"), number(n, "others"));

        // Null and an empty list are kept apart: null means no allergens node at all.
        List<Allergen> allergens = null;
        if (p.child("allergens").exists()) {
            allergens = new ArrayList<>();
            for (DataSnapshot a : p.child("allergens").getChildren())
                allergens.add(new Allergen(a.getValue().toString()));
        }

        // A product without an image value gets a null path, and its getImage then returns null.
        return new Product(p.getKey(), restaurantId, string(p, "name"), number(p, "price"),
                string(p, "description"), string(p, "ingredients"), nutritionInfo, allergens, string(p, "image"));
    }

    /**
     * A section with "subsections" is a branch; any other holds the products its "products" ids
     * name. Every section is put in sections by its path.
     */
    private static Section readSection(DataSnapshot s, Section parent, String path, Map<String, Product> products,
                                       Map<String, Section> sections) {
        boolean branch = s.child("subsections").exists();
        // Exactly one of the two lists is non-null. Section.collect descends only when products is
        // null, and shownProducts reads only products.
        Section section = new Section(string(s, "name"), parent, branch ? new ArrayList<Section>() : null,
                branch ? null : new ArrayList<Product>());
        // Registered before its children, so the map holds every branch as well as every leaf, for
        // example both "r1/menu" and "r1/menu/drinks".
        sections.put(path, section);

        if (branch) {
            for (DataSnapshot sub : s.child("subsections").getChildren())
                section.getSubsections().add(readSection(sub, section, path + "/" + sub.getKey(), products, sections));
        } else {
            // An id missing from the products map adds null, which Section skips when navigating.
            for (DataSnapshot id : s.child("products").getChildren())
                section.getProducts().add(products.get(id.getValue().toString()));
        }

        return section;
    }

    private static String string(DataSnapshot s, String key) {
        Object value = s.child(key).getValue();
        return value != null ? value.toString() : null;
    }

    /**
     * A stored string such as "3.5" is not a Number and reads as 0, as does a missing value.
     */
    private static float number(DataSnapshot s, String key) {
        Object value = s.child(key).getValue();
        return value instanceof Number ? ((Number) value).floatValue() : 0;
    }
}
