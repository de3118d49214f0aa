/*
 * Turns a JSON response string into instances of a caller-given class by reflection. Each parse
 * method finds the class's public constructor that takes a JsonObjectWrapper, wraps the text in
 * braces or brackets when needed, then builds one item per array element. parseList returns a
 * plain list read under a key, parseArray reads a bare array, and parseWrapper also copies paging
 * and user fields from a meta object into the BeanWrapper. Parse failures are printed and
 * swallowed, so a bad document gives an empty result and a bad element is skipped; only
 * findConstructor's checks throw to the caller.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.model.BeanWrapper;
import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * 数据模型解析类
 */
public class ModelParser {

    /**
     * Passes -1, which parseList treats as leaving view_type untouched.
     */
    public static <T> ArrayList<T> parseList(String content, Class<T> clz, String key) {
        return parseList(content, clz, key, -1);
    }

    /**
     * Returns null for null or empty content; otherwise returns a list, which may be empty when
     * the key is absent or every element fails.
     */
    public static <T> ArrayList<T> parseList(String content, Class<T> clz, String key, int view_type) {
        // The lookup runs before any parsing, so a class without the required constructor fails
        // with IllegalArgumentException even when the content is empty.
        Constructor<T> constructor = findConstructor(clz);
        ArrayList<T> result = null;
        if (!AppUtils.isEmptyOrNull(content)) {
            result = new ArrayList<>();
            JsonArrayWrapper array = null;
            try {
                // Lets callers pass a bare fragment, so "items":[{...}] becomes {"items":[{...}]}
                // and can be read as an object.
                if(!content.startsWith("{"))
                    content = "{" + content + "}";
                JsonObjectWrapper arr = new JsonObjectWrapper(content);
                array = arr.getArrayOrEmpty(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (array != null) {
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    T item;
                    try {
                        // A failing element is caught below and skipped, so one bad entry drops
                        // only itself and the loop goes on.
                        JsonObjectWrapper jsonObj = array.getObject(i);
                        if (jsonObj != null) {
                            item = constructor.newInstance(jsonObj);
                            if (item != null) {
                                // Only SimpleDeal items receive the type; items of other classes
                                // are added unchanged.
                                if (view_type != -1) {
                                    if (item instanceof SimpleDeal) {//设置类型
                                        ((SimpleDeal) item).view_type = view_type;
                                    }
                                }
                                result.add(item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads a top-level array with no key; null content throws inside the try, which leaves array
     * null and returns an empty wrapper.
     */
    public static <T> BeanWrapper parseArray(String content, Class<T> clz) {
        Constructor<T> constructor = findConstructor(clz);
        BeanWrapper<T> result = new BeanWrapper<T>();
        JsonArrayWrapper array = null;
        try {
            // A single object such as {...} becomes [{...}], which gives a one-item wrapper.
            if(!content.startsWith("[")){
                content = "[" + content + "]";
            }
            array = new JsonArrayWrapper(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (array != null) {
            int size = array.size();
            for (int i = 0; i < size; i++) {
                T item;
                try {
                    JsonObjectWrapper jsonObj = array.getObject(i);
                    if (jsonObj != null) {
                        item = constructor.newInstance(jsonObj);
                        if (item != null) {
                            result.allBeans.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static <T> BeanWrapper parseWrapper(String content, Class<T> clz, String key) {
        Constructor<T> constructor = findConstructor(clz);
        BeanWrapper<T> result = new BeanWrapper<T>();
        if (!AppUtils.isEmptyOrNull(content)) {
            JsonArrayWrapper array = null;
            try {
                if(!content.startsWith("{"))
                    content = "{" + content + "}";
                JsonObjectWrapper root = new JsonObjectWrapper(content);
                // meta is optional; without it, hasNext, count, userLevel and userRole keep
                // whatever values BeanWrapper starts them with.
                if(root.hasKey("meta")){
                    JsonObjectWrapper jsonObject = root.optObject("meta");
                    // hasNext wins when both spellings are present; the flag is stored as 1 or 0,
                    // so true gives 1.
                    if(jsonObject.hasKey("hasNext")) {
                        result.hasNext = jsonObject.getBooleanOrFalse("hasNext") ? 1 : 0;
                    }else if(jsonObject.hasKey("has_next")){
                        result.hasNext = jsonObject.getBooleanOrFalse("has_next") ? 1 : 0;
                    }
                    if(jsonObject.hasKey("total")){
                        result.count = jsonObject.getIntOrZero("total");
                    }
                    if (jsonObject.hasKey("userLevel")){
                        // -1 is passed as the fallback value for this key.
                        result.userLevel = jsonObject.getIntOrDefault("userLevel",-1);
                    }
                    if (jsonObject.hasKey("userRole")){
                        result.userRole = jsonObject.getIntOrDefault("userRole",-1);
                    }
                }
                // The array is read after meta, so an exception while reading meta leaves array
                // null and returns only the meta fields set so far.
                array = root.getArrayOrEmpty(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (array != null) {
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    T item;
                    try {
                        JsonObjectWrapper jsonObj = array.getObject(i);
                        if (jsonObj != null) {
                            item = constructor.newInstance(jsonObj);
                            if (item != null) {
                                result.allBeans.add(item);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return  result;
    }

    //获取对象的构造器
    private static <T> Constructor<T> findConstructor( Class<T> clz){
        if(clz == null){
            throw new IllegalArgumentException("没有初始化解析Clz");
        }
        // Rejects any class that does not implement Serializable, before the constructor lookup.
        if (!Serializable.class.isAssignableFrom(clz)) {
            throw new IllegalArgumentException(
                    "ModelParser建议您将您的实体类 (" +
                            clz.getName() +
                            ") 实现Serialzable 来保证不被混淆！");
        }
        try {
            // getConstructor finds only public constructors, so a non-public JsonObjectWrapper
            // constructor also ends in the IllegalArgumentException below.
            return clz.getConstructor(JsonObjectWrapper.class);
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
           throw new IllegalArgumentException("使用modelParser需要具有jsonObject参数的构造函数。");
        }
    }
}
