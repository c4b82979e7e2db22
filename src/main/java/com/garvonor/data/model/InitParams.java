/*
 * Maps the startup configuration JSON into flags, country lists, counts and two nested objects
 * that the rest of the app reads through getters. The boolean flags switch ad placements, betting,
 * analytics and interface features on or off, and most placement flags have a list sharing the
 * same key prefix with an _exclude_tiers suffix. Gson fills the fields by their JSON keys through
 * the implicit no-argument constructor, so absent booleans stay false, absent ints stay 0, and
 * absent lists and objects stay null. Callers must therefore check lists and nested objects for
 * null before using them.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;
import java.util.List;

public class InitParams {

	@SerializedName("force_update")
	private boolean forceUpdate;

	@SerializedName("disable_massive_impact")
	private boolean disableMassiveImpact;

	@SerializedName("default_feed")
	private String defaultFeed;

	@SerializedName("show_close_matches_in_world_cup")
	private boolean showCloseMatchesInWCFeed;

	/**
	 * Read through shouldShowReccomandationsOnFeed, not through a getter named after the field.
	 */
	@SerializedName("taboola_in_feed")
	private boolean showTaboolaOnFeed;

	@SerializedName("match_page_banner")
	private boolean shouldShowMatchPageBanner;

	@SerializedName("banner_on_postpage")
	private boolean shouldShowBannerInPostPage;

	/**
	 * Read through shouldShowSplashInterstitial, and its exclusion list is
	 * interstitialSplashTiers.
	 */
	@SerializedName("dfp_interstitial_app_open")
	private boolean shouldShowSplashInterstitial;

	@SerializedName("dfp_interstitial_pn")
	private boolean shouldShowPnInterstitial;

	/**
	 * Mapped from the post-page interstitial key but read as shouldShowFeedInterstitial, and its
	 * exclusion list is interstitialFeedTiers.
	 */
	@SerializedName("dfp_interstitial_post_page")
	private boolean shouldShowFeedInterstitial;

	@SerializedName("dfp_banner_in_feed_sticky_bottom")
	private boolean shouldShowFeedStickyBottomBanner;

	@SerializedName("native_post_page_enable")
	private boolean nativePostPageEnable;

	/**
	 * Shares its key prefix with banner_on_postpage, and it is null when the key is absent.
	 */
	@SerializedName("banner_on_postpage_exclude_tiers")
	private List<String> bannerOnPostPageTiers;

	@SerializedName("dfp_banner_in_feed_sticky_bottom_exclude_tiers")
	private List<String> feedStickyBottomBannerTiers;

	/**
	 * No boolean in this class shares this key prefix; the list is read only through
	 * getDfpBannerInFeedTiers.
	 */
	@SerializedName("dfp_banner_in_feed_exclude_tiers")
	private List<String> dfpBannerInFeedTiers;

	@SerializedName("dfp_interstitial_post_page_exclude_tiers")
	private List<String> interstitialFeedTiers;

	@SerializedName("dfp_interstitial_pn_exclude_tiers")
	private List<String> interstitialPnTiers;

	@SerializedName("dfp_interstitial_app_open_exclude_tiers")
	private List<String> interstitialSplashTiers;

	/**
	 * The two tier country lists are read through their own getters and are null when absent.
	 */
	@SerializedName("first_tier_countries")
	private List<String> firstTierCountries;

	@SerializedName("second_tier_countries")
	private List<String> secondTierCountries;

	@SerializedName("video_autoplay_countries")
	private List<String> videoAutoPlayCountries;

	@SerializedName("ads")
	private List<AdsTask> adsTasks;

	/**
	 * Read through getPostsBetweenOBOnFeed, and it is 0 when the key is absent.
	 */
	@SerializedName("ad_in_feed_intervals")
	private int postsBetweenOBOnFeed;

	/**
	 * Read through getFirstOBIndex, which is a different name from the field.
	 */
	@SerializedName("ad_in_feed_first_index")
	private int firstOBIndexOnFeed;

	/**
	 * The field name is spelled differently from its getter getAdsCountPerVideo. Renaming the
	 * field leaves the JSON mapping unchanged, because SerializedName fixes the key.
	 */
	@SerializedName("ads_count_per_video")
	private int adsCoutPerVideo;

	@SerializedName("ad_item_within_feed")
	private boolean shouldShowAdItemWithinFeed;

	@SerializedName("track_js_errors")
	private boolean shouldSendJavaScriptErrorsToCrashlytics;

	@SerializedName("betting_provider")
	private BettingProvider bettingProvider;

	/**
	 * Exposed as isBettingFeatureEnabled, so a search by the field name will not find its callers.
	 */
	@SerializedName("is_betting_feature_enabled")
	private boolean appVbetsSupportiveStatus;

	/**
	 * Read through getFinalMinuteToBetOnLiveMatch, and it is 0 when the key is absent.
	 */
	@SerializedName("final_minute_to_bet_on_live_match")
	private int finalMinuteToBetOnLiveMatch;

	@SerializedName("vbets_api_prefix")
	private String vbetsApiPrefix;

	@SerializedName("should_send_match_minute_analytics")
	private boolean shouldSendMatchMinuteAnalytics;

	@SerializedName("next_matches_hourly_autosync_interval")
	private int nextMatchHourlyAutoSyncInterval;

	@SerializedName("app_open_popup")
	private AppOpenPopUp appOpenPopUp;


	public boolean shouldShowReccomandationsOnFeed() {
		return showTaboolaOnFeed;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	/**
	 * Only three flags have setters: this one, disableMassiveImpact and showCloseMatchesInWCFeed.
	 * Every other value can change only by parsing a new object.
	 */
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public boolean isDisableMassiveImpact() {
		return disableMassiveImpact;
	}

	public void setDisableMassiveImpact(boolean disableMassiveImpact) {
		this.disableMassiveImpact = disableMassiveImpact;
	}

	public String getDefaultFeed() {
		return defaultFeed;
	}

	public boolean shouldShowCloseMatchesInWCFeed() {
		return showCloseMatchesInWCFeed;
	}

	public void setShowCloseMatchesInWCFeed(boolean showCloseMatchesInWCFeed) {
		this.showCloseMatchesInWCFeed = showCloseMatchesInWCFeed;
	}

    public boolean shouldShowBannerInPostPage() {
        return shouldShowBannerInPostPage;
    }

    public boolean shouldShowSplashInterstitial() {
        return shouldShowSplashInterstitial;
    }

    public boolean shouldShowPnInterstitial() {
        return shouldShowPnInterstitial;
    }

    public boolean shouldShowFeedInterstitial() {
        return shouldShowFeedInterstitial;
    }

    public List<String> getBannerOnPostPageTiers() {
        return bannerOnPostPageTiers;
    }

    public List<String> getDfpBannerInFeedTiers() {
        return dfpBannerInFeedTiers;
    }

    public List<String> getInterstitialFeedTiers() {
        return interstitialFeedTiers;
    }

    public List<String> getInterstitialPnTiers() {
        return interstitialPnTiers;
    }

    public List<String> getInterstitialSplashTiers() {
        return interstitialSplashTiers;
    }

    public List<String> getFirstTierCountries() {
        return firstTierCountries;
    }

    public List<String> getSecondTierCountries() {
        return secondTierCountries;
    }

    public boolean shouldShowFeedStickyBottomBanner() {
        return shouldShowFeedStickyBottomBanner;
    }

    public List<String> getFeedStickyBottomBannerTiers() {
        return feedStickyBottomBannerTiers;
    }

	public boolean isNativePostPageEnable() {
		return nativePostPageEnable;
	}

	public int getPostsBetweenOBOnFeed() {
    	return postsBetweenOBOnFeed;
	}

	public int getFirstOBIndex() {
		return firstOBIndexOnFeed;
	}

	public int getAdsCountPerVideo() {
	    return this.adsCoutPerVideo;
    }

	public List<String> getVideoAutoPlayCountries() {
		return videoAutoPlayCountries;
	}

    public List<AdsTask> getAdsTasks() {
        return this.adsTasks;
    }

	public boolean shouldShowAdItemWithinFeed() {
		return shouldShowAdItemWithinFeed;
	}

	public boolean shouldShowMatchPageBanner() {
		return shouldShowMatchPageBanner;
	}

    public boolean shouldSendJavaScriptErrorsToCrashlytics() {
        return shouldSendJavaScriptErrorsToCrashlytics;
    }

	public int getFinalMinuteToBetOnLiveMatch() {
		return finalMinuteToBetOnLiveMatch;
	}

	public String getVbetsApiPrefix() {
		return vbetsApiPrefix;
	}

	public BettingProvider getBettingProvider() {
		return bettingProvider;
	}

	public boolean isBettingFeatureEnabled() {
		return appVbetsSupportiveStatus;
	}

	public boolean shouldSendMatchMinuteAnalytics() {
		return shouldSendMatchMinuteAnalytics;
	}

	public int getNextMatchHourlyAutoSyncInterval() {
		return nextMatchHourlyAutoSyncInterval;
	}

	public AppOpenPopUp getAppOpenPopUp() {
		return appOpenPopUp;
	}

	/**
	 * Holds the image, title, body text and confirm button label and link for a popup. It has no
	 * setters, so its content comes only from JSON.
	 */
	public class AppOpenPopUp {

		@SerializedName("image_url")
		private String imageUrl;

		@SerializedName("title")
		private String title;

		@SerializedName("inner_text")
		private String innerText;

		@SerializedName("confirm_button_text")
		private String confirmButtonText;

		@SerializedName("confirm_button_url")
		private String confirmButtonUrl;



		public String getImageUrl() {
			return imageUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getInnerText() {
			return innerText;
		}

		public String getConfirmButtonText() {
			return confirmButtonText;
		}

		public String getConfirmButtonUrl() {
			return confirmButtonUrl;
		}
	}


	/**
	 * Holds the provider's image and a Hashtable of URLs that Gson fills from a JSON object whose
	 * values are strings.
	 */
	public class BettingProvider {

		@SerializedName("image_url")
		private String imageUrl;

		@SerializedName("betting_urls")
		private Hashtable<String, String> bettingUrls;

		public String getImageUrl() {
			return imageUrl;
		}

		public Hashtable<String, String> getBettingUrls() {
			return this.bettingUrls;
		}
	}

}
