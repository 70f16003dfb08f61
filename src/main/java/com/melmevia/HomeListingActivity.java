/*
 * Shows the logged-in user's stores (teams), scoped by a division, region and location chosen
 * according to the stored role ID, and keeps that local data in step with the server. Startup work
 * runs from a posted runnable. It wires the views, then either starts a sync or, when offline,
 * shows local data at once. A sync is a full entity hierarchy download when no user record exists
 * locally, otherwise a pull-to-refresh. A successful hierarchy download and both sync callbacks
 * end in displayData, which takes the first entry at the role's starting level and cascades down
 * to the store list, keeping each level's full list as its label's tag for a picker. The
 * hideSyncBar flag separates the first sync from later manual refreshes, and locationDTO lets the
 * list be rebuilt after store details close.
 */
package com.melmevia;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melmevia.adapters.StoreListAdapter;
import com.melmevia.customviews.ActivitySlider;
import com.melmevia.customviews.Header;
import com.melmevia.dao.CompanyDAO;
import com.melmevia.dao.DivisionDAO;
import com.melmevia.dao.LocationDAO;
import com.melmevia.dao.RegionDAO;
import com.melmevia.dao.TeamDAO;
import com.melmevia.dao.UserDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.DivisionDTO;
import com.melmevia.dto.LocationDTO;
import com.melmevia.dto.RegionDTO;
import com.melmevia.dto.TeamDTO;
import com.melmevia.dto.UserDTO;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.fragments.LeftMenuFragment;
import com.melmevia.interfaces.IOnDivisionChangedInterface;
import com.melmevia.interfaces.IOnLocationChangedInterface;
import com.melmevia.interfaces.IOnRegionChangedInterface;
import com.melmevia.jsonparser.EntityHierarchyJsonParser;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomDialogs;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.PreferenceConnector;
import com.melmevia.utils.PullToRefreshModule;
import com.melmevia.utils.SwipeGestureDetector;
import com.melmevia.utils.SwipeListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HomeListingActivity displays list of Territory stores with filtering capability
 */
public class HomeListingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
	IOnDivisionChangedInterface, IOnRegionChangedInterface, IOnLocationChangedInterface, SwipeListener {
	private Header header;
	private ListView storesLV;
	private LinearLayout divisionLL;
	private LinearLayout regionLL;
	private LinearLayout territoryLL;
	private TextView selectedDivisionTV;
	private TextView selectedRegionTV;
	private TextView selectedLocationTV;
	/**
	 * Read from preferences in the startup runnable, 0 when the key is absent; every DAO lookup
	 * and the hierarchy request use it.
	 */
	private int userID;

	/**
	 * False until the first sync finishes or fails, or is skipped for lack of network. While
	 * false, sync results are reported by notification; afterwards by stopping the refresh spinner
	 * and, for manual refreshes, a confirmation dialog.
	 */
	private boolean hideSyncBar = false;

	/**
	 * Created in the startup runnable; the swipe handlers and the menu button use it.
	 */
	public ActivitySlider slider;
	/**
	 * Defaults to 0, which falls into the last branch of every role check in this class.
	 */
	private int roleID;
	/**
	 * Menu width passed to showMenu: half the screen width in dp, recomputed on configuration
	 * changes.
	 */
	private int width;
	private GestureDetector gestureDetector;

	private ImageLoader imageLoader;
	/**
	 * Last location shown through setLocationData. It stays null for roles whose list comes from
	 * getTeamsByUserID, which tells onActivityResult which query to repeat.
	 */
	private LocationDTO locationDTO = null;

	/**
	 * Remember-me value from the launching intent; displayData writes it to the database once,
	 * then sets it to an empty string so later runs skip the write.
	 */
	private String rememberMeStatus;
	/**
	 * Set to true by onRefresh, so that later successful syncs end with a confirmation dialog; the
	 * startup sync leaves it false.
	 */
	private boolean dialogDisplayOnSync;

	/**
	 * Sets the layout and header, then posts the view initialization, the role based filter setup
	 * and the initial data loading to a handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_listing);
		header = (Header) findViewById(R.id.header);
		header.initHeader();

		// Posting defers view setup and loading until after onCreate returns, on the main thread's
		// queue. The header is initialised first because the runnable writes to its title view.
		Handler handler = new Handler();
		handler.post(runnable);
	}

	/**
	 * Initializes the views, reads the logged in user and role, and syncs with the server when the
	 * network is available, otherwise displays the local data.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			header.titleTV.setText(getString(R.string.store_ranker));
			storesLV = (ListView) findViewById(R.id.stores_lv);
			divisionLL = (LinearLayout) findViewById(R.id.division_ll);
			regionLL = (LinearLayout) findViewById(R.id.region_ll);
			territoryLL = (LinearLayout) findViewById(R.id.territory_ll);
			TextView divisionTV = (TextView) findViewById(R.id.division_tv);
			selectedDivisionTV = (TextView) findViewById(R.id.selected_division_tv);
			TextView regionTV = (TextView) findViewById(R.id.region_tv);
			selectedRegionTV = (TextView) findViewById(R.id.selected_region_tv);
			TextView territoryTV = (TextView) findViewById(R.id.territory_tv);
			selectedLocationTV = (TextView) findViewById(R.id.selected_location_tv);
			// The activity itself is the refresh listener, so a pull gesture lands in onRefresh.
			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
			swipeRefreshLayout.setColorSchemeColors(android.graphics.Color.GREEN, 
					android.graphics.Color.RED, 
					android.graphics.Color.BLUE);
			swipeRefreshLayout.setOnRefreshListener(HomeListingActivity.this);

			header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(HomeListingActivity.this));
			header.offlineCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(
				HomeListingActivity.this));
			divisionTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(HomeListingActivity.this));
			selectedDivisionTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProThinFont(
				HomeListingActivity.this));
			regionTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(HomeListingActivity.this));
			selectedRegionTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProThinFont(
				HomeListingActivity.this));
			territoryTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(HomeListingActivity.this));
			selectedLocationTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProThinFont(
				HomeListingActivity.this));

			userID = PreferenceConnector.readInteger(HomeListingActivity.this, getString(R.string.pref_user_id_key), 0);
			roleID = PreferenceConnector.readInteger(HomeListingActivity.this, getString(R.string.pref_role_id_key), 0);
			// The loader is initialised here because setCompanyLogo, called further down, displays
			// through it.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(HomeListingActivity.this));

			// Online, the progress dialog is created before validateService because the hierarchy
			// call rewrites its message and every sync outcome dismisses it. Offline, local data
			// is shown at once and hideSyncBar is set, so later sync results take the refresh
			// path.
			if (CommonUtils.isNetworkAvailable(HomeListingActivity.this)) {
				dialog = CommonUtils.getProgressDialog(HomeListingActivity.this,
					getString(R.string.syncing_with_server_please_wait), R.drawable.animated_loading);
				validateService();
			} else {
				displayData();
				hideSyncBar = true;
			}

			selectedDivisionTV.setOnClickListener(HomeListingActivity.this);
			selectedRegionTV.setOnClickListener(HomeListingActivity.this);
			selectedLocationTV.setOnClickListener(HomeListingActivity.this);
			header.syncIV.setOnClickListener(HomeListingActivity.this);

			// Keeps the remember-me extra, when present, for displayData to persist.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null && bundle.containsKey(getString(R.string.remember_me_key))) {
				rememberMeStatus = bundle.getString(getString(R.string.remember_me_key));
			}

			setCompanyLogo();

			// Role 54 keeps the layout's default visibility for all three selectors, and role 4
			// hides only the division row. Every other role, including 51, 52, 53, 3 and the
			// default 0, hides division and region and shows the territory row.
			if (roleID != 54) {
				if (roleID == 4) {
					divisionLL.setVisibility(View.GONE);
				} else if (roleID == 51
					|| roleID == 52
					|| roleID == 53
					|| roleID == 3) {
					divisionLL.setVisibility(View.GONE);
					regionLL.setVisibility(View.GONE);
					territoryLL.setVisibility(View.VISIBLE);
				} else {
					divisionLL.setVisibility(View.GONE);
					regionLL.setVisibility(View.GONE);
					territoryLL.setVisibility(View.VISIBLE);
				}
			}

			storesLV.setOnItemClickListener(HomeListingActivity.this);

			// Example: 1080 px at density 3.0 gives 360 dp and a width of 180. The cast binds
			// before the division, so 411.4 dp becomes 411, then 205 by integer division.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float dpWidth = metrics.widthPixels / metrics.density;
			width = (int) dpWidth / 2;

			slider = new ActivitySlider(HomeListingActivity.this);
			slider.setMenuFragment(LeftMenuFragment.class);

			// The detector is given this activity, which implements SwipeListener.
			SwipeGestureDetector swipeGestureDetector = new SwipeGestureDetector(HomeListingActivity.this);
			gestureDetector = new GestureDetector(HomeListingActivity.this, swipeGestureDetector);

			header.menuIB.setOnClickListener(HomeListingActivity.this);
		};
	};

	/**
	 * Validate whether there is data for logged in user or not? and if there is no local data call web service
	 * to fetch data from server, otherwise call service to pull latest data from server.
	 */
	private void validateService() {
		// A null user record means nothing is stored locally, so the full hierarchy is downloaded;
		// otherwise a pull-to-refresh runs. The notification appears only when both the entity and
		// FF dates are non-empty and the first sync has not finished; an empty date takes the same
		// refresh without it.
		UserDTO userDTO = UserDAO.getInstance().getIndividualDates(DataBaseContext.getDBObject(0),
			userID);
		if (userDTO == null) {
			callEntityHirarchyWebService();
		} else if (!userDTO.getLastEntityDate().equals("") && !userDTO.getLastFFDate().equals("")) {
			if (!hideSyncBar) {
				CommonUtils.showNotification(this, getString(R.string.synchroning_your_data_with_server));
			}
			PullToRefreshModule.getInstance().callPullToRefresh(this, dialog);
		} else {
			PullToRefreshModule.getInstance().callPullToRefresh(this, dialog);
		}
	}

	/**
	 * Make web call to fetch user's entity hierarchy data from Store Ranker server if local data is not available
	 * for logged in user
	 */
	private void callEntityHirarchyWebService() {
		// The request body is {"function":"entityHierarchy","UserID":userID}; a put failure is
		// only logged, so the request is sent with whatever fields were added.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("function", "entityHierarchy");
			jsonObject.put("UserID", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The caller must have created dialog, with a layout that contains loading_message_tv.
		TextView loadingMessageTV = (TextView) dialog.findViewById(R.id.loading_message_tv);
		loadingMessageTV.setText(getString(R.string.updating_your_account_from_server));
		WebServiceHandler webHand = new WebServiceHandler();
		webHand.ClearAll();
		webHand.Prepare();
		webHand.setParameter(jsonObject);
		// Each callback switches to the main thread with runOnUiThread before touching views, the
		// dialog or toasts.
		webHand.FireKPIPostCall(HomeListingActivity.this, new WebServiceHandler.WebServiceCallBack() {

			@Override
			public void SuccessCB(final String response) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject responseObject = new JSONObject(response);

							// Status "1" stores the hierarchy locally, "0" shows the server's
							// Description, and "5" forces an app update; any other status is
							// ignored. Whatever happens inside the try, including a parse error,
							// the dialog is dismissed and the local data is displayed; a
							// response that cannot be read also toasts the server error.
							if (responseObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {
								EntityHierarchyJsonParser.getInstance().parseAndInsertEntityHirarchy(
									HomeListingActivity.this, response);
							} else if (responseObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE)) {
								getToastMessage(responseObject.optString("Description"));
							} else if (responseObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE)) {
								callForceAppUpdate(responseObject.optString("Description"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							getToastMessage(getString(R.string.something_wrong_with_the_server_please_try_again));
						}
						// This sits after the try/catch, so whether the response parsed or not,
						// the dialog closes and whatever is in the local database is displayed.
						dialog.dismiss();
						displayData();
					}
				});
			}

			@Override
			public void ExceptionOccuredCB(final String exception) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The exception and failure paths dismiss the dialog and toast, but do not
						// call displayData, so the list is left as it was.
						dialog.dismiss();
						getToastMessage(getString(R.string.something_wrong_with_the_server_please_try_again));
					}
				});
			}

			@Override
			public void FailureCB(String error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						getToastMessage(getString(R.string.something_wrong_with_the_server_please_try_again));
					}
				});
			}

		});
	}

	/**
	 * Interface method implementation of {@link SwipeListener}
	 */
	@Override
	public void onLeftSwipe() {
		slider.hideMenu();
	}

	/**
	 * Interface method implementation of {@link SwipeListener}
	 */
	@Override
	public void onRightSwipe() {
		// Opens the menu to the width last computed for the screen.
		slider.showMenu(width);
	}

	/**
	 * Screen orientation change method to change Left navigation menu width
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Both orientation branches compute the same half-width in dp; any other orientation value
		// leaves width unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			float dpWidth = metrics.widthPixels / metrics.density;
			width = (int) dpWidth / 2;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			float dpWidth = metrics.widthPixels / metrics.density;
			width = (int) dpWidth / 2;
		}
	}

	/**
	 * Pass touch events to the swipe gesture detector
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// The detector sees every event, but its result is ignored and the event always continues
		// to the views, so swipes are noticed without blocking list taps or scrolling.
		gestureDetector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	/**
	 * Let the swipe gesture detector consume the touch event first
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch no child consumed is consumed here when the detector recognises a gesture;
		// anything else gets default handling.
		if (gestureDetector.onTouchEvent(event))
			return true;
		return super.onTouchEvent(event);
	}

	/**
	 * Read the company logo from the local database and load it into the header using the image loader
	 */
	private void setCompanyLogo() {
		// The company ID defaults to 1 when not stored. The logo view is shown and the title
		// hidden even when the logo name is empty; an empty name only skips the image load.
		int companyID = PreferenceConnector.readInteger(this, getString(R.string.pref_company_id_key), 1);
		String companyLogo = CompanyDAO.getInstance().getCompanyLogoByCompanyID(
			DataBaseContext.getDBObject(0), companyID);
		header.companyLogoIV.setVisibility(View.VISIBLE);
		header.titleTV.setVisibility(View.GONE);
		if (!companyLogo.equals("")) {
			DisplayImageOptions options = CommonUtils.returnDisplayOptions(R.drawable.company_logo);
			imageLoader.displayImage(Constants.URL_COMPANY_LOGO_BASE + companyLogo, header.companyLogoIV, options);
		}
	}

	/**
	 * display store data based on the user role
	 */
	private void displayData() {
		// runOnUiThread runs the body immediately on the main thread and queues it from any other
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				handleSyncStatus(header);
				// Each role starts the cascade at a different level. Role 54 starts at the first
				// division, role 4 at the first region, and roles 51, 52, 53 and 3 skip the
				// selectors and list the user's local-manager teams. Any other role starts at the
				// first location for the user and company. Each full list becomes its label's tag
				// for the picker.
				if (roleID == 54) {
					ArrayList<DivisionDTO> divisonsList = DivisionDAO.getInstance()
						.getDivisionsListBasedOnUserID(DataBaseContext.getDBObject(0), userID);
					// With no divisions nothing changes on screen and no toast is shown, unlike
					// the region branch.
					if (divisonsList != null && divisonsList.size() >= 1) {
						setDivisionData(divisonsList.get(0));
						selectedDivisionTV.setTag(divisonsList);
					}
				} else if (roleID == 4) {
					ArrayList<RegionDTO> regionsList = RegionDAO.getInstance().getRegionsListBasedOnUserID(
						DataBaseContext.getDBObject(0), userID);
					if (regionsList != null && regionsList.size() >= 1) {
						setRegionData(regionsList.get(0));
						selectedRegionTV.setTag(regionsList);
					} else {
						getToastMessage(getString(R.string.there_are_no_regions_assigned_to_you));
					}
				} else if (roleID == 51
					|| roleID == 52
					|| roleID == 53
					|| roleID == 3) {
					setStoresAdapter(getTeamsByUserID());
				} else {
					int companyID = PreferenceConnector.readInteger(HomeListingActivity.this,
						getString(R.string.pref_company_id_key), 1);
					ArrayList<LocationDTO> locationsList = LocationDAO.getInstance().getLocations(
						DataBaseContext.getDBObject(0), userID, companyID);
					// The tag is set even for an empty list; onClick opens a picker only for two
					// or more entries, so an empty tag just makes the tap do nothing.
					selectedLocationTV.setTag(locationsList);
					if (locationsList.size() > 0) {
						setLocationData(locationsList.get(0));
					} else {
						getToastMessage(getString(R.string.there_are_no_territories_assigned_to_you));
					}
				}

				if (rememberMeStatus != null && !rememberMeStatus.equals("")) {
					UserDAO.getInstance().updateUserRememberMeStatus(
						DataBaseContext.getDBObject(1), userID, rememberMeStatus);
					rememberMeStatus = "";
				}
				// Reloads the logo from the local database on every display, after any sync has
				// written to it.
				setCompanyLogo();
			}
		});
	}

	/**
	 * get the teams of the local manager for the logged in user
	 * @return ArrayList<TeamDTO>
	 */
	private ArrayList<TeamDTO> getTeamsByUserID() {
		// Used for roles 51, 52, 53 and 3, and by onActivityResult when no location has been
		// shown.
		return TeamDAO.getInstance()
			.getTeamListOfLocalManagerByUserID(DataBaseContext.getDBObject(0), userID);
	}

	/**
	 * Display the division and load its regions
	 * @param divisionDTO
	 */
	private void setDivisionData(DivisionDTO divisionDTO) {
		// Cascades through setRegionData to the first region's first location and its stores. With
		// no regions, setEmptyRegionData clears the region, the location and the store list, so
		// entries from the previous division do not stay on screen.
		selectedDivisionTV.setText(divisionDTO.getDivisionName());
		ArrayList<RegionDTO> regionsList = RegionDAO.getInstance().getRegionsListBasedOnDivisionID(
			DataBaseContext.getDBObject(0), divisionDTO.getDivisionId());
		if (regionsList != null && regionsList.size() >= 1) {
			setRegionData(regionsList.get(0));
			selectedRegionTV.setTag(regionsList);
		} else {
			getToastMessage(getString(R.string.there_are_no_regions_assigned_to_you));
			setEmptyRegionData();
		}
	}

	/**
	 * Display the region and load its locations
	 * @param regionDTO
	 */
	private void setRegionData(RegionDTO regionDTO) {
		// With no locations, the location label, its tag and the store list are cleared, while
		// locationDTO keeps the previous location.
		selectedRegionTV.setText(regionDTO.getRegionName());
		ArrayList<LocationDTO> locationsList = LocationDAO.getInstance().getLocationsListBasedOnRegionID(
			DataBaseContext.getDBObject(0), regionDTO.getRegionID());
		if (locationsList != null && locationsList.size() >= 1) {
			setLocationData(locationsList.get(0));
			selectedLocationTV.setTag(locationsList);
		} else {
			getToastMessage(getString(R.string.there_are_no_territories_assigned_to_you));
			setEmptyLocationData();
		}
	}

	/**
	 * Display location data
	 * @param locationDTO
	 */
	private void setLocationData(LocationDTO locationDTO) {
		// Kept so onActivityResult can repeat this query after store details close. Teams are
		// fetched by location ID together with the location's time zone.
		this.locationDTO = locationDTO;
		selectedLocationTV.setText(locationDTO.getLocationName());
		ArrayList<TeamDTO> teamsList = TeamDAO.getInstance().getTeamListByLocationID(
			DataBaseContext.getDBObject(0), locationDTO.getLocationID(), locationDTO.getTimeZone());
		setStoresAdapter(teamsList);
	}

	/**
	 * Set stores data to Adapter 
	 * @param storesList
	 */
	private void setStoresAdapter(ArrayList<TeamDTO> storesList) {
		// A new adapter replaces the old one on every call. An empty list still installs it and
		// toasts. Otherwise the location label takes the first team's location name when it has
		// one, which is how roles that never pick a location get the territory label filled.
		StoreListAdapter storeListAdapter = new StoreListAdapter(HomeListingActivity.this,
			R.layout.territory_stores_list_item, storesList);
		storesLV.setAdapter(storeListAdapter);
		if (storesList.size() <= 0) {
			getToastMessage(getString(R.string.there_are_no_locations_assigned_to_you));
		} else {
			if (storesList.get(0).getLocationName() != null) {
				selectedLocationTV.setText(storesList.get(0).getLocationName());
			}
		}
	}

	/**
	 * Clears the region label and its picker list, then everything below it.
	 */
	private void setEmptyRegionData() {
		selectedRegionTV.setText("");
		selectedRegionTV.setTag(null);
		setEmptyLocationData();
	}

	/**
	 * Clears the location label and its picker list, then the store list.
	 */
	private void setEmptyLocationData() {
		selectedLocationTV.setText("");
		selectedLocationTV.setTag(null);
		setEmptyStoresData();
	}

	/**
	 * Installs an adapter over a new empty list, so the view shows no stores.
	 */
	private void setEmptyStoresData() {
		StoreListAdapter storeListAdapter = new StoreListAdapter(HomeListingActivity.this,
			R.layout.territory_stores_list_item, new ArrayList<TeamDTO>());
		storesLV.setAdapter(storeListAdapter);
	}

	/**
	 * Listen click events of concerned views 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		// Each selector label carries its full list as a tag, set by the display cascade. A picker
		// opens only for at least two entries, so a tap on an empty or single-entry selector does
		// nothing. The casts are unchecked because tags are plain Objects.
		int id = v.getId();
		switch (id) {
		case R.id.selected_division_tv:
			ArrayList<DivisionDTO> divisionsList = (ArrayList<DivisionDTO>) v.getTag();
			if (divisionsList != null && divisionsList.size() >= 2) {
				CustomDialogs.getDivisionsDialog(HomeListingActivity.this, divisionsList);
			}
			break;
		case R.id.selected_region_tv:
			ArrayList<RegionDTO> regionsList = (ArrayList<RegionDTO>) v.getTag();
			if (regionsList != null && regionsList.size() >= 2) {
				CustomDialogs.getRegionsDialog(HomeListingActivity.this, regionsList);
			}
			break;
		case R.id.selected_location_tv:
			ArrayList<LocationDTO> locationsList = (ArrayList<LocationDTO>) v.getTag();
			if (locationsList != null && locationsList.size() >= 2) {
				CustomDialogs.getLocationsDialog(HomeListingActivity.this, locationsList);
			}
			break;
		// The menu button toggles the slider, and the sync icon runs the same path as a pull-down.
		case R.id.menu_ib:
			if (slider.isMenuVisible()) {
				slider.hideMenu();
			} else {
				slider.showMenu(width);
			}
			break;
		case R.id.sync_iv:
			onRefresh();
			break;
		}
	}

	/**
	 * IOnDivisionChangedInterface interface method
	 */
	@Override
	public void onDivisionChanged(DivisionDTO divisionDTO) {
		// Re-enters the cascade at the division level, so the region, location and store list
		// below it are refreshed too; the region and location callbacks do the same from their own
		// level.
		setDivisionData(divisionDTO);
	}

	/**
	 * IOnRegionChangedInterface interface method
	 */
	@Override
	public void onRegionChanged(RegionDTO regionDTO) {
		setRegionData(regionDTO);
	}

	/**
	 * IOnLocationChangedInterface interface method
	 */
	@Override
	public void onLocationChanged(LocationDTO locationDTO) {
		setLocationData(locationDTO);
	}

	/**
	 * Handle storelist item click and open store information class to view store details
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's TeamDTO is read from the store name view's tag, so the adapter must set that
		// tag on every row.
		TextView tv = (TextView) view.findViewById(R.id.store_name_tv);
		TeamDTO teamDTO = (TeamDTO) tv.getTag();
		Intent intent = new Intent(HomeListingActivity.this, StoreInformationActivity.class);
		intent.putExtra(getString(R.string.store_data), teamDTO);
		// The request code must match the check in onActivityResult.
		startActivityForResult(intent, Constants.REQUEST_CODE_STORE_PROFILE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates the header's sync status through handleSyncStatus each time the activity comes
		// back to the foreground.
		handleSyncStatus(header);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After store details close, whatever the result code, the list is rebuilt from the
		// database: from the last shown location if there is one, otherwise from the user's teams.
		if (requestCode == Constants.REQUEST_CODE_STORE_PROFILE) {
			if (locationDTO != null) {
				setLocationData(locationDTO);
			} else {
				setStoresAdapter(getTeamsByUserID());
			}
		}
	}

	/**
	 * Called when the data sync has completed
	 */
	@Override
	public void onDataSyncCompleted(String successResponse) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// First sync: flips hideSyncBar and reports by notification. Later syncs stop the
				// spinner and, once onRefresh has set dialogDisplayOnSync, show a success dialog.
				// Both paths dismiss the progress dialog and redisplay local data.
				if (!hideSyncBar) {
					hideSyncBar = true;
					dialog.dismiss();
					CommonUtils.showNotification(HomeListingActivity.this,
						getString(R.string.synchnization_completed_successfully));
					CommonUtils.hideNotification();
				} else {
					swipeRefreshLayout.setRefreshing(false);
					dialog.dismiss();
					if (dialogDisplayOnSync) {
						CustomDialogs.getSuccessConfirmation(HomeListingActivity.this,
							getString(R.string.data_successfully));
					}
				}
				displayData();
			}
		});
	}

	@Override
	public void onErrorOnDataSync(String error) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Mirrors onDataSyncCompleted without a success dialog; local data is still
				// displayed, so the screen shows whatever was stored before the error.
				if (!hideSyncBar) {
					hideSyncBar = true;
					dialog.dismiss();
					CommonUtils.showNotification(HomeListingActivity.this,
						getString(R.string.synchnization_unsuccessful));
					CommonUtils.hideNotification();
				} else {
					swipeRefreshLayout.setRefreshing(false);
					dialog.dismiss();
				}
				displayData();
			}
		});
	}

	/**
	 * Display a toast message
	 * @param message
	 */
	private void getToastMessage(String message) {
		CommonUtils.getToastMessage(HomeListingActivity.this, message);
	}

	@Override
	public void onResponse(RESPONSE_TYPE response_type, String response) {
		// Hands every response, with this activity as context, to the pull-to-refresh module.
		PullToRefreshModule.getInstance().onResponse(HomeListingActivity.this, response_type, response);
	}

	@Override
	public void onRefresh() {
		// The progress dialog appears at once. After PULL_TO_REFRESH_TIME_DELAY the spinner stops,
		// dialogDisplayOnSync is set and validateService picks the kind of sync. Offline, only a
		// toast is shown and the spinner stopped.
		if (CommonUtils.isNetworkAvailable(HomeListingActivity.this)) {
			dialog = CommonUtils.getProgressDialog(HomeListingActivity.this,
				getString(R.string.syncing_with_server_please_wait), R.drawable.animated_cloud);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
					dialogDisplayOnSync = true;
					validateService();
				}
			}, Constants.PULL_TO_REFRESH_TIME_DELAY);
		} else {
			getToastMessage(getString(R.string.no_internet_connection_please_try_again));
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onSuccess(Dialog dialog) {
		// Dismisses the dialog passed in, whose parameter name hides the dialog field.
		dialog.dismiss();		
	}

}
