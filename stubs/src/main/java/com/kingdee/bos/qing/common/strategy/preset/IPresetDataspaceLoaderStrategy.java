/* Stand-in for the analysis engine's preset-dataspace loader strategy interface. */
package com.kingdee.bos.qing.common.strategy.preset;

import java.util.Date;

public interface IPresetDataspaceLoaderStrategy {
    Date loadPresetDataspaceCreateTime(String dataspaceName) throws Exception;
}
