/* Stand-in for the business platform's user-permission report: a USERID row per held grant whose
 * permission item is an entity chosen in the report's entity filter. */
package kd.bos.permission.formplugin.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.permission.formplugin.util.PermQueryReportUtil;
import kd.bos.servicehelper.permission.PermissionGrant;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class UserPermissionNewListDataRpt {
    public DataSet query(ReportQueryParam param, Object selectedObj) {
        Map<String, String> fieldNums = new HashMap<>();
        PermQueryReportUtil.loadFieldNumMap(fieldNums, "userspermreport");
        Object chosen = param.getFilter().getFilterItems().get(fieldNums.get("entityfilter"));
        Set<Object> entityNumbers = new HashSet<>();
        if (chosen instanceof Collection) {
            for (Object entity : (Collection<?>) chosen) {
                if (entity instanceof DynamicObject) {
                    entityNumbers.add(((DynamicObject) entity).get("number"));
                }
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (PermissionGrant grant : PermissionServiceHelper.GRANTS) {
            if (entityNumbers.contains(grant.itemId)) {
                rows.add(Collections.<String, Object>singletonMap("USERID", String.valueOf(grant.userId)));
            }
        }
        return new ListDataSet(rows);
    }
}
