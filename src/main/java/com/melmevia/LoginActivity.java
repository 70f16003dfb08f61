/*
 * Runs the login screen: it checks that a username and password were typed, then either posts them
 * to the web service or, with no network or when the call fails, checks them against the local
 * user table using a salted PBKDF2 hash. Each successful path writes the same user, company, role,
 * name, guest flag and hashed password into preferences and then calls callHomeListingActivity.
 * That method saves or clears the remember-me entry, marks the user as logged in and replaces this
 * screen with the home list. Server replies reach setParsing on the UI thread, which branches on
 * the Status field. A remembered username and password are put back into the fields when the
 * screen is built.
 */
package com.melmevia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevia.dao.UserDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.UserDTO;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.PreferenceConnector;

import org.json.JSONObject;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 
 * This class deals with handling of View and Controller of Application for login page
 *
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Views bound once in registerUI. The login, hashing and remember-me code reads the
	 * credentials from these fields each time it needs them and keeps no copies, so whatever the
	 * fields hold when a reply arrives is what gets hashed and remembered.
	 */
	private EditText userNameET, passwordET;
	private TextView forgotPasswordTV, signUpTV, rememberMeTV;
	private CheckBox rememberMeCB;
	private Button loginBtn;
	//for project configuration Google cloud messaging
	private GCMClass gcmClass=null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// method registering Ui of controls
		registerUI();

	//for generate registration id when application is installed or updated
		gcmClass = new GCMClass(this);
		// loginClicked later reads the key_registration_id preference as the request's
		// unique_identifier, and sends the read default if nothing is stored yet.
		gcmClass.registerOnGCM();

	}

	/**
	 * this method deals for register ui controls and find its id of layout
	 */
	private void registerUI() {

		userNameET = (EditText) findViewById(R.id.username_et);
		passwordET = (EditText) findViewById(R.id.password_et);
		forgotPasswordTV = (TextView) findViewById(R.id.forgot_password_tv);
		signUpTV = (TextView) findViewById(R.id.signup_tv);
		rememberMeTV = (TextView) findViewById(R.id.remember_me_tv);
		rememberMeCB = (CheckBox) findViewById(R.id.remember_me_cb);
		loginBtn = (Button) findViewById(R.id.login_btn);

		loginBtn.setOnClickListener(this);
		forgotPasswordTV.setOnClickListener(this);
		rememberMeTV.setOnClickListener(this);

		userNameET.setTypeface(CustomFont.getInstance()
				.getHelveticaNeueLTProLightFont(this));
		passwordET.setTypeface(CustomFont.getInstance()
				.getHelveticaNeueLTProLightFont(this));
		loginBtn.setTypeface(CustomFont.getInstance()
				.getHelveticaNeueLTProBoldFont(this));
		rememberMeCB.setTypeface(CustomFont.getInstance()
				.getHelveticaNeueLTProBoldFont(this));
		rememberMeTV.setTypeface(CustomFont.getInstance()
				.getHelveticaNeueLTProBoldFont(this));
		forgotPasswordTV.setTypeface(CustomFont.getInstance()
				.getHelveticaNeueLTProBoldFont(this));
		signUpTV.setTypeface(CustomFont.getInstance()
				.getHelveticaNeueLTProLightFont(this));


		rememberMeCB = (CheckBox) findViewById(R.id.remember_me_cb);

		// A non-empty remembered username means remember-me was on at an earlier successful login,
		// so both fields and the checkbox are restored; otherwise the form stays blank.
		String username = PreferenceConnector.readString(this,getString(R.string.pref_remember_me_username_key), "");

		if(!username.equals(""))
		{
			userNameET.setText(username);
			passwordET.setText(PreferenceConnector.readString(this, getString(R.string.pref_remember_me_password_key), ""));
			rememberMeCB.setChecked(true);
		}


	}



	/**
	 * Handles the authenticateLogin reply on the UI thread. Status is compared case-insensitively
	 * with four constants, and any other value, including a missing Status, does nothing. Any
	 * exception, such as malformed JSON or a non-numeric id, is only printed, so the user stays on
	 * this screen.
	 */
	public void setParsing(String response)
	{
		try{

			JSONObject jsonObject = new JSONObject(response);

			if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) 
			{

				int roleID = CommonUtils
						.getIntFromString(jsonObject
								.optString("role_id"));

				// check role id for preventing add rank user to
				// group ranking app
				if (roleID == 50) {
					// For role 50 nothing is written to preferences and the screen stays open.
					CommonUtils.getToastMessage(
							this,
							"You do not have add rank permission.");
				} else {
					// Integer.parseInt throws on an empty or non-numeric user_id before any
					// preference is written, and the catch below swallows it. A bad company_id
					// fails only after user_id has already been stored.
					int UserID = Integer.parseInt(jsonObject
							.optString("user_id"));

					// write data to preference connector
					PreferenceConnector.writeInteger(this,
							getString(R.string.pref_user_id_key),
							UserID);
					PreferenceConnector.writeInteger(
							this,
							getString(R.string.pref_company_id_key),
							Integer.parseInt(jsonObject
									.optString("company_id")));
					PreferenceConnector.writeInteger(this,
							getString(R.string.pref_role_id_key),
							roleID);
					PreferenceConnector.writeString(this,
							getString(R.string.pref_firstname_key),
							jsonObject.optString("user_first_name"));
					PreferenceConnector.writeString(
							this,
							getString(R.string.pref_lastname_key),
							jsonObject.optString("user_last_name"));
					PreferenceConnector.writeString(this,
							getString(R.string.pref_rolename_key),
							jsonObject.optString("role_name"));
					PreferenceConnector.writeString(this,
							getString(R.string.pref_companyname_key),
							jsonObject.optString("company_name"));
					// The hash uses the untrimmed field contents at the moment the reply is
					// handled, so it equals what the offline path computes for the same input.
					PreferenceConnector.writeString(this,
							getString(R.string.pref_password_key),
							passwordHash(userNameET.getText().toString(), passwordET.getText().toString()));
					// Roles 51, 52 and 53 are stored as guests, and every other role as not a
					// guest.
					PreferenceConnector.writeBoolean(
							this,
							getString(R.string.pref_is_guest_user_key),
							isGuestUser(roleID));

					// call home listing activity
					callHomeListingActivity();
				}

			} else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_ACCOUNT_DEACTIVATED)) 
			{
				CommonUtils.getToastMessage(this,jsonObject.optString("Description"));
			} else if(jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE)) 
			{
				CommonUtils.getToastMessage(this,jsonObject.optString("Description"));
			}
			else if(jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE))
			{
				// The server's Description text is passed on as the update message.
				callForceAppUpdate(jsonObject.optString("Description"));
			}

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}




	/**
	 * @return string based on check status
	 */
	private String getRememberMeStatus() {

		// callHomeListingActivity puts this text form into the remember-me intent extra.
		return (rememberMeCB.isChecked()) ? "true" : "false";
	}

	/**
	 * @param roleID as role_id
	 * @return true for role ids 51, 52 and 53
	 */
	private boolean isGuestUser(int roleID) {

		return (roleID == 51 || roleID == 52 || roleID == 53) ? true : false;
	}

	/**
	 * This method checks whether fields are not empty or not
	 * 
	 * @return boolean based on input fields are not empty
	 */
	public boolean doesAllFieldsAreNotEmpty() {

		try {

			// Both values are trimmed, so whitespace-only input counts as empty. When both are
			// empty one combined message is shown; otherwise the username is checked first, so
			// focus lands on the first empty field. An exception falls through to return true.
			String username = userNameET.getText().toString().trim();
			String password = passwordET.getText().toString().trim();

			if (username.equals("") && password.equals("")) {

				CommonUtils.getToastMessage(
						this,getString(
								R.string.please_enter_your_username_and_password));

				return false;

			}
			else {
				if (username.trim().equals("") || username == null) 
				{

					userNameET.requestFocus();

					CommonUtils
					.getToastMessage(this,getString(
							R.string.please_enter_your_username));
					return false;

				} 
				else if (password.equals("")
						|| password == null) 
				{
					passwordET.requestFocus();

					CommonUtils
					.getToastMessage(this,
							getString(R.string.please_enter_your_password));
					return false;
				}

			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {


		case R.id.login_btn:

			loginClicked();

			break;

		// Tapping the label toggles the checkbox, so the text works as part of the checkbox's
		// touch area.
		case R.id.remember_me_tv:

			if (rememberMeCB.isChecked()) 
			{

				rememberMeCB.setChecked(false);

			} else 
			{

				rememberMeCB.setChecked(true);

			}

			break;

		case R.id.forgot_password_tv:

			// start next activity ForgotPasswordActivity
			Intent intent = new Intent(LoginActivity.this,
					ForgotPasswordActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	/**
	 * Runs only when both fields pass the emptiness check. The request carries the raw, untrimmed
	 * field text. With a network the reply or error is handled later through callbacks; without
	 * one the local check runs at once.
	 */
	private void loginClicked() 
	{
		if (doesAllFieldsAreNotEmpty()) 
		{
			String username = userNameET.getText().toString();
			String password = passwordET.getText().toString();


			
			if(CommonUtils.isNetworkAvailable(LoginActivity.this))
			{
				try 
				{

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("function", "authenticateLogin");
					jsonObject.put("username", username);
					jsonObject.put("password", password);
					//key for push notification
					jsonObject.put("unique_identifier",PreferenceConnector.readString(LoginActivity.this, getString(R.string.key_registration_id), ""));
					jsonObject.put("platform",	"android");
					jsonObject.put("user_agent", CommonUtils.getDeviceName());
					// Each callback moves its work onto the UI thread with runOnUiThread before
					// touching views or preferences or starting activities. An exception and a
					// failure from the service both fall back to validateWithLocalDatabase, so a
					// locally stored user can still log in when the server cannot be reached.
					WebServiceHandler webHand = new WebServiceHandler();
					webHand.ClearAll();
					webHand.Prepare();
					webHand.setParameter(jsonObject);
					webHand.FireCall(this, new WebServiceHandler.WebServiceCallBack() 
					{
						@Override
						public void SuccessCB(
								final String response) 
						{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									setParsing(response);

								}
							});
						}
						@Override
						public void ExceptionOccuredCB(
								String exception)
								{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									validateWithLocalDatabase();									

								}
							});
								}
						@Override
						public void FailureCB(String error) 
						{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									validateWithLocalDatabase();
								}
							});
						}
					},getString(R.string.temp_message));

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Offline path: the username together with the hash of the typed credentials must
				// match a stored row. This is the same check that validateWithLocalDatabase makes.
				String storedPassword = passwordHash(username, password);
				UserDTO userDTO = UserDAO.getInstance().getUserRecord(DataBaseContext.getDBObject(0), username, storedPassword);
				
				if(userDTO!=null)
				{	
					PreferenceConnector.writeInteger(
							this,
							getString(R.string.pref_user_id_key),
							userDTO.getUserID());
					PreferenceConnector.writeInteger(
							this,
							getString(R.string.pref_company_id_key),
							userDTO.getCompanyID());

					PreferenceConnector.writeInteger(this,
							getString(R.string.pref_role_id_key),
							userDTO.getRoleID());

					PreferenceConnector.writeString(this,
							getString(R.string.pref_firstname_key),
							userDTO.getUserFirstName());

					PreferenceConnector.writeString(
							this,
							getString(R.string.pref_lastname_key),
							userDTO.getUserLastName());

					// Role and company names are written as fixed literals here, not read from
					// userDTO, while the online path copies role_name and company_name from the
					// reply.
					PreferenceConnector.writeString(this,
							getString(R.string.pref_rolename_key),
							"Location Manager");

					PreferenceConnector.writeString(this,
							getString(R.string.pref_companyname_key),
							"Company Name");

					PreferenceConnector.writeBoolean(
							this,
							getString(R.string.pref_is_guest_user_key),
							isGuestUser(userDTO.getRoleID()));
					
					PreferenceConnector.writeString(this,
							getString(R.string.pref_password_key),
							storedPassword);


					callHomeListingActivity();
				}
				else
				{
					// When no row matches, whether the password is wrong or the user was never
					// stored locally, the no-internet message is shown.
					CommonUtils.getToastMessage(this,getString(R.string.no_internet_connection_please_try_again));

				}





			}

		}

	}

	/**
	 * Fallback for a failed or throwing web call. It repeats the offline branch of loginClicked,
	 * so any change to the stored preferences must be made in both places.
	 */
	private void validateWithLocalDatabase()
	{
		String username = userNameET.getText().toString();
		String storedPassword = passwordHash(username, passwordET.getText().toString());

		UserDTO userDTO = UserDAO.getInstance().getUserRecord(DataBaseContext.getDBObject(0), username, storedPassword);
		
		if(userDTO!=null)
		{	
			PreferenceConnector.writeInteger(
					this,
					getString(R.string.pref_user_id_key),
					userDTO.getUserID());
			PreferenceConnector.writeInteger(
					this,
					getString(R.string.pref_company_id_key),
					userDTO.getCompanyID());

			PreferenceConnector.writeInteger(this,
					getString(R.string.pref_role_id_key),
					userDTO.getRoleID());
			
			PreferenceConnector.writeString(this,
					getString(R.string.pref_firstname_key),
					userDTO.getUserFirstName());

			PreferenceConnector.writeString(
					this,
					getString(R.string.pref_lastname_key),
					userDTO.getUserLastName());
			
			PreferenceConnector.writeString(this,
					getString(R.string.pref_rolename_key),
					"Location Manager");

			PreferenceConnector.writeString(this,
					getString(R.string.pref_companyname_key),
					"Company Name");

			PreferenceConnector.writeBoolean(
					this,
					getString(R.string.pref_is_guest_user_key),
					isGuestUser(userDTO.getRoleID()));
			PreferenceConnector.writeString(this,
					getString(R.string.pref_password_key),
					storedPassword);

			
			callHomeListingActivity();
		}
		else
		{
			CommonUtils.getToastMessage(this,getString(R.string.no_internet_connection_please_try_again));
		}
		
	}



	/**
	 * Final step shared by all three successful login paths.
	 */
	private void callHomeListingActivity() {

		String username = userNameET.getText().toString();
		String password = passwordET.getText().toString();
// When checked, the username and the raw password text are stored. When unchecked, the remembered
// pair is cleared only if it belongs to this username. For example, if userA is remembered and
// userB logs in unchecked, userA's entry stays; if userA logs in unchecked, it is removed.
if(rememberMeCB.isChecked())
{
	wrireRememberMeInSharedPreferences(username,password);
}
else
{
	if( PreferenceConnector.readString(this,getString(R.string.pref_remember_me_username_key), "").equals(username))
	{
		removeRememberMeInSharedPreferences();
	}

}

		//Write that the user is logged in
		PreferenceConnector.writeBoolean(
				this,
				getString(R.string.pref_user_login_status_key),true);

		
		
		
		// finish() after startActivity removes the login screen from the back stack, so Back from
		// the home list does not return here.
		Intent intent = new Intent(LoginActivity.this,
				HomeListingActivity.class);
		intent.putExtra(
				getString(R.string.remember_me_key),
				getRememberMeStatus());
		
		
		
		startActivity(intent);
		finish();
	}

	/**
	 * Overwrites any earlier pair; only one remembered username and password are kept.
	 */
	private void wrireRememberMeInSharedPreferences(String username,String password)
	{
		PreferenceConnector.writeString(
				this,
				getString(R.string.pref_remember_me_username_key),username);
		PreferenceConnector.writeString(
				this,
				getString(R.string.pref_remember_me_password_key),password);

	}

	/**
	 * The stored password, in preferences and in the user row that offline login checks, is this
	 * salted hash and never the password itself.
	 */
	private static String passwordHash(String username, String password)
	{
		try
		{
			// PBKDF2 with HMAC-SHA1 at 10000 iterations, salted with a fixed prefix plus the
			// username. The same password under two usernames therefore hashes differently, and
			// usernames differ by case. The 256-bit key is 32 bytes, which Base64 without line
			// wrapping turns into 44 characters (ceil(32/3) = 11 groups of 4).
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("melmevia:" + username).getBytes("UTF-8"), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			// Any failure is rethrown unchecked. Of the callers, only setParsing's generic catch
			// handles it.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * With both keys removed, the next registerUI finds no username and leaves the form empty.
	 */
	private void removeRememberMeInSharedPreferences()
	{
		PreferenceConnector.removeKey(this, getString(R.string.pref_remember_me_username_key));
		PreferenceConnector.removeKey(this, getString(R.string.pref_remember_me_password_key));


	}



	/**
	 * The login screen takes no part in refresh or data sync, so these overridden callbacks do
	 * nothing.
	 */
	@Override
	public void onRefresh()
	{

	}
	@Override
	public void onResponse(RESPONSE_TYPE response_type, String response)
	{

	}
	@Override
	public void onDataSyncCompleted(String successResponse) 
	{

	}
	@Override
	public void onErrorOnDataSync(String error)
	{

	}
	@Override
	public void onSuccess(Dialog dialog)
	{

	}

}
