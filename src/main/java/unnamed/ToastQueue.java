/*
 * A singleton Handler that shows SuperToasts one at a time through WindowManager. enqueue adds a
 * toast to a priority queue and asks for the head to be shown. ADD_VIEW adds the head's view and
 * schedules REMOVE_VIEW after the duration plus 250 ms. removeToast removes the view, notifies the
 * listener, polls the head and schedules SHOW_NEXT 250 ms later. cancelAll drops every pending
 * message, removes the shown views and empties the queue. The no-argument Handler constructor
 * binds the queue to the looper of the thread that first calls getInstance.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.fenlezo.qiaoxuan.im.view.supertoast.Style;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * ToastQueue - The Singleton Toast Queue.
 *
 */
@SuppressWarnings({"HardCodedStringLiteral", "PublicInnerClass"})
class ToastQueue extends Handler {

    private static ToastQueue instance;
    // Initial capacity 10; order comes from PriorityComparator.
    private final PriorityQueue<SuperToast> queue = new PriorityQueue<>(10, new PriorityComparator());

    // Message what codes; they only need to differ from each other.
    private static final int SHOW_NEXT = 4281172;
    private static final int ADD_VIEW = 4477780;
    private static final int REMOVE_VIEW = 5395284;

    // Synchronized so that concurrent first calls create a single instance.
    static synchronized ToastQueue getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new ToastQueue();
            return instance;
        }
    }

    private ToastQueue() {
        super();
    }

    void enqueue(SuperToast toast) {
        queue.add(toast);
        showNextToast();
    }

    private void showNextToast() {
        if (!queue.isEmpty()) {
            SuperToast toast = queue.peek();
            // If the head is already on screen, nothing is sent; a newly enqueued toast waits for
            // the head's removal and the SHOW_NEXT that follows.
            if (!toast.isShowing()) {
                Message msg = obtainMessage(ADD_VIEW);
                msg.obj = toast;
                sendMessage(msg);
            }
        }
    }

    private void sendDelayed(SuperToast toast, int what, long delay) {
        Message msg = obtainMessage(what);
        msg.obj = toast;
        sendMessageDelayed(msg, delay);
    }

    @Override
    public void handleMessage(Message msg) {
        SuperToast toast = (SuperToast) msg.obj;

        switch (msg.what) {
            case SHOW_NEXT:
                showNextToast();
                break;
            case ADD_VIEW:
                addToastView(toast);
                break;
            case REMOVE_VIEW:
                removeToast(toast);
                break;
            default:
                super.handleMessage(msg);
                break;
        }

    }

    private void addToastView(SuperToast toast) {
        if (!toast.isShowing()) {
            // Adds through the application context's window manager, while removeToast uses the
            // toast's own context.
            WindowManager windowManager = (WindowManager) toast.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.addView(toast.getView(), toast.createLayoutParams());
            }
            // For example, a 5000 ms duration removes the view after 5250 ms.
            sendDelayed(toast, REMOVE_VIEW, (toast.getDuration() + 250L));
        }
    }

    void removeToast(SuperToast toast) {
        WindowManager windowManager = (WindowManager) toast.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            throw new IllegalStateException("The SuperToast's WindowManager was null when trying to remove the SuperToast.");
        } else {
            // Removing a view that was never added throws IllegalArgumentException, which is only
            // logged here.
            try {
                windowManager.removeView(toast.getView());
            } catch (IllegalArgumentException e) {
                Log.e(getClass().getName(), e.toString());
            }
        }

        if (toast.getListener() != null) {
            toast.getListener().onToastClosed(toast.getView(), toast.getStyle().icon);
        }

        // poll drops whichever toast is at the head, which is the shown one when removal follows
        // ADD_VIEW.
        sendDelayed(toast, SHOW_NEXT, 250);
        queue.poll();
    }

    void cancelAll() {
        // Clearing pending messages also stops scheduled removals, so shown views are removed
        // directly below.
        removeMessages(SHOW_NEXT);
        removeMessages(ADD_VIEW);
        removeMessages(REMOVE_VIEW);

        for (SuperToast toast : queue) {
            WindowManager windowManager = (WindowManager) toast.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (toast.isShowing()) {

                try {
                    windowManager.removeView(toast.getView());
                } catch (NullPointerException | IllegalArgumentException e) {
                    Log.e(getClass().getName(), e.toString());
                }

            }
        }

        // Emptied so the next enqueue starts with a fresh queue.
        queue.clear();
    }

    class PriorityComparator implements Comparator {
        private PriorityComparator() {
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareToasts((SuperToast) lhs, (SuperToast) rhs);
        }

        /**
         * Shown toasts sort first. Otherwise a lower animationStyle goes first, and for equal
         * styles the earlier startTime goes first, e.g. startTimes 10 and 20 give -1. It never
         * returns 0.
         */
        public int compareToasts(SuperToast lhsToast, SuperToast rhsToast) {
            final Style lhs = lhsToast.getStyle();
            final Style rhs = (rhsToast).getStyle();

            /*SuperToasts should not compare if it is already showing*/
            if (lhsToast.isShowing()) {
                return -1;
            }
            if (rhsToast.isShowing()) {
                return 1;
            }

            if (lhs.animationStyle >= rhs.animationStyle) {
                if (lhs.animationStyle > rhs.animationStyle) {
                    return 1;
                }
                if (lhs.startTime > rhs.startTime) {
                    return 1;
                }
            } else {
                return -1;
            }

            return -1;
        }
    }
}
