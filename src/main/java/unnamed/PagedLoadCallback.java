/*
 * Receiver for a paged load: a loading flag, per-page success or error, and reset.
 */
package unnamed;

public interface PagedLoadCallback<Data, Err> {
    
    boolean isLoading();
    
    void setLoading(boolean loading);
    
    void onLoadSuccess(Long qid, int page, boolean clear, boolean finished, Data objlist);
    
    void onLoadError(int page, int code, boolean clear, Err... others);
    
    void reset();
}
