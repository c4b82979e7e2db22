/*
 * Describes a league or cup by id, name, nickname, logo, category and languages, with a flag for
 * showing custom push notices on the feed. The full constructor and isFavoriteLeague both compare
 * this league with the league held by the application's team manager. The constructor compares by
 * name and isFavoriteLeague compares by id.
 */
package com.garvonor.data.model;

import com.garvonor.app.Application;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeagueOrCupInformation {
    /**
     * Held as an int while id is a String, so any comparison with id needs a conversion.
     */
    public static final int WORLD_CUP_LEAGUE_ID = 36;

    private String id;
    private String name;
    private String nickName;
    private String logoUrl;
    private String category;
    /**
     * Only the full constructor or the setter can make this true. The no-argument constructor that
     * Gson uses leaves it false.
     */
    private boolean shouldDisplayCustomPnOnFeed = false;

    @SerializedName("supported_languages")
    private List<String> supportedLanguages;

    @SerializedName("native_locale")
    private String nativeLanguage;

    public LeagueOrCupInformation() {
    }

    public LeagueOrCupInformation(String id, String name, String nickName, String logoUrl,
                                  List<String> supportedLanguages, String category) {
        this.id = id;
        this.name = name;
        this.nickName = nickName;
        this.logoUrl = logoUrl;
        this.supportedLanguages = supportedLanguages;
        this.category = category;
        // Needs the team manager's league info and its name to be present when this runs. The flag
        // is true only when this name equals that name exactly.
        this.shouldDisplayCustomPnOnFeed = Application.getTeamManager().getTeamLeagueInfo().getName().equals(this.getName());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getnickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LeagueInformation [");
        if (id != null) {
            builder.append("id=").append(id).append(", ");
        }
        if (name != null) {
            builder.append("name=").append(name).append(", ");
        }
        if (logoUrl != null) {
            builder.append("logoUrl=").append(logoUrl);
        }
        builder.append("]");
        return builder.toString();
    }

    public String getCategory() {
        return this.category;
    }

    public boolean shouldDisplayCustomPnOnFeed() {
        return shouldDisplayCustomPnOnFeed;
    }

    public void setShouldDisplayCustomPnOnFeed(boolean shouldDisplayCustomPnOnFeed) {
        this.shouldDisplayCustomPnOnFeed = shouldDisplayCustomPnOnFeed;
    }

    public boolean isFavoriteLeague() {
        // Compares by id string, unlike the constructor's name check, and it throws if the team
        // manager's league id is null.
        return Application.getTeamManager().getTeamLeagueInfo().getId().equals(this.getId());
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public void setNativeLanguage(String nativeLanguage) {
        this.nativeLanguage = nativeLanguage;
    }
}
