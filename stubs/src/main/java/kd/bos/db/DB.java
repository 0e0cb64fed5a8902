/* Stand-in for the business platform's database access: JDBC connections to the URL in system
 * property kd.db.url (in-memory H2 by default), the shipped DDL run once on first use. */
package kd.bos.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

public class DB {
    private static boolean initialized;

    public static Connection getConnection() throws SQLException {
        Connection conn = DriverManager.getConnection(
                System.getProperty("kd.db.url", "jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1"), "sa", "");
        init(conn);
        return conn;
    }

    private static synchronized void init(Connection conn) throws SQLException {
        if (initialized) {
            return;
        }
        try (Statement st = conn.createStatement()) {
            for (String resource : new String[] {"qing-schema.sql", "stubs-schema.sql"}) {
                InputStream in = DB.class.getClassLoader().getResourceAsStream(resource);
                if (in == null) {
                    continue;
                }
                try (Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    for (String sql : (sc.hasNext() ? sc.next() : "").split(";")) {
                        if (!sql.trim().isEmpty()) {
                            st.execute(sql);
                        }
                    }
                }
            }
        }
        initialized = true;
    }
}
