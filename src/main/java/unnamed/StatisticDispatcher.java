package unnamed;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;

/**
 * 统计数据发送器;
 */
public class StatisticDispatcher {

    public static void dispatch(StatisticEvent event, int pipe) {
        switch (pipe) {
            // 曝光事件
            case 1:
                ExposeUploadThread.getInstance().enqueue(event);
                LogUtil.d("Statistic", "Real EXP Info ----: " + event.toString());
                break;
            // 点击事件
            case 3:
                PageSeqTracker.send(event);
                LogUtil.d("Statistic", "Real Click Info ----: " + event.toString());
                break;
            case 7:
                PageStatSender.sendIfValid(event);
                LogUtil.d("Statistic", "Real Page Out Info ----: " + event.toString());
                break;

            default:
                break;
        }
    }
}
