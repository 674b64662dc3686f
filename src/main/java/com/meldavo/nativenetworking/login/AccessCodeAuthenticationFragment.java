/*
 * Shows the access-code entry screen and sends the code for authorization. The submit button is
 * enabled only when the trimmed code is non-empty, the code is at most 50 characters and the
 * device is online. Text edits and network-state broadcasts both re-check these rules. A submit
 * shows a non-cancelable progress dialog and calls NativeNetworkingManager. The result arrives
 * later as a broadcast, which closes the dialog and opens the signup or login screen or shows a
 * message. Receivers are registered in onResume and unregistered in onPause, so broadcasts sent
 * while paused are not handled here.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

public class AccessCodeAuthenticationFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

	/**
	 * Each newInstance call overwrites this with the newest fragment.
	 */
	private static AccessCodeAuthenticationFragment accessCodeAuthenticationFragment;

	private View view;

	private MegTextView txtVwEnterAccessCodePrompt;
	private MegEditText edtTxtAccessCode;
	private MegTextView txtVwValidationMessage;
	private MegButton btnAuthenticate;
	private MegButton btnRequestNewAccessCode;
	private MegTextView txtVwAlreadyHaveAnAccount;
	private MegButton btnLoginHere;
	/**
	 * Passed unchanged to the login, signup and resend screens.
	 */
	private String redirectMeglink;

	/**
	 * Read once when the fragment is constructed; used for the submit button's background
	 * selector.
	 */
	int primaryColor = EventsManager.getInstance().getPrimaryColor();

	private MegProcessDialog megProgressDialog;

	private LinearLayout	layoutNotConnected;
	private TextView	txtVwNotConnected;

	public static AccessCodeAuthenticationFragment newInstance(String redirectMeglink) {
		accessCodeAuthenticationFragment = new AccessCodeAuthenticationFragment();
		accessCodeAuthenticationFragment.redirectMeglink = redirectMeglink;
		return accessCodeAuthenticationFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setupGuiComponents and setupLocalizations use the views found by
		// initializeGuiRelatedVariables, so it must run first.
		view = View.inflate(getActivity(), R.layout.nn_access_code_authentication_fragment, null);
		initializeGuiRelatedVariables();
		setupGuiComponents();
		setupLocalizations();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set only when one exists and app-level login is off.
		if (!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled()) {
			getActivity().setTitle(LocalizationManager.getString(getTitle()));
		}
		registerBroadcastReceivers();

		// The banner is refreshed here because network broadcasts sent while paused were not
		// received.
		if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
		}
		else {
			layoutNotConnected.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard before the screen goes away; the null check covers a pause before any
		// view was created.
		if(edtTxtAccessCode != null){
			Utils.hideKeyBoard(getActivity(), edtTxtAccessCode.getWindowToken());
		}
		unregisterBroadcastReceivers();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The home item is added only when app-level login, KM features and KM app are all off.
		if (!EventsManager.getInstance().isAppLevelLoginEnabled()
						&& !EventsManager.getInstance().isKMFeaturesEnabled() && !EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(menu);
		}
	}

	private void initializeGuiRelatedVariables() {
		txtVwEnterAccessCodePrompt = (MegTextView) view.findViewById(R.id.txt_enter_access_code_prompt);
		edtTxtAccessCode = (MegEditText) view.findViewById(R.id.edt_txt_access_code);
		txtVwValidationMessage = (MegTextView) view.findViewById(R.id.txt_validation_message);
		btnAuthenticate = (MegButton) view.findViewById(R.id.btn_authenticate);
		btnRequestNewAccessCode = (MegButton) view.findViewById(R.id.btn_request_new_access_code);
		txtVwAlreadyHaveAnAccount = (MegTextView) view.findViewById(R.id.txt_already_have_account);
		btnLoginHere = (MegButton) view.findViewById(R.id.btn_login_here);
		layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
		txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);
		megProgressDialog = new MegProcessDialog(getActivity());
		// The dialog cannot be dismissed by the user; only the result broadcast closes it.
		megProgressDialog.setLoadingDialogCancelable(false);

	}

	private void setupGuiComponents() {
		txtVwEnterAccessCodePrompt.setTextColor(getResources().getColor(R.color.enter_access_code_prompt_text));
		edtTxtAccessCode.setTextColor(getResources().getColor(R.color.input_field_text));
		edtTxtAccessCode.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
		edtTxtAccessCode.addTextChangedListener(this);
		btnAuthenticate.setTextColor(getResources().getColor(R.color.button_text));
		// The button starts disabled because the field starts empty; afterTextChanged or a network
		// change enables it.
		deactivateAuthenticateButton();
		btnAuthenticate.setOnClickListener(this);
		btnAuthenticate.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(primaryColor));
		txtVwValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwValidationMessage.setVisibility(View.GONE);
		btnRequestNewAccessCode.setTextColor(getResources().getColor(R.color.request_new_access_code_button_text));
		btnRequestNewAccessCode.setOnClickListener(this);
		txtVwAlreadyHaveAnAccount.setTextColor(getResources().getColor(R.color.already_have_an_account_text));
		btnLoginHere.setTextColor(getResources().getColor(R.color.login_here_button_text));
		btnLoginHere.setOnClickListener(this);
	}

	private void setupLocalizations() {
		txtVwEnterAccessCodePrompt.setText(LocalizationManager.getString("label_enter_access_code"));
		edtTxtAccessCode.setHint(LocalizationManager.getString("input_field_hint_access_code"));
		btnAuthenticate.setText(LocalizationManager.getString("button_label_submit_access_code"));
		btnRequestNewAccessCode.setText(LocalizationManager.getString("button_label_request_new_access_code"));
		// This overrides the resource colour set in setupGuiComponents, so the primary colour wins
		// only because this method runs after it.
		btnRequestNewAccessCode.setTextColor(EventsManager.getInstance().getPrimaryColor());
		txtVwAlreadyHaveAnAccount.setText(LocalizationManager.getString("label_already_have_account"));
		btnLoginHere.setText(LocalizationManager.getString("button_label_open_login"));
		btnLoginHere.setTextColor(EventsManager.getInstance().getPrimaryColor());
		txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
	}

	private void displayAuthenticationFailureValidationMessage() {
		String validationMessage = LocalizationManager.getString("validation_message_access_code_invalid");
		txtVwValidationMessage.setText(validationMessage);
		txtVwValidationMessage.setVisibility(View.VISIBLE);
	}

	private void displayCommunicationFailureMessage() {
		String errorMessage = LocalizationManager.getString("error_message_request_failed");
		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}

	protected void displayAccountAlreadyActivatedMessage() {
		String accountActivatedMessage = LocalizationManager.getString("account_already_activated");
		Toast.makeText(getActivity(), accountActivatedMessage, Toast.LENGTH_SHORT).show();
	}

	private void clearValidationMessages() {
		txtVwValidationMessage.setVisibility(View.GONE);
	}

	private void activateAuthenicateButton() {
		btnAuthenticate.setEnabled(true);
	}

	private void deactivateAuthenticateButton() {
		btnAuthenticate.setEnabled(false);
	}

	private boolean isAccessCodeFieldEmpty() {
		// Trimming makes a whitespace-only entry count as empty, e.g. "   " gives 0.
		int characterCount = edtTxtAccessCode.getText().toString().trim().length();
		return (characterCount == 0);
	}

	private boolean isAccessCodeValid() {
		// The length limit counts untrimmed text while the emptiness check trims. For example, 48
		// characters plus 3 trailing spaces gives 51 and fails, though 48 would be sent.
		return edtTxtAccessCode.getText().length() <= 50 && !isAccessCodeFieldEmpty();
	}

	private void performAccessCodeAuthentication() {
		// The trimmed code is sent; the outcome comes back asynchronously through
		// broadcastReceiver.
		String accessCode = edtTxtAccessCode.getText().toString().trim();
		NativeNetworkingManager nativeNetworkingManager = NativeNetworkingManager.getInstance(getActivity());
		nativeNetworkingManager.performAccessCodeAuthorization(accessCode);
	}

	/**
	 * This online check uses NetworkStateManager, unlike afterTextChanged. A state that is neither
	 * Online nor Offline leaves the banner and button unchanged.
	 */
	private void handledNetworkStateChange() {
		NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
		if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
			layoutNotConnected.setVisibility(View.GONE);
			// Back online, the button is re-enabled only if the current text still passes
			// validation.
			if (isAccessCodeValid()) {
				activateAuthenicateButton();
			}
			else {
				deactivateAuthenticateButton();
			}
		}
		else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
			deactivateAuthenticateButton();
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before dispatching to the right button.
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(edtTxtAccessCode.getWindowToken(), 0);
		if (v == btnAuthenticate) {
			// The dialog opens before the request so taps are blocked until the result broadcast
			// dismisses it.
			megProgressDialog.showLoadingDialog();
			clearValidationMessages();
			performAccessCodeAuthentication();
		}
		else if (v == btnLoginHere) {
			// Both flags are committed synchronously, one editor each, before the login screen
			// opens.
			ApplicationManager.getAppSharedPreferences(getActivity()).edit()
							.putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", true).commit();
			ApplicationManager.getAppSharedPreferences(getActivity()).edit()
							.putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).commit();
			FragmentUtils.openLoginScreen(getActivity(), redirectMeglink);
		}
		else if (v == btnRequestNewAccessCode) {
			FragmentUtils.openAccessCodeResendScreen(getActivity(), redirectMeglink);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// No need to do things here.
		// This callback is called BEFORE afterTextChanged
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both the text rule and the device connection must pass; otherwise the button is disabled
		// even for a valid code.
		if (isAccessCodeValid() && NetworkUtils.isInternetActivated(getActivity())) {
			activateAuthenicateButton();
		}
		else {
			deactivateAuthenticateButton();
		}
	}

	private void registerBroadcastReceivers() {
		// Matched by plain action strings; the result receiver relies on this same action.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED"));
		getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
	}

	private void unregisterBroadcastReceivers() {
		// Each call needs a matching registration from onResume, since unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(networkStateBroadcastReceiver);
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handledNetworkStateChange();
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the filter's action check before reading the result extra.
			if (intent.getAction().equals("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED")) {
				megProgressDialog.dismissLoadingDialog();
				// The switch needs this extra to be present: a missing or null result would throw
				// NullPointerException on the switch.
				NetworkingConstants.AccessCodeAuthenticationResult result = (NetworkingConstants.AccessCodeAuthenticationResult) intent
								.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch (result) {
					case AuthenticationSucceeded:
						// A successful code moves on to account signup.
						FragmentUtils.openSignupScreen(getActivity(), redirectMeglink);
						break;

					// An already-activated account gets a short toast and is then sent to login.
					case AccountAlreadyActivated:
						displayAccountAlreadyActivatedMessage();
						FragmentUtils.openLoginScreen(getActivity(), redirectMeglink);
						break;

					case AuthenticationFailed:
						// The inline message stays until the next submit clears it.
						displayAuthenticationFailureValidationMessage();
						break;

					case RequestFailed:
						// A request failure gets a long toast and leaves the user on this screen
						// to retry.
						displayCommunicationFailureMessage();
						break;

					default:
						break;
				}
			}
		}
	};
}
