/*
 * Drives BizSystemDBCenterSourceInput against a table that setUp registers in
 * DataStreamAPIClientUtil.TABLES under dbcTestApp.t_dbc, with four typed fields and three rows.
 * The tests cover the schema from a meta-only open, batched reads with value conversion, and how
 * the request context is found locally or from the session. They also cover open failures and a
 * bad value that fails a later read. tearDown removes the table and clears both thread contexts,
 * so each test sets the context it needs.
 */
package kd.bos.mservice.qing.dpp.sourceinput;

import static org.junit.Assert.*;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.session.QingSessionUtil;
import com.kingdee.bos.qing.data.exception.api.OpenAPIAuthException;
import com.kingdee.bos.qing.dpp.common.types.DppDataType;
import com.kingdee.bos.qing.dpp.datasource.input.QueryOption;
import com.kingdee.bos.qing.dpp.exception.QDppSourceException;
import com.kingdee.bos.qing.dpp.model.schema.DppField;
import com.kingdee.bos.qing.dpp.model.transform.source.DppBizSystemDBCenterSource;
import com.kingdee.bos.qing.util.DataStreamAPIClientUtil;
import com.kingdee.bos.qing.util.JsonUtil;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.*;

import kd.bos.context.RequestContext;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BizSystemDBCenterSourceInputTest {
    static final String AUTH = "{\"cosmicServerAddress\":\"http://biz\",\"tenantId\":\"t1\",\"accountId\":\"a1\",\"appId\":\"ap\",\"appSecret\":\"s\",\"user\":\"u1\"}";
    /**
     * A non-local open finds the serialized RequestContext of job JOB under KEY in the global
     * session.
     */
    static final String JOB = "dbcTestJob", KEY = "REQUESTCONTEXT_KEY_" + JOB;
    private final DataStreamAPIClientUtil.Source table = new DataStreamAPIClientUtil.Source();

    @Before
    public void setUp() {
        // In the schema, bigint becomes INT with no precision, decimal becomes NUMBER with
        // precision 10 and scale 2, varchar becomes STRING and datetime becomes DATETIME.
        field("id", "bigint", 19);
        field("amount", "decimal", 10);
        field("name", "varchar", null);
        field("ts", "datetime", null);
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> r = new HashMap<>();
            // For row 1 the values are id "1", amount "1.50", name the Integer 7 and ts
            // "2024-01-01 03:04:05"; the reader turns them into 1L, BigDecimal 1.50, "7" and a
            // Timestamp.
            r.put("id", "" + i);
            r.put("amount", i + ".50");
            r.put("name", i * 7);
            r.put("ts", "2024-01-0" + i + " 03:04:05");
            table.rows.add(r);
        }
        DataStreamAPIClientUtil.TABLES.put("dbcTestApp.t_dbc", table);
    }

    @After
    public void tearDown() throws Exception {
        DataStreamAPIClientUtil.TABLES.remove("dbcTestApp.t_dbc");
        RequestContext.set(null);
        QingContext.setCurrent(null);
    }

    private void field(String name, String type, Integer precision) {
        Map<String, Object> f = new HashMap<>();
        f.put("fieldName", name);
        f.put("dataType", type);
        if (precision != null) {
            // Scale 2 is set only together with a precision.
            f.put("dataPrecision", precision);
            f.put("dataScale", 2);
        }
        table.fields.add(f);
    }

    static DppBizSystemDBCenterSource src(String auth, String tableName) {
        DppBizSystemDBCenterSource s = new DppBizSystemDBCenterSource();
        s.setSourceName("dbcSrc");
        s.setAuthModelJson(auth);
        s.setAppNumber("dbcTestApp");
        s.setTableName(tableName);
        return s;
    }

    static QueryOption opt(boolean meta, boolean local, String... select) {
        QueryOption o = new QueryOption();
        o.setJobName(JOB);
        o.setOnlyForMetaQuery(meta);
        o.setQueryLocal(local);
        // Select fields are set only when some are given, and their order becomes the schema's
        // order.
        if (select.length > 0) o.setSelectFields(Arrays.asList(select));
        return o;
    }

    static BizSystemDBCenterSourceInput open(DppBizSystemDBCenterSource s, QueryOption o) throws QDppSourceException {
        BizSystemDBCenterSourceInput in = new BizSystemDBCenterSourceInput();
        in.open(s, o);
        return in;
    }

    static QDppSourceException fails(BizSystemDBCenterSourceInput in, DppBizSystemDBCenterSource s, QueryOption o) {
        try {
            in.open(s, o);
        } catch (QDppSourceException e) {
            return e;
        }
        throw new AssertionError("open did not fail");
    }

    static List<Object> col(List<DppField> fields, int what) {
        List<Object> l = new ArrayList<>();
        // what is 0 for names, 1 for types and any other value for precisions.
        for (DppField f : fields) l.add(what == 0 ? f.getOriginalName() : what == 1 ? f.getOriginalDppDataType() : f.getPrecision());
        return l;
    }

    // reader finished (rows still queued) before close, so a close that drops them is seen at once
    static void awaitReaders() {
        // Waits up to 5 seconds for every thread with a SourceDataAsyncReader frame to end, and
        // returns anyway once that time is up.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().values().stream()
                .anyMatch(st -> Arrays.toString(st).contains("SourceDataAsyncReader"))) Thread.yield();
    }

    static RequestContext rc() {
        RequestContext rc = new RequestContext();
        rc.setUserId("9001");
        rc.setTenantId("t1");
        return rc;
    }

    @Test
    public void metaOnlyOpenBuildsSchema() throws Exception {
        BizSystemDBCenterSourceInput in = open(src(AUTH, "t_dbc"), opt(true, true));
        List<DppField> fields = in.getSchema().getFields();
        assertEquals(Arrays.asList("id", "amount", "name", "ts"), col(fields, 0));
        assertEquals(Arrays.asList(DppDataType.INT, DppDataType.NUMBER, DppDataType.STRING, DppDataType.DATETIME), col(fields, 1));
        assertEquals(Arrays.asList(null, 10, null, null), col(fields, 2));
        assertEquals(Integer.valueOf(2), fields.get(1).getScale());
        in.close();
        // Selecting ts then id keeps that order rather than the table's.
        assertEquals(Arrays.asList("ts", "id"), col(open(src(AUTH, "t_dbc"), opt(true, true, "ts", "id")).getSchema().getFields(), 0));
    }

    @Test(timeout = 3000) // a finished reader ends the last batch without the 5s idle wait
    public void fullOpenReadsRowsInBatches() throws Exception {
        RequestContext.set(rc());
        BizSystemDBCenterSourceInput in = open(src(AUTH, "t_dbc"), opt(false, true));
        // Three rows read in batches of two come back as 2, then 1, then null once the reader has
        // finished and the queue is empty.
        List<Object[]> rows = in.nextRows(2);
        assertEquals(2, rows.size());
        // "1" becomes 1L through BigDecimal, and "1.50" keeps scale 2, which matters because
        // assertArrayEquals relies on BigDecimal.equals. 7 becomes "7", and the 19-character ts
        // goes to Timestamp.valueOf unchanged.
        assertArrayEquals(new Object[] {1L, new BigDecimal("1.50"), "7", Timestamp.valueOf("2024-01-01 03:04:05")}, rows.get(0));
        assertEquals(1, in.nextRows(2).size());
        assertNull(in.nextRows(2));
        in.close();
    }

    @Test
    public void contextIsResolvedLocallyOrFromSession() throws Exception {
        // With no context at all, a local open reports a missing QingContext and a non-local open
        // reports a missing RequestContext.
        assertTrue(fails(new BizSystemDBCenterSourceInput(), src(AUTH, "t_dbc"), opt(false, true)).getMessage().startsWith("QingContext is null"));
        assertTrue(fails(new BizSystemDBCenterSourceInput(), src(AUTH, "t_dbc"), opt(false, false)).getMessage().startsWith("RequestContext not found"));
        QingSessionUtil.getGlobalQingSessionImpl().put(KEY, JsonUtil.encodeToString(rc()));
        BizSystemDBCenterSourceInput remote = open(src(AUTH, "t_dbc"), opt(false, false));
        awaitReaders();
        // close empties the queue, so the rows the reader had already queued are gone and nextRows
        // gives null.
        remote.close();
        assertNull(remote.nextRows(5));
        QingContext.setCurrent(new QingIntegratedContext(rc()));
        assertEquals(3, open(src(AUTH, "t_dbc"), opt(false, true)).nextRows(5).size());
    }

    @Test
    public void openErrors() throws Exception {
        BizSystemDBCenterSourceInput in = open(src(AUTH, "t_dbc"), opt(true, true));
        // A second open on the same input fails.
        fails(in, src(AUTH, "t_dbc"), opt(true, true));
        // A blank user makes sign-in fail with an OpenAPIAuthException cause, and an unknown table
        // fails with a QDppSourceException cause.
        QDppSourceException e = fails(new BizSystemDBCenterSourceInput(), src(AUTH.replace("\"u1\"", "\"\""), "t_dbc"), opt(true, true));
        assertTrue(e.getCause() instanceof OpenAPIAuthException);
        assertTrue(fails(new BizSystemDBCenterSourceInput(), src(AUTH, "t_missing"), opt(true, true)).getCause() instanceof QDppSourceException);
        RequestContext.set(rc());
        // a data call that fails fails the reader before its iterator is ready
        table.rows.add(null);
        // This is the wrapper message getDataIterator uses for a failure that is not itself a
        // QDppSourceException.
        assertEquals("read biz system data failed", fails(new BizSystemDBCenterSourceInput(), src(AUTH, "t_dbc"), opt(false, true)).getMessage());
    }

    @Test
    public void unconvertibleValueFailsNextRows() throws Exception {
        // "x" fails BigDecimal parsing in convert after the iterator has been handed over, so open
        // succeeds and the failure reaches nextRows through the iterator.
        table.rows.get(0).put("id", "x");
        RequestContext.set(rc());
        BizSystemDBCenterSourceInput in = open(src(AUTH, "t_dbc"), opt(false, true));
        try {
            in.nextRows(5);
            fail();
        } catch (QDppSourceException expected) {
        }
        in.close();
    }
}
