/*
 * Base for the IM managers: attach rejects a null service with a RuntimeException, stores it,
 * fetches the database handle into db, and only then calls onInit.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.db.dao.DBInterface;
import com.fenlezo.qiaoxuan.im.services.IMService;

public abstract class BaseManager {
    protected IMService service;
    protected DBInterface db;

    protected void setService(IMService imService) {
        if (imService == null) {
            throw new RuntimeException("context is null");
        }
        service = imService;
    }

    public void attach(IMService imService) {
        setService(imService);
        db = DBInterface.instance();
        onInit();
    }

    public abstract void onInit();

}
