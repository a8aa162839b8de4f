package com.android.volley;

/**
 * 启动接口返回的 cache_data 列表中的一项；应用只保存并打印这份列表，不读取其中字段
 */
public class CacheData {
}
