/*
 * Loads the list of consult questions for a view. loadQuestions checks NetworkMonitor first and,
 * when offline, reports an error without sending a request. Otherwise it fetches a JsonArray,
 * converts each element to IMServiceQuestion with Gson, keeps those whose Status is 1, and shows
 * them, or reports an error when none remain. release clears the view after the superclass
 * cleanup.
 */
package unnamed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fenlezo.qiaoxuan.im.domain.IMServiceQuestion;

import java.util.ArrayList;
import java.util.List;

public class ServiceQuestionPresenter extends ServiceQuestionContract.ServiceQuestionPresenter {

    private ServiceQuestionContract.ServiceQuestionView view;

    public ServiceQuestionPresenter(ServiceQuestionContract.ServiceQuestionView view) {
        this.view = view;
    }

    @Override
    public void loadQuestions() {
        // The early return means no request is made and nothing is added to helper while offline.
        if (!NetworkMonitor.isNetworkAvailable()) {
            view.onQuestionError("您的网络有问题哟！");
            return;
        }

        helper.add(ImHttpManager.getInstance()
                .fetchConsult()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JsonArray>() {

                    @Override
                    public void onNext(JsonArray array) {
                        handleResponse(array);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onQuestionError("获取数据失败！");
                    }


                    public void handleResponse(JsonArray array) {
                        if (array != null && array.size() > 0) {

                            List<IMServiceQuestion> reslt = new ArrayList<>();
                            // Each element is parsed on its own, so one bad element is skipped
                            // with its exception printed; elements with Status 1, Status 0 and a
                            // malformed object yield a list of one.
                            for (int i = 0; i < array.size(); i++) {
                                IMServiceQuestion question = null;
                                try {
                                    question = new Gson().fromJson(array.get(i),
                                            IMServiceQuestion.class);
                                    // A JSON null element parses to null, so reading Status throws
                                    // and the catch skips it like any other bad element.
                                    if (question.Status == 1) {
                                        reslt.add(question);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // An empty array and an array with no Status 1 items both give the
                            // same no-data message.
                            if (ListUtils.isNullOrEmpty(reslt)) {
                                view.onQuestionError("未获取到数据哟！");
                            } else {
                                view.showQuestions(reslt);
                            }
                        } else {
                            view.onQuestionError("未获取到数据哟！");
                        }
                    }
                }));
    }


    @Override
    public void release() {
        super.release();
        view = null;
    }
}
