package com.pelnevex.kdzj4android.model;

/**
 * 热卖排行的分类（SoryTypeResult 的元素；没有代码读取它的字段）
 */
public class SoryType {
}
