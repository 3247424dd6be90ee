/*
 * Runs a camera screen that scans a printed menu page, then tracks the page and draws the chosen
 * product's picture over it. Each camera frame goes through the vision pipeline set up in onStart,
 * where a detector and a paused tracker are registered. The first detection (onObjectDetected)
 * records the page path in currentId and starts the tracker. It then triggers the chain logo sync,
 * onProductsSync, getSection and onSectionSync, which prunes the section tree and shows its first
 * product. Later navigation (drawer, arrows, back) moves currentSection and currentProduct, and
 * the restart button resets all of this state and resumes detection. A timer hides the overlay
 * controls after inactivity, and the camera button saves a composite picture.
 */
package com.cynorix.foodpix.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cynorix.arneocv.core.ArneoCV;
import com.cynorix.arneocv.feature.ar.ARListener;
import com.cynorix.arneocv.feature.ar.NaturalFeatureTracker;
import com.cynorix.arneocv.feature.detection.DBoW2Detector;
import com.cynorix.arneocv.feature.detection.ObjectDetectorListener;
import com.cynorix.arneocv.utils.Utils;
import com.cynorix.foodpix.R;
import com.cynorix.foodpix.model.Location;
import com.cynorix.foodpix.model.Product;
import com.cynorix.foodpix.model.Restaurant;
import com.cynorix.foodpix.model.Section;
import com.cynorix.foodpix.services.CacheManager;
import com.cynorix.foodpix.services.DownloadManager;
import com.cynorix.foodpix.services.FirebaseListener;
import com.cynorix.foodpix.services.FirebaseService;
import com.cynorix.foodpix.services.StorageService;
import com.cynorix.foodpix.ui.AllergenList;
import com.cynorix.foodpix.ui.NutritionTable;
import com.cynorix.foodpix.ui.Scanner;
import com.cynorix.foodpix.ui.ScannerAnimation;
import com.cynorix.gfxlite.color.RGBA;
import com.cynorix.gfxlite.lights.Light;
import com.cynorix.gfxlite.lights.LightSource;
import com.cynorix.gfxlite.lights.LightType;
import com.cynorix.gfxlite.shapes.Image;
import com.cynorix.gfxlite_android.ui.GFXCameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScanActivity extends GFXCameraActivity implements ARListener, ObjectDetectorListener, FirebaseListener
{
	private static final String TAG = "SCAN_ACTIVITY";
	/**
	 * Gap in pixels between the signature and the right and bottom edges of the saved picture.
	 */
	private static final int signatureMargin = 50;
	/**
	 * Upper bound on the image's x scale during a pinch; the onScale handler clamps to it instead
	 * of scaling further.
	 */
	private static final float maxZoom = 2.5f;
	private static final float minZoom = 0.25f;
	/**
	 * The signature is drawn this fraction of the saved picture's width, with its height scaled to
	 * keep its aspect ratio.
	 */
	private static final float signatureWidthPercent = 0.3f;
	/**
	 * Compared with the time since lastTimeShownInfo on each 3000 ms timer tick, so controls
	 * disappear between 3 and 6 seconds after they were last shown.
	 */
	private static final double HIDING_INFO_WAITING_TIME = 3000.0; // Milliseconds to hide info

	private TextView title, ingredientsText, descriptionText, allergenTitle, descriptionTitle, nutritionTitle, ingredientsTitle, sectionName, toolbar;
    private FirebaseAnalytics mFirebaseAnalytics;
	private Button nextButton, prevButton,cameraButton, infoButton;
	private View restartButton, backButton, priceImage, descriptionPanel, descriptionPanelClose, restaurantLayout;
	private Scanner scanner;
	private FirebaseService fs;
	private DBoW2Detector detector;
	private TextView priceLabel, restaurantName;
	private ImageView restaurantNameLogo, restaurantLayoutBackground;
	private ScrollView descriptionPanelScroll;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private NaturalFeatureTracker nft;
	private Image mImage;
	/**
	 * Products delivered by onProductsSync and passed back to getSection; the restart button sets
	 * this to null.
	 */
	private List<Product> mProducts;
	/**
	 * Product ids that cleanSectionTree strips from the tree; onProductsSync sets it before
	 * requesting the section, so it is present when onSectionSync runs.
	 */
	private List<String> mInactiveProducts;
	/**
	 * Held by each product loader thread while it clears and refills the engine scene, so two
	 * loaders never interleave their clear and add.
	 */
	private final Object mEngineLock = new Object();
	/**
	 * Held by showProduct and onObjectDetected so a detection and a product switch do not run
	 * their state updates at the same time.
	 */
	private final Object mUIUpdateLock = new Object();
	/**
	 * Path of the recognized page; null means nothing is recognized yet, which lets
	 * onObjectDetected act and keeps touches and the hide check from touching the controls.
	 */
	private String currentId; 
	/**
	 * Set by the tracker callbacks; while false, poses are ignored and the toolbar is blank.
	 */
	private boolean isTracking = false;

	private AllergenList allergenList;
	private NutritionTable nutritionTable;

	// Animation variables
	private double lastTimeShownInfo;
	Timer hideInfoTimer;
	TimerTask checkHidingInfoTask;
	
	// Caches
	private Thread lastShowProductThread; 
	private Thread predownloadThread;

	private ArneoCV arneoCV;
	
	private ScaleGestureDetector mGestureDetector;

	private Section currentSection;
	private Product currentProduct;
	/**
	 * Static, so the value is shared by every instance of this activity; the restaurant layout
	 * handler reads it to fill the intent extras.
	 */
	public static Restaurant currentRestaurant;
	
	/**
	 * Runs on the UI thread each timer tick. Example: shown at 1000 and checked at 4100 gives diff
	 * 3100 > 3000, so hideInfo runs, and because hideInfo resets lastTimeShownInfo to 0 it is not
	 * called again until showInfo.
	 */
	private void checkHideControls()
	{	
		double diff = System.currentTimeMillis() - lastTimeShownInfo;
		if (currentId != null && lastTimeShownInfo > 0 && diff > HIDING_INFO_WAITING_TIME)
		{
			hideInfo();
		}	
	}

	/**
	 * Removes products whose id is in mInactiveProducts and detaches sections left empty from
	 * their parent. A section with a product list is treated as a leaf; otherwise its subsections
	 * are cleaned first, so emptiness propagates upward. The cleaned flag makes a second sync of
	 * the same tree a no-op. Null product entries are kept.
	 */
	private void cleanSectionTree(Section s)
	{
		if (!s.isCleaned()) //Avoiding recursive repetition
		{
			if (s.getProducts() != null)
			{
				for (int i = 0; i < s.getProducts().size(); i++)
				{
					if (s.getProducts().get(i) != null && mInactiveProducts.contains(s.getProducts().get(i).getId()))
					{
						// Stepping i back after a removal makes the element that shifted into slot
						// i get checked: for [A, B, C] with B inactive, i=1 removes B and the next
						// check is C at index 1.
						s.getProducts().remove(i);
						--i;
					}
				}
				
				// A root section (no parent) is kept even when it ends up with no products.
				if (s.getProducts().size() == 0 && s.getParent() != null)
				{
					s.getParent().getSubsections().remove(s);
				}
			}
			else if (s.getSubsections() != null)
			{
				// Iterate over a copy because the recursion may remove subsections
				List<Section> tmpList = new ArrayList<Section>(s.getSubsections());
				for (Section ss : tmpList) 
				{
					cleanSectionTree(ss);
				}
				// Runs after all children were cleaned, so a parent whose every child was detached
				// is itself detached from the grandparent.
				if (s.getSubsections().size() == 0 && s.getParent() != null)
				{
					s.getParent().getSubsections().remove(s);
				}
			}
			
			s.setCleaned(true);
		}
	}
	
	private void hideArrows()
	{
		setArrowsVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fades four controls over one second, then the listener makes six views invisible, including
	 * the price label and image, which are not animated. Clearing lastTimeShownInfo first stops
	 * the timer from calling this again.
	 */
	private void hideInfo() {
	    AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f ) ;
	    fadeOut.setDuration(1000);
	    fadeOut.setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	infoButton.setVisibility(View.INVISIBLE);
	        	title.setVisibility(View.INVISIBLE);
	        	restartButton.setVisibility(View.INVISIBLE);
				cameraButton.setVisibility(View.INVISIBLE);
				priceLabel.setVisibility(View.INVISIBLE);
				priceImage.setVisibility(View.INVISIBLE);
	        }
			@Override
	        public void onAnimationRepeat(Animation animation) {
	        }

	        @Override
	        public void onAnimationStart(Animation animation) {
	        }
	    });
		lastTimeShownInfo = 0;
	    infoButton.startAnimation(fadeOut);
	    title.startAnimation(fadeOut);
	    restartButton.startAnimation(fadeOut);
	    cameraButton.startAnimation(fadeOut);

	}

	/**
	 * Posted to the UI thread because it is called from sync callbacks as well as click handlers.
	 * It rebuilds the drawer from currentSection: subsection names when there are subsections,
	 * otherwise the names of its non-null products, the same filtering onItemClick uses to map a
	 * row back to a product. currentSection must be non-null when the runnable runs.
	 */
	private void refreshMenu() 
	{	
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				updateToolbar();
				
				sectionName.setText(currentSection.getName());
				
				// At the top of the tree there is nothing to go back to, so the back control is
				// hidden.
				if (currentSection.getParent() == null)
				{
					backButton.setVisibility(View.INVISIBLE);
				}
				else
				{
					backButton.setVisibility(View.VISIBLE);
				}
				
				List<String> list = new ArrayList<String>();
				if (currentSection.getSubsections() != null)
				{
					for (Section s : currentSection.getSubsections())
					{
						list.add(s.getName());
					}
				}
				else
				{
					for (Product p : currentSection.getProducts())
					{
						if (p != null)
						{
							list.add(p.getName());
						}
					}				
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ScanActivity.this, android.R.layout.simple_list_item_1, list);
				drawerList.setAdapter(adapter);
				drawerList.postInvalidate();
				mLayout.findViewById(R.id.drawer).postInvalidate();
			}
		});
	}
	
	private void setArrowsVisibility(int visibility)
	{
		prevButton.setVisibility(visibility);
		nextButton.setVisibility(visibility);
	}
	private void showArrows()
	{
		setArrowsVisibility(View.VISIBLE);
	}
	/**
	 * Price controls appear only for a product with a non-zero price. Resetting the timestamp
	 * restarts the hide countdown.
	 */
	private void showInfo() {
		Log.d("SCAN", "showInfo");
		infoButton.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		restartButton.setVisibility(View.VISIBLE);
		cameraButton.setVisibility(View.VISIBLE);
		if (currentProduct != null && currentProduct.getPrice() != 0.0f)
		{
			priceLabel.setVisibility(View.VISIBLE);
			priceImage.setVisibility(View.VISIBLE);
		}
		lastTimeShownInfo = System.currentTimeMillis();

	}
	
	/**
	 * Swaps the product in two parts. A background thread fetches the picture, which may block,
	 * and replaces the scene under mEngineLock; the views, drawer and download queue are updated
	 * at once on the calling thread. Interrupting the previous loader lets a newer selection win
	 * when the older one has not yet reached the scene.
	 */
	private synchronized void showProduct(final Product p)
	{
		synchronized(mUIUpdateLock)
		{

			if (lastShowProductThread != null && lastShowProductThread.isAlive())
				lastShowProductThread.interrupt();		
			lastShowProductThread = new Thread()
			{
				public void run()
				{
					
					synchronized (mEngineLock) 
					{
						// An interrupted loader leaves the scene untouched, so it cannot clear
						// what a newer loader added; the check is made once, before the clear.
						if (isInterrupted()) return;
						mEngine.getScene().clear();
						
							
						mImage = p.getImage(); // Might return null
						
						if (mImage != null)
							mEngine.getScene().add(mImage);
					}
				}
			};
			lastShowProductThread.start();
			
			// Must be set before setProductName and showInfo, which both read currentProduct.
			currentProduct = p;
			showArrows();
			setProductName();
			showInfo();
			
			restartButton.setVisibility(View.VISIBLE);
			
			// Unlocking the drawer and enabling the toolbar button here ties menu access to having
			// shown a product; the restart handler locks both again.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			getSupportActionBar().getCustomView().findViewById(R.id.open_drawer).setEnabled(true);
			infoButton.setVisibility(View.VISIBLE);


			updateDescriptionPanel(p);
			DownloadManager.getInstance(this).updateQueue(currentSection, currentProduct);
			
			// Captured so the neighbor fetch uses the section in effect at this call, even if
			// currentSection changes before the thread runs.
			final Section section = currentSection;
			
			if (predownloadThread != null && predownloadThread.isAlive())
				predownloadThread.interrupt();
			predownloadThread = new Thread()
			{
				public void run()
				{
					// Fetches the pictures of the next and previous products and drops the
					// results.
					section.getNextProduct(p).getImage();
					section.getPreviousProduct(p).getImage();
				}
			};
			predownloadThread.start();
		}
	}
	
	/**
	 * The Timer thread cannot touch views, so each tick posts checkHideControls to the UI thread.
	 * hideInfoTimer is cancelled in onDestroy.
	 */
	private void startHidingInfoTimer()
	{
		hideInfoTimer = new Timer();
		checkHidingInfoTask = new TimerTask() 
		{
			@Override
			public void run() 
			{
				runOnUiThread(new Runnable() 
				{	
					@Override
					public void run() 
					{
						checkHideControls();
					}
				});
			}
		};
		hideInfoTimer.scheduleAtFixedRate(checkHidingInfoTask, 0, 3000);
		// Putting the timestamp ten seconds ahead makes diff negative at first: started at T, a
		// tick at T+9000 sees diff = -1000.
		lastTimeShownInfo = System.currentTimeMillis() + 10000; // Delay the first hide by 10 seconds
	}

	/**
	 * Every section is first made visible, then each field either fills its section or leaves a
	 * no_info text. If none of description, nutrition, allergens or ingredients has data, the
	 * sections collapse into one no_product_info message under the info title. The scroll resets
	 * to the top so a new product's details start at the top.
	 */
	private void updateDescriptionPanel(Product p)
	{
		boolean isEverythingEmpty = true;
		descriptionTitle.setText(getString(R.string.description));
		
		nutritionTitle.setVisibility(View.VISIBLE);
		ingredientsTitle.setVisibility(View.VISIBLE);
		allergenTitle.setVisibility(View.VISIBLE);
		
		nutritionTable.setVisibility(View.VISIBLE);
		ingredientsText.setVisibility(View.VISIBLE);
		allergenList.setVisibility(View.VISIBLE);
		
		if (p.getDesc() == null || p.getDesc().isEmpty())
		{
			descriptionText.setText(getString(R.string.no_info));
		}
		else
		{
			isEverythingEmpty = false;
			descriptionText.setText(p.getDesc());
			descriptionText.setVisibility(View.VISIBLE);
			descriptionTitle.setVisibility(View.VISIBLE);
		}
		
		// Nutrition counts as missing when it is null or when kcal, hidrates, lipid and protein
		// are all zero.
		if (p.getNutritionInfo() == null || 
				( p.getNutritionInfo().getKcal() == 0 && p.getNutritionInfo().getHidrates() == 0 && 
				p.getNutritionInfo().getLipid() == 0 && p.getNutritionInfo().getProtein() == 0))
		{
			nutritionTable.setValues(null);
		}
		else
		{
			isEverythingEmpty = false;
			nutritionTable.setValues(p.getNutritionInfo());
			nutritionTable.setVisibility(View.VISIBLE);
			nutritionTitle.setVisibility(View.VISIBLE);
		}
		
		// An allergen list that is non-null but empty still counts as data; only null hides this
		// section.
		if (p.getAllergens() != null)
		{
			isEverythingEmpty = false;
			allergenList.setAllergens(p.getAllergens());
			allergenList.setVisibility(View.VISIBLE);
			allergenTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			allergenList.setVisibility(View.GONE);
			allergenTitle.setVisibility(View.GONE);
		}
		
		if (p.getIngredients() == null || p.getIngredients().isEmpty())
		{
			ingredientsText.setText(getString(R.string.no_info));

		}
		else
		{
			isEverythingEmpty = false;
			ingredientsText.setText(p.getIngredients());
			ingredientsText.setVisibility(View.VISIBLE);
			ingredientsTitle.setVisibility(View.VISIBLE);
		}
		
		if (isEverythingEmpty)
		{
			nutritionTable.setVisibility(View.GONE);
			nutritionTitle.setVisibility(View.GONE);
			ingredientsText.setVisibility(View.GONE);
			ingredientsTitle.setVisibility(View.GONE);
			allergenList.setVisibility(View.GONE);
			allergenTitle.setVisibility(View.GONE);
			
			descriptionTitle.setVisibility(View.VISIBLE);
			descriptionTitle.setText(getString(R.string.info));
			
			descriptionText.setText(getString(R.string.no_product_info));
			descriptionText.setVisibility(View.VISIBLE);
		}
		
		descriptionPanelScroll.scrollTo(0, 0);
		
		if (p.getPrice() != 0)
		{
			// The float price is concatenated with a currency sign, so 4.5f shows as "4.5"
			// followed by the sign.
			priceLabel.setText(p.getPrice() + "\u20ac");
			priceLabel.setVisibility(View.VISIBLE);
			priceImage.setVisibility(View.VISIBLE);
		}
		else
		{
			priceLabel.setVisibility(View.INVISIBLE);
			priceImage.setVisibility(View.INVISIBLE);
		}		
	}
	/**
	 * Blank while not tracking; shows "restaurant - section" once both are known; otherwise the
	 * text is left as it was.
	 */
	private void updateToolbar()
	{
		if (!isTracking)
		{
			toolbar.setText("");
		}
		else if (currentRestaurant != null && currentSection != null)
		{
			toolbar.setText(currentRestaurant.getName() + " - " + currentSection.getName());
		}
	}

	@Override	
	public void onConfigurationChanged(Configuration newConfig) 
	{
	  super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Called from the capture thread, so the flash panel is shown and faded over 500 ms on the UI
	 * thread and then removed from layout.
	 */
	public void flashScreen()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View v = findViewById(R.id.flash_panel);
				assert v != null;
				v.setVisibility(View.VISIBLE);
			    AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f ) ;
			    fadeOut.setDuration(500);
			    fadeOut.setAnimationListener(new Animation.AnimationListener() {
			        @Override
			        public void onAnimationEnd(Animation animation) {
			        	v.setVisibility(View.GONE);
			        }
					@Override
			        public void onAnimationRepeat(Animation animation) {
			        }
			        @Override
			        public void onAnimationStart(Animation animation) {
			        }
			    });
			    v.startAnimation(fadeOut);
			}
		});
	}
    /**
     * Sets up the immersive window, registers this activity as the Firebase listener and logs an
     * app_open event. It then adds the drawer layout to mLayout and wires every control. The
     * controls start in the scan state: drawer locked, arrows, info and restart hidden, and the
     * scan prompt showing. nft and detector, used by the restart handler, are created later in
     * onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        getWindow().getDecorView().setSystemUiVisibility(
        		View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        		);

        // Wait until the screen is on
        while (!pm.isScreenOn()) {
            try {
            	Thread.sleep(100);               
            } catch (InterruptedException e) { }
        }

    	fs = FirebaseService.get(this);
    	fs.setListener(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Send a test message.

        Bundle b = new Bundle();
        b.putString("Test", "This is a test string");
        mFirebaseAnalytics.logEvent("app_open", b);
        Log.d(TAG, "Analytics sent");
        // The drawer stays locked closed until showProduct unlocks it.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_scan, null);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        
        drawerList = drawerLayout.findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// A row is a subsection when the current section has subsections, so tapping it
				// descends one level and rebuilds the list.
				if (currentSection.getSubsections() != null) 
				{
				
					currentSection = currentSection.getSubsections().get(position);
					refreshMenu();
				}
				else
				{
					// The list shows only the non-null products, so the position counts those.
					List<Product> shown = new ArrayList<Product>(currentSection.getProducts());
					shown.removeAll(Collections.singleton(null));
					// Positions count only non-null products, as refreshMenu lists them: for [A,
					// null, C], the second row is position 1 and picks C.
					Product p = shown.get(position);
					if (p != null)
					{
						showProduct(p);
						drawerLayout.closeDrawers();
					}
				}
			}
		});
        mLayout.addView(drawerLayout);
    	restaurantName = findViewById(R.id.restaurant_name);
    	restaurantLayoutBackground = findViewById(R.id.restaurant_layout_background);
    	restaurantNameLogo = findViewById(R.id.restaurant_name_logo);
    	title = findViewById(R.id.product_name);
    	priceImage = findViewById(R.id.priceImage);
    	priceLabel = findViewById(R.id.priceLabel);
        sectionName = findViewById(R.id.section_name);
        
        descriptionText = findViewById(R.id.description_panel_description_text);
        descriptionTitle = findViewById(R.id.description_panel_description_title);
        
        nutritionTable = findViewById(R.id.description_panel_nutrition_table);
        nutritionTitle = findViewById(R.id.description_panel_nutrition_title);
        
        allergenList = findViewById(R.id.description_panel_allergens_list);
        allergenTitle = findViewById(R.id.description_panel_allergens_title);
        
        ingredientsText = findViewById(R.id.description_panel_ingredients_text);
        ingredientsTitle = findViewById(R.id.description_panel_ingredients_title);
        
        descriptionPanelScroll = findViewById(R.id.description_panel_scroll);
		// Pinch zoom on the scene picture, clamped using the x component of its scale. Example:
		// scale 2.0 with factor 1.5 gives 3.0 > 2.5, so the scale is set to 2.5 rather than
		// multiplied.
		mGestureDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            float originalFactor;
        	@Override
			public boolean onScale(ScaleGestureDetector detector) 
            {
                if (mImage != null)
                {

					if (detector.getScaleFactor() * mImage.getScale()[0] > maxZoom)
						mImage.setScale(maxZoom);
					else if (detector.getScaleFactor() * mImage.getScale()[0] < minZoom)
						mImage.setScale(minZoom);
                	else 
                		mImage.scale(detector.getScaleFactor());
                }

				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) 
			{
				// Returning false when there is no picture makes the detector ignore the rest of
				// that gesture.
				if (mImage != null)
				{
					originalFactor = mImage.getScale()[0];
					return true;
				}
				return false;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) 
			{
				
			}
        });
        scanner = findViewById(R.id.scanner);
        
        // Every touch feeds the pinch detector and, once a page is recognized, shows the controls
        // again. Returning false leaves the event unconsumed, so the drawer still handles it.
        drawerLayout.setOnTouchListener(new View.OnTouchListener() 
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				mGestureDetector.onTouchEvent(event);
				
				if (currentId != null)
					showInfo();
				
				return false;
			}
		});

        // The scanner sweep repeats every second without end until onTrackingStarted stops the
        // scanner.
        final ScannerAnimation animation = new ScannerAnimation(scanner);
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		        animation.setDuration(1000);
		        animation.setRepeatCount(Animation.INFINITE);
		        scanner.startAnimation(animation);
			}
		});

        
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The neighbor is taken from the old section before switching, since it may lie in
				// the next section; the difference check then moves currentSection to match and
				// rebuilds the drawer.
				Product np = currentSection.getNextProduct(currentProduct);
				if (currentSection.isNextProductDifferentSection(currentProduct))
				{
					currentSection = currentSection.getNextSection();
					refreshMenu();
				}

				showProduct(np);
			}
		});
        
        prevButton = findViewById(R.id.prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{      
				Product np = currentSection.getPreviousProduct(currentProduct);
				if (currentSection.isPreviousProductDifferentSection(currentProduct))
				{
					currentSection = currentSection.getPreviousSection();
					refreshMenu();
				}
				showProduct(np);
			}
		});
        
        backButton = findViewById(R.id.current_section);
        // Moves the drawer up one level; it does nothing at the root or before any section exists.
        backButton.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) 
			{
				if (currentSection == null || currentSection.getParent() == null) return;
				
				currentSection = currentSection.getParent();
				refreshMenu();
			}
		});
        

        // The action bar shows a custom layout whose title view becomes the toolbar text and whose
        // button toggles the drawer; the button stays disabled until showProduct enables it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);
		toolbar = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
		final Button openDrawer = (Button)getSupportActionBar().getCustomView().findViewById(R.id.open_drawer); 
		openDrawer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						if (drawerLayout.isDrawerOpen(Gravity.START))
							drawerLayout.closeDrawers();
						else
							drawerLayout.openDrawer(Gravity.START);
					}
				});
			}
		});
		openDrawer.setEnabled(false);

        descriptionPanel = findViewById(R.id.description_panel);

		infoButton = findViewById(R.id.product_info);
		infoButton.setVisibility(View.INVISIBLE);
		// The info button only toggles the description panel once a product is shown.
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentProduct != null) {
					if (descriptionPanel.getVisibility() == View.VISIBLE)
                    {
                        descriptionPanel.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        descriptionPanel.setVisibility(View.VISIBLE);
                    }
				}

			}
		});

		cameraButton = findViewById(R.id.camera_button);
		cameraButton.setVisibility(View.INVISIBLE);
		// Disabling the button stops a second capture from starting; the UI runnable at the end
		// enables it again whether or not the save worked. The capture runs on its own thread
		// because it takes screenshots, composes bitmaps and writes a file.
		cameraButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				cameraButton.setEnabled(false);
				new Thread()
				{	
					public void run()
					{
						Bitmap camera = takeScreenshot();
						Bitmap gfx = mEngine.takeScreenshot();

						AudioManager mgr = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
						// The click sound plays only when the notification stream volume is
						// non-zero.
						if (mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0)
						{
							//Reproducing Camera Sound
							MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
							// The player is released once the sound has played.
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {
									player.release();
								}
							});
							mp.start();

						}
						
						flashScreen();
						Bitmap finalMixedImage = Bitmap.createBitmap(gfx.getWidth(), gfx.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(finalMixedImage);
						// The camera frame is cropped top and bottom so its aspect ratio matches
						// the GL frame. The margin is half the extra height, in camera pixels, once
						// the GL frame is scaled to the camera width: a 720x1280 camera and a
						// 1080x1800 GL frame give 1280 - 1800/1.5 = 80, so 40 is cut from each side
						// (source rows 40 to 1240).
						int displacementHeight = (int)(camera.getHeight() - gfx.getHeight() * ((float)camera.getWidth() / gfx.getWidth())) / 2; 
						// The cropped camera frame fills the output, reaching one pixel past the
						// top and bottom edges.
						c.drawBitmap(camera, new Rect(0,displacementHeight , camera.getWidth(), camera.getHeight() - displacementHeight), new Rect(0, -1, finalMixedImage.getWidth(), finalMixedImage.getHeight() + 1), null);
						// The GL frame is drawn over the camera frame at full size, so its
						// transparent areas let the camera image through.
						c.drawBitmap(gfx, new Rect(0, 0, gfx.getWidth(), gfx.getHeight()), new Rect(0, 0, finalMixedImage.getWidth(), finalMixedImage.getHeight()), null);
						// Signature 
						Bitmap signature = BitmapFactory.decodeResource(getResources(), R.drawable.foodpix_firma);
						// Example: a 1080-wide picture and a 400x100 signature give left
						// 1080*0.7-50 = 706 and right 1030, so the width is 324; the height is
						// 100*(324/400) = 81, ending 50 px above the bottom.
						c.drawBitmap(signature, new Rect(0, 0, signature.getWidth(), signature.getHeight()), new Rect((int)(finalMixedImage.getWidth() * (1 - signatureWidthPercent) - signatureMargin), 
								finalMixedImage.getHeight() - signatureMargin - (int)(signature.getHeight() * (finalMixedImage.getWidth() * signatureWidthPercent / signature.getWidth())),  
								finalMixedImage.getWidth() - signatureMargin, finalMixedImage.getHeight() - signatureMargin)
						, null);
						
						// Pictures go into a folder under external storage, which is created on
						// the first save.
						String dirpath = Environment.getExternalStorageDirectory() + File.separator + "foodpix";
						File dir = new File(dirpath);
						if(!dir.exists())
						    dir.mkdirs();

						FileOutputStream fout = null;
						boolean saved = false;
						try {
							// The current time in milliseconds makes each file name distinct
							// across captures.
							String path = dirpath + File.separator +  "picture-" + System.currentTimeMillis() + ".png";
							fout = new FileOutputStream(new File(path));
							finalMixedImage.compress(Bitmap.CompressFormat.PNG, 100, fout);
							fout.close();
							// Scanning the file adds it to the media store so gallery apps can
							// list it.
							MediaScannerConnection.scanFile(getApplicationContext(), new String[] {path}, new String[] {null}, null);
							saved = true;
						
						} catch (IOException e) {
							Log.e("Camera", e.getMessage());
						} finally {
						    if (fout != null) {
						        try {
						            fout.close();
						        } catch (IOException e) {
						            Log.e("Camera", e.getMessage(), e);
						        }
						    }
						}
						Log.i("Camera", "Picture taken");
						
						final boolean pictureSaved = saved;
						runOnUiThread(new Runnable()
						{

							@Override
							public void run() 
							{
								// The message is shown only when the file was written.
								if (pictureSaved)
									Toast.makeText(getApplicationContext(), R.string.picture_taken, Toast.LENGTH_SHORT).show();
								cameraButton.setEnabled(true);
							}
						});
					}
				}.start();
			}
		});

        restartButton = findViewById(R.id.restart_button);
        // Returns to the scan state: caches and download queue are cleared, the scene loader is
        // stopped, and the product, section, restaurant and page state are reset. currentId = null
        // lets onObjectDetected act again. The tracker is reinitialized and paused so it sends no
        // poses, and the scanner and detector resume, the detector having been paused by
        // onTrackingStarted.
        restartButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				CacheManager.clear();
				DownloadManager.clear();
				// A scene loader still waiting for its picture stops, so it adds none after the clear.
				if (lastShowProductThread != null)
					lastShowProductThread.interrupt();
				mProducts = null;
				mImage = null;
				currentRestaurant = null;
				currentSection = null;
				currentProduct = null;
				mEngine.getScene().clear();
				currentId = null;
				isTracking = false;
				updateToolbar();
				hideArrows();
				showScanLabel();
				restartButton.setVisibility(View.INVISIBLE);
				infoButton.setVisibility(View.INVISIBLE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				getSupportActionBar().getCustomView().findViewById(R.id.open_drawer).setEnabled(false);
				nft.reinitialize();
				nft.pause();
				scanner.start();
				detector.start();
			}
		});
        // Initial visibility for the scan state before anything is detected.
        restartButton.setVisibility(View.INVISIBLE);
		descriptionPanel.setVisibility(View.INVISIBLE);

        hideArrows();
        showScanLabel();

		restaurantLayout = findViewById(R.id.restaurant_layout);
		// Opens the restaurant screen with its name, description and id. Contact details come from
		// whichever location the locations map yields first, and are left out when there are none.
		restaurantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (currentRestaurant != null) {
					Intent i = new Intent(ScanActivity.this, RestaurantActivity.class);
					i.putExtra("name", currentRestaurant.getName());
					i.putExtra("description", currentRestaurant.getDescription());
					i.putExtra("id", currentRestaurant.getId());

					if (currentRestaurant.getLocations() != null && !currentRestaurant.getLocations().values().isEmpty()) {
						Location location = new ArrayList<>(currentRestaurant.getLocations().values()).get(0);
						i.putExtra("mail", location.getMail());
						i.putExtra("address", location.getAddress());
						i.putExtra("phone", location.getPhone());
					}

					startActivity(i);
				}
			}
		});
        
        descriptionPanelClose = findViewById(R.id.description_panel_close);
        descriptionPanelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionPanel.setVisibility(View.INVISIBLE);
            }
        });
        
        startHidingInfoTimer();
        
        // Each lifecycle step records this activity's state in ActivityStatus.
        ActivityStatus.setState(this, ActivityStatus.STATES.CREATED);
    }
    
    @Override
	protected void onDestroy() 
    {
    	super.onDestroy();
    	// The hiding timer's thread holds this activity until it is cancelled.
    	hideInfoTimer.cancel();
        ActivityStatus.setState(this, ActivityStatus.STATES.DESTROYED);
	}

	@Override
	public void onNewCameraPose(float[] poseMatrix) 
	{
		if (isTracking)
			mEngine.getCamera().setMatrix(poseMatrix);
	}
	
	@Override
	public void onNewDetectedBounds()
	{

	}

	@Override
	public synchronized void onObjectDetected(String id)
	{
		synchronized (mUIUpdateLock) 
		{
			if (currentId == null)
			{	
				// Detection id format: "<path>;<page>"
				final String[] splits = id.split(";");
				String currentId = splits[0];
				String[] currentIdSplits = currentId.split("/");
				// Drop the last path segment when it is a "web" variant
				if (currentIdSplits[currentIdSplits.length - 1].contains("web"))  {
					currentId = currentId.substring(0, currentId.lastIndexOf("/"));
				}
				final String restaurant  = currentIdSplits[0];
				// The text after the semicolon must be an integer, or parseInt throws a
				// NumberFormatException.
				final int page = Integer.parseInt(splits[1]);
				
				this.currentId = currentId;		
				
				// The tracker starts before the logo sync finishes; its substitution file is set
				// in the sync callback.
				nft.start();
   			
				StorageService.getInstance(this).syncLogo(id, new StorageService.SyncListener()
				{
					@Override
					public void onFinish(StorageService.StorageSyncStatus status) 
					{
						// The products and restaurant requests start only after the logo sync, and
						// their answers arrive in onProductsSync and onRestaurantSync.
						fs.downloadProducts(restaurant);
						fs.getRestaurant(restaurant);
						// The logo path uses the unstripped path before the semicolon, not the
						// shortened currentId.
						nft.setSubstitutionFile(StorageService.getPathFromFoodpixDirectoryForFile("logos/" + splits[0] + "/logo.bin"), page);
					}
				});
			}
		}
	}

	@Override
	public void onObjectUndetected() 
	{
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
        ActivityStatus.setState(this, ActivityStatus.STATES.PAUSED);
	}

	@Override
	public void onProductsSync(List<Product> products, List<String> inactiveProducts) 
	{
		mProducts = products;
		mInactiveProducts = inactiveProducts;
		
		fs.getSection(currentId, this.mProducts);
	}

	@Override
	public void onRestaurantSync(final Restaurant r) 
	{
        currentRestaurant = r;
		Log.d("SCAN", "onRestaurantSync: " + r.getName());
		restaurantName.setText(r.getName());
		updateToolbar();

		StorageService.getInstance(this).syncRestaurant(r, new StorageService.SyncListener() {
            public int count = 0;
			@Override
			public void onFinish(StorageService.StorageSyncStatus status)
			{
                count++;
                // Load the images once both background and logo syncs have finished
                if (count == 2) {

                    if (r.hasBackground()) {
                        Utils.loadImageAsync(StorageService.getPathFromFoodpixDirectoryForFile("restaurants/" + r.getId() + "/background.png"), new Utils.LoadImageListener() {
                            @Override
                            public void imageLoaded(final Bitmap b) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        restaurantLayoutBackground.setImageBitmap(b);
                                    }
                                });
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                restaurantLayoutBackground.setImageResource(R.drawable.default_background_small);
                            }
                        });
                    }

                    if (r.hasLogo()) {
                        Utils.loadImageAsync(StorageService.getPathFromFoodpixDirectoryForFile("restaurants/" + r.getId() + "/logo.png"), new Utils.LoadImageListener() {
                            @Override
                            public void imageLoaded(final Bitmap b) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        restaurantNameLogo.setImageBitmap(b);
                                    }
                                });
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                restaurantNameLogo.setImageResource(R.drawable.default_logo);
                            }
                        });
                    }
                }
            }
        });
	}

    @Override
    protected void onResume() {
        super.onResume();

        ActivityStatus.setState(this, ActivityStatus.STATES.RUNNING);
    }
    
	@Override
	public void onSectionSync(Section section) 
	{
		if (section == null) 
		{
    		Toast.makeText(ScanActivity.this, this.getString(R.string.empty_section), Toast.LENGTH_LONG).show();
			return;
		}
		
		currentSection = section;
		Section s = currentSection;
		while (s.getParent() != null) 
		{
			s = s.getParent();
		}
		cleanSectionTree(s);
		
		if (currentSection == null) 
		{
    		Toast.makeText(ScanActivity.this, this.getString(R.string.empty_section), Toast.LENGTH_LONG).show();
			return;
		}
		updateToolbar();

		Log.d("SCAN", "onSectionSync: " + section.getName());
		
		// Follows the first subsection down until it reaches a section with a product list.
		while (currentSection.getProducts() == null)
			currentSection = currentSection.getSubsections().get(0);

		Product p = currentSection.getProducts().get(0);
		// A null first entry shows no product, but the drawer is still rebuilt.
		if (p != null)
			showProduct(p);
		refreshMenu();
	}

	@Override
    protected void onStart() {
    	super.onStart();
    	// The features are set up on the first start only, so tracking goes on after a return.
    	if (arneoCV != null)
    		return;
    	arneoCV = new ArneoCV(mCamera.getParameters());
    	setFrameListener(new GFXCameraActivity.FrameListener() {

			@Override
			public long onFrame(long dataPtr) {
				return arneoCV.processFrame(dataPtr, getWindowManager().getDefaultDisplay().getRotation()).dataAddr();
			}
    	});
    	detector = new DBoW2Detector(StorageService.getPathFromFoodpixDirectoryForFile("classifier/classifier"));
    	arneoCV.addFeature(detector);
    	nft = new NaturalFeatureTracker(this);
		nft.pause();
    	arneoCV.addFeature(nft);
    	detector.addListener(this);
    	mEngine.getLights().set(0, new Light(LightType.AMBIENT, 0, 0, -10, LightSource.POSITIONAL, RGBA.white));
	};

	@Override
	protected void onStop() {
	    super.onStop();
	    ActivityStatus.setState(this, ActivityStatus.STATES.STOPPED);
	};
	@Override
	public void onTrackingLost() {
		isTracking = false;
		updateToolbar();
		if (mImage != null)
		{
			mEngine.getCamera().setManualViewMatrix(false);
			mEngine.getCamera().translateTo(0, 0, -2);
			mEngine.getCamera().rotateTo(0, 180, 90);
		}
	}
	@Override
	public void onTrackingStarted() {
		lastTimeShownInfo = System.currentTimeMillis() + 10000;
		isTracking = true;
		updateToolbar();
		detector.pause();
		scanner.stop();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{        
	    if(hasFocus)
			getWindow().getDecorView().setSystemUiVisibility(
	        		View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	        		);
	}
	
    /**
     * Requires a non-null currentProduct; showProduct sets it before calling this.
     */
    public void setProductName() {
    	title.setVisibility(View.VISIBLE);
    	title.setText(currentProduct.getName());
    }
    
    /**
     * Puts the title back to the scan prompt and hides the product info and price controls.
     */
    public void showScanLabel() {
    	infoButton.setVisibility(View.INVISIBLE);
		priceLabel.setVisibility(View.INVISIBLE);
		priceImage.setVisibility(View.INVISIBLE);
		title.setVisibility(View.VISIBLE);
    	title.setText(getString(R.string.scan_msg));
    }
}
