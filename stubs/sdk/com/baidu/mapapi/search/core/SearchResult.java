// Stand-in for the Baidu Map SDK's SearchResult: the base of search answers, with their error state.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        AMBIGUOUS_ROURE_ADDR // 起终点或途经点地址有岐义（SDK 原拼写）
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
