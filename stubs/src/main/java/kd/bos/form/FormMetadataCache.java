/* Stand-in for the business platform's form metadata cache: form configurations and list
 * metadata held by form id in static maps that callers fill. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormMetadataCache {
    public static final Map<String, FormConfig> FORM_CONFIGS = new HashMap<>();
    public static final Map<String, Map<String, Object>> LIST_METAS = new HashMap<>();

    public static FormConfig getFormConfig(String formId) {
        return FORM_CONFIGS.get(formId);
    }

    public static Map<String, Object> getListMeta(String formId) {
        return LIST_METAS.get(formId);
    }
}
