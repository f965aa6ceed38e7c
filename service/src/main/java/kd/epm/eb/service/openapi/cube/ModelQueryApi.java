/*
 * Open API that looks up a model by its number and, optionally, a data set within it. It returns
 * their numbers and names as a one-element list of maps. Bad input, missing records and exceptions
 * are reported through the result message rather than thrown.
 */
package kd.epm.eb.service.openapi.cube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.openapi.BcmQueryService;

/**
 * 体系查询api
 */
public class ModelQueryApi implements IBillWebApiPlugin {

    private static final Log log = LogFactory.getLog(ModelQueryApi.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult result = new ApiResult();
        try {
            // Only modelNumber is required. The two data-set parameters are optional but are used
            // only when both are strings.
            Object modelNumber = params.get("modelNumber");
            Object dataSetNumber = params.get("dataSetNumber");
            Object dataSetName = params.get("dataSetName");
            log.info("modelNumber:" + modelNumber);
            if (modelNumber instanceof String) {

                List<Map<String, String>> data = new ArrayList<>(2);
                Map<String, String> retMap = new HashMap<>(4);
                DynamicObject queryModel = BcmQueryService.getInstance().queryModel((String) modelNumber);
                if (queryModel != null) {
                    retMap.put("modelNumber", queryModel.getString("shownumber"));
                    retMap.put("modelName", queryModel.getString("name"));
                    // When either data-set parameter is missing or not a string, the map holds
                    // only the model fields.
                    if (dataSetNumber instanceof String && dataSetName instanceof String) {
                        DynamicObject dataSet = BcmQueryService.getInstance().queryDataSet((String) dataSetNumber, (String) dataSetName,
                                queryModel.getLong("id"));
                        if (dataSet != null) {
                            retMap.put("dataSetNumber", dataSet.getString("number"));
                            retMap.put("dataSetName", dataSet.getString("name"));
                        } else {
                            // A missing data set does not drop the model fields; data is still set
                            // below along with this message.
                            result.setMessage(ResManager.loadKDString("数据集不存在,请检查", "ModelMemberQueryApi_1", "epm-eb-mservice", new Object[0]));
                        }
                    }
                    // The list always has exactly one map when the model exists.
                    data.add(retMap);
                    result.setData(data);
                } else {
                    result.setMessage(ResManager.loadKDString("体系不存在,请检查", "ModelMemberQueryApi_0", "epm-eb-mservice", new Object[0]));
                }
            } else {
                result.setMessage(ResManager.loadKDString("参数类型不正确,请检查", "ModelQueryApi_1", "epm-eb-mservice", new Object[0]));
            }
        } catch (Exception e) {
            // Any exception is logged with its stack trace, and only its message is returned to
            // the caller.
            log.error("ModelQueryApi:error", e);
            result.setMessage(e.getMessage());
        }

        return result;
    }
}
