/*
 * Callbacks for a channel request: the channel list on success or an error message, each with an
 * offset.
 */
package com.dorravik.sports.mvp.view;

import com.dorravik.sports.mvp.bean.LiveChannel;

import java.util.List;

public interface IGetChannelView {
    public void onSucceedGetChannel(List<LiveChannel> channelList, int offset);

    public void showErrDialogGetChannel(String msg, int offset);

}
