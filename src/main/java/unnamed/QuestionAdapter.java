package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.im.domain.IMServiceQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询问题列表适配器：点一个问题，以它的客服组（GroupId）进入客服（请求码 1010）。
 */
public class QuestionAdapter extends BaseAdapter {

    private Activity activity;
    private List<IMServiceQuestion> questions = new ArrayList<>();

    public QuestionAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setQuestions(List<IMServiceQuestion> questions) {
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public IMServiceQuestion getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.im_item_service_question, parent, false);
        }
        final IMServiceQuestion question = getItem(position);
        ((TextView) convertView).setText(question.Name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImNavigator.startInitForResult(activity, 1010, question.GroupId, null);
            }
        });
        return convertView;
    }
}
