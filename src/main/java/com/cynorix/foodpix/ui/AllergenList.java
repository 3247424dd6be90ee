/*
 * Replaces this layout's children with one cell per allergen, each a RelativeLayout holding the
 * allergen's picture with its name centred beneath it.
 */
package com.cynorix.foodpix.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorix.foodpix.R;
import com.cynorix.foodpix.model.Allergen;

import java.util.List;

/**
 * List of allergen items. It is composed of images and text under them, to show the given
 * allergens.
 */
public class AllergenList extends LinearLayout {
	
	public AllergenList(Context context) {
		super(context);
	}
	
	public AllergenList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AllergenList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Clearing first keeps repeated calls from stacking cells; an empty list leaves the view
	 * empty, and a null list throws NullPointerException at the loop.
	 */
	public void setAllergens(List<Allergen> allergens){
		removeAllViews();
		// One params object is shared by every cell, so each gets the same start, end, top and
		// bottom margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.description_panel_allergens_list_margin_sides));
		params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.description_panel_allergens_list_margin_sides));
		params.topMargin = getResources().getDimensionPixelOffset(R.dimen.description_panel_allergens_list_margin_vertical);
		params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.description_panel_allergens_list_margin_vertical);

		for(Allergen allergen : allergens){
			RelativeLayout allergenContainer = new RelativeLayout(getContext());
			allergenContainer.setLayoutParams(params);

			ImageView image = new ImageView(getContext());
			// getDimension returns pixels as a float; the cast truncates, so 47.9 becomes 47.
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) getResources()
					.getDimension(R.dimen.description_panel_allergens_image_side),
					(int) getResources().getDimension(R.dimen.description_panel_allergens_image_side));
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			image.setImageBitmap(allergen.getPicture(getContext()));
			// The generated id lets the text's BELOW rule refer to this image; the rule needs the
			// anchor to have an id.
			image.setId(View.generateViewId());
			allergenContainer.addView(image, imageParams);

			TextView text = new TextView(getContext());
			int widthDp = 80;
			final float scale = getContext().getResources().getDisplayMetrics().density;
			// Converts 80 dp to pixels, rounding to nearest: at density 2.0 this is 160.5, giving
			// 160; at 1.5 it is 120.5, giving 120.
			int widthPixel = (int) (widthDp * scale + 0.5f);
			text.setWidth(widthPixel);
			text.setTextColor(Color.parseColor("#CC1C2B"));
			text.setGravity(Gravity.CENTER);
			text.setText(allergen.getName());
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.BELOW, image.getId());
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			allergenContainer.addView(text, textParams);

			addView(allergenContainer);
		}
	}
}
