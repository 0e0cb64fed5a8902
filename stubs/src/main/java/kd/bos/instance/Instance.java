/* Stand-in for the business platform's instance info: read from system properties clusterName and instanceId. */
package kd.bos.instance;

public class Instance {
    public static String getClusterName() {
        return System.getProperty("clusterName", "local");
    }

    public static String getInstanceId() {
        return System.getProperty("instanceId", getClusterName() + "-0");
    }
}
