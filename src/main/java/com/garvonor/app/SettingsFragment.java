/*
 * Builds and runs the settings screen. It shows the account, the team, the language, the app
 * version and optional tracking opt-outs. On phones the layout is inflated in onCreateView; on
 * tablets the same layout is shown in a dialog built in onCreateDialog. Both paths bind view
 * fields first and then attach listeners that read those fields. onResume refreshes the account,
 * team and language labels from the data manager. Picking a different language stores it, updates
 * the resource locale and restarts the app through SplashActivity. Signing out clears the login
 * SDK session and removes this fragment.
 */
package com.garvonor.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.InterstitialAdManager;
import com.garvonor.data.NuggAdManager;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;

import java.util.Locale;

/**
 * The fragment is also the click listener for its own buttons; onClick dispatches on the clicked
 * view's id.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	private TextView connectButton;
	private TextView languageButton;
	private TextView newsSettingsButton;
	private TextView changeTeamButton;
	private ImageView avatarView;
	private TextView userNameView;
	private TextView languageLabel;
	/**
	 * Set by the language picker's helper methods from the picked list index, then read by the
	 * restart dialog's handler. It stays null until a language is picked.
	 */
	private Locale selectedLocale;
	private ImageView teamLogo;
	private TextView teamNameView;
	/**
	 * Holds the shared instance handed out by getInstance. onDestroy clears it only when this
	 * exact object is destroyed.
	 */
	private static SettingsFragment instance;
	/**
	 * Cached by updateAccountUi so that signOutOrConnect can choose between signing out and
	 * connecting without asking the data manager again.
	 */
	private boolean connected;
	private Button countryCodeButton;
	private Button uaTagsButton;
	private Button monetizationButton;
	private View infonlineBorder;
	private LinearLayout infonlineLayout;
	private CheckBox infonlineCheckBox;
	private View nuggadBorder;
	private LinearLayout nuggadLayout;
	private CheckBox nuggadCheckBox;
	/**
	 * The host activity, stored in onAttach; the news settings button forwards to it.
	 */
	private NewsSettingsListener newsSettingsListener;

	/**
	 * Lazily creates one shared instance, kept until it is destroyed. It is not synchronized, so it
	 * relies on being called from a single thread.
	 */
	public static SettingsFragment getInstance() {
		if (SettingsFragment.instance == null) {
			SettingsFragment.instance = new SettingsFragment();
		}
		return SettingsFragment.instance;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement NewsSettingsListener, otherwise attaching fails at once with a
		// ClassCastException rather than later on a click.
		if (context instanceof NewsSettingsListener) {
			newsSettingsListener = (NewsSettingsListener) context;
		} else {
			throw new ClassCastException(context.toString()
					+ " must implemenet FragmentStateListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers the side-screen placement each time the view is created, so returning to
		// settings registers it again.
		AnalyticsTracker.getInstance().registerListener(
				AudienceMeasurementTracker.TrackingPlacement.SIDE_SCREEN);
		View view = null;
		// On tablets the content is built in onCreateDialog, so this path only returns whatever
		// the base class creates.
		if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			// The order matters here: bindViews fills the fields, bindClickListeners uses them,
			// and the hide calls then change visibility on the inflated root.
			inflateView(inflater, container, R.layout.settings_fragment, "Settings");
			getActivity().setTitle(getActivity().getResources().getString(R.string.settings));
			bindViews(getRootView());
			bindClickListeners(getRootView());
			hideLoginSection(getRootView());
			hideLanguageOptionIfSingle(getRootView());
			view = getRootView();
		}
		return view;
	}

	private void hideLanguageOptionIfSingle(View rootView) {
		// With one supported language or none there is nothing to choose, so the language row and
		// its divider are both hidden.
		int languagesToShow = getResources().getStringArray(R.array.supported_lang).length;
		if (languagesToShow <= 1) {
			View v = rootView.findViewById(R.id.lang_layout);
			v.setVisibility(View.GONE);
			v = rootView.findViewById(R.id.lang_border);
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		// The tablet dialog runs the same bind, listen and hide steps against the dialog's content
		// view instead of the fragment root.
		if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
			dialog = createDialog(R.layout.settings_fragment);
			bindViews(dialog.findViewById(R.id.dialog_view));
			bindClickListeners(dialog.findViewById(R.id.dialog_view));
			hideLoginSection(dialog.findViewById(R.id.dialog_view));
		} else {
			dialog = super.onCreateDialog(savedInstanceState);
		}
		return dialog;
	}

	private void hideLoginSection(View view) {
		// Only the build whose app_name resource equals this exact string drops the login row and
		// its border; other builds keep them.
		if (getActivity().getResources().getString(R.string.app_name)
				.equals("MFootball News")) {
			view.findViewById(R.id.login_layout).setVisibility(View.GONE);
			view.findViewById(R.id.login_border).setVisibility(View.GONE);
		}
	}

	private void bindViews(View view) {
		// Each field is looked up in the given root, so a later call on another root rebinds all
		// of them.
		uaTagsButton = (Button) view.findViewById(R.id.ua_tags);
		monetizationButton = (Button) view.findViewById(R.id.monetiztion_status);
		countryCodeButton = (Button) view.findViewById(R.id.country_code);
		avatarView = (ImageView) view.findViewById(R.id.image_user);
		userNameView = (TextView) view.findViewById(R.id.user_name);
		connectButton = (TextView) view.findViewById(R.id.button_connect);
		languageButton = (TextView) view.findViewById(R.id.button_change_lang);
		languageLabel = (TextView) view.findViewById(R.id.lang);
		changeTeamButton = (TextView) view.findViewById(R.id.button_change_team);
		newsSettingsButton = (TextView) view.findViewById(R.id.button_change_news_settings);
		changeTeamButton = (TextView) view.findViewById(R.id.button_change_team);
		teamLogo = (ImageView) view.findViewById(R.id.image_team);
		teamNameView = (TextView) view.findViewById(R.id.team_name);

		// setVersionLabel shows and wires countryCodeButton, monetizationButton and uaTagsButton,
		// so it must run after they are bound above.
		TextView version = (TextView) view.findViewById(R.id.version);
		setVersionLabel(version);
	}

	private void bindClickListeners(View view) {
		// Relies on bindViews having run on the same root; these fields would otherwise still be
		// null.
		changeTeamButton.setOnClickListener(this);
		connectButton.setOnClickListener(this);
		languageButton.setOnClickListener(this);
		// The news settings button gets no listener on tablets, so tapping it there does nothing.
		if (!AppPreferences.getInstance(getActivity()).isFromTablet()) {
			newsSettingsButton.setOnClickListener(this);
		}
		setupTrackingOptions(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so signing in from ConnectActivity shows up when the user returns
		// here.
		updateAccountUi(getDataManager().hasAccount());
		Team team = getDataManager().getTeam();
		// Any NullPointerException while loading the logo is caught and logged by team name, and
		// the name label below is still filled in.
		try {
			ImageLoader.getInstance(getHostActivity()).loadImage(team.getLogoUrl(), teamLogo,
					getHostActivity().getAssets());
		} catch (NullPointerException npe) {
			AppUtils.logMissingLogo(team.getName());
		}
		teamNameView.setText(team.getName());
		// Maps the stored language code to its display name. Most codes must match exactly, but
		// "pt" and "id" match as substrings, so "pt-BR" shows Portuguese. An unknown code leaves
		// the label text as it was.
		String value = getDataManager().getLanguage();
		if (value.equals("en")) {
			languageLabel.setText(getHostActivity().getString(R.string.english));
		} else if (value.equals("de")) {
			languageLabel.setText(getHostActivity().getString(R.string.german));
		} else if (value.equals("es")) {
			languageLabel.setText(getHostActivity().getString(R.string.spanish));
		} else if (value.equals("it")) {
			languageLabel.setText(getHostActivity().getString(R.string.italian));
		} else if (value.equals("fr")) {
			languageLabel.setText(getHostActivity().getString(R.string.french));
		} else if (value.contains("pt")) {
			languageLabel.setText(getHostActivity().getString(R.string.portuguese));
		} else if (value.equals("tr")) {
			languageLabel.setText(getHostActivity().getString(R.string.turkish));
		} else if (value.contains("id")) {
			languageLabel.setText(getHostActivity().getString(R.string.indonesian));
		} else if (value.equals("vn")) {
			languageLabel.setText(getHostActivity().getString(R.string.vietnamese));
		} else if (value.equals("th")) {
			languageLabel.setText(getHostActivity().getString(R.string.thai));
		} else if (value.equals("hi")) {
			languageLabel.setText(getHostActivity().getString(R.string.hindi));
		}
	}

	@Override
	public void onClick(View v) {
		// Click ids not listed here fall through and do nothing.
		switch (v.getId()) {
		case R.id.button_connect:
			// signOutOrConnect either signs out or opens the connect screen, depending on the
			// connected flag set by updateAccountUi.
			signOutOrConnect();
			return;
		case R.id.button_change_team:
			AnalyticsTracker.getInstance().trackEventWithLabel("Settings",
					"User tapped to switch team",
					getDataManager().getTeam().getName());
			Intent intent = new Intent(getHostActivity(), ChooseTeamActivity.class);
			// The extra tells the opened screen that it was started from the main flow; the
			// connect button sets the same extra.
			intent.putExtra("from_main_activity", true);
			startActivity(intent);
			return;
		case R.id.button_change_news_settings:
			newsSettingsListener.openNewsSettings();
			return;
		case R.id.button_change_lang:
			AnalyticsTracker.getInstance().trackEventWithLabel("Settings",
					"User tapped to switch language",
					getDataManager().getTeam().getName());
			// The picker shows R.array.lang; the tapped index goes to selectLanguage, which turns
			// it into a Locale by its position in the list.
			AlertDialog.Builder adb = new AlertDialog.Builder(getHostActivity());
			adb.setTitle(getHostActivity().getResources().getString(R.string.choose_you_lang));
			adb.setItems(R.array.lang, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectLanguage(which);
					// restart the app if the language changed
					// The Locale holds a bare language, so pt-BR compares as pt.
					final String previousLanguage = Application.getTeamManager().getLanguageCode().replace("pt-BR", "pt");
					// If the same language is picked again, nothing happens and no restart dialog
					// appears.
					if (!selectedLocale.getLanguage().equals(previousLanguage)) {

						// The restarted app may show the splash interstitial again. This happens as
						// soon as a different language is picked, before the user confirms.
						InterstitialAdManager.getInstance().resetSplashShown();

						AlertDialog.Builder adb = new AlertDialog.Builder(
								getHostActivity());
						adb.setTitle(getString(R.string.alert));
						adb.setMessage(getString(R.string.app_will_now_restart));
						adb.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// getDataManager().getLanguage() is read here before
										// setLanguage runs below, so the label records the old
										// code followed by the new one.
										AnalyticsTracker
												.getInstance()
												.trackEventWithLabel(
														"Settings",
														"User switched language",
														"from " + getDataManager().getLanguage() + " to " + selectedLocale.getLanguage());
										Resources resources = getHostActivity().getApplicationContext().getResources();
										DisplayMetrics displayMetrics = resources.getDisplayMetrics();
										getDataManager().setLanguage(selectedLocale.getLanguage());
                                        Configuration c = resources.getConfiguration();
                                        // The code is read back from the team manager rather than
                                        // taken from selectedLocale, and "pt-BR" is reduced to
                                        // "pt" to match the bare-language Locale built here.
                                        String chosenLanguage = Application.getTeamManager().getLanguageCode();
                                        if (chosenLanguage.equals("pt-BR")) {
                                            chosenLanguage = "pt";
                                        }
                                        c.locale = new Locale(chosenLanguage);
                                        // Updates the application context's resources, so screens
                                        // created after the restart resolve strings in the new
                                        // locale.
                                        resources.updateConfiguration(c, displayMetrics);
										// push the last launch time two days back
										getAdSettings().setLastLaunchTime(System.currentTimeMillis() - 172800000);
										getAdSettings().saveAll();
										// The current activity is finished and typefaces are reset
										// before the splash screen starts. The two extras ask it
										// to reload leagues and not to wait for its tasks.
										getHostActivity().finish();
										TypefaceManager.reset();
										Intent intent = new Intent(getHostActivity(), SplashActivity.class);
										intent.putExtra("SHOULD_REFRESH_LEAGUES", true);
										intent.putExtra("SHOULDNT_WAIT_FOR_TASKS", true);
										startActivity(intent);
									}
								});
						// Cancel only closes the dialog, but the splash reset above has already
						// happened.
						adb.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						adb.show();
					}
				}

				// The picker list differs by region, so the same index means a different language
				// in each branch. The South-East Asia check comes before the India check.
				private void selectLanguage(int which) {
					if (AppUtils.isSouthEastAsia()) {
						setLocaleSouthEastAsia(which);
					} else if (AppUtils.isIndia()) {
						setLocaleIndia(which);
					}else {
						setLocaleStandard(which);
					}
				}

				// These indices must follow the order of the standard language array. For example,
				// index 5 gives "pt" and index 7 gives "in". Any index past 9 falls back to the
				// device's default language.
				private void setLocaleStandard(int which) {
					switch (which) {
						case 0:
							selectedLocale = new Locale("en");
							break;
						case 1:
							selectedLocale = new Locale("de");
							break;
						case 2:
							selectedLocale = new Locale("es");
							break;
						case 3:
							selectedLocale = new Locale("it");
							break;
						case 4:
							selectedLocale = new Locale("fr");
							break;
						case 5:
							selectedLocale = new Locale("pt");
							break;
						case 6:
							selectedLocale = new Locale("tr");
							break;
						case 7:
							// "in" is the legacy Java language code for Indonesian; Locale reports
							// Indonesian under this code.
							selectedLocale = new Locale("in");
							break;
						case 8:
							selectedLocale = new Locale("vi");
							break;
						case 9:
							selectedLocale = new Locale("th");
							break;
						default:
							selectedLocale = new Locale(Locale.getDefault().getLanguage());
							break;

					}
				}

				// Region list order: 0 English, 1 Indonesian, 2 Vietnamese, 3 Thai; anything else
				// uses the device language.
				private void setLocaleSouthEastAsia(int which) {
					switch (which) {
						case 0:
							selectedLocale = new Locale("en");
							break;
						case 1:
							selectedLocale = new Locale("in");
							break;
						case 2:
							selectedLocale = new Locale("vi");
							break;
						case 3:
							selectedLocale = new Locale("th");
							break;
						default:
							selectedLocale = new Locale(Locale.getDefault().getLanguage());
							break;

					}
				}

				// Region list order: 0 English, 1 Hindi; anything else uses the device language.
				private void setLocaleIndia(int which) {
					switch (which) {
						case 0:
							selectedLocale = new Locale("en");
							break;
						case 1:
							selectedLocale= new Locale("hi");
							break;
						default:
							selectedLocale = new Locale(Locale.getDefault().getLanguage());
							break;

					}
				}
			});
			adb.show();
			return;

		}
	}

	private void updateAccountUi(boolean connected) {
		// Stores the flag before touching the views, so the connect button's next tap sees the
		// state that is shown.
		this.connected = connected;
		if (connected) {
			Account account = getDataManager().getAccount();
			// The avatar is loaded cache-first from the account's user image. When not connected,
			// a bundled placeholder and the guest label are shown instead.
			com.garvonor.app.util.ImageLoader.load(avatarView, getHostActivity(), account.getUser().getImage(), com.garvonor.app.util.ImageLoader.CacheMode.CACHE_FIRST);
			userNameView.setText(account.getUser().getName());

			connectButton.setText(R.string.sign_out);
		} else {
			avatarView.setImageResource(R.drawable.settings_avatar);
			userNameView.setText(R.string.guest_user);
			connectButton.setText(R.string.connect);
		}
	}

	private void setVersionLabel(TextView version) {
		// The version text in the layout acts as a prefix, and the app version name is appended to
		// it.
		String label = version.getText().toString()	+ getDataManager().getAppVersionName();
		String devLevel = Application.getDevLevel();
		// Any dev level other than "prod" is added to the label and turns on three hidden debug
		// buttons.
		if (!devLevel.equals("prod")) {
			label += " " + devLevel;
			countryCodeButton.setVisibility(View.VISIBLE);
			countryCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
					adb.setTitle("Enter country code");
					adb.setMessage("Must be 2 letters code, more or less will give real users code.\nRestart App once finnished.");
					final EditText editText = new EditText(getActivity());
					editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					adb.setView(editText);
					adb.setPositiveButton("Done",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									String countryCodeFromInput = editText.getText().toString();
									// Only an input of exactly two characters is stored, in upper
									// case; "de" becomes "DE", while "d" or "deu" stores null so
									// the real country code is used. The value is saved at once,
									// and the dialog text says a restart is needed.
									if (countryCodeFromInput.length() == 2) {
										AppPreferences.getInstance(getActivity()).setCountryCode(countryCodeFromInput.toUpperCase());
									} else {
										AppPreferences.getInstance(getActivity()).setCountryCode(null);
									}
									AppPreferences.getInstance(getActivity()).saveAll();
								}
							});
					adb.show();
				}
			});
			monetizationButton.setVisibility(View.VISIBLE);
			monetizationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggled button is found in the whole activity rather than in this
					// fragment's view. Each tap flips it between VISIBLE and GONE.
					Button button = (Button) getActivity().findViewById(R.id.show_monetization_button);
					if (button.getVisibility() == View.VISIBLE) {
						button.setVisibility(View.GONE);
					} else {
						button.setVisibility(View.VISIBLE);
					}
				}
			});
			uaTagsButton.setVisibility(View.VISIBLE);
			uaTagsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Button button = (Button) getActivity().findViewById(R.id.show_ua_tags_button);
					if (button.getVisibility() == View.VISIBLE) {
						button.setVisibility(View.GONE);
					} else {
						button.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		version.setText(label);
	}

	private void signOutOrConnect() {
		// Connected users get a confirmation dialog; others are sent to ConnectActivity.
		if (connected) {
			AnalyticsTracker.getInstance().trackEventWithLabel("Settings",
					"User tapped signout",
					getDataManager().getTeam().getName());
			AlertDialog.Builder adb = new AlertDialog.Builder(getHostActivity());
			adb.setMessage(R.string.sure_to_sign_out);
			adb.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The SDK profile and access token are cleared before the UI switches
							// to guest and the team manager logs out.
							Profile.setCurrentProfile(null);
							AccessToken.setCurrentAccessToken(null);
							updateAccountUi(false);
							Application.getTeamManager().logout();
							Toast.makeText(getHostActivity(), R.string.sign_out_success,
									Toast.LENGTH_LONG).show();
							// Removes this fragment from the host once sign-out is done, then
							// records a new analytics session for the logout.
							getHostActivity().getSupportFragmentManager()
									.beginTransaction().remove(SettingsFragment.this)
									.commit();
							AnalyticsTracker.getInstance().trackNewSession("Logout", "success");
						}
					});
			// A null listener makes Cancel simply close the dialog.
			adb.setNegativeButton(getString(R.string.cancel), null);
			adb.show();
		} else {
			AnalyticsTracker.getInstance().trackEventWithLabel("Settings",
					"User tapped connect",
					getDataManager().getTeam().getName());
			Intent intent = new Intent(getHostActivity(), ConnectActivity.class);
			intent.putExtra("from_main_activity", true);
			startActivity(intent);
		}
	}

	private void setupTrackingOptions(View view) {
		// The tracking fields are bound and the two opt-out sections are made visible only when
		// audience measurement is enabled; otherwise those fields stay null.
		if (AudienceMeasurementTracker.isTrackingEnabled()) {
			infonlineBorder = view.findViewById(R.id.infonline_border);
			infonlineLayout = (LinearLayout) view.findViewById(R.id.infonline_layout);
			infonlineCheckBox = (CheckBox) view.findViewById(R.id.infonline_checkbox);
			View infonlineButton = view.findViewById(R.id.info_button);
			nuggadBorder = view.findViewById(R.id.nuggad_border);
			nuggadLayout = (LinearLayout) view.findViewById(R.id.nuggad_layout);
			nuggadCheckBox = (CheckBox) view.findViewById(R.id.nuggad_checkbox);
			View nuggadButton = view.findViewById(R.id.nuggad_info_button);
			setupNuggadOption(nuggadButton);
			setupInfonlineOption(infonlineButton);
		}
	}

	private void setupInfonlineOption(View infoButton) {
		infonlineBorder.setVisibility(View.VISIBLE);
		infonlineLayout.setVisibility(View.VISIBLE);
		// The checkbox starts from the stored preference, and every toggle writes the new value
		// back.
		infonlineCheckBox.setChecked(AppPreferences.getInstance(getActivity()).isShouldSendInfonlineAnalytics());
		infonlineCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.getInstance(getActivity()).setShouldSendInfonlineAnalytics(isChecked);
			}
		});
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
				// Shows a fixed German-language privacy notice about the measurement method; the
				// text is not taken from resources.
				String message = "Datenschutzerklärung\n" +
						"zur Nutzung des skalierbaren zentralen Messverfahrens\n" +
						"\n" +
						"Unsere Applikation nutzt das \"Skalierbare Zentrale Messverfahren\" (SZM) der " +
						"INFOnline GmbH (http://www.infonline.de) für die Ermittlung statistischer" +
						" Kennwerte zur Nutzung unserer Angebote.\n" +
						"\n" +
						"Dabei werden anonyme Messwerte erhoben. Die SZM-Reichweitenmessung verwendet " +
						"zur Wiedererkennung von Geräten eindeutige Kennungen des Endgerätes, die ausschließlich " +
						"anonym übermittelt werden. IP-Adressen werden nur in anonymer verarbeitet.\n" +
						"\n" +
						"Weitere Informationen zum SZM-Verfahren finden Sie auf der Webseite der " +
						"INFOnline GmbH (http://www.infonline.de), die das ZSM-Verfahren betreibt, der Datenschutzseite der AGOF (http://www.agof.de/datenschutz) und der Datenschutzseite der IVW (http://www.ivw.eu).";
				adb.setTitle("Datenschutzerklärung");
				adb.setMessage(message);
				adb.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				// Registers the side-screen placement again just before the notice opens.
				AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.SIDE_SCREEN);
				adb.show();

			}
		});
    }

	private void setupNuggadOption(View infoButton) {
        nuggadBorder.setVisibility(View.VISIBLE);
        nuggadLayout.setVisibility(View.VISIBLE);
        // Same pattern as the measurement option, but turning it off also calls
        // sendFallbackTargeting.
        nuggadCheckBox.setChecked(AppPreferences.getInstance(getActivity()).isShouldUseNuggad());
        nuggadCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance(getActivity()).setShouldUseNuggad(isChecked);
                // Only unchecking sends fallback targeting; checking just stores the preference.
                if (!isChecked) {
                    NuggAdManager.sendFallbackTargeting();
                }
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                String message = getActivity().getString(R.string.nuggad_info);
                adb.setTitle("Nutzungsbasierte App Werbung ");
                adb.setMessage(message);
                adb.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.SIDE_SCREEN);
                adb.show();

            }
        });
    }

	/**
	 * The host activity must implement this; the news settings button calls it.
	 */
	public interface NewsSettingsListener {
		void openNewsSettings();
	}

	@Override
	public void onDestroy() {
		// The check keeps a newer instance from being cleared when an older one is destroyed
		// later.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
