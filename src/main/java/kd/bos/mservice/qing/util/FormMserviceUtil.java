/*
 * Reaches a form's own app: the app id from the form's metadata, and calls to that app's form
 * service through the platform's service dispatch.
 */
package kd.bos.mservice.qing.util;

import kd.bos.dispatch.DispatchServiceHelper;
import kd.bos.form.FormMetadataCache;

public class FormMserviceUtil {

    private static final String FORM_SERVICE = "FormService";

    public static String getAppId(String formId) {
        return FormMetadataCache.getFormConfig(formId).getAppId();
    }

    public static Object invokeFormService(String appId, String methodName, Object[] args) throws Exception {
        return DispatchServiceHelper.invokeService(appId, FORM_SERVICE, methodName, args);
    }
}
