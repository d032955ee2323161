/*
 * Model contract that fetches channels between start and end, with cancellation.
 */
package com.dorravik.sports.mvp.model.modelInterface;

import com.dorravik.sports.mvp.base.BaseBeanResult;

public interface IGetChannel {
    void getChannel(BaseBeanResult baseBeanResult ,int start, int end);
    void Abort();
}
