package com.cynorix.foodpix.services;

import com.cynorix.foodpix.model.Product;
import com.cynorix.foodpix.model.Restaurant;
import com.cynorix.foodpix.model.Section;

import java.util.List;

/**
 * Callbacks for data synced from Firebase: products with the ids of the inactive ones, a restaurant,
 * and a section.
 */
public interface FirebaseListener {
    public void onProductsSync(List<Product> products, List<String> inactiveProducts);
    public void onRestaurantSync(Restaurant restaurant);
    public void onSectionSync(Section section);
}
