package unnamed;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the running requests of a screen or presenter so they can be dropped together.
 */
public class DisposableHolder {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Disposes the kept requests; later ones can still be added.
     */
    public void clear() {
        disposables.clear();
    }

    /**
     * Disposes the kept requests and any added afterwards.
     */
    public void dispose() {
        disposables.dispose();
    }
}
