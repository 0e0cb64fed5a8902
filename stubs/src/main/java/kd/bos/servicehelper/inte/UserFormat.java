/* Stand-in for the business platform's user format settings. */
package kd.bos.servicehelper.inte;

public class UserFormat {
    private final DateFormatSetting dateFormat;

    public UserFormat(DateFormatSetting dateFormat) {
        this.dateFormat = dateFormat;
    }

    public DateFormatSetting getDateFormat() {
        return dateFormat;
    }
}
