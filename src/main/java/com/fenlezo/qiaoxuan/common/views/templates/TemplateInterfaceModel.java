/*
 * Parses the template response into a list of TemplateItemModel, one per element of the results
 * array, in server order.
 */
package com.fenlezo.qiaoxuan.common.views.templates;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;

/**
 * 解析模板接口返回的 "results" 数组
 */
public class TemplateInterfaceModel {

    public final List<TemplateItemModel> templateItemList = new ArrayList<>();
    private static final String KEY_TEMPLATE_ITEMS = "results";

    /**
     * A missing results key leaves the list empty. A parse exception leaves it empty or partly
     * filled, but never null. NativeTemplateHeader treats an empty list as nothing to show.
     */
    public TemplateInterfaceModel(String jsonData) {
        try {
            JsonObjectWrapper json = new JsonObjectWrapper(jsonData);
            if (json == null || !json.hasKey(KEY_TEMPLATE_ITEMS)) {
                return;
            }
            JsonArrayWrapper templateItemsJson = new JsonArrayWrapper(json.getString(KEY_TEMPLATE_ITEMS));
            if (templateItemsJson == null) {
                return;
            }
            int count = templateItemsJson.size();
            for (int i = 0; i < count; i++) {
                templateItemList.add(new TemplateItemModel(templateItemsJson.getObjectOrEmpty(i)));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
