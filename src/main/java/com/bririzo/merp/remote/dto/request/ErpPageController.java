/*
 * Holds the offset, limit and sort order of a paged list, and turns them into the map of paging
 * parameters that is sent to the server.
 */
package com.bririzo.merp.remote.dto.request;

import com.bririzo.merp.remote.ErpService;

import java.util.HashMap;
import java.util.Map;

/**
 * Model object to provide basic paging functionality to lists of any sort.
 */
public class ErpPageController {

    private int mOffset;
    private int mLimit;
    private String mSort;

    public static ErpPageController unlimitedUnsorted() {
        // Starts at offset 0 with an empty sort and uses 9999 as its limit.
        return new ErpPageController(0, 9999, "");
    }

    public ErpPageController() {
        mOffset = 0;
        mLimit = 20;
        mSort = "";
    }

    public ErpPageController(String sort) {
        mOffset = 0;
        mLimit = 20;
        mSort = sort;
    }

    public ErpPageController(int offset, int limit, String sort) {
        mOffset = offset;

        // A limit of 0 becomes 9999 here, but setLimit does no such mapping, so setLimit(0) keeps
        // 0.
        if (limit == 0) {
            mLimit = 9999;
        } else {
            mLimit = limit;
        }

        mSort = sort;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public String getSort() {
        return mSort;
    }

    public void setSort(String sort) {
        mSort = sort;
    }

    /**
     * For the default controller this gives limit 20, offset 0 and an empty sort, under the key
     * chosen by getSortParam.
     */
    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap<>();

        data.put("limit", getLimit());
        data.put("offset", getOffset());
        data.put(getSortParam(), getSort());

        return data;
    }

    /**
     * Servers from version 16 get the key order, and older ones get sort.
     */
    public static String getSortParam() {
        return ErpService.getInstance().isV16AndHigher() ? "order" : "sort";
    }
}
