/*
 * A manager singleton whose event subscriber and onInit are both empty, so attaching it only fills
 * the inherited service and database fields.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmptyPresenter extends BaseManager {

    private static EmptyPresenter INSTANCE = new EmptyPresenter();

    public static EmptyPresenter getInstance() {
        return INSTANCE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object){

    }

    @Override
    public void onInit() {

    }
}
