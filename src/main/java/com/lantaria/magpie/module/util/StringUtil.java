/*
 * Null-tolerant string helpers for emptiness checks and default values, escaping text for HTML and
 * reversing it, turning spaces into plus signs, and removing password elements from XML text
 * before logging. The escape and unescape methods return null for null and return the empty string
 * unchanged. They apply replaceAll steps in a fixed order, so each later step sees the output of
 * the earlier ones.
 */
package com.lantaria.magpie.module.util;

public class StringUtil {

    /**
     * @brief validate whether is NULL
     */
    public static boolean validateNULL(String args){
        // True for null or a zero-length string; a string made only of spaces counts as non-empty
        // and gives false.
        return !(args !=null && args.length() > 0);
    }

    /**
     * @brief return dest when src is null, empty or "null", otherwise src
     */
    public static String changeNULL(String src, String dest){
        // The comparison ignores case, so "NULL" or "Null" also yields dest, while a string of
        // only spaces is returned as it is.
        if(src == null || src.length() == 0 || src.equalsIgnoreCase("null"))
            return dest;
        return src;
    }


    public static String nullToString(String str){
        return changeNULL(str, "");
    }


    /**
     * replaceAll takes regular expressions, but none of the patterns or replacements in these
     * methods contain special characters, so each step is a literal replacement.
     */
    public static String filterHTML(String input){
        if (input == null){
            input = null;
        }else if(input.length() == 0){

        }  else {
            // The ampersand must be replaced first. Otherwise the & in the entities added below
            // would be escaped again: "<" would become "&lt;" and then "&amp;lt;".
            input = input.replaceAll("&", "&amp;");
            input = input.replaceAll("<", "&lt;");
            input = input.replaceAll(">", "&gt;");
            input = input.replaceAll(" ", "&nbinputp;");
            input = input.replaceAll("'", "#39;");
            input = input.replaceAll("\"", "&quot;");
            // Runs after the < and > escapes, so the inserted <br> stays as markup instead of
            // being escaped to &lt;br&gt;.
            input = input.replaceAll("\n", "<br>");
            input = input.replaceAll("%", "#37;");
        }
        return input;
    }

    /**
     * A lighter escape that leaves <, >, quotes, spaces and newlines untouched and rewrites only
     * &, the apostrophe and %.
     */
    public static String filterHTML2(String input){
    	 if (input == null){
             input = null;
         }else if(input.length() == 0){

         }  else {
             input = input.replaceAll("&", "&amp;");
             input = input.replaceAll("'", "#39;");
             input = input.replaceAll("%", "#37;");
         }
    	 
    	 return input;
    }
    
    public static String replaceSpaceToPlus(String input){
    	if (input == null){
            input = null;
        }else if(input.length() == 0){

        }  else {
        	// Every single space becomes its own +, so "a b  c" gives "a+b++c".
        	input = input.replaceAll(" ", "+");
        }
    	return input;
    }
    

    public static String filterXML(String input){
        if (input == null){
            input = null;
        }else if(input.length() == 0){

        }  else {
            // &amp; is decoded first, so the entity text it produces is decoded again by the lines
            // below: "&amp;gt;" becomes "&gt;" and then ">".
            input = input.replaceAll("&amp;", "&");
            input = input.replaceAll("&lt;", "<");
            input = input.replaceAll("&gt;", ">");
            input = input.replaceAll("&nbinputp;", " ");
            input = input.replaceAll("#39;", "'");
            input = input.replaceAll("&quot;", "\"");
            input = input.replaceAll("<br>", "\n");
            // Convert escaped carriage return and line feed
            input = input.replaceAll("&#xd;", "\r");
            input = input.replaceAll("&#xa;", "\n");
            input = input.replaceAll("&#xD;", " ");
            input = input.replaceAll("&#xA;", "\n");
            input = input.replaceAll("#37;", "%");
        }
        return input;
    }

    /*
     * for log print.
     * remove every password element, tags included.
     */
    public static String hidePassword(String input){
    	String str1;
    	String str2 = null;
    	// Each loop takes the span from the first opening tag to the first closing tag of that
    	// name and deletes every exact copy of that span. It repeats until one of the two tags no
    	// longer occurs. For example, "<a><password>x</password></a>" gives "<a></a>".
    	if (input == null){
            input = null;
        }else if(input.length() == 0){
        	return input;
        }  else {
        	str2 = input;
        	// The loop runs only while both tags are present, so an opening tag without a matching
        	// closing tag is left in the text.
        	while(str2.contains("<password>") && str2.contains("</password>")){
        		str1 = str2.substring(str2.indexOf("<password>"),str2.indexOf("</password>")+"</password>".length());
        		str2 = str2.replace(str1,"");
        	}
        	while(str2.contains("<newPassword>") && str2.contains("</newPassword>")){
        		str1 = str2.substring(str2.indexOf("<newPassword>"),str2.indexOf("</newPassword>")+"</newPassword>".length());
        		str2 = str2.replace(str1, "");
        	}
        	while(str2.contains("<storagePassword>") && str2.contains("</storagePassword>")){
        		str1 = str2.substring(str2.indexOf("<storagePassword>"),str2.indexOf("</storagePassword>")+"</storagePassword>".length());
        		str2 = str2.replace(str1, "");
        	}
        }
        return str2;

    }
    


}
