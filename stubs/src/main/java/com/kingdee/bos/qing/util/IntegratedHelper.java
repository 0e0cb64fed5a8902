/* Stand-in for the analysis engine's integrated helper: hands on to the registered integrated-helper strategy. */
package com.kingdee.bos.qing.util;

import com.kingdee.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.kingdee.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;

public class IntegratedHelper {
    public static String getPresetUserId() {
        return CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class).getPresetUserId();
    }
}
