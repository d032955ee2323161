/*
 * Wraps a list of GetColumnsResultData under a data field. toString prints that list, and it
 * prints "null" when data was never set.
 */
package com.dorravik.sports.mvp.beanResult;

import java.io.Serializable;
import java.util.List;

public class GetColumnsResult implements Serializable {

    private List<GetColumnsResultData> data;

    public List<GetColumnsResultData> getData() {
        return data;
    }

    public void setData(List<GetColumnsResultData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetColumnsResult{" +
                " data=" + data +
                '}';
    }

}
