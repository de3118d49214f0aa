package unnamed;

/**
 * 退出应用的事件：MainActivity收到后关闭所有页面并结束进程。
 */
public class AppExitEvent {
}
