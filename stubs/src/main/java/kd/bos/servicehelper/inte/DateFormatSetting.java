/* Stand-in for the business platform's user date format setting: date and time patterns and a time zone id. */
package kd.bos.servicehelper.inte;

public class DateFormatSetting {
    private final String datePattern;
    private final String timePattern;
    private final String timeArea;

    public DateFormatSetting(String datePattern, String timePattern, String timeArea) {
        this.datePattern = datePattern;
        this.timePattern = timePattern;
        this.timeArea = timeArea;
    }

    public String getDatePattern() { return datePattern; }
    public String getTimePattern() { return timePattern; }
    public String getTimeArea() { return timeArea; }
}
