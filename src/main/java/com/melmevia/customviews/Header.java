/*
 * A custom title bar view whose child controls exist only after initHeader inflates header_layout
 * into it; until then the public fields are null.
 */
package com.melmevia.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmevia.R;

/**
 * Title bar that every screen includes as com.melmevia.customviews.Header. The activity calls
 * {@link #initHeader()} after setContentView and then works on the public views: the menu (or
 * back) button on the left, the title or the company logo in the middle, the sync icon on the
 * right with the badge counting the records still queued for upload.
 */
public class Header extends RelativeLayout {

	public ImageButton menuIB;
	public TextView titleTV;
	public ImageView syncIV;
	public TextView offlineCountTV;
	public RelativeLayout offlineRL;
	public ImageView companyLogoIV;

	/**
	 * The two-argument constructor is used when the view is inflated from XML, and it inflates
	 * nothing by itself.
	 */
	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates header_layout into this view and binds its controls to the public fields.
	 */
	public void initHeader() {
		// attachToRoot is true, so header_layout's views become children of this RelativeLayout.
		// Call this once, since each call adds them again.
		LayoutInflater.from(getContext()).inflate(R.layout.header_layout, this, true);

		// findViewById searches this view's own children, so each of these IDs must exist in
		// header_layout.
		menuIB = (ImageButton) findViewById(R.id.menu_ib);
		titleTV = (TextView) findViewById(R.id.title_tv);
		syncIV = (ImageView) findViewById(R.id.sync_iv);
		offlineCountTV = (TextView) findViewById(R.id.offline_count_tv);
		offlineRL = (RelativeLayout) findViewById(R.id.offline_rl);
		companyLogoIV = (ImageView) findViewById(R.id.company_logo_iv);
	}
}
