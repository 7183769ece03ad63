package com.elvitro.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * Formats as "yyyy-MM-dd": time counts seconds when isCount is true, else milliseconds.
     */
    public static String getDateStr(long time, boolean isCount) {
        return  getDateStr(time, isCount, "yyyy-MM-dd");
    }

    public  static String getDateStr(long time, boolean isCount, String rule){
        long date = time;
        // Example: 86400 with isCount true gives 1970-01-02 in UTC.
        if (isCount){
            date = time*1000;
        }
        String myDate="";
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(rule);
            myDate = sdf.format(new Date(date));
        } catch(Exception e) { }
        return myDate;
    }
}
