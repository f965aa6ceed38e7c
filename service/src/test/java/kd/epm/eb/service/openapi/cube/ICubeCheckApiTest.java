/*
 * Tests the default check method of ICubeCheckApi, reached through an anonymous implementation
 * that adds nothing. The class setup saves one model numbered CM and keeps its id. Before each
 * test, the current user becomes 5 and three tables of the sys database are emptied and refilled
 * with one application ('a-bgmd', number 'bgmd'), one permission header 'h5' for user 5 on the
 * model, and one detail granting 'p-query' on 'eb_cube' under that application. A permitted call
 * must return the model, and each refused call must throw KDBizException with a fixed message.
 */
package kd.epm.eb.service.openapi.cube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ICubeCheckApiTest {

    static final DBRoute SYS = DBRoute.of("sys");
    static long modelId;
    final ICubeCheckApi api = new ICubeCheckApi() { };

    @BeforeAll
    static void seedModel() {
        DynamicObject model = BusinessDataServiceHelper.newDynamicObject("epm_model");
        model.set("shownumber", "CM");
        // The id is read after save, so this relies on save having set "id" on this same object.
        SaveServiceHelper.save(new DynamicObject[]{model});
        modelId = model.getLong("id");
    }

    @BeforeEach
    void seed() {
        RequestContext.get().setCurrUserId(5L);
        // Emptying the tables first makes every test start from the same rows. This matters
        // because the in-memory database outlives each test and the refusal test deletes the
        // application row.
        for (String table : new String[]{"t_meta_bizapp", "t_perm_userperm", "t_perm_userpermdetail"}) {
            DB.execute(SYS, "delete from " + table, new Object[0]);
        }
        DB.execute(SYS, "insert into t_meta_bizapp values ('a-bgmd', 'bgmd')", new Object[0]);
        // The header 'h5' ties user 5 to the model, whose id is bound as the parameter.
        DB.execute(SYS, "insert into t_perm_userperm values ('h5', 5, ?, '1', 'epm_model')", new Object[]{modelId});
        // The detail hangs under header 'h5' and grants only 'p-query' on 'eb_cube' for
        // application 'a-bgmd'. A check with any other permission, such as 'p-other' below, finds
        // no grant.
        DB.execute(SYS, "insert into t_perm_userpermdetail values ('h5', 'd5', 1, '1', 'p-query', 'eb_cube', 'a-bgmd', '1', 0, 5, 'epm_model', ?, '1')",
                new Object[]{modelId});
    }

    @Test
    void aPermittedUserGetsTheModel() {
        assertEquals(modelId, api.check(Map.of("modelNumber", "CM"), "eb_cube", "p-query").getLong("id"));
    }

    @Test
    void refusesUnknownModelMissingAppNoPermissionAndNoNumber() {
        assertEquals("体系(NONE)不存在", refusal(Map.of("modelNumber", "NONE"), "p-query"));
        // Model CM exists, so the refusal here comes from the permission: 'p-other' has no detail
        // row, and the message says the current user lacks permission for the operation.
        assertEquals("当前用户没有操作的权限", refusal(Map.of("modelNumber", "CM"), "p-other"));
        // An empty map has no modelNumber, which gives the "model number empty or badly formatted"
        // message.
        assertEquals("体系编码为空或者数据格式有误", refusal(Map.of(), "p-query"));
        // Deleting the application row must come last, because the three cases above need it. The
        // next @BeforeEach inserts it again for other tests.
        DB.execute(SYS, "delete from t_meta_bizapp", new Object[0]);
        assertEquals("您没有'bgmd'的应用操作权限。", refusal(Map.of("modelNumber", "CM"), "p-query"));
    }

    private String refusal(Map<String, Object> params, String permission) {
        // assertThrows fails the test if check returns normally or throws another type, so the
        // helper only ever yields a KDBizException message.
        return assertThrows(KDBizException.class, () -> api.check(params, "eb_cube", permission)).getMessage();
    }
}
