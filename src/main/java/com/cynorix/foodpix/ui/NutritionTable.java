package com.cynorix.foodpix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cynorix.foodpix.R;
import com.cynorix.foodpix.model.NutritionInfo;

/**
 * Custom TextView for nutritional values so they are presented correctly, only values with
 * something to show will appear.
 */
public class NutritionTable extends TextView {
	
	public NutritionTable(Context context) {
		super(context);
	}
	
	public NutritionTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * A null info, or one with no value above zero, shows the no_info string. Otherwise only values
	 * above zero get a bullet line, each ending with a newline.
	 */
	public void setValues(NutritionInfo info){
		String text = "";
		if (info == null) {
			setText(getContext().getString(R.string.no_info));
			return;
		}
		if (info.getHidrates() > 0) {
			text = text + "• " + getContext().getString(R.string.hidrates) + ": " + info
					.getHidrates() + " g\n";
		}
		if (info.getProtein() > 0) {
			text = text + "• " + getContext().getString(R.string.protein) + ": " + info
					.getProtein() + " g\n";
		}
		if (info.getLipid() > 0) {
			text = text + "• " + getContext().getString(R.string.lipids) + ": " + info.getLipid()
					+ " g\n";
		}
		if (info.getKcal() > 0) {
			text = text + "• " + getContext().getString(R.string.calories) + ": " + info.getKcal()
					+ " kcal\n";
		}
		if (info.getOthers() > 0) {
			text = text + "• " + getContext().getString(R.string.others) + ": " + info.getOthers()
					+ " g\n";
		}

		// If no value is above zero, there is nothing to show, as for a null info.
		setText(text.equals("") ? getContext().getString(R.string.no_info) : text);
	}
}
