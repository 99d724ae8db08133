/*
 * Marks whether payment was reached from the order page or another page.
 */
package com.pelnevex.kdzj4android.emum;

public enum PayFromPage {
    //从订单界面过来的
    OrderPage,

    //从其他界面过来的
    OtherPage
}
