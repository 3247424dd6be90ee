/*
 * Carries one menu product as FirebaseService reads it. Every field except the sync flag is fixed
 * at construction, and the picture is fetched through CacheManager only when getImage is called.
 */
package com.cynorix.foodpix.model;

import com.cynorix.foodpix.services.CacheManager;
import com.cynorix.gfxlite.shapes.Image;

import java.util.List;

/**
 * A product of a restaurant's menu. The price is 0 when there is none; the image path is relative
 * to the foodpix directory. The sync flag is set by the download workers once the picture is
 * stored.
 */
public class Product {
    private String id;
    private String restaurantId;
    private String name;
    private float price;
    private String desc;
    private String ingredients;
    private NutritionInfo nutritionInfo;
    private List<Allergen> allergens;
    private String imagePath;
    /**
     * Volatile so that a value written on a download worker's thread is seen by readers on other
     * threads without locking.
     */
    private volatile boolean sync;

    public Product(String id, String restaurantId, String name, float price, String desc, String ingredients,
                   NutritionInfo nutritionInfo, List<Allergen> allergens, String imagePath) {
        this.id = id;
        this.restaurantId = restaurantId;
        this.name = name;
        this.price = price;
        this.desc = desc;
        this.ingredients = ingredients;
        this.nutritionInfo = nutritionInfo;
        this.allergens = allergens;
        this.imagePath = imagePath;
    }

    public String getId() {
        return id;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }

    public String getIngredients() {
        return ingredients;
    }

    /**
     * Null when the database entry has no nutrition node.
     */
    public NutritionInfo getNutritionInfo() {
        return nutritionInfo;
    }

    /**
     * Null when the database entry has no allergens node, and empty when the node has no children,
     * so callers must check for null before iterating.
     */
    public List<Allergen> getAllergens() {
        return allergens;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /**
     * Without an image path the cache is never asked.
     */
    public Image getImage() {
        return imagePath == null ? null : CacheManager.getInstance().getImage(this);
    }
}
