/*
 * Turns each RegionDTO into a row. getView reuses or inflates the layout given at construction,
 * sets the region name in the light font and stores the DTO itself in the TextView's tag.
 */
package com.melmevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melmevia.R;
import com.melmevia.dto.RegionDTO;
import com.melmevia.utils.CustomFont;

import java.util.ArrayList;

/**
 * Rows of the region picker dialog. Each row's name TextView carries its RegionDTO in the
 * tag, which is what the dialog's item click reads.
 */
public class RegionsAdapter extends ArrayAdapter<RegionDTO> {

	private Context context;
	private int resource;
	/**
	 * This is also the list given to the superclass; rows are read from it by position.
	 */
	private ArrayList<RegionDTO> regionsList;

	public RegionsAdapter(Context context, int resource, ArrayList<RegionDTO> regionsList) {
		super(context, resource, regionsList);
		this.context = context;
		this.resource = resource;
		this.regionsList = regionsList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		RegionDTO regionDTO = regionsList.get(position);
		TextView regionNameTV = (TextView) convertView.findViewById(R.id.region_name_tv);
		regionNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		regionNameTV.setText(regionDTO.getRegionName());
		// This is set on each call, so a recycled row's tag always matches the region whose name
		// it shows.
		regionNameTV.setTag(regionDTO);
		return convertView;
	}
}
