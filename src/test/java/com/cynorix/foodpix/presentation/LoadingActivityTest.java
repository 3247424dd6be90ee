package com.cynorix.foodpix.presentation;

import android.os.Looper;
import android.view.View;

import com.cynorix.foodpix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void opensAndAnimatesItsThreeLoadingDots() throws InterruptedException {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity activity = controller.get();
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < 30 && shown.size() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            int visible = 0;
            for (int id : new int[]{R.id.loading_circle_1, R.id.loading_circle_2, R.id.loading_circle_3})
                if (activity.findViewById(id).getVisibility() == View.VISIBLE)
                    visible++;
            shown.add(visible);
        }
        // The dots appear one by one, then all hide again.
        assertTrue(shown.toString(), shown.contains(0) && shown.contains(3));
        controller.pause().stop().destroy();
    }
}
