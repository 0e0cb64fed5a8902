/* Stand-in for the business platform's multilingual text: one text per language; the current
 * request's language is read, zh_CN when there is no context or no language. */
package kd.bos.dataentity.entity;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

public class LocaleString implements ILocaleString {
    private final Map<Lang, String> values = new EnumMap<>(Lang.class);

    public LocaleString() {
    }

    public LocaleString(String zhCN) {
        values.put(Lang.zh_CN, zhCN);
    }

    public String getLocaleValue() {
        RequestContext rc = RequestContext.get();
        return values.get(rc == null || rc.getLang() == null ? Lang.zh_CN : rc.getLang());
    }

    public String getLocaleValue_zh_CN() {
        return values.get(Lang.zh_CN);
    }

    public void setLocaleValue_zh_CN(String value) {
        values.put(Lang.zh_CN, value);
    }

    public void setLocaleValue_en_US(String value) {
        values.put(Lang.en_US, value);
    }

    public void setLocaleValue_zh_TW(String value) {
        values.put(Lang.zh_TW, value);
    }
}
