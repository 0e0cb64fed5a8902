/*
 * The whitelist of form and control-plugin pairs whose embedded analysis control needs no licence
 * check. It is read once from the data file qing-embeded-whitelist.txt on the classpath.
 */
package kd.bos.mservice.qing.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class QingEmbededWhitePaper {

    private static final String WHITELIST_FILE = "qing-embeded-whitelist.txt";

    private static Set<String> whitelist;

    public static boolean checkExist(String formId, String ctrlPlugin) {
        return getWhitelist().contains(formId + "," + ctrlPlugin);
    }

    /**
     * One pair a line, "formId,ctrlPlugin"; blank lines and lines starting with # are skipped.
     */
    private static synchronized Set<String> getWhitelist() {
        if (whitelist == null) {
            Set<String> pairs = new HashSet<String>();
            InputStream in = QingEmbededWhitePaper.class.getClassLoader().getResourceAsStream(WHITELIST_FILE);
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (!line.isEmpty() && !line.startsWith("#")) {
                            pairs.add(line);
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            whitelist = pairs;
        }
        return whitelist;
    }
}
