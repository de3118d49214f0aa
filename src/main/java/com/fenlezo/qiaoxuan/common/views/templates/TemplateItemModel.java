/*
 * Holds one template row parsed from JSON: its type, height on a 750-wide design, colours,
 * background picture, cells per screen and modules. Most keys are read only when present. bgPic
 * and showNum are read without a presence check.
 */
package com.fenlezo.qiaoxuan.common.views.templates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;

public class TemplateItemModel implements Serializable {
    private static final long serialVersionUID = 6369007671607899295L;
    public String id;
    public int templateType;
    public int height;
    public String splitColor;
    public String bgColor;
    public final String bgPic;
    public int showNum;
    public List<Module> moduleList = new ArrayList<>();

    public TemplateItemModel(JsonObjectWrapper itemJson) {
        if (itemJson.hasKey("id")) {
            id = itemJson.getString("id");
        }
        // The type sets a default height: 1 gives 286, 2 gives 180, 3 gives 233, and any other
        // type gives 0. This must run before the height key is read, so an explicit value
        // overrides the default.
        if (itemJson.hasKey("templateType")) {
            templateType = itemJson.getIntOrZero("templateType");
            //通用高度（单位：px，按照750的设备宽度）
            //默认值：gif:233 icon:180 banner:286，
            // 注意:此处的高度，都是相对于750的px，仅供参考值，提供终端制定方案
            switch (templateType) {
                case 1:
                    height = 286;
                    break;
                case 2:
                    height = 180;
                    break;
                case 3:
                    height = 233;
                    break;
            }
        }

        if (itemJson.hasKey("height")) {
            // An explicit height replaces the default, so 0 here collapses the row through
            // NativeTemplateUtil.setViewHeight.
            height = itemJson.getIntOrZero("height");
        }
        if (itemJson.hasKey("splitColor")) {
            splitColor = itemJson.getString("splitColor");
        }
        if (itemJson.hasKey("bgColor")) {
            bgColor = itemJson.getString("bgColor");
        }
        bgPic = itemJson.getString("bgPic");
        showNum = itemJson.getIntOrZero("showNum");

        // The list stays as the empty initial list unless the array has at least one entry.
        if (itemJson.hasKey("module")) {
            JsonArrayWrapper modulesJson = itemJson.getArray("module");
            if (modulesJson != null && modulesJson.size() > 0) {
                moduleList = new ArrayList<>();
                int moduleCount = modulesJson.size();
                for (int i = 0; i < moduleCount; i++) {
                    JsonObjectWrapper moduleJson = modulesJson.getObjectOrEmpty(i);
                    Module module = new Module();
                    module.id = moduleJson.getString("id");
                    module.title = moduleJson.getString("title");
                    module.pic = moduleJson.getString("pic");
                    module.gif = moduleJson.getString("gif");
                    module.url = moduleJson.getString("url");
                    module.appUrl = moduleJson.getString("appUrl");
                    module.color = moduleJson.getString("color");
                    moduleList.add(module);
                }
            }
        }
    }


    /**
     * Inner class, so each module keeps a reference to its enclosing item. Both are Serializable,
     * so serializing a module also writes its item.
     */
    public class Module implements Serializable {
        private static final long serialVersionUID = -553271818811544211L;
        /**
         * The parser overwrites this default with getString("id") for every module it builds.
         */
        public String id = "";
        public String title;
        public String pic;
        public String gif;
        public String url;
        public String color;
        public String appUrl;
    }
}
