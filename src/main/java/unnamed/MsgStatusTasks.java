/*
 * Wraps a lookup-then-delete of a message status in an RxJava Observable. The work runs only on
 * subscription, on the subscribing thread, and emits the status once before completing.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.db.dao.DBInterface;
import com.fenlezo.qiaoxuan.im.db.entity.MsgStatus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class MsgStatusTasks {

    /**
     * 通过msgId 获取对应的消息状态, 并删除该状态
     *
     * @param dao   操作数据库
     * @param msgId msgId
     */
    public static Observable<MsgStatus> queryAndDeleteStatus(final DBInterface dao, final String msgId) {
        return Observable.create(new ObservableOnSubscribe<MsgStatus>() {
            @Override
            public void subscribe(ObservableEmitter<MsgStatus> e) throws Exception {
                MsgStatus msgStatus;
                // Locking on dao keeps the query and delete together against other code that locks
                // it. The delete uses the packet id, and a null status throws, which is delivered
                // through onError.
                synchronized (dao) {
                    msgStatus = dao.queryStatusByMsgId(msgId);
                    dao.deleteMsgStatusByMsgId(msgStatus.getPacketId());
                }
                e.onNext(msgStatus);
                e.onComplete();
            }
        });
    }
}
