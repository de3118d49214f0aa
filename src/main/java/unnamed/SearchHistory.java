/*
 * Keeps a most-recent-first list of up to ten search keywords as a JSON array string under one
 * preferences key, plus a global 500 ms guard against repeated clicks. Every history change goes
 * through updateSearchHistory. It reads the stored array, edits a plain list and writes the whole
 * array back.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 搜索历史 & 快速点击限制
 */
public class SearchHistory {
    public static long lastClickTime;

    public synchronized static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        boolean ret;
        // A click counts as rapid only if it comes less than 500 ms after the last accepted one.
        // Rapid clicks don't move lastClickTime, so a burst is measured from its first click. If
        // the clock moved backwards (difference 0 or less), the click is accepted and the time is
        // reset.
        if ((time - lastClickTime > 0) && (time - lastClickTime < 500)) {
            ret = true;
        } else {
            lastClickTime = time;
            ret = false;
        }
        return ret;
    }
    public static String getSearchHistory() {
        return PrefStore.getString2("search_history_keys");
    }

    public static void clearSearchHistory() {
        PrefStore.putString2("search_history_keys", "");
    }

    public static void removeSearchKeywords(final JsonArrayWrapper array) {
        SearchHistory.updateSearchHistory(false, array);
    }

    public static void addSearchKeyword(final String keyword) {
        JsonArrayWrapper array = new JsonArrayWrapper();
        array.add(keyword);
        SearchHistory.updateSearchHistory(true, array);
    }

    public static void addSearchKeywords(final JsonArrayWrapper keywords) {
        SearchHistory.updateSearchHistory(true, keywords);
    }

    /**
     * With add true, each keyword is moved or inserted to the front; with false, it is only
     * removed. Example: history [b, a] plus adding a gives [a, b]. Among several new keywords, the
     * later ones end up nearer the front.
     */
    public static void updateSearchHistory(boolean add, final JsonArrayWrapper newKeywords) {
        JsonArrayWrapper history;
        if (AppUtils.isEmptyOrNull(PrefStore.getString2("search_history_keys"))) {
            history = new JsonArrayWrapper();
        } else {
            history = new JsonArrayWrapper(PrefStore.getString2("search_history_keys"));
        }

        ArrayList<String> targets = new ArrayList<String>();
        for (int i=0; i<history.size(); i++) {
            targets.add(history.getStringOrEmpty(i));
        }

        for (int i=0; i<newKeywords.size(); i++) {
            String keyword = newKeywords.getStringOrEmpty(i);
            if (targets.contains(keyword)) {
                // remove(Object) deletes only the first equal entry, and a list built by this
                // method holds no duplicates.
                targets.remove(keyword);
            }
            if (add) {
                // Drops the oldest entry before inserting so the list never exceeds ten. This runs
                // after any duplicate was removed, so re-adding an existing keyword drops nothing.
                if (targets.size() >= 10)
                {
                    targets.remove(targets.size() - 1);
                }
                targets.add(0, keyword);
            }
        }

        JsonArrayWrapper lastHistory = new JsonArrayWrapper();
        for (String target : targets) {
            lastHistory.add(target);
        }
        PrefStore.putString2("search_history_keys", lastHistory.toString());
    }
}
