/*
 * Checks the entity source input against an in-memory entity registered under PATH. setUp builds
 * ten field descriptions and two rows. Each test opens the input through esrc and eopen, then
 * checks the schema the input derives, the typed rows it hands out in batches, and its failure,
 * remote, close and reopen paths. tearDown removes the entity and clears the request context, so
 * no test sees another's data.
 */
package kd.bos.mservice.qing.dpp.sourceinput;

import static kd.bos.mservice.qing.dpp.sourceinput.BizSystemDBCenterSourceInputTest.*;
import static org.junit.Assert.*;

import com.kingdee.bos.qing.common.session.QingSessionUtil;
import com.kingdee.bos.qing.dpp.common.types.DppDataType;
import com.kingdee.bos.qing.dpp.datasource.input.QueryOption;
import com.kingdee.bos.qing.dpp.exception.QDppSourceException;
import com.kingdee.bos.qing.dpp.model.schema.DppField;
import com.kingdee.bos.qing.dpp.model.transform.source.DppBizSystemEntitySource;
import com.kingdee.bos.qing.util.DataStreamAPIClientUtil;
import com.kingdee.bos.qing.util.JsonUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.*;

import kd.bos.context.RequestContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BizSystemEntitySourceInputTest {
    /**
     * SKEY ends with the job name that the remote test sets, entTestJob. That test stores an
     * encoded request context in the global session under SKEY before it opens the input.
     */
    static final String PATH = "entTest/ent_bill", SKEY = "REQUESTCONTEXT_KEY_entTestJob";
    /**
     * In-memory entity that setUp fills with fields and rows and puts into ENTITIES under PATH,
     * where the input looks it up.
     */
    private final DataStreamAPIClientUtil.Source entity = new DataStreamAPIClientUtil.Source();

    @Before
    public void setUp() {
        field("id", null, "PK", "bigint", null, null);
        // The unPushDownField flag reaches the schema as the string "true" under
        // isUnPushDownField, not as a boolean.
        field("billno", "Bill No", "", "varchar", null, null).put("unPushDownField", true);
        field("amount", "Amount", "", "decimal", null, null);
        field("bizdate", null, "", "datetime", null, null);
        // Neither the blob field nor the geometry field appears in the built schema.
        field("attach", null, "", "blob", null, null);
        field("geo", null, "", "geometry", null, null);
        // Both entryentity.fk, marked FK, and other.x, whose entry is not named in the entry path
        // set by esrc, are left out of the schema.
        field("entryentity.fk", null, "FK", "bigint", "entryentity", "t_entry");
        field("entryentity.qty", null, "", "int", "entryentity", "t_entry");
        field("subentry.flag", null, "", "bit", "subentry", "t_sub");
        field("other.x", null, "", "varchar", "other", "t_other");
        // All values are strings except the int qty. The read test checks their conversion, for
        // example "12.5" to BigDecimal and "1" to true. attach, geo and fk are left unset.
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> r = new HashMap<>();
            r.put("id", "" + i);
            r.put("billno", "B" + i);
            r.put("amount", "12.5");
            r.put("bizdate", "2024-05-06 07:08:09");
            r.put("entryentity.qty", 3);
            r.put("subentry.flag", "1");
            entity.rows.add(r);
        }
        DataStreamAPIClientUtil.ENTITIES.put(PATH, entity);
    }

    @After
    public void tearDown() throws Exception {
        DataStreamAPIClientUtil.ENTITIES.remove(PATH);
        RequestContext.set(null);
    }

    /**
     * Every field gets precision 18 and scale 4, yet only the decimal amount keeps its precision
     * in the schema. Header fields default to table t_bill.
     */
    private Map<String, Object> field(String name, String alias, String comment, String type, String entry, String tableName) {
        Map<String, Object> f = new HashMap<>();
        f.put("fullFieldName", name);
        f.put("alias", alias);
        f.put("tableName", tableName == null ? "t_bill" : tableName);
        f.put("comment", comment);
        f.put("fieldType", type);
        f.put("precision", 18);
        f.put("scale", 4);
        f.put("entryEntity", entry);
        entity.fields.add(f);
        return f;
    }

    static DppBizSystemEntitySource esrc(String auth) {
        DppBizSystemEntitySource s = new DppBizSystemEntitySource();
        s.setSourceName("entSrc");
        s.setAuthModelJson(auth);
        s.setEntityPath(PATH);
        // The dotted entry path names both entryentity and subentry, so fields of both entries are
        // read alongside the header fields.
        s.setEntryEntityName("entryentity.subentry");
        return s;
    }

    static BizSystemEntitySourceInput eopen(DppBizSystemEntitySource s, QueryOption o) throws QDppSourceException {
        BizSystemEntitySourceInput in = new BizSystemEntitySourceInput();
        in.open(s, o);
        return in;
    }

    @Test
    public void metaOnlyOpenBuildsSchema() throws Exception {
        // These options only build the schema, and no request context is set for this open.
        List<DppField> fields = eopen(esrc(AUTH), opt(true, true)).getSchema().getFields();
        assertEquals(Arrays.asList("id", "billno", "amount", "bizdate", "entryentity.qty", "subentry.flag"), col(fields, 0));
        assertEquals(Arrays.asList(DppDataType.INT, DppDataType.STRING, DppDataType.NUMBER, DppDataType.DATETIME, DppDataType.INT, DppDataType.BOOLEAN), col(fields, 1));
        assertEquals(Arrays.asList(null, null, 18, null, null, null), col(fields, 2));
        assertEquals(Integer.valueOf(4), fields.get(2).getScale());
        Map<String, Object> id = fields.get(0).getExtensions(), billno = fields.get(1).getExtensions();
        // When alias is null, the display name falls back to the field name.
        assertEquals("id", fields.get(0).getDisplayName());
        assertEquals("Bill No", fields.get(1).getDisplayName());
        assertEquals("Bill No", billno.get("sourceFieldAlias"));
        assertEquals("t_bill", billno.get("sourceEntityTable"));
        assertEquals("true", billno.get("isUnPushDownField"));
        assertFalse(billno.containsKey("largeTextField") || billno.containsKey("isPK"));
        assertEquals(true, id.get("isPK"));
        assertEquals("t_entry", fields.get(4).getExtensions().get("sourceEntityTable"));
        // Requested columns come back in request order, with unknown and excluded names
        // (entryentity.fk, geo, nope) dropped: five are asked for and two are returned.
        assertEquals(Arrays.asList("amount", "id"), col(eopen(esrc(AUTH), opt(true, true, "amount", "entryentity.fk", "geo", "nope", "id")).getSchema().getFields(), 0));
    }

    @Test
    public void fullOpenReadsTypedRowsInBatches() throws Exception {
        RequestContext.set(rc());
        BizSystemEntitySourceInput in = eopen(esrc(AUTH), opt(false, true));
        // Each row is an Object array in schema column order, and the int qty comes back widened
        // to Long.
        List<Object[]> rows = in.nextRows(1);
        assertEquals(1, rows.size());
        assertArrayEquals(new Object[] {1L, "B1", new BigDecimal("12.5"), Timestamp.valueOf("2024-05-06 07:08:09"), 3L, true}, rows.get(0));
        assertEquals(1, in.nextRows(5).size());
        // After both rows are read, the end is signalled by null rather than by an empty list.
        assertNull(in.nextRows(5));
        in.close();
    }

    @Test
    public void missingAuthRemoteOpenCloseAndSecondOpen() throws Exception {
        try {
            // With no auth model, open fails with an exception that carries no cause.
            eopen(esrc(null), opt(true, true));
            fail();
        } catch (QDppSourceException e) {
            assertNull(e.getCause());
        }
        QingSessionUtil.getGlobalQingSessionImpl().put(SKEY, JsonUtil.encodeToString(rc()));
        QueryOption remote = opt(false, false);
        remote.setJobName("entTestJob");
        BizSystemEntitySourceInput in = eopen(esrc(AUTH), remote);
        awaitReaders();
        // After close, nextRows returns null, and a second open on the same instance throws.
        in.close();
        assertNull(in.nextRows(5));
        try {
            in.open(esrc(AUTH), opt(true, true));
            fail();
        } catch (QDppSourceException expected) {
        }
    }
}
