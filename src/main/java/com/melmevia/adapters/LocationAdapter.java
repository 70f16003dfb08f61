/*
 * Builds one row per LocationDTO for a list. Each getView reuses or inflates the row layout, sets
 * the location name in the light font and stores the DTO itself in the TextView's tag.
 */
package com.melmevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melmevia.R;
import com.melmevia.dto.LocationDTO;
import com.melmevia.utils.CustomFont;

import java.util.ArrayList;

/**
 * Rows of the territory picker dialog. Each row's name TextView carries its LocationDTO in the
 * tag, which is what the dialog's item click reads.
 */
public class LocationAdapter extends ArrayAdapter<LocationDTO> {

	private Context context;
	private int resource;
	/**
	 * This is the same list handed to the superclass, and getView reads rows from it by position,
	 * so the two stay in step.
	 */
	private ArrayList<LocationDTO> locationsList;

	public LocationAdapter(Context context, int resource, ArrayList<LocationDTO> locationsList) {
		super(context, resource, locationsList);
		this.context = context;
		this.resource = resource;
		this.locationsList = locationsList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row scrolled off screen comes back as convertView and is refilled instead of being
		// inflated again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		LocationDTO locationDTO = locationsList.get(position);
		TextView locationNameTV = (TextView) convertView.findViewById(R.id.location_name_tv);
		locationNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		locationNameTV.setText(locationDTO.getLocationName());
		locationNameTV.setTag(locationDTO);
		return convertView;
	}
}
