/*
 * Pairs one ShareContent with the selection flag that the manage list toggles in edit mode and
 * reads back to choose each row's checkbox image.
 */
package com.lantaria.magpie.manage;

import com.lantaria.magpie.module.ShareContent;

public class ManageFileInfo {
	 
    private ShareContent	shareContent = null;
    private Boolean         isChecked = false; // 是否选择
 
    public ShareContent getShareContent() {
		return shareContent;
	}
	public void setShareContent(ShareContent shareContent) {
		this.shareContent = shareContent;
	}
	public Boolean getIsChecked() {
        return isChecked;
    }
    public void setIsChecked(Boolean isChecked) {    	
        this.isChecked = isChecked;
    }
    
}
