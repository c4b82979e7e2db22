/*
 * Re-exports string resource ids as int constants in a nested Strings class, each named exactly
 * like the resource it copies. AdDialogs reads the nuggad_ title, message and button ids from
 * here. SurveyUrlBuilder reads nugg_networkid, nugg_domain and nugg_app_id and resolves them
 * through Resources.getString.
 */
package ad.nugg.android;

public final class AppResources {
    /**
     * Values are resource ids, not text: resolve them with Resources.getString, or pass them to
     * APIs that take an id, as AlertDialog.Builder.setTitle does in AdDialogs. Adding a string
     * means adding a matching line here before code can refer to it through this class.
     */
    public static final class Strings{
        public static final int nuggad_survey = R.string.nuggad_survey;
        /**
         * The next three feed the survey URL: the network id becomes nuggn, the app id becomes
         * nuggsid, and the domain is the URL prefix before the endpoint.
         */
        public static final int nugg_networkid = R.string.nugg_networkid;
        public static final int nugg_domain = R.string.nugg_domain;
        public static final int nugg_app_id = R.string.nugg_app_id;
        public static final int nugg_data_provider_id = R.string.nugg_data_provider_id;
        /**
         * Disclaimer dialog texts: title, message and the agree button. The dialog has no decline
         * button, so declining means cancelling it.
         */
        public static final int nuggad_disclaimer_message = R.string.nuggad_disclaimer_message;
        public static final int nuggad_disclaimer_title = R.string.nuggad_disclaimer_title;
        public static final int nuggad_agree = R.string.nuggad_agree;
        /**
         * Survey prompt texts. Both the yes and no buttons start an InterestTask, and only yes
         * opens the survey activity.
         */
        public static final int nuggad_survey_alert_title = R.string.nuggad_survey_alert_title;
        public static final int nuggad_survey_alert_message = R.string.nuggad_survey_alert_message;
        public static final int nuggad_survey_no = R.string.nuggad_survey_no;
        public static final int nuggad_survey_yes = R.string.nuggad_survey_yes;
        public static final int nuggad_survey_submit = R.string.nuggad_survey_submit;
        /**
         * The remaining constants follow the same name-for-name pattern as the ones above.
         */
        public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_home_description_format = R.string.abc_action_bar_home_description_format;
        public static final int abc_action_bar_home_subtitle_description_format = R.string.abc_action_bar_home_subtitle_description_format;
        public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
        public static final int abc_action_mode_done = R.string.abc_action_mode_done;
        public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
        public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
        public static final int abc_search_hint = R.string.abc_search_hint;
        public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
        public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
        public static final int accept = R.string.accept;
        public static final int app_name = R.string.app_name;
        public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
        public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
        public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
        public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
        public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
        public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
        public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
        public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
        public static final int common_open_on_phone = R.string.common_open_on_phone;
        public static final int common_signin_button_text = R.string.common_signin_button_text;
        public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
        public static final int create_calendar_message = R.string.create_calendar_message;
        public static final int create_calendar_title = R.string.create_calendar_title;
        public static final int decline = R.string.decline;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public static final int store_picture_message = R.string.store_picture_message;
        public static final int store_picture_title = R.string.store_picture_title;

    }
}
