/* Stand-in for the analysis engine's localization: gives the default text. */
package com.kingdee.bos.qing.common.i18n;

public class Messages {
    public enum ProjectName {
        MSERVICE_QING, QING_DW
    }

    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }
}
