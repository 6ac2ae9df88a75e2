/*
 * Holds a box id and name; the fields are public, so code can read or write them directly without
 * going through the accessors.
 */
package com.lantaria.magpie.sharecircle;

/**
 * Holder for the TV box of a share circle: "ADD" as the id marks the empty add-box entry.
 */
public class ShareCircleBoxInfo {

	public String boxId;
	public String boxName;
	
	public String getBoxId() {
		return boxId;
	}
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}
	public String getBoxName() {
		return boxName;
	}
	public void setBoxName(String boxName) {
		this.boxName = boxName;
	}

}
