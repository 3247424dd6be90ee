package com.cynorix.foodpix.model;

/**
 * Nutrition values of a product: kcal, and grams of carbohydrates, fat, protein and others. Zero
 * means unknown.
 */
public class NutritionInfo {
    private float kcal;
    private float hidrates;
    private float lipid;
    private float protein;
    private float others;

    public NutritionInfo(float kcal, float hidrates, float lipid, float protein, float others) {
        this.kcal = kcal;
        this.hidrates = hidrates;
        this.lipid = lipid;
        this.protein = protein;
        this.others = others;
    }

    public float getKcal() {
        return kcal;
    }

    public float getHidrates() {
        return hidrates;
    }

    public float getLipid() {
        return lipid;
    }

    public float getProtein() {
        return protein;
    }

    public float getOthers() {
        return others;
    }
}
