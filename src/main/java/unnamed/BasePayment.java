/*
 * Base for payment types: it keeps the Activity and an optional Handler, and subclasses send
 * status codes to that handler, so setHandler must come before pay.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

public abstract class BasePayment {
    protected Activity activity;
    protected Handler handler = null;

    protected BasePayment(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public abstract void pay(String payInfo);
}
