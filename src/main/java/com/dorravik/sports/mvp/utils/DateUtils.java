package com.dorravik.sports.mvp.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {

    /**
     * Days from now up to endDate come first, then days from beginDate up to now. Entries are one
     * day apart and keep the start's time of day.
     */
    public static List<String> GetDates(Date beginDate,Date endDate){

        List<String> days = new ArrayList<String>();
        // 设置日期输出的格式
        SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");
        // 定义一个时间
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        while (date.before(endDate)) {
            // 输出日期
            days.add(mSdf.format(date));
            // 日期递增
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();
        }

        date = new Date();
        calendar.setTime(beginDate);
        while (beginDate.before(date)) {
            // 输出日期
            days.add(mSdf.format(beginDate));
            // 日期递增
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            beginDate = calendar.getTime();
        }

        // Drops the second today, which the second loop adds once the clock has moved on since
        // beginDate was taken.
        if (days.get(days.size()-1).equals(days.get(0))) days.remove(days.size()-1);

        return days;
    }

}
