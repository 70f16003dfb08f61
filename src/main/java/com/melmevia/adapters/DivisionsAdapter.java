/*
 * Binds a division list to picker rows: each getView reuses or inflates the row layout, puts the
 * division name in its TextView and stores the DivisionDTO in that view's tag. The list passed in
 * is also the adapter's backing list, so positions in getView match the adapter's items.
 */
package com.melmevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melmevia.R;
import com.melmevia.dto.DivisionDTO;
import com.melmevia.utils.CustomFont;

import java.util.ArrayList;

/**
 * Rows of the division picker dialog. Each row's name TextView carries its DivisionDTO in the
 * tag, which is what the dialog's item click reads.
 */
public class DivisionsAdapter extends ArrayAdapter<DivisionDTO> {

	private Context context;
	private int resource;
	private ArrayList<DivisionDTO> divisionsList;

	public DivisionsAdapter(Context context, int resource, ArrayList<DivisionDTO> divisionsList) {
		super(context, resource, divisionsList);
		this.context = context;
		this.resource = resource;
		this.divisionsList = divisionsList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only a missing one is inflated from the given layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		DivisionDTO divisionDTO = divisionsList.get(position);
		TextView divisionNameTV = (TextView) convertView.findViewById(R.id.division_name_tv);
		divisionNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		divisionNameTV.setText(divisionDTO.getDivisionName());
		// The tag is set on every bind, so a recycled row always carries its current division.
		divisionNameTV.setTag(divisionDTO);
		return convertView;
	}
}
