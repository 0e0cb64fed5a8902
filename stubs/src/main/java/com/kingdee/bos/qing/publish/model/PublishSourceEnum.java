/* Stand-in for the analysis engine's publication source types. */
package com.kingdee.bos.qing.publish.model;

public enum PublishSourceEnum {
    analysis, dashboard, extreport
}
