/*
 * Fills the home list with one row per TeamDTO. The constructor takes the shared ImageLoader and
 * its display options once. getView reuses or inflates a row, sets the fonts and the store name,
 * and shows or hides the issue count badge. It then either starts an avatar download into the
 * row's ImageView or puts the placeholder back. Each decision is made again for every position
 * because rows are recycled.
 */
package com.melmevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melmevia.R;
import com.melmevia.dto.TeamDTO;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomFont;

import java.util.ArrayList;

/**
 * Rows of the home listing: the store's avatar, its name and its open issue count. The name
 * TextView carries the row's TeamDTO in its tag, which the listing's item click reads.
 * The ImageLoader must have been initialised by the activity before the list is shown.
 */
public class StoreListAdapter extends ArrayAdapter<TeamDTO> {

	private Context context;
	private int resource;
	private ArrayList<TeamDTO> storesList;
	private ImageLoader imageLoader;
	/**
	 * Display options are built once from the placeholder drawable and reused for every avatar
	 * request.
	 */
	private DisplayImageOptions options;

	public StoreListAdapter(Context context, int resource, ArrayList<TeamDTO> storesList) {
		super(context, resource, storesList);
		this.context = context;
		this.resource = resource;
		this.storesList = storesList;
		imageLoader = ImageLoader.getInstance();
		options = CommonUtils.returnDisplayOptions(R.drawable.placeholder);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		TeamDTO teamDTO = storesList.get(position);
		ImageView storeImageIV = (ImageView) convertView.findViewById(R.id.store_image_iv);
		TextView storeNameTV = (TextView) convertView.findViewById(R.id.store_name_tv);
		TextView openIssuesCountTV = (TextView) convertView.findViewById(R.id.open_issues_count_tv);

		storeNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		openIssuesCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));

		storeNameTV.setText(teamDTO.getTeamName());
		storeNameTV.setTag(teamDTO);

		// The count badge is shown only while the store has open issues.
		if (teamDTO.getOpenIssuesCount() > 0) {
			// String.valueOf keeps the count from being read as a string resource ID by
			// setText(int).
			openIssuesCountTV.setText(String.valueOf(teamDTO.getOpenIssuesCount()));
			openIssuesCountTV.setVisibility(View.VISIBLE);
		} else {
			openIssuesCountTV.setVisibility(View.GONE);
		}

		// A store without an avatar keeps the placeholder; a recycled row must not keep the
		// previous store's image.
		String teamAvatar = teamDTO.getTeamAvatar();
		if (teamAvatar != null && !teamAvatar.equals("")) {
			// The avatar URL is the base constant followed directly by the stored file name, with
			// nothing inserted between them.
			imageLoader.displayImage(Constants.URL_TEAM_AVATAR_BASE_IMAGE + teamAvatar, storeImageIV, options);
		} else {
			// Cancelling first stops a download started for an earlier store on this reused
			// ImageView from landing after the placeholder is set.
			imageLoader.cancelDisplayTask(storeImageIV);
			storeImageIV.setImageResource(R.drawable.placeholder);
		}
		return convertView;
	}
}
