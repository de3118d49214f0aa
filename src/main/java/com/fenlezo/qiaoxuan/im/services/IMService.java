/*
 * Long-running service that, on every start command, attaches itself to three helpers taken from
 * their getInstance() methods and asks the system to restart it if killed. Binding returns a
 * LocalBinder that exposes no methods. The nested InnerService is an IntentService that puts
 * itself in the foreground with a blank Notification, then asks for its own stop. Its notification
 * id is the static startTimestamp, which the outer onCreate sets, so the outer service has to be
 * created before InnerService for that id to hold a value.
 */
package com.fenlezo.qiaoxuan.im.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import unnamed.AckListenerManager;
import unnamed.DisposableHolder;
import unnamed.EmptyPresenter;
import unnamed.PresenceManager;

public class IMService extends Service {
    // Disposable handler to close things when the service exits
    public DisposableHolder helper = new DisposableHolder();
    private AckListenerManager chatHelper = AckListenerManager.getInstance();
    private PresenceManager channelHelper = PresenceManager.getInstance();
    private EmptyPresenter syncHelper = EmptyPresenter.getInstance();
    /**
     * Handed to every binding client; it carries no methods, so a bound client gets only a handle
     * to the running service.
     */
    private com.fenlezo.qiaoxuan.im.services.IMService.LocalBinder binder = new com.fenlezo.qiaoxuan.im.services.IMService.LocalBinder();
    private static int startTimestamp;

    public IMService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The millisecond clock is cast to int, keeping only its low 32 bits; the static field is
        // read by InnerService as its notification id.
        startTimestamp = (int) System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // Clear the public holder before super so anything added to it is disposed when the
        // service ends.
        helper.clear();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // Attach runs on each start command, so repeated startService calls attach again;
        // START_STICKY makes the system recreate the service after a kill and call this again,
        // possibly with a null intent.
        channelHelper.attach(this);
        chatHelper.attach(this);
        syncHelper.attach(this);

        return START_STICKY;
    }

    public class LocalBinder extends Binder {
    }


    public static class InnerService extends IntentService {
        public InnerService() {
            super("InnerService");
        }

        @Override
        public void onCreate() {
            super.onCreate();

            // Any exception from startForeground or stopService is caught and ignored, leaving the
            // service in whatever state it reached.
            try {
                // foreground with an empty notification, then stop this helper service again
                startForeground(startTimestamp, new Notification());

                final Intent bgServiceIntent = new Intent();
                bgServiceIntent.setClass(Tao800Application.getInstance(), com.fenlezo.qiaoxuan.im.services.IMService.InnerService.class);
                InnerService.this.stopService(bgServiceIntent);
            } catch (Exception e) {

            }
        }

        /**
         * No work is done per intent; an IntentService stops itself once its queue is empty.
         */
        @Override
        protected void onHandleIntent(Intent intent) {

        }

        @Override
        public void onDestroy() {
            super.onDestroy();


        }
    }
}
