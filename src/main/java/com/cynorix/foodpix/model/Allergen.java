package com.cynorix.foodpix.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynorix.foodpix.R;

/**
 * An allergen by name. Its picture is the drawable allergen_&lt;name&gt;, or allergen_other for a
 * name with no picture of its own.
 */
public class Allergen {
    private String name;

    public Allergen(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Bitmap getPicture(Context context) {
        int id = context.getResources().getIdentifier("allergen_" + name.toLowerCase(), "drawable",
                context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), id != 0 ? id : R.drawable.allergen_other);
    }
}
