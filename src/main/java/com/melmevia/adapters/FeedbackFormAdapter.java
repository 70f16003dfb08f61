/*
 * Binds feedback forms to picker rows. getView reuses or inflates a row, sets the fonts, writes
 * the form name, and tags that TextView with the form. It then either shows the last ranked date,
 * converted into the time zone given at construction and formatted with the 12-hour date-time
 * pattern, or hides both date views. The list given is also the adapter's backing list.
 */
package com.melmevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melmevia.R;
import com.melmevia.dto.DepartmentDTO;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.CustomFont;

import java.util.ArrayList;

/**
 * Rows of the feedback form picker: the form's name and when it was last ranked, shown in the
 * store's time zone. The name TextView carries the row's DepartmentDTO in its tag, which the
 * dialog's item click reads.
 */
public class FeedbackFormAdapter extends ArrayAdapter<DepartmentDTO> {

	private Context context;
	private int resource;
	private ArrayList<DepartmentDTO> feedbackFormsList;
	/**
	 * Target zone for CommonUtils.convertToOtherTimeZone; it is the same for every row.
	 */
	private String timeZone;

	public FeedbackFormAdapter(Context context, int resource, ArrayList<DepartmentDTO> feedbackFormsList, String timeZone) {
		super(context, resource, feedbackFormsList);
		this.context = context;
		this.resource = resource;
		this.feedbackFormsList = feedbackFormsList;
		this.timeZone = timeZone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only a missing one is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		DepartmentDTO departmentDTO = feedbackFormsList.get(position);
		TextView feedbackFormNameTV = (TextView) convertView.findViewById(R.id.feedback_form_name_tv);
		TextView lastRankedDateLabelTV = (TextView) convertView.findViewById(R.id.last_ranked_date_label_tv);
		TextView lastRankedDateTV = (TextView) convertView.findViewById(R.id.last_ranked_date_tv);

		feedbackFormNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		lastRankedDateLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		lastRankedDateTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));

		feedbackFormNameTV.setText(departmentDTO.getDepartmentName());
		// Set on every bind, so a recycled row's tag always matches its current form.
		feedbackFormNameTV.setTag(departmentDTO);

		// The last ranked date comes from the database as MM-dd-yyyy HH:mm:ss Pacific time, or ""
		// when the form was never ranked at this store; then the date line is hidden.
		String lastPostedDate = departmentDTO.getLastPostedDate();
		// Null and "" are treated alike, and both hide the date.
		if (lastPostedDate != null && !lastPostedDate.equals("")) {
			lastRankedDateTV.setText(CommonUtils.convertToOtherTimeZone(context, lastPostedDate, timeZone,
					context.getString(R.string.date_format_date_with_time_12hrs)));
			lastRankedDateLabelTV.setVisibility(View.VISIBLE);
			lastRankedDateTV.setVisibility(View.VISIBLE);
		} else {
			// The text is cleared as well, so a recycled row keeps no date from an earlier form.
			lastRankedDateTV.setText("");
			lastRankedDateLabelTV.setVisibility(View.GONE);
			lastRankedDateTV.setVisibility(View.GONE);
		}
		return convertView;
	}
}
