/*
 * Types the write-session response and adds no fields beyond MainResult.
 */
package com.pelnevex.kdzj4android.http.model;

public class WriteSessionResult extends MainResult {
	
}
