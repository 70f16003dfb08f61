/*
 * Runs the screen where a user rates the KPIs of one feedback form for one team. setFeedbackForm
 * starts a background task that reads the form's KPIs from the local database, and loadKpisUI then
 * builds them into collapsible subcategory blocks of numbered rows. Thumb taps rank a KPI, add it
 * to selectedKPIsList and update the block's "rated/total" counter; notes and photos are allowed
 * only on a ranked row. On submit, DataSync posts the rankings. A success status leads to a full
 * sync and then finishing the screen; any other outcome saves the rankings locally for later
 * upload. Rows are reached through view tags: each icon's tag is its row view, the row's tag is
 * its ValueDTO, and the name text's tag is the block counter.
 */
package com.melmevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmevia.customviews.Header;
import com.melmevia.dao.DepartmentDAO;
import com.melmevia.dao.ValueDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.DepartmentDTO;
import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.dto.SubCategoryDTO;
import com.melmevia.dto.SubGroupDTO;
import com.melmevia.dto.TeamDTO;
import com.melmevia.dto.ValueDTO;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.interfaces.INotesPopOptionsSelectedListener;
import com.melmevia.interfaces.IOnFeedBackFromChangedInterface;
import com.melmevia.interfaces.IOnImageSelectedListener;
import com.melmevia.threads.DataSync;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomDialogs;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.ImageHandler;
import com.melmevia.utils.KpiDataBind;
import com.melmevia.utils.PreferenceConnector;
import com.melmevia.utils.PullToRefreshModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFormActivity extends BaseActivity implements IOnFeedBackFromChangedInterface, IOnImageSelectedListener, INotesPopOptionsSelectedListener {
	private Header header = null;
	private Button generalCommentBtn = null;
	/**
	 * Row view of the KPI icon tapped last; the notes popup and camera result use it to find which
	 * row's icons to update.
	 */
	private View kpiRowView = null;
	private TextView selectedFeedbackTV = null;
	private int roleID = 0;
	private LinearLayout feedbackFormContainer = null;
	private ArrayList<SubCategoryDTO> subCategoryList = new ArrayList<SubCategoryDTO>();
	private ArrayList<DepartmentDTO> feedbackFormsList = null;
	private ArrayList<View> subCategoryViewsList = null;
	private TeamDTO teamDTO = null;
	/**
	 * KPIs ranked on the current form; setFeedbackForm replaces it with a new list, and a
	 * non-empty list is what triggers the data-loss confirmation and enables submit and the
	 * general comment.
	 */
	private ArrayList<ValueDTO> selectedKPIsList = null;
	/**
	 * KPI of the row tapped last; photo callbacks attach to it, and it is the one value kept
	 * across activity recreation.
	 */
	private ValueDTO valueDTO = null;
	private DepartmentDTO selectedDepartment = null;
	/**
	 * Count of ranked KPIs that hold an image; raised on a first photo and lowered when such a KPI
	 * is unranked.
	 */
	private int imagesCount = 0;
	/**
	 * True only between a tap on the form selector and the answer to the data-loss dialog, so that
	 * dialog's OK switches forms instead of leaving.
	 */
	private boolean isReadyToChangeFF = false;
	private ImageHandler imageHandler = null;
	/**
	 * Set true when a submit is confirmed; while true, onResponse handles responses as the KPI
	 * post and the sync callbacks leave or finish the screen.
	 */
	private boolean isPostKpiServiceCall = false;
	/**
	 * Kept empty whenever no KPI is ranked; sent with the rankings on submit or local save.
	 */
	private String generalComment="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_feedback_form);
		header = (Header) findViewById(R.id.header);
		header.initHeader();
		header.menuIB.setImageResource(R.drawable.back_arrow);
		TextView categoryLabelTV = (TextView) findViewById(R.id.category_label_tv);
		TextView feedbackTV = (TextView) findViewById(R.id.feedback_tv);
		selectedFeedbackTV = (TextView) findViewById(R.id.selected_feedback_tv);
		feedbackFormContainer = (LinearLayout) findViewById(R.id.feedback_form_container);
		Button addRankBtn = (Button) findViewById(R.id.add_rank_btn);
		generalCommentBtn = (Button) findViewById(R.id.general_comment_btn);
		header.menuIB.setOnClickListener(this);
		selectedFeedbackTV.setOnClickListener(this);
		addRankBtn.setOnClickListener(this);
		generalCommentBtn.setOnClickListener(this);
		header.syncIV.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		header.offlineCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		selectedFeedbackTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		feedbackTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		categoryLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		generalCommentBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		addRankBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		// Without extras, teamDTO and the form list stay null and no form is loaded.
		if (bundle != null) {
			teamDTO = (TeamDTO) bundle.getSerializable(getString(R.string.store_data));
			header.titleTV.setText(teamDTO.getTeamName());
			// Role ID 0 is used when none is stored; getFeedbackFormsAndSetData later passes it to
			// the form query.
			roleID = PreferenceConnector.readInteger(this, getString(R.string.pref_role_id_key), 0);
			feedbackFormsList = (ArrayList<DepartmentDTO>) bundle.getSerializable(getString(R.string.bundle_departments_list));
			setDefaultFeedbackForms();
		}
		// Resets the shared image limits for this screen, so a count left by another screen does
		// not carry over.
		Constants.MAX_KPI_IMAGES = 20;
		Constants.SELECTED_IMAGES_COUNT = 0;
	}

	/**
	 * Opens the first form of feedbackFormsList, which must be non-null; an empty list clears the
	 * form area and shows a toast instead.
	 */
	private void setDefaultFeedbackForms() {
		generalComment = "";
		if (feedbackFormsList.size() > 0) {
			setFeedbackForm(feedbackFormsList.get(0));
		} else {
			selectedFeedbackTV.setText("");
			feedbackFormContainer.removeAllViews();
			CommonUtils.getToastMessage(this, getString(R.string.there_are_no_feedback_forms_assigned_to_store));
		}
	}

	/**
	 * Resets all per-form state (general comment and its button look, image counts, ranked list)
	 * before the background task loads and draws the new form's KPIs.
	 */
	private void setFeedbackForm(DepartmentDTO departmentDTO) {
		generalComment = "";
		generalCommentBtn.setBackgroundResource(R.drawable.no_rank_diable_selector);
		generalCommentBtn.setTextColor(Color.BLACK);
		imagesCount = 0;
		Constants.SELECTED_IMAGES_COUNT = 0;
		selectedDepartment = departmentDTO;
		selectedKPIsList = new ArrayList<ValueDTO>();
		selectedFeedbackTV.setText(departmentDTO.getDepartmentName());

		BackgroudTask backgroudTask = new BackgroudTask(departmentDTO);
		backgroudTask.execute();
	}

	/**
	 * Runs on the background thread. It reads the KPI values for the team, form and location from
	 * database handle 0 and groups them with KpiDataBind into subcategories; it returns false when
	 * the form has no KPIs.
	 */
	private boolean getListOfKpiForFeedbackForm(DepartmentDTO departmentDTO) {
		boolean hasKpis = false;
		// A new list up front, so a form without KPIs shows nothing from the previous one, and a
		// list that an earlier load is still showing is not cleared under it.
		subCategoryList = new ArrayList<SubCategoryDTO>();
		ArrayList<ValueDTO> valuesList = ValueDAO.getInstance().getStoreKpisData(DataBaseContext.getDBObject(0), teamDTO.getTeamID(), departmentDTO.getDepartmentID(),
				teamDTO.getLocationID());

		if (valuesList.size() > 0) {
			KpiDataBind kpiDataBind = new KpiDataBind();
			subCategoryList = kpiDataBind.prepareSubCategoryListObject(valuesList);
			hasKpis = true;
		}
		return hasKpis;
	}

	/**
	 * Rebuilds the form area from scratch and resets subCategoryViewsList, so the accordion in
	 * collapseRemainingViews only sees the blocks of the current form.
	 */
	private void loadKpisUI(ArrayList<SubCategoryDTO> subCategoryList) {
		LayoutInflater inflater = getLayoutInflater();
		feedbackFormContainer.removeAllViews();
		subCategoryViewsList = new ArrayList<View>();
		if (subCategoryList != null) {
			for (SubCategoryDTO subCategoryDTO : subCategoryList) {
				int totalCount = 0;
				View subCategoryRootView = inflater.inflate(R.layout.kpi_subcategory_item, null);
				RelativeLayout subCategoryNameRL = (RelativeLayout) subCategoryRootView.findViewById(R.id.sub_category_name_rl);
				TextView subCategoryNameTV = (TextView) subCategoryRootView.findViewById(R.id.sub_category_name_tv);
				subCategoryNameTV.setTypeface(CustomFont.getInstance().getHelveticaLTStdBoldFont(this));
				TextView subCategoryKPIsCountTV = (TextView) subCategoryRootView.findViewById(R.id.sub_category_kpis_count_tv);
				subCategoryKPIsCountTV.setTypeface(CustomFont.getInstance().getHelveticaLTStdBoldFont(this));
				LinearLayout subCategoryContainer = (LinearLayout) subCategoryRootView.findViewById(R.id.sub_category_container);
				// Tag chain for expand and collapse: the header points to its container, and the
				// container points to the block root that holds the plus or minus icon and the
				// separator.
				subCategoryContainer.setTag(subCategoryRootView);
				subCategoryNameRL.setTag(subCategoryContainer);
				subCategoryNameRL.setOnClickListener(this);
				subCategoryViewsList.add(subCategoryContainer); // Adding views
																// to collapse
				subCategoryNameTV.setText(subCategoryDTO.getSubCategoryName());
				ArrayList<SubGroupDTO> subGroupList = subCategoryDTO.getSubGroupList();
				for (SubGroupDTO subGroupDTO : subGroupList) {
					View subGroupRootView = inflater.inflate(R.layout.kpi_sub_group_item, null);
					TextView subGroupNameTV = (TextView) subGroupRootView.findViewById(R.id.sub_group_name_tv);
					TextView subGroupLabelTV = (TextView) subGroupRootView.findViewById(R.id.sub_group_label_tv);
					RelativeLayout subGroupHeaderRL = (RelativeLayout) subGroupRootView.findViewById(R.id.subgroup_header_rl);
					// A subgroup with ID 0 shows its rows with no subgroup header.
					if (subGroupDTO.getSubGroupID() == 0)
						subGroupHeaderRL.setVisibility(View.GONE);
					subGroupNameTV.setText(subGroupDTO.getSubGroupName());
					subGroupNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
					subGroupLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
					LinearLayout subGroupContainer = (LinearLayout) subGroupRootView.findViewById(R.id.sub_group_container);
					for (ValueDTO valueDTO : subGroupDTO.getValuesList()) {
						// The count runs across all subgroups of one subcategory, so subgroups
						// with 3 and 2 KPIs number the rows 1 to 5 and the counter starts at
						// "0/5".
						totalCount++;
						View valueRootView = inflater.inflate(R.layout.kpi_row_item, null);
						valueRootView.setTag(valueDTO);
						ImageView kpiThumsUpBlueIV = (ImageView) valueRootView.findViewById(R.id.kpi_thums_up_blue_iv);
						ImageView kpiThumsUpYellowIV = (ImageView) valueRootView.findViewById(R.id.kpi_thums_up_yellow_iv);
						ImageView kpiThumsDownIV = (ImageView) valueRootView.findViewById(R.id.kpi_thums_down_iv);
						ImageView kpiTextIV = (ImageView) valueRootView.findViewById(R.id.kpi_text_iv);
						ImageView kpiCameraIV = (ImageView) valueRootView.findViewById(R.id.kpi_camera_iv);
						ImageView tickYellowIV = (ImageView) valueRootView.findViewById(R.id.tick_yellow_iv);
						kpiThumsUpBlueIV.setOnClickListener(this);
						kpiThumsUpYellowIV.setOnClickListener(this);
						kpiThumsDownIV.setOnClickListener(this);
						kpiTextIV.setOnClickListener(this);
						kpiCameraIV.setOnClickListener(this);
						tickYellowIV.setOnClickListener(this);
						// Each icon carries its row view, whose tag is the ValueDTO, so one click
						// handler serves every row.
						kpiThumsUpBlueIV.setTag(valueRootView);
						kpiThumsUpYellowIV.setTag(valueRootView);
						kpiThumsDownIV.setTag(valueRootView);
						kpiTextIV.setTag(valueRootView);
						kpiCameraIV.setTag(valueRootView);
						tickYellowIV.setTag(valueRootView);
						// The example icon appears only for KPIs that have example text.
						if (valueDTO.getValueExample().equals(""))
							tickYellowIV.setVisibility(View.GONE);

						TextView kpiNameTV = (TextView) valueRootView.findViewById(R.id.kpi_name_tv);
						kpiNameTV.setText(totalCount + "." + valueDTO.getValueName());
						// Links the row to its block counter so addSelectedKpiObject can change
						// the rated count without searching the view tree.
						kpiNameTV.setTag(subCategoryKPIsCountTV);
						kpiNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProThinFont(this));
						subGroupContainer.addView(valueRootView);
					}
					subCategoryContainer.addView(subGroupRootView);
				}
				feedbackFormContainer.addView(subCategoryRootView);
				// setting kpis count
				subCategoryKPIsCountTV.setText("0/" + totalCount);

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selected_feedback_tv:
			// Switching forms while KPIs are ranked would drop them, so a confirmation comes
			// first; otherwise the selector opens directly if any form exists.
			if (selectedKPIsList != null && selectedKPIsList.size() > 0) {
				isReadyToChangeFF = true;
				getDataLostConfirmationDialog();

			} else {
				if (feedbackFormsList == null || feedbackFormsList.size() < 1)
					return;
				CustomDialogs.geFeedbackFormsDialog(this, feedbackFormsList,teamDTO.getTimeZone());
			}
			break;

		case R.id.general_comment_btn:
			if(selectedKPIsList!=null && selectedKPIsList.size()>0) {
				CustomDialogs.getGeneralCommentPopup(this, generalComment);
			}else {
				CommonUtils.getToastMessage(this, getString(R.string.please_select_rank_first));
			}
			break;
			
		case R.id.add_rank_btn:
			if (selectedKPIsList != null && selectedKPIsList.size() > 0)
				this.getSubmitConfirmationDialog();
			else
				CommonUtils.getToastMessage(this, getString(R.string.please_rank_atleast_one_kpi));

			break;
		case R.id.menu_ib:
			onBackPressed();
			break;
		case R.id.sync_iv:
			onRefresh();

			break;

		case R.id.kpi_thums_up_blue_iv:
			// Each row action saves the row and its KPI in fields, since the popups and the camera
			// report back through separate callbacks.
			kpiRowView = (View) v.getTag();
			valueDTO = (ValueDTO) kpiRowView.getTag();
			addSelectedKpiObject(kpiRowView, valueDTO, R.string.rate_info_up);

			break;

		case R.id.kpi_thums_up_yellow_iv:
			kpiRowView = (View) v.getTag();
			valueDTO = (ValueDTO) kpiRowView.getTag();
			addSelectedKpiObject(kpiRowView, valueDTO, R.string.rate_info_average);
			break;

		case R.id.kpi_thums_down_iv:
			kpiRowView = (View) v.getTag();
			valueDTO = (ValueDTO) kpiRowView.getTag();
			addSelectedKpiObject(kpiRowView, valueDTO, R.string.rate_info_down);
			break;

		case R.id.kpi_text_iv:
			kpiRowView = (View) v.getTag();
			valueDTO = (ValueDTO) kpiRowView.getTag();
			// Notes require the KPI to be ranked first, which is shown by a non-null rate value.
			if (valueDTO.getRateInfo() != null) {
				CustomDialogs.getKpiNotesOptionsPopup(this, valueDTO);
			} else {
				CommonUtils.getToastMessage(this, getString(R.string.please_select_rank_first));
			}
			break;

		case R.id.kpi_camera_iv:
			kpiRowView = (View) v.getTag();
			valueDTO = (ValueDTO) kpiRowView.getTag();
			if (valueDTO.getRateInfo() != null) {
				ImageView cameraIV = (ImageView) kpiRowView.findViewById(R.id.kpi_camera_iv);
				// A new handler per tap, bound to this row's camera icon; onActivityResult
				// forwards the picked image to it.
				imageHandler = new ImageHandler(this, cameraIV);
				imageHandler.callCameraOptionsWithGalleryPopup(valueDTO);
			} else
				CommonUtils.getToastMessage(this, getString(R.string.please_select_rank_first));

			break;

		case R.id.tick_yellow_iv:
			kpiRowView = (View) v.getTag();
			valueDTO = (ValueDTO) kpiRowView.getTag();
			CustomDialogs.getKpiDescriptionPopup(this, valueDTO.getValueExample(), getString(R.string.kpi_instruction));
			break;
		case R.id.sub_category_name_rl:
			LinearLayout subCategoryContainer = (LinearLayout) v.getTag();
			int visibility = subCategoryContainer.getVisibility();
			View subCategoryRootView = (View) subCategoryContainer.getTag();
			ImageView expandAndCollapseIV = (ImageView) subCategoryRootView.findViewById(R.id.expand_collapse_iv);
			View verticalView = subCategoryRootView.findViewById(R.id.sub_category_separator);
			// Expanding one block collapses every other open block, so only one subcategory is
			// open at a time.
			if (visibility == View.GONE) {
				subCategoryContainer.setVisibility(View.VISIBLE);
				verticalView.setVisibility(View.GONE);
				expandAndCollapseIV.setImageResource(R.drawable.minus);
				collapseRemainingViews(subCategoryContainer);

			} else {
				subCategoryContainer.setVisibility(View.GONE);
				verticalView.setVisibility(View.VISIBLE);
				expandAndCollapseIV.setImageResource(R.drawable.plus);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * On OK, the progress dialog is stored in the inherited dialog field so the response and sync
	 * callbacks can relabel and dismiss it, and isPostKpiServiceCall is set before the post so
	 * onResponse routes the reply to submit handling.
	 */
	private void getSubmitConfirmationDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage(getString(R.string.are_you_sure_you_would_like_to_submit_the_feedback_form))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (selectedDepartment != null) {
							FeedbackFormActivity.this.dialog = CommonUtils.getProgressDialog(FeedbackFormActivity.this, getString(R.string.syncing_data_with_server), R.drawable.animated_loading);
							isPostKpiServiceCall = true;
							DataSync dataSync = new DataSync();
							dataSync.postKpiDataToServer(FeedbackFormActivity.this, teamDTO.getTeamID(), selectedDepartment.getDepartmentID(), generalComment, selectedKPIsList);
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(getString(R.string.add_rank));
		alert.show();

	}

	/**
	 * Action perform when selected thumbs_up and thums down icons
	 * 
	 * @param kpiRowView
	 * @param valueDTO
	 * @param id
	 */
	private void addSelectedKpiObject(View kpiRowView, ValueDTO valueDTO, int id) {

		int activeResource = R.drawable.thumb_up_blue_active;
		int inActiveResource = R.drawable.thumb_up_blue_inactive;
		ImageView selectedimageview = null;
		ImageView thumsUpBlueIV = (ImageView) kpiRowView.findViewById(R.id.kpi_thums_up_blue_iv);
		ImageView thumsUpYellowIV = (ImageView) kpiRowView.findViewById(R.id.kpi_thums_up_yellow_iv);
		ImageView thumsDownIV = (ImageView) kpiRowView.findViewById(R.id.kpi_thums_down_iv);
		ImageView cameraIV = (ImageView) kpiRowView.findViewById(R.id.kpi_camera_iv);
		ImageView noteIV = (ImageView) kpiRowView.findViewById(R.id.kpi_text_iv);
		switch (id) {
		case R.string.rate_info_up:
			thumsDownIV.setImageResource(R.drawable.thumb_down_inactive);
			thumsUpYellowIV.setImageResource(R.drawable.thumb_up_yellow_inactive);
			activeResource = R.drawable.thumb_up_blue_active;
			inActiveResource = R.drawable.thumb_up_blue_inactive;
			selectedimageview = thumsUpBlueIV;
			break;

		case R.string.rate_info_down:
			thumsUpBlueIV.setImageResource(R.drawable.thumb_up_blue_inactive);
			thumsUpYellowIV.setImageResource(R.drawable.thumb_up_yellow_inactive);
			activeResource = R.drawable.thumb_down_active;
			inActiveResource = R.drawable.thumb_down_inactive;
			selectedimageview = thumsDownIV;
			break;

		case R.string.rate_info_average:
			thumsUpBlueIV.setImageResource(R.drawable.thumb_up_blue_inactive);
			thumsDownIV.setImageResource(R.drawable.thumb_down_inactive);
			activeResource = R.drawable.thumb_up_yellow_active;
			inActiveResource = R.drawable.thumb_up_yellow_inactive;
			selectedimageview = thumsUpYellowIV;
			break;
		default:
			break;
		}

		TextView kpiNameTV = (TextView) kpiRowView.findViewById(R.id.kpi_name_tv);
		TextView selectedKPICountTV = (TextView) kpiNameTV.getTag();
		// Index 0 is the rated count and index 1 the total, as written by loadKpisUI.
		String[] values = (selectedKPICountTV.getText().toString()).split("/");
		int count = Integer.parseInt(values[0]);
		if (selectedKPIsList.contains(valueDTO)) {
			if (valueDTO.getRateInfo().equals(getString(id))) {
				count--;
				// Lowers the image count only if this KPI actually held an image.
				if (!valueDTO.getImagePath().equals(""))
					imagesCount--;
				selectedKPIsList.remove(valueDTO);
				selectedimageview.setImageResource(inActiveResource);
				valueDTO.setRateInfo(null);
				valueDTO.setKpiComment("");
				// Removes the main image file and every extra image file before the lists and
				// paths are emptied, since the file paths are lost afterwards.
				CommonUtils.deleteFileIfExists(valueDTO.getImagePath()); // deleting image file of value
				deleteImagesCorrespondingValues(valueDTO);
				valueDTO.getImagePathBase64PairsList().clear();
				valueDTO.setImagePath("");
				valueDTO.setImageBase64("");
				noteIV.setImageResource(R.drawable.text_file_inactive);
				cameraIV.setImageResource(R.drawable.camera_inactive);
				// With nothing ranked the general comment is dropped and its button shown as
				// disabled, matching the check in onClick.
				if (selectedKPIsList.size() == 0) {
					generalCommentBtn.setBackgroundResource(R.drawable.no_rank_diable_selector);
					generalCommentBtn.setTextColor(Color.BLACK);
					generalComment = "";
				}
			} else {
				valueDTO.setRateInfo(getString(id));
				selectedimageview.setImageResource(activeResource);
			}
		} else {
			count++;
			valueDTO.setRateInfo(getString(id));
			selectedKPIsList.add(valueDTO);
			selectedimageview.setImageResource(activeResource);
		}

		selectedKPICountTV.setText(count + "/" + values[1]);
	}

	/**
	 * Action to be perform when image is deleted
	 * 
	 * @param valueDTO
	 */
	private void deleteImagesCorrespondingValues(ValueDTO valueDTO) {
		for (ImagePathBase64Pair imagePathBase64Pair : valueDTO.getImagePathBase64PairsList()) {
			CommonUtils.deleteFileIfExists(imagePathBase64Pair.getImagePath());
		}

	}

	@Override
	public void onOptionSelected(Dialog dialog, View view, ValueDTO valueDTO) {
		ImageView kpiNoteIV;
		String comment = "";
		switch (view.getId()) {
		case R.id.save_general_comment_btn:
			// An empty general comment returns the button to its disabled look, and any text turns
			// it to the highlighted style.
			generalComment = view.getTag().toString().trim();
			if(generalComment.equals("")){
				generalCommentBtn.setBackgroundResource(R.drawable.no_rank_diable_selector);
				generalCommentBtn.setTextColor(Color.BLACK);
			}else {
				generalCommentBtn.setBackgroundResource(R.drawable.login_button_selector);
				generalCommentBtn.setTextColor(Color.WHITE);
			}
			dialog.dismiss();
			break;
		case R.id.cancel_btn:
			dialog.dismiss();
			break;

		case R.id.save_btn:
			// Uses the row saved on the last notes tap, since the popup passes only the KPI.
			kpiNoteIV = (ImageView) kpiRowView.findViewById(R.id.kpi_text_iv);
			comment = view.getTag().toString().trim();
			// An empty note keeps the popup open with a toast, so a ranked KPI never gets a blank
			// comment from here.
			if (!comment.equals("")) {
				kpiNoteIV.setImageResource(R.drawable.text_file_active);
				valueDTO.setKpiComment(comment);
				dialog.dismiss();
			} else {
				CommonUtils.getToastMessage(this, getString(R.string.please_enter_comment));
			}
			break;

		default:
			break;
		}

	}


	/**
	 * to collapse remaining subcategories except selected view
	 * 
	 * @param subCategoryView
	 */
	private void collapseRemainingViews(View subCategoryView) {
		for (View view : subCategoryViewsList) {
			if (view != subCategoryView) {
				if (view.getVisibility() == View.VISIBLE) {
					View subCategoryRootView = (View) view.getTag();
					ImageView expandAndCollapseIV = (ImageView) subCategoryRootView.findViewById(R.id.expand_collapse_iv);
					View verticalView = subCategoryRootView.findViewById(R.id.sub_category_separator);
					verticalView.setVisibility(View.VISIBLE);
					expandAndCollapseIV.setImageResource(R.drawable.plus);
					view.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onFeedbackFormChanged(DepartmentDTO departmentDTO) {
		CommonUtils.deleteMultipleImagesOfKPI(selectedKPIsList); // deleting all images if any kpis has selected images
		setFeedbackForm(departmentDTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen recreated while the camera or gallery was open has lost its ranked rows (only
		// valueDTO is saved), so such a result has no row to attach to and is dropped.
		if (resultCode == RESULT_OK && kpiRowView != null) {
			// Counts an image only when the KPI had none before, so replacing a photo does not
			// raise the count.
			if (valueDTO.getImagePath().equals(""))
				imagesCount++;
			ImageView cameraIV = (ImageView) kpiRowView.findViewById(R.id.kpi_camera_iv);
			cameraIV.setImageResource(R.drawable.camera_active);
			// The previous image file is deleted before the handler processes the new one.
			CommonUtils.deleteFileIfExists(valueDTO.getImagePath());
			imageHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onImageSelected(ImagePathBase64Pair imagePathBase64Pair) {
		valueDTO.getImagePathBase64PairsList().add(imagePathBase64Pair);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("value", valueDTO);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the header's sync indicator each time the screen returns.
		handleSyncStatus(header);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		valueDTO = (ValueDTO) savedInstanceState.getSerializable("value");
	}
	
	@Override
	public void onResponse(RESPONSE_TYPE response_type, String response) {
		if(isPostKpiServiceCall) {
			switch (response_type) {
			case TYPE_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {
						CommonUtils.deleteMultipleImagesOfKPI(selectedKPIsList);
						callSyncDB();
					}else {
						saveKPIDataInLocalDatabase();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					saveKPIDataInLocalDatabase();
				}
				break;
			case TYPE_SAVE_LOCALDB:
				generalComment="";
				// Cleared before the reload; setFeedbackForm then replaces the list with a new
				// empty one.
				selectedKPIsList.clear();
				runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						setFeedbackForm(selectedDepartment);
						if(dialog!=null) {
							dialog.dismiss();
						}
						CustomDialogs.getSuccessConfirmation(FeedbackFormActivity.this, getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available));
					}
				});
				
				
				break;
			case TYPE_EXCEPTION:
				saveKPIDataInLocalDatabase();
				break;

			case TYPE_FAIL:
				saveKPIDataInLocalDatabase();
				break;
			default:
				break;
			}
		}else {
			// Without a pending submit, the response belongs to a manual refresh started from the
			// sync icon.
			PullToRefreshModule.getInstance().onResponse(this, response_type, response);
		}
		
	}
	
	/**
	 * Schedules the screen to finish 1.5 seconds later, then shows the outcome toast and reloads
	 * the same form empty while that delay runs.
	 */
	private void resetDataAndMoveBack(final RESPONSE_TYPE response_type) {
		runOnUiThread(new Runnable() {
		@Override
			public void run() {
				goBackToPreviousActivity();
				generalComment="";
				if(response_type == RESPONSE_TYPE.TYPE_SUCCESS) {
					CommonUtils.getFormSubmittedToast(FeedbackFormActivity.this, FeedbackFormActivity.this.getString(R.string.form_submitted_successfully));
				}else if(response_type == RESPONSE_TYPE.TYPE_FAIL) {
					CommonUtils.getToastMessage(FeedbackFormActivity.this, FeedbackFormActivity.this.getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available));
				}
				selectedKPIsList.clear();
				setFeedbackForm(selectedDepartment);
			}
		});
	}

	/**
	 * Calling Sync Service
	 */
	private void callSyncDB() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				TextView loadingMessageTV=(TextView) dialog.findViewById(R.id.loading_message_tv);
				loadingMessageTV.setText(getString(R.string.syncing_data_with_server));
				
			}
		});
		DataSync dataSync = new DataSync();
		dataSync.syncRecords(this);
	}

	/**
	 * Close current activity on successful kpi submission with small delay
	 */
	private void goBackToPreviousActivity() {

		// The Handler is built in the caller's thread; both callers run it inside runOnUiThread,
		// so finish runs on the main thread after 1500 ms.
		Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		handler.postDelayed(runnable, 1500);
	}

	/**
	 * Stores the ranked KPIs with the team, the form and the general comment so they can be
	 * uploaded later.
	 */
	private void saveKPIDataInLocalDatabase() {
		DataSync dataSync = new DataSync();
		dataSync.saveDataInLocalDatabase(this, selectedKPIsList, teamDTO.getTeamID(), selectedDepartment.getDepartmentID(),generalComment);
	}

	@Override
	public void onDataSyncCompleted(String successResponse) {
		runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				handleSyncStatus(header);
				if(dialog!=null) {
					dialog.dismiss();
				}
				getFeedbackFormsAndSetData();
				
				if(isPostKpiServiceCall) {
					resetDataAndMoveBack(RESPONSE_TYPE.TYPE_SUCCESS);
				}else {
					CustomDialogs.getSuccessConfirmation(FeedbackFormActivity.this, getString(R.string.data_successfully));
				}
			}
		});
	}

	private void getFeedbackFormsAndSetData() {
		// Reads forms for the team's location, the user's role and the team from database handle
		// 1.
		feedbackFormsList = DepartmentDAO.getInstance().getFeedbackForms(DataBaseContext.getDBObject(1), teamDTO.getLocationID(), roleID, teamDTO.getTeamID());
		setDefaultFeedbackForms();
	}
	
	
	@Override
	public void onErrorOnDataSync(String error) {
		if(isPostKpiServiceCall) {
			resetDataAndMoveBack(RESPONSE_TYPE.TYPE_FAIL);
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				handleSyncStatus(header);
				if(dialog!=null) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		if (CommonUtils.isNetworkAvailable(this)) {
			dialog = CommonUtils.getProgressDialog(this, getString(R.string.syncing_with_server_please_wait), R.drawable.animated_cloud);
			PullToRefreshModule.getInstance().callPullToRefresh(this, dialog);
		} else {
			CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));
		}
	}
	
	@Override
	public void onSuccess(Dialog dialog) {
		dialog.dismiss();
		if(isPostKpiServiceCall) {
			finish();
		}
		
	}
	
	/**
	 * to get confirmation dialog when user backs FeedBack form screen/ change
	 * feedbackform when already selected some kpis
	 */
	private void getDataLostConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage(getString(R.string.your_rank_data_will_lost_message))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						isReadyToChangeFF = false;
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The same dialog guards both leaving the screen and switching forms. This
						// flag, set only by the form selector tap, tells the two apart and is
						// reset on every path, cancel included.
						if (isReadyToChangeFF) {
							isReadyToChangeFF = false;
							CustomDialogs.geFeedbackFormsDialog(FeedbackFormActivity.this, feedbackFormsList,teamDTO.getTimeZone());
						} else {
							// The ranked list is cleared before onBackPressed, so that call sees
							// no ranked KPIs and goes straight to the normal back action instead
							// of reopening this dialog.
							Constants.SELECTED_IMAGES_COUNT = 0;
							CommonUtils.deleteMultipleImagesOfKPI(selectedKPIsList);
							selectedKPIsList.clear();
							onBackPressed();
						}

						isReadyToChangeFF = false;

					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(getString(R.string.confirmation));
		alert.show();

	}
	
	@Override
	public void onBackPressed() {

		if (selectedKPIsList != null && selectedKPIsList.size() > 0) {
			getDataLostConfirmationDialog();
		} else {
			super.onBackPressed();
		}
	}
	
	
	/**
	 * Loads the KPIs of a feedback form in the background
	 * 
	 */
	private class BackgroudTask extends AsyncTask<Void, Void, Boolean> {
		DepartmentDTO departmentDTO = null;
		/**
		 * The task's own progress dialog, separate from the activity's dialog field, so loading a
		 * form does not close a submit or sync dialog.
		 */
		private Dialog dialog = null;

		BackgroudTask(DepartmentDTO departmentDTO) {
			this.departmentDTO = departmentDTO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CommonUtils.getProgressDialog(FeedbackFormActivity.this, "Please wait..", R.drawable.animated_loading);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getListOfKpiForFeedbackForm(departmentDTO);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			loadKpisUI(subCategoryList);

			// A false result means the form has no KPIs, so the area stays empty and a toast
			// explains why.
			if (!result)
				CommonUtils.getToastMessage(FeedbackFormActivity.this, getString(R.string.there_are_no_kpis_assigned_to_feedback_from));
			dialog.dismiss();
		}

	}

	
}
