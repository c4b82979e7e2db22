/*
 * Derives a feed's type, name and id from a category string. The category "Team Or League Feed"
 * takes them from the followed league or team; any other category becomes a named category feed
 * without an id.
 */
package com.garvonor.app.util;

import com.garvonor.data.model.LeagueTeamItem;

public class FeedSource {
    private String type;
    private String name;
    private String id;

    public FeedSource(String category, LeagueTeamItem followObject) {
        if (category.equals("Team Or League Feed")){
            if(followObject.isLeague()) {
                this.type = "league_feed";
                // A league with id 7 gets "League7"; a team gets the "Team" prefix instead.
                this.id = "League" + followObject.getId();
            }else{
                this.type = "team_feed";
                this.id = "Team" + followObject.getId();
            }
            this.name = followObject.getName();
        }else{
            type = "category_feed";
            this.name = category;
        }
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        // Category feeds never set id, so they report "" instead of null.
        if (id == null){
            return "";
        }
        return id;
    }
}
