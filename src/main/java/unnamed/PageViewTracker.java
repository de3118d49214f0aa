/*
 * Reports page views and page-out durations. On a real page switch, onPageEnter schedules a report
 * one second later. That report sends a page_view for whichever page is current at that time, and
 * a page_out carrying the elapsed seconds for the previous page. lastPageStart marks the start of
 * the timed interval and is reset after each page_out. mapClassNameToPosType turns known class
 * names into short position types.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;

public class PageViewTracker {

    /**
     * Set when the class loads, then reset only when a page_out event is dispatched.
     */
    private static long lastPageStart = SystemClock.uptimeMillis();

    public static void reportPageView(final PageViewInfo pageViewInfo) {
        // 页面切换时才进行一次上报
        LogUtil.d("pageView", "pv for :" + PagePosManager.getCurrentPage().getPosType());

        // A Handler created this way binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The current page is read when the delayed task runs, not when it was posted, so
                // a second switch within that second reports the newer page.
                if (!PagePosManager.getCurrentPage().delayPV()) {
                    StatisticEvent statEvent = PageViewTracker.buildPageViewEvent(PagePosManager.getCurrentPage());
                    StatisticDispatcher.dispatch(statEvent, 3);
                }

                // On the first page there is no previous page, so no page_out is sent and
                // lastPageStart is not reset.
                StatisticEvent pageDuration = buildPageOutEvent(PagePosManager.getPreviousPage());
                if (null != pageDuration) {
                    StatisticDispatcher.dispatch(pageDuration, 7);
                    lastPageStart = SystemClock.uptimeMillis();
                }
            }
        }, 1000);
    }


    /**
     * 当页面进入时调用
     * pageViewInfo 是页面进入的来源.用来确认 posType
     */
    public static void onPageEnter(PageViewInfo pageViewInfo) {
        if (PagePosManager.enterPage(pageViewInfo)) {
            reportPageView(pageViewInfo);
        }
    }

    public static void onPageExit(PageViewInfo pageViewInfo) {
        PagePosManager.exitPage(pageViewInfo);
    }

    public static StatisticEvent buildPageViewEvent(PageViewInfo pageViewInfo) {
        StatisticEvent event = new StatisticEvent();
        event.posType = pageViewInfo.getPosType();
        event.posValue = pageViewInfo.getPageId();
        //上一页标识
        event.prePosValue = PagePosManager.getPreviousPosValue();
        event.eventType = "page_view";
        return event;
    }

    private static StatisticEvent buildPageOutEvent(PageViewInfo pageViewInfo) {
        StatisticEvent event = null;
        if (null != pageViewInfo) {
            event = new StatisticEvent();
            event.posType = pageViewInfo.getPosType();
            event.posValue = pageViewInfo.getPageId();
            event.eventType = "page_out";
            event.extra = buildPageDuration();
        }

        return event;
    }


    private static String buildPageDuration() {
        // The result is truncated to whole seconds: 2500 ms elapsed gives 2.
        long duration = (SystemClock.uptimeMillis() - lastPageStart) / 1000;
        JsonObjectWrapper jsonObj = new JsonObjectWrapper();
        jsonObj.putLong("timer", duration);
        return jsonObj.toString();
    }


    public static void dispatch(StatisticEvent event, int pipeType) {
        StatisticDispatcher.dispatch(event, pipeType);
    }

    public static String mapClassNameToPosType(String className) {
        // Names outside this package prefix are returned unchanged, and a null name would throw
        // here. Both category fragments map to the same type, and any other name under the prefix
        // becomes the fixed fallback text.
        if (className.startsWith("com.fenlezo.qiaoxuan")) {
            if ("com.fenlezo.qiaoxuan.frgment.MainTabFragment".equals(className)) {
                className = "home";
            } else if ("com.fenlezo.qiaoxuan.user.setting.SettingActivity".equals(className)) {
                className = "setting";
            } else if ("com.fenlezo.qiaoxuan.msgcenter.MessageCenterActivity".equals(className)) {
                className = "mess";
            } else if ("com.fenlezo.qiaoxuan.frgment.OneLevelCategoryFragment".equals(className)) {
                className = "jutag";
            } else if ("com.fenlezo.qiaoxuan.frgment.SecondLevelCategoryFragment".equals(className)) {
                className = "jutag";
            } else if ("com.fenlezo.qiaoxuan.search.activity.SearchMidPageActivity".equals(className)) {
                className = "spage";
            } else if ("com.fenlezo.qiaoxuan.search.fragment.SearchResultFragment".equals(className)) {
                className = "searc";
            } else if ("com.fenlezo.qiaoxuan.usercenter.fragment.UserCenterFragment".equals(className)) {
                className = "user";
            }else {
                className = "className没有设置对应postype";
            }
        }
        return className;
    }
}
