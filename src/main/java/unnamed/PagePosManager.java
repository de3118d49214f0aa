/*
 * Tracks the current and previous pages, keeping one PageInfo per page object name. enterPage and
 * resumePage switch the current page, and the getters supply the position type and id to events
 * and links, falling back to empty values when nothing is set.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面唯一标识管理
 */
public class PagePosManager {
    /**
     * Keyed by page object name; exitPage removes the entry but never clears currentPage or
     * previousPage.
     */
    static Map<String, PageInfo> pageMap = new HashMap<String, PageInfo>();
    static PageInfo currentPage;
    static PageInfo previousPage;

    public static boolean enterPage(PageViewInfo pageViewInfo) {
        String objName = pageViewInfo.getObjectName();
        PageInfo pageInfo = pageMap.get(objName);
        // A page seen again reuses its stored PageInfo, so entering the page that is already
        // current does not count as a switch.
        if (null == pageInfo) {
            pageInfo = new PageInfo(pageViewInfo, objName);
            pageMap.put(objName, pageInfo);
        }
        return switchPage(pageInfo);
    }

    static void exitPage(PageViewInfo pageViewInfo) {
        String objName = pageViewInfo.getObjectName();
        pageMap.remove(objName);
    }

    private static boolean switchPage(PageInfo pageInfo) {
        boolean switched;
        // The comparison is by identity. When the same instance is already current, previousPage
        // is left alone and false is returned, so no new page view follows.
        if (currentPage == pageInfo) {
            switched = false;
        } else {
            previousPage = currentPage;
            currentPage = pageInfo;
            switched = true;
        }
        return switched;
    }

    public static void resumePage(String objName, String posType) {
        PageInfo pageInfo = pageMap.get(objName);
        if (null != pageInfo) {
            // A page view is reported only when the stored page has the given position type and is
            // not already current.
            if (pageInfo.getPosType().equals(posType)) {
                if (currentPage != pageInfo) {
                    switchPage(pageInfo);
                    PageViewTracker.reportPageView(pageInfo);
                }
            }
        }
    }

    public static PageInfo getCurrentPage() {
        // The empty PageInfo is never stored, so each call made with no current page builds a new
        // one.
        return null == currentPage ? new PageInfo() : currentPage;
    }

    public static PageInfo getPreviousPage() {
        return previousPage;
    }

    public static String getPreviousPosValue() {
        return null == previousPage ? "" : previousPage.getPageId();
    }

    public static String getCurrentPosType() {
        return null != currentPage ? currentPage.getPosType() : "";
    }

    public static String getCurrentPosValue() {
        return null != currentPage ? currentPage.getPageId() : "";
    }
}
