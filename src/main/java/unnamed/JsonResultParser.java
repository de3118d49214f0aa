package unnamed;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceDomain.abstractDomain.BaseInViewGroup_1;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a load's JSON answer into items: each object of the array under key (at the top or in
 * "data"; the answer itself when key is null) fills a clone of the task's cache item.
 */
public class JsonResultParser {

    public static void parseList(String json, int viewKey, LoadTask task, LoadSession session, String key, long loadId) {
        List items = new ArrayList();
        try {
            JsonArrayWrapper array;
            if (key == null) {
                array = new JsonArrayWrapper(json);
            } else {
                // The list answers wrap their items: {"data": {"results": [...]}}.
                JsonObjectWrapper root = new JsonObjectWrapper(json);
                if (!root.hasKey(key) && root.hasKey("data")) {
                    root = root.getObjectOrEmpty("data");
                }
                array = root.getArrayOrEmpty(key);
            }
            for (int i = 0; i < array.size(); i++) {
                BaseInViewGroup_1 item = (BaseInViewGroup_1) task.getCache().clone();
                item.setViewKey(viewKey);
                items.add(item.getSelfValue(task, array.getObject(i)));
            }
        } catch (Exception e) {
            session.onLoadError(task, e, loadId);
            return;
        }
        session.onLoaded(task, items, loadId);
    }
}
