package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Helper for accessing features in {@link Notification}.
 */
public class NotificationCompat2 {

    /**
     * Provides an interface for building notifications on any platform.
     */
    public static class Builder {
        CharSequence contentTitle;
        CharSequence contentText;
        PendingIntent contentIntent;
        RemoteViews contentView;
        Bitmap largeIcon;
        CharSequence contentInfo;
        PendingIntent fullScreenIntent;
        int number;
        CharSequence subText;
        boolean usesChronometer;
        int priority;
        /**
         * Three parallel lists, one index per action. The Jellybean impl loops over
         * actionIcons.size() and reads the other two by the same index, so they must be at least
         * as long.
         */
        ArrayList<PendingIntent> actionIntents;
        ArrayList<Integer> actionIcons;
        ArrayList<CharSequence> actionTitles;

        Style2 style;
        CharSequence tickerText;
        RemoteViews tickerView;
        /**
         * Holds the fields set straight on the platform object (when, icon, flags, defaults,
         * ticker). The impls read them from here when they build.
         */
        Notification notification = new Notification();
        /**
         * The progress fields are only used when hasProgress is true, and only on Ice Cream
         * Sandwich and newer.
         */
        boolean hasProgress;
        int progress;
        int progressMax;
        boolean progressIndeterminate;
        final Context context;

        /**
         * Constructor.
         *
         * Automatically sets the when field to {@link System#currentTimeMillis()
         * System.currentTimeMillis()} and the audio stream to the
         * {@link Notification#STREAM_DEFAULT}.
         *
         * @param context   A {@link Context} that will be used to construct the notification.
         */
        public Builder(Context context) {
            // The defaults below match a fresh Notification, so build() keeps them even if no
            // setter is called.
            this.context = context;

            // Set defaults to match the defaults of a Notification
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            priority = Notification.PRIORITY_DEFAULT;
        }

        /**
         * Set the time that the event occurred.
         */
        public Builder setWhen(long when) {
            notification.when = when;
            return this;
        }

        /**
         * Set the small icon to use in the notification layouts.
         *
         * @param icon A resource ID in the application's package of the drawable to use
         */
        public Builder setSmallIcon(int icon) {
            notification.icon = icon;
            return this;
        }

        /**
         * Set the first line of text in the platform notification template.
         */
        public Builder setContentTitle(CharSequence title) {
            contentTitle = title;
            return this;
        }

        /**
         * Set the second line of text in the platform notification template.
         */
        public Builder setContentText(CharSequence text) {
            contentText = text;
            return this;
        }

        /**
         * Provide a large icon to the notification.
         */
        public Builder setLargeIcon(Bitmap icon) {
            largeIcon = icon;
            return this;
        }

        /**
         * Supply a {@link android.app.PendingIntent} to send when the notification is clicked.
         */
        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        /**
         * Set the text that is displayed in the status bar when the notification first
         * arrives.
         */
        public Builder setTicker(CharSequence tickerText) {
            this.tickerText = tickerText;
            // Kept in two places because the Honeycomb impl reads the builder field, not
            // notification.tickerText.
            notification.tickerText = tickerText;
            return this;
        }

        /**
         * Set whether this notification should be auto-cancelled when the user clicks it.
         */
        public Builder setAutoCancel(boolean autoCancel) {
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        /**
         * Set the default notification options that will be used.
         * <p>
         * If {@link Notification#DEFAULT_LIGHTS} is included, {@link Notification#FLAG_SHOW_LIGHTS}
         * is set as well.
         */
        public Builder setDefaults(int defaults) {
            notification.defaults = defaults;
            // FLAG_SHOW_LIGHTS is only ever ORed in here. A later call without DEFAULT_LIGHTS does
            // not clear it.
            if ((defaults & Notification.DEFAULT_LIGHTS) != 0) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            return this;
        }

        /**
         * Sets or clears only the bits in mask and leaves the others. For example, flags 0x11 with
         * mask 0x10 and false gives 0x01.
         */
        private void setFlag(int mask, boolean value) {
            if (value) {
                notification.flags |= mask;
            } else {
                notification.flags &= ~mask;
            }
        }

        /**
         * Combine all of the options that have been set and return a new {@link Notification}
         * object.
         */
        public Notification build() {
            // Uses the impl chosen once per process from the SDK level.
            return impl.build(this);
        }
    }

    /**
     * Subclasses of NotificationCompat2.Style2 offer richer contents for notifications.
     */
    public static abstract class Style2 {
        /**
         * Set by the Jellybean impl just before it calls build().
         */
        protected Builder builder;

        public void setBuilder(Builder builder) {
            this.builder = builder;
        }

        public abstract Notification build();
    }

    interface Impl {
        Notification build(Builder b);
    }

    private static final Impl impl;

    static {
        // The checks run from newest to oldest because each one is ">=". In any other order, a
        // newer device would get an older impl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new BuilderImplJellybean();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new BuilderImplIcs();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new BuilderImplHoneycomb();
        } else {
            impl = new BuilderImplBase();
        }
    }
}
