/* Stand-in for the business platform's permission report layout: each report's filter field keys
 * and field numbers held in a static map (the user-permission report's layout put in at start). */
package kd.bos.permission.formplugin.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PermQueryReportUtil {
    public static final Map<String, Map<String, String>> FIELD_NUMS = new HashMap<>();

    static {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("entityfilter", "filter_entity");
        fields.put("selectpermstatus", "filter_permstatus");
        fields.put("selectdimtype", "filter_dimtype");
        fields.put("selectuser", "filter_user");
        FIELD_NUMS.put("userspermreport", fields);
    }

    public static void loadFieldNumMap(Map<String, String> fieldNumMap, String reportFormId) {
        Map<String, String> fields = FIELD_NUMS.get(reportFormId);
        if (fields != null) {
            fieldNumMap.putAll(fields);
        }
    }
}
