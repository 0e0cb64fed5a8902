/* Stand-in for the analysis engine's preset-dataspace loader: like the licence service stand-in it refuses,
 * finding no preset dataspace for any name, so no data-platform trial is granted. */
package com.kingdee.bos.qing.common.strategy.preset;

import java.util.Date;

public class PresetDataspaceLoaderStrategy implements IPresetDataspaceLoaderStrategy {
    @Override
    public Date loadPresetDataspaceCreateTime(String dataspaceName) {
        return null;
    }
}
