package com.lordaza.libthumbnails.api;

/**
 * A new instance reports success: type 0 with the matching description.
 */
public class ErrorCode
{
	/**
	 * return error type.
	 * eg(0 is no error)
	 */
    public int type = 0;
    
    /**
     * return error description
     */
    public String description = "No Error!";
}
