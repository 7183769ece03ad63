package com.elvitro.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * Formats seconds as "yyyy-MM-dd".
     */
    public static String getDataStr(long style, boolean isCount) {
        return  getDataStr(style, isCount, "yyyy-MM-dd");
    }

    public  static String getDataStr(long style, boolean isCount, String rule){
        long date = 0;
        // When isCount is false the input is ignored and epoch 0 is formatted. Example: 86400 with
        // isCount true gives 1970-01-02 in UTC.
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
