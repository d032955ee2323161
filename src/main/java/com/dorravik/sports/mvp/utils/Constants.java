/*
 * Builds the REST endpoint URLs for on-demand, live, EPG, account and score data by prefixing
 * paths with the current EPG server address. The static final fields are computed once, when the
 * class initializes, so they keep the server in effect at that moment.
 */
package com.dorravik.sports.mvp.utils;

import com.dorravik.sports.app.StartApplication;

public class Constants {

   /*点播*/
   public static final String API_CATEGORY    = API_ROOT() + "/category";
   public static final String API_CACHE_CATEGORY = API_ROOT() + "/cache/live/category";
   public static final String API_RECOMMEND   = API_ROOT() + "/hotmovie";
   public static final String API_DETAIL = API_ROOT() + "/movie";
   /*直播*/
   public static final String API_CHANNEL = API_ROOT() + "/channel";
   public static final String API_CACHE_CHANNEL = API_ROOT() + "/cache/live/channel";
   public static final String API_EPG      =  API_ROOT() + "/epg";
   public static final String API_SHIFT_EPG = API_ROOT() + "/tvod";
   public static final String API_TIMESHIFT_EPG = API_ROOT() + "/timeshift";
    /*直播缓存*/
   public static final String API_CACHE_EPG    = API_ROOT() + "/cache/live/epg";
   /*账号*/
   public static final String API_CACHE_ACCOUNT = API_ROOT() + "/cache/account/";

   /*比分*/
   public static final String API_CACHE_SOCCER = API_ROOT() + "/cache/soccer/";

   /**
    * Reads the server on each call, so it reflects server switches that the fields do not.
    */
   public static String API_ROOT() {
       return "http://" + StartApplication.getApp().getmEpgServer();
   }

}
