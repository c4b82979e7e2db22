/*
 * Describes one row of a settings list, with an int type code that picks its view. A row has a
 * title, a subtitle, an optional checkbox, a logo given as a drawable id or a URL, and an optional
 * list of child rows. A second constructor builds rows that carry a logo URL, an item id, and news
 * and match tag data instead of a subtitle and children.
 */
package com.garvonor.data.model;

import java.util.List;

public class SettingsItem {
    /**
     * View type codes 0 to 4, one per row layout; type is stored as given and never checked
     * against this set.
     */
    public static final int LEAGUE_SETTING_EXPANDABLE_VIEW = 2;
    public static final int SETTING_BASIC_ROW_ITEM_VIEW = 1;
    public static final int SETTING_HEADING_ITEM_VIEW = 0;
    public static final int SILENT_MODE_SETTING_EXPANDABLE_VIEW = 4;
    public static final int TEAM_SETTING_EXPANDABLE_VIEW = 3;
    /**
     * Child rows for an expandable row; may be null, and the second constructor always leaves it
     * null.
     */
    private List<SettingsItem> expandedItemsList;
    private boolean hasCheckbox;
    private String itemId;
    private String logoUrl;
    /**
     * Starts at -1, the same value the second constructor passes, so rows built that way report -1
     * from getLogoDrawable.
     */
    private int logoDrawable = -1;
    private String subTitle;
    private String title;
    private int type;
    private UAMatchTagData uaMatchTagData;
    private UANewsTag uaNewsTag;

    public SettingsItem(String title, int type, boolean hasCheckbox, int logoDrawable, String subTitle, List<SettingsItem> expandedItemsList) {
        this.hasCheckbox = hasCheckbox;
        this.logoDrawable = logoDrawable;
        this.subTitle = subTitle;
        this.expandedItemsList = expandedItemsList;
        this.title = title;
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public boolean hasCheckbox() {
        return this.hasCheckbox;
    }

    public void setHasCheckbox(boolean hasCheckbox) {
        this.hasCheckbox = hasCheckbox;
    }

    public int getLogoDrawable() {
        return this.logoDrawable;
    }

    public void setLogoDrawable(int logoDrawable) {
        this.logoDrawable = logoDrawable;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public List<SettingsItem> getExpandedItemsList() {
        return this.expandedItemsList;
    }

    public void setExpandedItemsList(List<SettingsItem> expandedItemsList) {
        this.expandedItemsList = expandedItemsList;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    /**
     * Delegates with hasCheckbox false, logoDrawable -1 and a null subtitle and child list, then
     * sets the fields the first constructor has no parameter for.
     */
    public SettingsItem(String title, int type, String logoUrl, String itemId, UANewsTag uaNewsTag, UAMatchTagData uaMatchTagData) {
        this(title, type, false, -1, null, null);
        this.logoUrl = logoUrl;
        this.uaNewsTag = uaNewsTag;
        this.uaMatchTagData = uaMatchTagData;
        this.itemId = itemId;
    }

    public UAMatchTagData getUaMatchTagData() {
        return this.uaMatchTagData;
    }

    public void setUaMatchTagData(UAMatchTagData uaMatchTagData) {
        this.uaMatchTagData = uaMatchTagData;
    }

    public UANewsTag getUaNewsTag() {
        return this.uaNewsTag;
    }

    public void setUaNewsTag(UANewsTag uaNewsTag) {
        this.uaNewsTag = uaNewsTag;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
