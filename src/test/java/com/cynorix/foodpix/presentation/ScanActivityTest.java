/*
 * Runs ScanActivity end to end under Robolectric. Before each test, ScanScreen writes the server
 * folder and syncs the classifier, and then the activity is built and set up. Camera frames are
 * fed through the camera shadow while the main looper turns, so recognition, tracking and
 * rendering run as they would on a device. recognise brings a test to the point where the menu
 * page is tracked and its first section is listed. Views are read by id, and private state such as
 * the engine, the detector and the timers is read by reflection through ScanScreen.field, so
 * renaming those fields breaks these tests.
 */
package com.cynorix.foodpix.presentation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorix.arneocv.TestFrames;
import com.cynorix.foodpix.R;
import com.cynorix.foodpix.model.NutritionInfo;
import com.cynorix.foodpix.services.StorageService;
import com.cynorix.foodpix.ui.AllergenList;
import com.cynorix.foodpix.ui.NutritionTable;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.shapes.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import javax.vecmath.Matrix4f;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private ActivityController<ScanActivity> controller;
    private ScanActivity activity;
    /**
     * The menu page as a camera frame; calling into ScanScreen runs its static block, which loads
     * the OpenCV library before this frame is built.
     */
    private final Bitmap page = ScanScreen.frame(ScanScreen.PAGE);

    @Before
    public void start() throws Exception {
        // Serving and syncing first gives the activity the classifier that LoadingActivity would
        // have synced before opening it.
        ScanScreen.serve(server.getRoot());
        controller = ScanScreen.start();
        activity = controller.get();
    }

    @After
    public void stop() {
        if (!controller.get().isDestroyed())
            controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void recognise() throws Exception {
        // Waits for both the first product's name and the tracking flag, then for the drawer to
        // list section A's two known products, One and Four.
        ScanScreen.feedUntil(page, () -> "One".equals(text(R.id.product_name)) && (Boolean) ScanScreen.field(activity, "isTracking"));
        ScanScreen.idleUntil(() -> listed().size() == 2);
    }

    private List<String> listed() {
        ListView list = activity.findViewById(R.id.drawer_list);
        List<String> items = new ArrayList<>();
        // Before the menu loads, the list has no adapter and the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    private GFXEngine engine() throws Exception {
        return ScanScreen.field(activity, "mEngine");
    }

    private Image shown() throws Exception {
        // Waits until the scene holds exactly one shape, the product's image, and returns that
        // shape.
        ScanScreen.idleUntil(() -> engine().getScene().getShapes().size() == 1);
        return (Image) engine().getScene().getShapes().get(0);
    }

    @Test
    public void scanScreenShowsThePromptWhileFramesFlowThroughTheVision() throws Exception {
        assertEquals(activity.getString(R.string.scan_msg), text(R.id.product_name));
        assertEquals(View.VISIBLE, visibility(R.id.scanner));
        assertTrue((Boolean) ScanScreen.field(activity.findViewById(R.id.scanner), "running"));
        // The first log under the analytics tag records the app opening.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("app_open"));

        // A frame of no known page goes through libgfxlite_ndk and ArneoCV and leaves the prompt.
        final Bitmap[] processed = new Bitmap[1];
        // The screenshot runs on its own thread so that this thread can go on feeding frames and
        // turning the looper until the screenshot returns.
        new Thread(() -> processed[0] = activity.takeScreenshot()).start();
        Bitmap other = ScanScreen.frame(TestFrames.page(99));
        ScanScreen.feedUntil(other, () -> processed[0] != null);
        // Only the pixel count is checked, so either orientation of 640 by 480 passes.
        assertEquals(640 * 480, processed[0].getWidth() * processed[0].getHeight());
        int[] frames = {0};
        // The counter grows on each check, so about twenty more frames go through before the
        // prompt is checked.
        ScanScreen.feedUntil(other, () -> ++frames[0] > 20);
        assertEquals(activity.getString(R.string.scan_msg), text(R.id.product_name));
        assertTrue(engine().getScene().getShapes().isEmpty());
    }

    @Test
    public void aRecognisedPageShowsItsRestaurantAndFirstProduct() throws Exception {
        recognise();
        // The page's logo file is fetched into the app's storage on recognition.
        assertTrue(new File(StorageService.getPathFromFoodpixDirectoryForFile("logos/r1/menu/logo.bin")).isFile());
        assertNotNull(shown());
        // The price 2.5 is shown with a euro sign and no trailing zero.
        assertEquals("2.5\u20ac", text(R.id.priceLabel));
        assertEquals(View.VISIBLE, visibility(R.id.priceLabel));
        assertEquals("Tasca", text(R.id.restaurant_name));
        // The inactive product is pruned and the unknown one left out of the menu.
        assertEquals(listOf("One", "Four"), listed());
        ScanScreen.idleUntil(() -> ((ImageView) activity.findViewById(R.id.restaurant_layout_background)).getDrawable() != null
                && ((ImageView) activity.findViewById(R.id.restaurant_name_logo)).getDrawable() != null);
        // The background comes from the default resource, while the logo is the served image, 4
        // pixels wide.
        assertEquals(R.drawable.default_background_small,
                shadowOf(((ImageView) activity.findViewById(R.id.restaurant_layout_background)).getDrawable()).getCreatedFromResId());
        assertEquals(4, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.restaurant_name_logo)).getDrawable()).getBitmap().getWidth());
    }

    /** The page in the box of a grey upright picture of 240x320, as the camera shows it. */
    private static Bitmap pageAt(Rect box) {
        // Mat takes rows first, so this picture is 240 wide and 320 high; resizing into the
        // submatrix draws the page into the box in place.
        Mat picture = new Mat(320, 240, CvType.CV_8UC4, new Scalar(90, 90, 90, 255));
        Imgproc.resize(ScanScreen.PAGE, picture.submat(box), box.size());
        return ScanScreen.frame(picture);
    }

    /** Where the shown image's centre is drawn, as fractions of the screen's width and height. */
    private float[] drawnCentre() throws Exception {
        // The product of the camera's view matrix and the projection; its last row, divided by its
        // w term, places the image's centre in clip space.
        Matrix4f m = new Matrix4f(engine().getCamera().getViewMatrix(GFXEngine.ROTATIONS.ROTATION_0));
        m.mul(engine().getState().getProjMatrix());
        // Clip space runs from -1 to 1, so x maps as (1 + x) / 2 and y as (1 - y) / 2, flipped
        // because screen rows grow downward; for example x = -1/3 gives 1/3.
        return new float[]{(1 + m.m30 / m.m33) / 2, (1 - m.m31 / m.m33) / 2};
    }

    /** Shows the page in the box; the image is drawn over the page's centre within 3 %. */
    private void followsThePageTo(Rect box) throws Exception {
        // For the box (20, 40, 120, 90) the page centre is at (80/240, 85/320), about (0.33, 0.27)
        // of the screen.
        float[] centre = {(box.x + box.width / 2f) / 240, (box.y + box.height / 2f) / 320};
        ScanScreen.feedUntil(pageAt(box), () -> {
            float[] at = drawnCentre();
            // Stops once the summed distance is under 0.03; if it never gets there, the loop gives
            // up after its 300 tries and the assert below fails.
            return Math.abs(at[0] - centre[0]) + Math.abs(at[1] - centre[1]) < .03;
        });
        assertArrayEquals(centre, drawnCentre(), .03f);
    }

    @Test
    public void theImageIsDrawnOverTheTrackedPageAndALostPageKeepsItInFront() throws Exception {
        recognise();
        shown();
        Object detector = ScanScreen.field(activity, "detector");
        // While the page is tracked, the detector is paused and the scanner stopped.
        assertTrue((Boolean) ScanScreen.field(detector, "paused"));
        assertFalse((Boolean) ScanScreen.field(activity.findViewById(R.id.scanner), "running"));
        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        followsThePageTo(new Rect(20, 40, 120, 90));

        // A blank frame loses the page; the camera then returns to its rest position at z = -2,
        // while the image stays in the scene and the title is cleared.
        ScanScreen.feedUntil(ScanScreen.frame(TestFrames.blank(90)), () -> !(Boolean) ScanScreen.field(activity, "isTracking"));
        assertArrayEquals(new float[]{0, 0, -2}, engine().getCamera().getPosition(), 0);
        assertEquals(1, engine().getScene().getShapes().size());
        assertEquals("", title.getText().toString());

        // The page comes back elsewhere: tracked again, with the restaurant and section named.
        followsThePageTo(new Rect(110, 210, 120, 90));
        assertEquals("Tasca - A", title.getText().toString());
    }

    @Test
    public void theInfoPanelShowsWhatIsKnownOfTheProduct() throws Exception {
        recognise();
        assertEquals(View.INVISIBLE, visibility(R.id.description_panel));
        click(R.id.product_info);
        assertEquals(View.VISIBLE, visibility(R.id.description_panel));
        assertEquals("Fried", text(R.id.description_panel_description_text));
        String nutrition = text(R.id.description_panel_nutrition_table);
        assertTrue(nutrition, nutrition.contains(activity.getString(R.string.protein)) && nutrition.contains(activity.getString(R.string.calories)));
        // The label for a value the product does not give is left out.
        assertFalse(nutrition, nutrition.contains(activity.getString(R.string.hidrates)));
        // Values all zero leave nothing of the product shown before.
        NutritionTable table = activity.findViewById(R.id.description_panel_nutrition_table);
        table.setValues(new NutritionInfo(0, 0, 0, 0, 0));
        assertEquals(activity.getString(R.string.no_info), table.getText().toString());
        AllergenList allergens = activity.findViewById(R.id.description_panel_allergens_list);
        // There is one child per allergen, and the product lists one.
        assertEquals(1, allergens.getChildCount());
        assertEquals("Egg", text(R.id.description_panel_ingredients_text));
        click(R.id.description_panel_close);
        assertEquals(View.INVISIBLE, visibility(R.id.description_panel));

        // Three has no information at all: the panel collapses to one message, and no picture.
        List<Throwable> thrown = new ArrayList<>();
        // Exceptions on the loading threads would not reach the test, so a default handler
        // collects them until both threads end, and it is reset afterwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // From the first product, previous wraps to the last one in the menu, Three in section B.
        click(R.id.prev_button);
        assertEquals("Three", text(R.id.product_name));
        // These are read after the click, so they are the threads started for Three.
        Thread loader = ScanScreen.field(activity, "lastShowProductThread"), predownload = ScanScreen.field(activity, "predownloadThread");
        ScanScreen.idleUntil(() -> !loader.isAlive() && !predownload.isAlive());
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(new ArrayList<>(), thrown);
        assertTrue(engine().getScene().getShapes().isEmpty());
        assertEquals(activity.getString(R.string.info), text(R.id.description_panel_description_title));
        assertEquals(activity.getString(R.string.no_product_info), text(R.id.description_panel_description_text));
        assertEquals(View.GONE, visibility(R.id.description_panel_nutrition_table));
        assertEquals(View.GONE, visibility(R.id.description_panel_ingredients_text));
        // Three has no price, so the label hides.
        assertEquals(View.INVISIBLE, visibility(R.id.priceLabel));
    }

    @Test
    public void controlsHideAfterAWhileAndComeBackOnTouch() throws Exception {
        recognise();
        // hideInfoTimer is a java.util.Timer, which runs in real time, so the real sleeps in this
        // loop let it fire.
        ScanScreen.idleUntil(() -> visibility(R.id.product_info) == View.INVISIBLE);
        assertEquals(View.INVISIBLE, visibility(R.id.camera_button));
        View content = ScanScreen.field(activity, "drawerLayout");
        // A single down event on the drawer layout is enough, and the controls show at once, with
        // no looper turn.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(View.VISIBLE, visibility(R.id.product_info));
        assertEquals(View.VISIBLE, visibility(R.id.camera_button));
    }

    @Test
    public void closingTheScreenCancelsTheHidingTimer() throws Exception {
        Timer timer = ScanScreen.field(activity, "hideInfoTimer");
        controller.pause().stop().destroy();
        // A cancelled java.util.Timer throws IllegalStateException on any new schedule, which
        // shows that destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void nextAndPreviousWalkTheMenuAcrossSections() throws Exception {
        recognise();
        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        // p2 is pruned and the unknown entry has no product, so next goes from One straight to
        // Four, and then over into section B.
        click(R.id.next_button);
        assertEquals("Four", text(R.id.product_name));
        click(R.id.next_button);
        assertEquals("Three", text(R.id.product_name));
        // The section name updates later than the product name, hence the wait.
        ScanScreen.idleUntil(() -> "B".equals(text(R.id.section_name)));
        // The action bar names the restaurant and the section while the page is tracked.
        assertEquals("Tasca - B", title.getText().toString());
        assertEquals(listOf("Three"), listed());
        // From the menu's last product, next wraps to the first.
        click(R.id.next_button);
        assertEquals("One", text(R.id.product_name));
        click(R.id.prev_button);
        assertEquals("Three", text(R.id.product_name));
        ScanScreen.idleUntil(() -> "B".equals(text(R.id.section_name)));
        assertEquals("B", text(R.id.section_name));
    }

    @Test
    public void theDrawerMenuBrowsesSectionsAndOpensProducts() throws Exception {
        DrawerLayout drawer = ScanScreen.field(activity, "drawerLayout");
        View open = activity.getSupportActionBar().getCustomView().findViewById(R.id.open_drawer);
        // The drawer button stays disabled until a menu is recognised.
        assertFalse(open.isEnabled());
        recognise();
        assertTrue(open.isEnabled());
        open.performClick();
        // The host draws no frames, so the drawer's slide is stepped as drawing would step it.
        ScanScreen.idleUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Four is the second product listed, though the section holds an unknown one before it.
        ListView list = activity.findViewById(R.id.drawer_list);
        list.performItemClick(null, 1, 1);
        assertEquals("Four", text(R.id.product_name));

        // The current-section header goes up to the parent section, which lists its subsections A
        // and B.
        click(R.id.current_section);
        ScanScreen.idleUntil(() -> "Menu".equals(text(R.id.section_name)));
        assertEquals(listOf("A", "B"), listed());
        // Clicking a section row opens that section rather than a product.
        list.performItemClick(null, 1, 1);
        ScanScreen.idleUntil(() -> "B".equals(text(R.id.section_name)));
        assertEquals(listOf("Three"), listed());
        list.performItemClick(null, 0, 0);
        assertEquals("Three", text(R.id.product_name));
    }

    @Test
    public void pinchingZoomsTheImageWithinItsBounds() throws Exception {
        recognise();
        Image image = shown();
        View content = ScanScreen.field(activity, "drawerLayout");
        // A spread from 100 to 700 pixels asks for seven times the size; the scale stops at its
        // upper bound of 2.5.
        pinch(content, 100, 700);
        assertEquals(2.5f, image.getScale()[0], 1e-4);
        // The detector stops under its minimum span, so a deep pinch takes two gestures.
        pinch(content, 900, 180);
        // The second gesture carries the scale down to its lower bound of 0.25.
        pinch(content, 900, 180);
        assertEquals(0.25f, image.getScale()[0], 1e-4);
    }

    private void pinch(View view, int fromSpan, int toSpan) {
        // Every event shares the down time t, and the moves come 20 ms apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100));
        // The pointer index goes in the bits above the action, so this is the second pointer going
        // down, at 100 + fromSpan.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100 + fromSpan));
        // Four moves spread the span evenly; for 100 to 700 the second pointer passes 350, 500,
        // 650 and 800, so the last move reaches the target span.
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(touch(t + i * 20, MotionEvent.ACTION_MOVE, 100, 100 + fromSpan + (toSpan - fromSpan) * i / 4));
        // The second pointer lifts first and then the first one, which ends the gesture.
        view.dispatchTouchEvent(touch(t + 100, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100 + toSpan));
        view.dispatchTouchEvent(touch(t + 100, MotionEvent.ACTION_UP, 100));
    }

    /**
     * One pointer per x value, with ids from 0 and all at y = 300, so the span is the gap between
     * the x values.
     */
    private static MotionEvent touch(long time, int action, int... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        // The arguments after the coordinates are meta and button state 0, x and y precision 1,
        // and device, edge flags, source and flags 0.
        return MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thePhotoButtonSavesCameraAndSceneAsAPicture() throws Exception {
        recognise();
        File folder = new File(Environment.getExternalStorageDirectory(), "foodpix");
        View button = activity.findViewById(R.id.camera_button);
        button.performClick();
        // The button is disabled while the picture is taken; feeding the page until it is enabled
        // again lets the capture finish.
        assertFalse(button.isEnabled());
        ScanScreen.feedUntil(page, button::isEnabled);
        // Saved as picture-, then digits, then .png, in a foodpix folder on external storage;
        // exactly one such file must exist.
        File[] pictures = folder.listFiles((dir, name) -> name.matches("picture-\\d+\\.png"));
        assertEquals(1, pictures.length);
        // The picture has the rendered frame's size.
        Bitmap picture = BitmapFactory.decodeFile(pictures[0].getPath());
        assertEquals(engine().getWidth(), picture.getWidth());
        assertEquals(engine().getHeight(), picture.getHeight());
        assertEquals(activity.getString(R.string.picture_taken), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartGoesBackToScanningAndRecognisesAgain() throws Exception {
        recognise();
        click(R.id.restart_button);
        assertEquals(activity.getString(R.string.scan_msg), text(R.id.product_name));
        assertEquals(View.INVISIBLE, visibility(R.id.product_info));
        assertEquals(View.INVISIBLE, visibility(R.id.next_button));
        assertTrue(engine().getScene().getShapes().isEmpty());
        assertNull(ScanActivity.currentRestaurant);
        assertFalse((Boolean) ScanScreen.field(ScanScreen.field(activity, "detector"), "paused"));

        // A second recognition works from the reset state.
        recognise();
        assertEquals("One", text(R.id.product_name));
    }

    @Test
    public void theRestaurantHeaderOpensTheRestaurantDetailsAndTrackingGoesOnAfter() throws Exception {
        recognise();
        click(R.id.restaurant_layout);
        // Pauses and stops the scan screen as the system would when another screen covers it.
        controller.pause().stop();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestaurantActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen is built from the intent the scan screen sent, so the restaurant
        // reaches it as the scan screen passed it.
        ActivityController<RestaurantActivity> details = Robolectric.buildActivity(RestaurantActivity.class, intent).setup();
        Activity restaurant = details.get();
        assertEquals("Tasca", ((TextView) restaurant.findViewById(R.id.restaurant_activity_name)).getText().toString());
        assertEquals("Tapas", ((TextView) restaurant.findViewById(R.id.restaurant_activity_description)).getText().toString());
        assertEquals("m@t.es", ((TextView) restaurant.findViewById(R.id.restaurant_activity_mail_text)).getText().toString());
        assertEquals("91", ((TextView) restaurant.findViewById(R.id.restaurant_activity_phone_text)).getText().toString());
        assertEquals("Mayor 1", ((TextView) restaurant.findViewById(R.id.restaurant_activity_address_text)).getText().toString());
        ImageView logo = restaurant.findViewById(R.id.restaurant_activity_logo);
        ScanScreen.idleUntil(() -> logo.getDrawable() != null);
        assertEquals(4, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertNotNull(((ImageView) restaurant.findViewById(R.id.restaurant_activity_background)).getDrawable());
        details.pause().stop().destroy();

        // After coming back to the scan screen, tracking resumes and follows the page to a new
        // box.
        controller.restart().resume();
        followsThePageTo(new Rect(110, 210, 120, 90));
    }

    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items)
            list.add(item);
        return list;
    }
}
