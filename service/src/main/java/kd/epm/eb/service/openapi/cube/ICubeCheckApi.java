/*
 * Gives open-API implementations a default pre-check. It resolves the model named by the
 * modelNumber parameter and verifies that the current user holds permissionCode on entityNumber
 * for that model under the bgmd app. It then returns the model, or throws KDBizException.
 */
package kd.epm.eb.service.openapi.cube;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * Description 魔方获取数据api前check(校验)
 */
public interface ICubeCheckApi {

    /**
     * 校验api权限
     * @param params api入参
     * @param entityNumber 实体编码
     * @param permissionCode 权限项
     * @return 体系
     */
    default DynamicObject check(@NotNull Map<String,Object> params, @NotNull String entityNumber, @NotNull String permissionCode){
        Object modelNumber = params.get("modelNumber");
        // Only a String value is accepted; a missing key or any other type goes to the else branch
        // and throws.
        if(modelNumber instanceof String){
            // The returned object is loaded with only the id and shownumber fields.
            DynamicObject checkModel = BusinessDataServiceHelper.loadSingleFromCache("epm_model", "id, shownumber",
                    new QFilter[] { new QFilter("shownumber", "=", modelNumber) });
            if (checkModel == null) {
                throw new KDBizException(ResManager.loadResFormat("体系(%1)不存在", "CommonApi_5", "epm-eb-mservice", new Object[]{modelNumber}));
            }

            Long modelId = checkModel.getLong("id");
            
            //权限验证
            AppInfo app = AppMetadataCache.getAppInfo("bgmd");
            if (app == null){
                throw new KDBizException(ResManager.loadResFormat("您没有'%1'的应用操作权限。", "EBPermission_2", "epm-eb-common", new Object[]{"bgmd"}));
            }
            // The model id is the permission scope on epm_model. A result of 0 counts as denied,
            // and any other value passes.
            int permissionResult = PermissionServiceHelper.checkPermission(UserUtils.getUserId(), "epm_model", modelId, app.getAppId(), entityNumber, permissionCode);
            if (permissionResult == 0) {
                throw new KDBizException(ResManager.loadKDString("当前用户没有操作的权限", "CubeExportApi_0", "epm-eb-common", new Object[0]));
            }
            
            return checkModel;
        } else {
            throw new KDBizException(ResManager.loadKDString("体系编码为空或者数据格式有误", "CommonApi_3", "epm-eb-mservice", new Object[0]));
        }
    }

}
