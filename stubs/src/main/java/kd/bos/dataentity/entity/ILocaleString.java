/* Stand-in for the business platform's multilingual text. */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    String getLocaleValue_zh_CN();
}
