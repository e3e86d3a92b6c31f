package sg.com.brabera.mcdonalds.activity.privacy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.app.BaseFragment;
import sg.com.brabera.mcdonalds.data.AppConfig;
import sg.com.brabera.mcdonalds.util.AppConstants.ConfigKey;

/**
 * The PDPA consents (authorization, voice calls, SMS), embedded in the registration and profile
 * layouts, and shown only in markets with PDPA enabled. The choices can be changed only while a phone
 * number is given. Setters may be called before or after the view exists; the values are kept in fields
 * and shown when it does.
 */
public class PdpaFragment extends BaseFragment {

	private CheckBox authorizationBox;
	private CheckBox voiceBox;
	private CheckBox smsBox;

	private String phoneNumber;
	private boolean editable;
	private boolean pdpaAuthorization;
	private boolean pdpaVoice;
	private boolean pdpaSms;

	public PdpaFragment() {
	}

	@Override
	protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pdpa, container, false);
		authorizationBox = (CheckBox) v.findViewById(R.id.pdpa_authorization);
		voiceBox = (CheckBox) v.findViewById(R.id.pdpa_voice);
		smsBox = (CheckBox) v.findViewById(R.id.pdpa_sms);
		v.setVisibility(AppConfig.isEnabled(ConfigKey.pdpa_enabled) ? View.VISIBLE : View.GONE);
		updateViews();

		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (button == authorizationBox) {
					pdpaAuthorization = checked;
				} else if (button == voiceBox) {
					pdpaVoice = checked;
				} else if (button == smsBox) {
					pdpaSms = checked;
				}
			}
		};
		authorizationBox.setOnCheckedChangeListener(listener);
		voiceBox.setOnCheckedChangeListener(listener);
		smsBox.setOnCheckedChangeListener(listener);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		authorizationBox = null;
		voiceBox = null;
		smsBox = null;
	}

	/** Keeps the phone number; the choices are editable only when it is not empty. */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		setEditable(!TextUtils.isEmpty(phoneNumber));
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		updateViews();
	}

	public void setPdpaAuthorization(boolean checked) {
		pdpaAuthorization = checked;
		updateViews();
	}

	public void setPdpaVoice(boolean checked) {
		pdpaVoice = checked;
		updateViews();
	}

	public void setPdpaSms(boolean checked) {
		pdpaSms = checked;
		updateViews();
	}

	public boolean isPdpaAuthorization() {
		return pdpaAuthorization;
	}

	public boolean isPdpaVoice() {
		return pdpaVoice;
	}

	public boolean isPdpaSms() {
		return pdpaSms;
	}

	private void updateViews() {
		if (authorizationBox == null) {
			return;
		}
		authorizationBox.setChecked(pdpaAuthorization);
		voiceBox.setChecked(pdpaVoice);
		smsBox.setChecked(pdpaSms);
		authorizationBox.setEnabled(editable);
		voiceBox.setEnabled(editable);
		smsBox.setEnabled(editable);
	}
}
