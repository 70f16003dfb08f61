/*
 * Fills the rows of a list of OpenIssuesDTO. getView reuses or inflates a row, looks up its views,
 * sets the fonts and then fills the text from the DTO. The created date goes through CommonUtils
 * twice: once converted to the timeZone given at construction for display, and once, date part
 * only, for the days-open count. Every view it touches is set again for each position, visibility
 * included, so a recycled row keeps nothing from an earlier issue.
 */
package com.melmevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevia.R;
import com.melmevia.dto.OpenIssuesDTO;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.CustomFont;

import java.util.ArrayList;

/**
 * Rows of the open issues list: the KPI, its feedback form, who ranked it, the date in the store's
 * time zone, how many days it has been open and the unread comment count. The arrow ImageView
 * carries the row's OpenIssuesDTO in its tag, and the date TextView's text is handed on to the
 * details screen; both are read by the list's item click.
 */
public class OpenIssueListAdapter extends ArrayAdapter<OpenIssuesDTO> {

	private Context context;
	private int resource;
	private ArrayList<OpenIssuesDTO> openIssuesList;
	/**
	 * The time zone the created dates are converted into for display; it is passed to CommonUtils
	 * as given.
	 */
	private String timeZone;

	public OpenIssueListAdapter(Context context, int resource, ArrayList<OpenIssuesDTO> openIssuesList, String timeZone) {
		super(context, resource, openIssuesList);
		this.context = context;
		this.resource = resource;
		this.openIssuesList = openIssuesList;
		this.timeZone = timeZone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows come back as convertView when they are scrolled away, so a reused row still holds
		// the previous issue's values until the lines below overwrite them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		OpenIssuesDTO openIssuesDTO = openIssuesList.get(position);
		TextView kpiTV = (TextView) convertView.findViewById(R.id.kpi_tv);
		TextView feedbackFormLabelTV = (TextView) convertView.findViewById(R.id.feedback_form_label);
		TextView feedbackFormNameTV = (TextView) convertView.findViewById(R.id.feedback_form_name_tv);
		TextView byLabelTV = (TextView) convertView.findViewById(R.id.by_label);
		TextView postedByTV = (TextView) convertView.findViewById(R.id.posted_by_tv);
		TextView dateTV = (TextView) convertView.findViewById(R.id.date_tv);
		TextView daysTV = (TextView) convertView.findViewById(R.id.days_tv);
		TextView daysLabelTV = (TextView) convertView.findViewById(R.id.days_label);
		TextView unreadCommentsCountTV = (TextView) convertView.findViewById(R.id.user_unread_comments_count_tv);
		ImageView arrowIV = (ImageView) convertView.findViewById(R.id.arrow_iv);

		// Fonts are set on every call, including on reused rows: bold for the KPI, the labels, the
		// day count and the badge, and light for the other values.
		kpiTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		feedbackFormLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		feedbackFormNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		byLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		postedByTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		dateTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		daysTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		daysLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		unreadCommentsCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));

		kpiTV.setText(openIssuesDTO.getValueName());
		feedbackFormNameTV.setText(openIssuesDTO.getDepartmentName());
		postedByTV.setText(openIssuesDTO.getUserFirstName() + " " + openIssuesDTO.getUserLastName());

		// The created date is stored as MM-dd-yyyy HH:mm:ss Pacific time, or "" when it could not
		// be read. The row shows the day in the store's zone; the days open count the whole days
		// since that Pacific day, so only the date part is passed.
		String createdDate = openIssuesDTO.getUserValueCreatedDate();
		dateTV.setText(CommonUtils.convertToOtherTimeZoneWithoutTimeZome(context, createdDate, timeZone,
				context.getString(R.string.date_format_date_without_time)));
		// split keeps the text before the first space, so a value shaped MM-dd-yyyy HH:mm:ss
		// yields MM-dd-yyyy. An empty date splits to one empty element, so "" is passed on.
		daysTV.setText(CommonUtils.getDaysBetweenTwoDates(createdDate.split(" ")[0]));

		// The unread badge is shown only while there are comments this user has not read.
		if (openIssuesDTO.getUserUnreadCommentsCount() > 0) {
			// String.valueOf is needed because setText(int) would treat the count as a string
			// resource ID.
			unreadCommentsCountTV.setText(String.valueOf(openIssuesDTO.getUserUnreadCommentsCount()));
			unreadCommentsCountTV.setVisibility(View.VISIBLE);
		} else {
			unreadCommentsCountTV.setVisibility(View.GONE);
		}

		// This is set on every call, so a reused row's arrow always refers to this position's
		// issue and never to the one it showed before.
		arrowIV.setTag(openIssuesDTO);
		return convertView;
	}
}
