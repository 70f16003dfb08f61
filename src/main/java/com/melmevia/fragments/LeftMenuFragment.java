/*
 * Inflates the side menu, fills in the user's name from PreferenceConnector and sets the custom
 * fonts. Taps on the Help and Logout rows go through one onClick switch on the view ID.
 */
package com.melmevia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevia.HelpActivity;
import com.melmevia.HomeListingActivity;
import com.melmevia.LoginActivity;
import com.melmevia.R;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.PreferenceConnector;

/**
 * Left navigation menu shown by ActivitySlider beside the home listing: the logged in user's
 * name, Help (opens HelpActivity) and Logout (forgets the login and goes back to LoginActivity).
 */
public class LeftMenuFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; passing true would add it twice.
		View view = inflater.inflate(R.layout.navigation_menu, container, false);

		TextView userNameTV = (TextView) view.findViewById(R.id.username_tv);
		TextView helpTV = (TextView) view.findViewById(R.id.help_tv);
		TextView logoutTV = (TextView) view.findViewById(R.id.logout_tv);

		userNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(getActivity()));
		helpTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(getActivity()));
		logoutTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(getActivity()));

		String firstName = PreferenceConnector.readString(getActivity(), getString(R.string.pref_firstname_key), "");
		// Missing names read as empty strings and trim drops the joining space, so a user with
		// only a first name saved sees that name with no trailing blank, and a user with neither
		// sees an empty view.
		String lastName = PreferenceConnector.readString(getActivity(), getString(R.string.pref_lastname_key), "");
		userNameTV.setText((firstName + " " + lastName).trim());

		// Listeners go on the rows, and onClick matches these same two IDs; any other view wired
		// to this listener would reach the default case and do nothing.
		view.findViewById(R.id.help_tr).setOnClickListener(this);
		view.findViewById(R.id.logout_tr).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = getActivity();
		switch (v.getId()) {
		case R.id.help_tr:
			// The menu is closed first so that it is not still open on return from Help.
			if (activity instanceof HomeListingActivity) {
				((HomeListingActivity) activity).slider.hideMenu();
			}
			startActivity(new Intent(activity, HelpActivity.class));
			break;
		case R.id.logout_tr:
			// Only the login status is cleared; remember-me and the synced data stay for the
			// next login.
			PreferenceConnector.removeKey(activity, getString(R.string.pref_user_login_status_key));
			Intent intent = new Intent(activity, LoginActivity.class);
			// CLEAR_TASK together with NEW_TASK empties the task, so Back from the login screen
			// cannot return to the home listing.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
