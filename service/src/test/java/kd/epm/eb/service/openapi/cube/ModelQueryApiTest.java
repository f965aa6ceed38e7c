/*
 * Tests ModelQueryApi.doCustomService against one model (QM) and one data set (QDS) saved once for
 * the class. The tests only read, so no reset between them is needed. A match on the model and on
 * the data set's number and name gives a one-element list holding a map of both. A data-set
 * mismatch keeps only the model fields and adds a message. An unknown model gives null data, and a
 * non-string model number gives a parameter-type message.
 */
package kd.epm.eb.service.openapi.cube;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModelQueryApiTest {

    @BeforeAll
    static void seed() {
        DynamicObject model = BusinessDataServiceHelper.newDynamicObject("epm_model");
        model.set("shownumber", "QM");
        model.set("name", "查询体系");
        SaveServiceHelper.save(new DynamicObject[]{model});
        DynamicObject dataSet = BusinessDataServiceHelper.newDynamicObject("eb_dataset");
        dataSet.set("number", "QDS");
        dataSet.set("name", "查询数据集");
        // The data set refers to the model object itself, which is how the service can find QDS as
        // belonging to QM.
        dataSet.set("model", model);
        SaveServiceHelper.save(new DynamicObject[]{dataSet});
    }

    @Test
    void givesTheModelAndItsDataSet() {
        ApiResult result = query(Map.of("modelNumber", "QM", "dataSetNumber", "QDS", "dataSetName", "查询数据集"));
        // Map equality ignores key order, so only the four entries are checked. List equality
        // requires exactly one element.
        assertEquals(List.of(Map.of("modelNumber", "QM", "modelName", "查询体系", "dataSetNumber", "QDS", "dataSetName", "查询数据集")), result.getData());
        // A full match carries no message at all, not an empty one.
        assertNull(result.getMessage());
    }

    @Test
    void namesWhatIsMissingOrMistyped() {
        // The number QDS is right but the name is not, so the data set counts as missing. A match
        // needs the name as well as the number.
        ApiResult noDataSet = query(Map.of("modelNumber", "QM", "dataSetNumber", "QDS", "dataSetName", "别的"));
        // The model's two fields are still returned when only the data set is missing.
        assertEquals(List.of(Map.of("modelNumber", "QM", "modelName", "查询体系")), noDataSet.getData());
        assertEquals("数据集不存在,请检查", noDataSet.getMessage());

        ApiResult noModel = query(Map.of("modelNumber", "NONE"));
        // With no model there is no partial data: getData is null.
        assertNull(noModel.getData());
        assertEquals("体系不存在,请检查", noModel.getMessage());

        // 5 is an Integer, not a String, so the type check refuses it before any lookup by number.
        assertEquals("参数类型不正确,请检查", query(Map.of("modelNumber", 5)).getMessage());
    }

    private static ApiResult query(Map<String, Object> params) {
        // A fresh instance for every call, so no state from one query can reach the next.
        return new ModelQueryApi().doCustomService(params);
    }
}
