package unnamed;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer of one API reply. Callers cast the value in onNext to the response type they asked
 * for; being a Disposable, it is kept in a DisposableHolder so the request can be dropped.
 */
public abstract class ApiObserver extends DisposableObserver<Object> {
}
