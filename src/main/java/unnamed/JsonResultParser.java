package unnamed;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceDomain.abstractDomain.BaseInViewGroup_1;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a load's JSON answer into items: each object of the array under key (the answer itself
 * when key is null) fills a clone of the task's cache item.
 */
public class JsonResultParser {

    public static void parseList(String json, int viewKey, LoadTask task, LoadSession session, String key, long loadId) {
        List items = new ArrayList();
        try {
            JsonArrayWrapper array = key == null ? new JsonArrayWrapper(json) : new JsonObjectWrapper(json).getArrayOrEmpty(key);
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
