/*
 * Holds one restaurant as FirebaseService builds it, with every field fixed at construction. The
 * two flags come from the database's hasLogo and hasBackground values and are false unless those
 * are exactly true.
 */
package com.cynorix.foodpix.model;

import java.util.Map;

/**
 * A restaurant, its locations by key, and whether a logo and a background are stored for it.
 */
public class Restaurant {
    private String id;
    private String name;
    private String description;
    /**
     * Keyed by each location's child key in the database; FirebaseService passes a LinkedHashMap,
     * so iteration follows the database's order.
     */
    private Map<String, Location> locations;
    private boolean hasLogo;
    private boolean hasBackground;

    public Restaurant(String id, String name, String description, Map<String, Location> locations,
                      boolean hasLogo, boolean hasBackground) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.locations = locations;
        this.hasLogo = hasLogo;
        this.hasBackground = hasBackground;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, Location> getLocations() {
        return locations;
    }

    public boolean hasLogo() {
        return hasLogo;
    }

    public boolean hasBackground() {
        return hasBackground;
    }
}
