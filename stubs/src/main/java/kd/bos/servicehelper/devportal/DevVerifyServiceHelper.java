/* Stand-in for the business platform's developer-portal checks: the OEM setting is a static field. */
package kd.bos.servicehelper.devportal;

public class DevVerifyServiceHelper {
    public static boolean oemEnv;

    public static boolean isOEMEnv() {
        return oemEnv;
    }
}
