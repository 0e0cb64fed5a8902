/* Stand-in for the analysis engine's preset user strategy: the engine's preset user and role ids. */
package com.kingdee.bos.qing.preset.strategy;

public class QingUserStrategy implements IQingUserStrategy {
    public static final String PRESET_USER_ID = "13466739";
    public static final String PRESET_ROLE_ID = "1001";

    @Override
    public String getPresetUserId() {
        return PRESET_USER_ID;
    }

    @Override
    public String getPresetRoleId() {
        return PRESET_ROLE_ID;
    }
}
