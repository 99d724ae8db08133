/*
 * Marks a cancel-order response and adds nothing beyond what MainResult declares.
 */
package com.pelnevex.kdzj4android.http.model;

public class CancelOrderResult extends MainResult {
}
