/*
 * Shows one restaurant's details, taken from the launching Intent's extras "name", "description",
 * "id", "mail", "phone" and "address". The name appears both in a custom action bar view and in
 * the body. The logo and background are read from the restaurant's folder under StorageService's
 * directory when ScanActivity.currentRestaurant reports having them; otherwise default drawables
 * are used.
 */
package com.cynorix.foodpix.presentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorix.arneocv.utils.Utils;
import com.cynorix.foodpix.R;
import com.cynorix.foodpix.services.StorageService;

public class RestaurantActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assert getSupportActionBar() != null;
        // DISPLAY_SHOW_CUSTOM alone replaces the default title with the inflated custom layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_restaurant_actionbar);

        // The action bar's custom view is separate from the content view set below, so it can be
        // filled before setContentView.
        TextView textView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.activity_restaurant_actionbar_restaurant_name);
        textView.setText(getIntent().getStringExtra("name"));

        setContentView(R.layout.activity_restaurant);

        TextView nameTextView = findViewById(R.id.restaurant_activity_name);

        assert nameTextView != null;

        TextView infoTextView = findViewById(R.id.restaurant_activity_description);

        assert infoTextView != null;

        nameTextView.setText(getIntent().getStringExtra("name"));
        infoTextView.setText(getIntent().getStringExtra("description"));

        final ImageView logo = findViewById(R.id.restaurant_activity_logo);

        assert logo != null;

        // Relies on ScanActivity.currentRestaurant being set before this activity starts. The path
        // comes from the "id" extra, so an id of r42 reads restaurants/r42/logo.png.
        if (ScanActivity.currentRestaurant.hasLogo()) {
            Utils.loadImageAsync(StorageService.getPathFromFoodpixDirectoryForFile("restaurants/" + getIntent().getStringExtra("id") + "/logo.png"), new Utils.LoadImageListener() {
                @Override
                public void imageLoaded(final Bitmap b) {
                    // The listener is not assumed to run on the UI thread, so setting the bitmap
                    // is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logo.setImageBitmap(b);
                        }
                    });
                }
            });
        } else {
            logo.setImageResource(R.drawable.default_logo);
        }


        final ImageView background = findViewById(R.id.restaurant_activity_background);

        assert background != null;

        if (ScanActivity.currentRestaurant.hasBackground()) {
            Utils.loadImageAsync(StorageService.getPathFromFoodpixDirectoryForFile("restaurants/" + getIntent().getStringExtra("id") + "/background.png"), new Utils.LoadImageListener() {
                @Override
                public void imageLoaded(final Bitmap b) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            background.setImageBitmap(b);
                        }
                    });
                }
            });
        } else {
            // Unlike the logo, which uses a drawable resource directly, the fallback background is
            // decoded into a Bitmap.
            background.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_background));
        }

        TextView mailTextView = findViewById(R.id.restaurant_activity_mail_text);
        TextView phoneTextView = findViewById(R.id.restaurant_activity_phone_text);
        TextView addressTextView = findViewById(R.id.restaurant_activity_address_text);

        assert mailTextView != null;
        assert phoneTextView != null;
        assert addressTextView != null;


        // The contact fields show whatever the Intent carries, with no formatting or validation.
        mailTextView.setText(getIntent().getStringExtra("mail"));
        phoneTextView.setText(getIntent().getStringExtra("phone"));
        addressTextView.setText(getIntent().getStringExtra("address"));
    }
}
