/*
 * Pairs an argument-free loadQuestions presenter with a view that receives either the
 * IMServiceQuestion list or an error message.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.domain.IMServiceQuestion;
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

import java.util.List;

public interface ServiceQuestionContract {
    abstract class ServiceQuestionPresenter extends IMBasePresenter {

        public abstract void loadQuestions();
    }

    interface ServiceQuestionView {

        void showQuestions(List<IMServiceQuestion> qstList);
        void onQuestionError(String msg);
    }
}
