package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Table split points. The two length fields have no SerializedName, so Gson reads them under their
 * field names. All four are 0 when absent.
 */
public class LeaguePartition{

	@SerializedName("table_bottom")
	private int tableButtom;

	private int tableBottomMidLength;
	private int tableMidLength;

	@SerializedName("table_top")
	private int tableTop;

	public int getTableButtom() {
		return tableButtom;
	}

    public int getTableBottomMidLength() {
        return tableBottomMidLength;
    }

    public int getTableMidLength() {
        return tableMidLength;
    }

	public int getTableTop() {
		return tableTop;
	}
}
