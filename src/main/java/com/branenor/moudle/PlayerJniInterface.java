/*
 * Contract for initialising, running and stopping a download service. The shown implementation
 * returns 1 for success and -1 for failure.
 */
package com.branenor.moudle;

public interface PlayerJniInterface
{
    /**
     * 初始化下载服务
     */
    public int onInit(int nConType, int nNotifyNum);
    
    /***
     * 运行下载服务
     */
    public int onDoWork(int nConType, String pwd);
    
    /**
     * 停止下载服务
     */
    public int onDestroy(int nConType, String pwd);
    
    public int initDownloadModul(int isDemo, int nAppType, int verCode);
}
