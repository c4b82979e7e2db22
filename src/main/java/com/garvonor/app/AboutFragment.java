/*
 * Shows the About screen, either as the fragment's own inflated view on phones or as a dialog on
 * tablets, with `AppPreferences.isFromTablet()` choosing which of `onCreateView` and
 * `onCreateDialog` builds the content. Both paths fill in the same text through `applyAboutText`
 * and attach the same privacy click handler. The handler opens a browser on an address picked by
 * the `app_name` resource, or on one built from the current language. One shared instance is kept
 * in a static field until that instance is destroyed.
 */
package com.garvonor.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quantum.ftb90.R;

public class AboutFragment extends BaseFragment {
	
	/**
	 * Created lazily on the first call; later calls return that same instance until it is destroyed.
	 */
	public static AboutFragment getInstance() {
		if (instance == null) {
			instance = new AboutFragment();
		}
		return instance;
	}
	
	private static AboutFragment instance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.SIDE_SCREEN);
        AppPreferences settingsInstance = AppPreferences.getInstance(getActivity());
        // On tablets the base class's view is returned untouched, because `onCreateDialog` builds
        // the real content there; this keeps the layout from being inflated twice.
        if (settingsInstance.isFromTablet()) return super.onCreateView(inflater, container, savedInstanceState);
        inflateView(inflater, container, R.layout.about_fragment, tag());
        getActivity().setTitle(getActivity().getResources().getString(R.string.about));
        applyAboutText(getRootView());
        setPrivacyClickListener(getRootView().findViewById(R.id.privacy_policy));
		return getRootView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AppPreferences settingsInstance = AppPreferences.getInstance(getActivity());
		if (settingsInstance.isFromTablet()) {
			Dialog dialog = createDialog(R.layout.about_fragment);
			// In the dialog, text views are looked up under `dialog_view`; the privacy view is
			// looked up on the dialog itself.
			applyAboutText(dialog.findViewById(R.id.dialog_view));
			setPrivacyClickListener(dialog.findViewById(R.id.privacy_policy));
			return dialog;
		} else {
			return super.onCreateDialog(savedInstanceState);
		}
	}
	
	private void applyAboutText(View view) {
		// Only an exact `app_name` match swaps in the alternative text and link strings; every
		// other app keeps the layout's default text.
		if (getActivity().getResources().getString(R.string.app_name).equals("AppAlpha")) {
			((TextView) view.findViewById(R.id.about_text))
					.setText(getActivity().getResources().getString(R.string.about_text_ftb90));

			((TextView) view.findViewById(R.id.about_link))
					.setText(getActivity().getResources().getString(R.string.about_more_info_ftb90));
		}
	}

	private void setPrivacyClickListener(View privacyView) {
		privacyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getPrivacyUrl())));
				// Analytics registration runs again here, after the browser is started, using the
				// same placement as `onCreateView`.
				AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.SIDE_SCREEN);
			}
		});
	}

	private String getPrivacyUrl() {
		if (getResources().getString(R.string.app_name).equals("AppAlpha")) {
			return "http://www.alpha.example/privacy/";
		} else if (getResources().getString(R.string.app_name).equals("AppBeta")) {
			return "http://www.beta.example/privacy/";
		} else if (getResources().getString(R.string.app_name).equals("AppGamma")) {
			return "http://www.gamma.example/privacy/";
		} else {
			return getDefaultPrivacyUrl();
		}
	}

	private String getDefaultPrivacyUrl() {
		String url = "http://www.delta.example/";
		String team = Application.getTeamManager().getLanguage();
		// The base address is used unchanged for "en"; other languages get a path segment. For
		// example, "de" gives base + "de/privacy?app=1", any "pt…" code such as "pt-PT" gives base
		// + "pt-BR/privacy?app=1", and "en" gives base + "privacy?app=1".
		if (!team.equals("en")) {
			if (team.startsWith("pt")) {
				team = "pt-BR";
			}
			url += team + "/";
		}
		url += "privacy?app=1";
		return url;
	}

	private String tag() {
		return "About";
	}

	@Override
	public void onDestroy() {
		// The static field is cleared only when it still points to this fragment, so destroying an
		// older instance leaves a newer cached one in place.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
