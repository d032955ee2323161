/*
 * Download state for one channel and date, which EpgTask reads and updates in place: status 0 is
 * pending, 1 is saved and 2 is given up.
 */
package com.dorravik.sports.task;

import java.io.Serializable;
import java.util.List;

public class EpgDData implements Serializable{
    public int start=0;
    public int end=399;
    public int mGot=0;
    public String  channel_id=null;
    public int status=0;
    public String updateDate=null;
    public long mCheckMs=0;
    public int errCount=0;
    public List<String> iplist;
    public String url=null;

}
