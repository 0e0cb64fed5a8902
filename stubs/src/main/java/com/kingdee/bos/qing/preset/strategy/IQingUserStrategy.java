/* Stand-in for the analysis engine's preset user strategy interface. */
package com.kingdee.bos.qing.preset.strategy;

public interface IQingUserStrategy {
    String getPresetUserId();

    String getPresetRoleId();
}
