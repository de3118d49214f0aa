/*
 * Pairs a suggested search keyword with its count, read from a JSON object wrapper under "keyword"
 * and "count"; any exception from the wrapper propagates out of the constructor.
 */
package com.fenlezo.qiaoxuan.search.model;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

public class SearchRecommend implements Serializable {
    private static final long serialVersionUID = 8978604781087029401L;

    public String keyword;
    public int count;

    public SearchRecommend(JsonObjectWrapper json) throws Exception {
        keyword = json.getString("keyword");
        count = json.getIntOrZero("count");
    }
}
