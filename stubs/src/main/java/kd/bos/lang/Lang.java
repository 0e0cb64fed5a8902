/* Stand-in for the business platform's language setting. */
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW
}
