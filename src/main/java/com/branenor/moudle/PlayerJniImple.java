/*
 * Adapts the ukingjnic singleton's string results to the integer convention of PlayerJniInterface:
 * 1 means success and -1 means failure. A call succeeds when the returned string contains
 * "CODE=0", and a null string counts as failure. The listener passed to the constructor reaches
 * the singleton only when onInit runs, so onInit must come first for state changes to arrive.
 */
package com.branenor.moudle;

import com.dorravik.sports.utils.LogUtil;
import com.branenor.ukingmodule.ukingjnic;

public class PlayerJniImple implements PlayerJniInterface
{
    private ukingjnic.onStateChangeLisenser mLisener;
    
    public PlayerJniImple(ukingjnic.onStateChangeLisenser lisener)
    {
        this.mLisener = lisener;
    }
    
    @Override
    public int onInit(int nConType, int nNotifyNum)
    {
        // Both arguments are ignored, and the method returns 1 whatever happens.
        ukingjnic.getInstance().setonStateChangeLisenser(mLisener);
        return 1;
    }
    
    @Override
    public int onDoWork(int nConType, String pwd)
    {
        String result = ukingjnic.getInstance().startDownload(nConType, pwd);
        LogUtil.i("PlayerJniImple", "onDoWork startDownload result=" + result);
        if (result != null && result.contains("CODE=0"))
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }
    
    @Override
    public int onDestroy(int nConType, String pwd)
    {
        String ret = ukingjnic.getInstance().stopDownload(nConType, pwd);
        if (ret != null && ret.contains("CODE=0"))
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }
    
    @Override
    public int initDownloadModul(int isDemo, int nAppType, int verCode)
    {
        String ret =
            ukingjnic.getInstance().initDownloadModul(isDemo, nAppType, verCode);
        LogUtil.i("PlayerJniImple", "initDownloadModul initDownloadModul result="
            + ret);
        if (ret != null)
        {
            // "CODE=0" is tested first, so a string that contains both codes returns 1 and does
            // not exit.
            if (ret.contains("CODE=0"))
            {
                return 1;
            }
            else if (ret.contains("CODE=4444"))
            {
                // A result containing "CODE=4444" ends the whole process through System.exit.
                System.exit(-1);
                return 1;
            }
        }
        return -1;
    }
}
