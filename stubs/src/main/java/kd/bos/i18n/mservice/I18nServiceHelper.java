/* Stand-in for the business platform's formatting service: the current user's patterns from
 * InteServiceHelper, else yyyy-MM-dd and HH:mm:ss. */
package kd.bos.i18n.mservice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.inte.DateFormatSetting;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.inte.UserFormat;

public class I18nServiceHelper {
    public static String dateFormat(Date date) {
        DateFormatSetting setting = currentSetting();
        return new SimpleDateFormat(setting == null ? "yyyy-MM-dd" : setting.getDatePattern()).format(date);
    }

    public static String timeFormat(int secondsOfDay) {
        DateFormatSetting setting = currentSetting();
        SimpleDateFormat format = new SimpleDateFormat(setting == null ? "HH:mm:ss" : setting.getTimePattern());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(secondsOfDay * 1000L));
    }

    private static DateFormatSetting currentSetting() {
        RequestContext rc = RequestContext.get();
        if (rc == null || rc.getUserId() == null) {
            return null;
        }
        UserFormat userFormat = InteServiceHelper.getUserFormat(rc.getCurrUserId());
        return userFormat == null ? null : userFormat.getDateFormat();
    }
}
