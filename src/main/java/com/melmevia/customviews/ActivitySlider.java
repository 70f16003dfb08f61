/*
 * Adds a left-hand menu to a FragmentActivity. A FrameLayout inserted into the content frame holds
 * the menu fragment, and the existing content view slides sideways with a property animation. Call
 * setMenuFragment before the first showMenu, and call showMenu only after setContentView. The
 * menuVisible flag is shared by showMenu, hideMenu and the end action of the hide animation.
 */
package com.melmevia.customviews;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Shows a menu Fragment on the left of an activity and slides the activity's own content to the
 * right by the menu's width. The menu lives in a container added beside the content view of the
 * activity the first time it is shown; the fragment is created once and kept while hidden.
 */
public class ActivitySlider {

	private static final int SLIDE_DURATION_MILLIS = 250;
	/**
	 * The tag by which showMenu finds an existing menu fragment, so the fragment is added only
	 * once per FragmentManager.
	 */
	private static final String MENU_FRAGMENT_TAG = "activity_slider_menu";

	private FragmentActivity activity;
	private Class<? extends Fragment> menuFragmentClass;
	private FrameLayout menuContainer;
	private View contentView;
	private boolean menuVisible = false;

	public ActivitySlider(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param menuFragmentClass the Fragment shown as the menu; it is created on the first showMenu
	 */
	public void setMenuFragment(Class<? extends Fragment> menuFragmentClass) {
		this.menuFragmentClass = menuFragmentClass;
	}

	/**
	 * Shows the menu with the given width and slides the content right by the same amount.
	 *
	 * @param widthDp menu width in dp
	 */
	public void showMenu(int widthDp) {
		// dp are turned into pixels using the display density. For example, 240 dp at a density of
		// 2.0 gives 480 px, which is used both as the menu width and as the slide distance.
		int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
				activity.getResources().getDisplayMetrics());
		attachMenuContainer();

		ViewGroup.LayoutParams params = menuContainer.getLayoutParams();
		params.width = widthPx;
		menuContainer.setLayoutParams(params);

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		Fragment menuFragment = fragmentManager.findFragmentByTag(MENU_FRAGMENT_TAG);
		if (menuFragment == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(menuContainer.getId(), Fragment.instantiate(activity, menuFragmentClass.getName()),
					MENU_FRAGMENT_TAG);
			transaction.commitAllowingStateLoss();
			// Running the add at once means the fragment exists before this call returns, so a
			// quick second showMenu finds it by tag instead of adding another.
			fragmentManager.executePendingTransactions();
		}

		menuVisible = true;
		menuContainer.setVisibility(View.VISIBLE);
		// Keeps the menu container last among the content frame's children so it is drawn above
		// them.
		menuContainer.bringToFront();
		contentView.animate().translationX(widthPx).setDuration(SLIDE_DURATION_MILLIS).start();
	}

	/**
	 * Slides the content back over the menu and hides the menu once the slide has ended.
	 */
	public void hideMenu() {
		if (!menuVisible) {
			return;
		}
		menuVisible = false;
		contentView.animate().translationX(0).setDuration(SLIDE_DURATION_MILLIS).withEndAction(new Runnable() {

			@Override
			public void run() {
				// A showMenu during the slide keeps the menu.
				if (!menuVisible) {
					menuContainer.setVisibility(View.GONE);
				}
			}
		}).start();
	}

	public boolean isMenuVisible() {
		return menuVisible;
	}

	/**
	 * Adds the menu container to the activity's content frame, beside the layout set with
	 * setContentView, the first time the menu is needed.
	 */
	private void attachMenuContainer() {
		if (menuContainer != null) {
			return;
		}
		ViewGroup contentFrame = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
		// Child 0 is taken as the content to slide, so this must run after setContentView, while
		// that layout is still the frame's first child.
		contentView = contentFrame.getChildAt(0);

		menuContainer = new FrameLayout(activity);
		// A generated ID lets the fragment transaction target this container by ID.
		menuContainer.setId(ViewCompat.generateViewId());
		// Touches on the menu must not reach the content underneath.
		menuContainer.setClickable(true);
		menuContainer.setVisibility(View.GONE);
		contentFrame.addView(menuContainer, new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.LEFT | Gravity.TOP));
	}
}
