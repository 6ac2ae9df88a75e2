/*
 * Static helpers for validating user input and formatting sizes: empty and equality tests,
 * full-string regex matches, a six-character alphanumeric share-code test, whitespace stripping,
 * rejecting file names that contain commas, and turning byte counts into readable units.
 */
package com.lantaria.magpie.util;

import com.lantaria.magpie.mediasbrower.MediaInfor;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckInput {
	
	/**
	 * True for null or "". A whitespace-only string counts as non-empty.
	 */
	public static Boolean emplyCheck(String checkStr) {
		if (checkStr != null && checkStr.length() > 0) {
			return false;
		} else {
			return true;
		}
	}
	
	public static Boolean equalCheck(String firstStr, String checkStr) {
		// A null firstStr throws NullPointerException; a null checkStr simply yields false.
		if (firstStr.equals(checkStr)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static Boolean formCheck(String regEx, String checkStr) {
		Boolean result = patternInput(regEx, checkStr);
		if (result != true) {
			return false;
		} else {
			return true;
		}	
	}
	
	/**
	 * matches() requires the whole string to fit the pattern, and the pattern is recompiled on
	 * every call.
	 */
	private static Boolean patternInput(String regEx, String checkStr) {
		Boolean result = false;
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(checkStr);
		result = matcher.matches();
		return result;
	}

	public static Boolean isShareCode(String checkStr){
		// Needs both only letters or digits and a length of exactly 6: "a1B2c3" passes, "a1B2c"
		// and "a1B2c!" fail.
		if(checkStr.matches("^[\\da-zA-Z]*$")){
			if(checkStr.length() == 6)
			return true;
		}
		return false;
		
	}
	
	public static String replaceBlank(String str) {  
		String dest = "";  
		if (str!=null) {  
			// Removes every whitespace run anywhere in the string. Null input returns "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
			Matcher m = p.matcher(str);  
		dest = m.replaceAll("");  
	}  
		return dest;  
	} 
	
	/**
	 * Checks only the part after the last '/', or the whole path if there is none. The first comma
	 * returns false, and an empty list returns true.
	 */
	public static Boolean checkMediaInfoPattern(ArrayList<MediaInfor> selectArrayList) {
		 
		MediaInfor mediaInfo = new MediaInfor();
		Boolean result = true;
		 String mediaPath;
			for(int i=0;i < selectArrayList.size();i++){

				mediaInfo = selectArrayList.get(i);
				mediaPath = mediaInfo.getMediaPath();
				String fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.length());
				if(fileName.contains(",")){
					return false;
				}
				
				
			}
				
		return result;
	}
	
	public static Boolean checkFileNameListPattern(ArrayList<String> selectArrayList) {
		 
		Boolean result = true;
		 String mediaPath;
			for(int i=0;i < selectArrayList.size();i++){

				mediaPath = selectArrayList.get(i);
				// Same file-name extraction as checkMediaInfoPattern, applied to plain path
				// strings.
				String fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.length());
				if(fileName.contains(",")){
					return false;
				}
				
				
			}
				
		return result;
	}
	
	/**
	 * Integer division picks the largest unit whose quotient is at least 1. For example, 1536
	 * gives 1536/1024 = 1, so "1.50 K"; 1048576 gives "1.00 M"; 500 gives "500 B". Formatting
	 * follows the default locale.
	 */
	public static CharSequence FormatDosageData(long mData) {
		String dosageString = "";
		if(((mData)/(1024*1024*1024))>0){
		    dosageString = String.format("%1.2f",(float)(((double)mData)/(1024*1024*1024))) + " G";
		}
		else if(((mData)/(1024*1024))>0){
			dosageString = String.format("%1.2f",(float)(((double)mData)/(1024*1024))) + " M";
	    }
		else if((mData)/(1024) > 0) {
			dosageString = String.format("%1.2f",(float)(((double)mData)/(1024))) + " K";
		}
		else {
			dosageString = Long.toString((mData)) + " B";
		}
		return dosageString;
	}
	
}
