/*
 * Callbacks for a column contents request: the list of column results on success or an error
 * message, each paired with an offset.
 */
package com.dorravik.sports.mvp.view;

import com.dorravik.sports.mvp.beanResult.GetColumnsResultData;

import java.util.List;

public interface IGetColumnsView {
    public void onSucceedGetColumnContents(List<GetColumnsResultData> columnsResultDatas, int offset);

    public void showErrDialogGetColumnContents(String msg, int offset);

}
