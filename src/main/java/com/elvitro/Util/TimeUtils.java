package com.elvitro.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * Formats as "yyyy-MM-dd": style counts seconds when isCount is true, else milliseconds.
     */
    public static String getDataStr(long style, boolean isCount) {
        return  getDataStr(style, isCount, "yyyy-MM-dd");
    }

    public  static String getDataStr(long style, boolean isCount, String rule){
        long date = style;
        // Example: 86400 with isCount true gives 1970-01-02 in UTC.
        if (isCount){
            date = (long)style*1000;
        }
        String myDate="";
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(rule);
            Long longDate=new Long(date);
            myDate = sdf.format(new Date(longDate));
        } catch(Exception e) { }
        return myDate;
    }
}
