/*
 * Builds a chat card that lists suggested questions from a server reply. The constructor inflates
 * the layout, styles it by question type, copies the questions and then adds one row view per
 * question. Only type 13 lists are copied, so other types show no rows. Up to five rows show at
 * first, and the more and fold buttons rebuild the rows. Tapping a row, the ask-other button or a
 * toggle reports a string through the listener's test method.
 */
package com.fenlezo.qiaoxuan.im.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.model.resp.ServerResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.fenlezo.qiaoxuan.R;
import unnamed.UrlJumper;
import unnamed.VarargPredicate;

public class AssociationItemView extends LinearLayout {
    /**
     * Question texts in server order; row views are built from these and matched against them.
     */
    private List<String> questions;
    private Context context;
    private VarargPredicate<String> listener;
    private LinearLayout itemContainer;
    private RelativeLayout moreButton,foldButton,askOtherButton;
    private ImageView hotProblemIcon;
    private TextView titleText;
    private RelativeLayout askOtherView;
    /**
     * Only 13 has special handling here: it selects the common-problems style, allows the list to
     * be copied and makes row taps look up answers.
     */
    private int questionType;
    private View dottedLine;

    public AssociationItemView(Context context, List<ServerResp.DataBean.AutoDeliveredInfoBean.QuestionListBean> questionList,
                               final VarargPredicate listener, int questionType,boolean isFoldHotProblem) {
        super(context);
        // Field initializers such as clickListener and questionItems have already run after super,
        // so they are non-null when the setters below and bindQuestions use them.
        LayoutInflater.from(getContext()).inflate(R.layout.im_item_association_view, this);
        itemContainer = findViewById(R.id.layer_im_association_content);
        moreButton = findViewById(R.id.btn_im_association_more);
        foldButton = findViewById(R.id.btn_im_association_fold);
        askOtherButton = findViewById(R.id.id_ask_other);
        hotProblemIcon = findViewById(R.id.hot_problem_icon);
        titleText = findViewById(R.id.association_or_maybe_ask_text);
        // Same view id as askOtherButton, so both fields refer to one view.
        askOtherView = findViewById(R.id.id_ask_other);
        dottedLine = findViewById(R.id.dotted_line_need_or_not);
        moreButton.setOnClickListener(clickListener);
        foldButton.setOnClickListener(clickListener);
        askOtherButton.setOnClickListener(clickListener);

        this.context = context;
        this.listener = listener;
        // questionType must be set before bindQuestions runs, because bindQuestions copies nothing
        // unless it is 13.
        this.questionType = questionType;
        applyType(questionType);
        bindQuestions(questionList);
        populateItems(isFoldHotProblem);
    }


    /**
     * Question/answer pairs kept for type 13, so a tapped row's text can be mapped back to its
     * answer.
     */
    private ArrayList<HashMap> questionItems = new ArrayList<HashMap>();

    private void bindQuestions(List<ServerResp.DataBean.AutoDeliveredInfoBean.QuestionListBean> questionList) {
        LogUtil.d("spf", "hot problem:" + questionList.toString());
        try {
            questions = new ArrayList<>();
            // Any other type, or an empty list, leaves questions empty, so populateItems adds no
            // rows.
            if (questionList.size() > 0 && questionType == 13) {
                for (int i = 0; i < questionList.size(); i++) {
                    String q = questionList.get(i).getQuestion();
                    String a = questionList.get(i).getAnswer();
                    HashMap<Object, Object> stringObjectHashMap = new HashMap<>();
                    stringObjectHashMap.put("question", q);
                    stringObjectHashMap.put("answer", a);
                    questionItems.add(stringObjectHashMap);
                    questions.add(q);
                    LogUtil.d("lyl", "hot problem of question:" + questions);
                }
            }
        } catch (Exception e) {
            // If an exception is thrown while copying, the lists keep only the pairs added before
            // it.
            e.printStackTrace();
        }
    }

    /**
     * 创建联想条目和显示更多按钮
     */
    private void populateItems(boolean isFoldHotProblem) {
        if (questions != null && questions.size() > 0) {
            // With 8 questions the default is 5 rows and a visible more button; with 3 questions
            // all 3 rows show and the button stays as inflated.
            int needToAdd = questions.size();
            if (questions.size() > 5) {
                needToAdd = 5;
                moreButton.setVisibility(View.VISIBLE);
            }
            // Type 13 with the flag set starts expanded: 8 questions give 8 rows, with the fold
            // button shown instead of more.
            if (questionType == 13&&isFoldHotProblem) {
                needToAdd = questions.size();
                moreButton.setVisibility(View.GONE);
                foldButton.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < needToAdd; i++) {
                String question = questions.get(i);
                AssociationItemViewItem view = new AssociationItemViewItem(context, question);
                itemContainer.addView(view);
            }
        }
    }

    /**
     * 设置各种情况下的响应模块的UI样式
     *
     * @param switchType
     */
    public void applyType(int switchType) {
        // Only case 13 changes anything; other types keep the inflated layout as is.
        switch (switchType) {
            case 13:
                hotProblemIcon.setImageResource(R.drawable.hot_problem_icon);
                titleText.setText("常见问题");
                askOtherView.setVisibility(GONE);
                dottedLine.setVisibility(GONE);
                break;

            default:
                break;
        }
    }

    public class AssociationItemViewItem extends LinearLayout {
        private TextView textView;
        private LinearLayout itemLayout;

        public AssociationItemViewItem(Context context, String question) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.im_item_association_view_item, this);
            textView = (TextView) findViewById(R.id.tv_im_item_association);
            textView.setText(question);

            itemLayout = findViewById(R.id.layer_im_item_association);
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        //点击热点问题的条目
                        if (questionType==13){
                            // Finds the pair by the row's visible text; with duplicate questions
                            // the first pair's answer wins because of the break.
                            for (int i = 0; i < questionItems.size(); i++) {
                                if (questionItems.get(i).get("question").equals(textView.getText().toString())) {
                                    // A missing answer becomes an empty string.
                                    String answer = questionItems.get(i).get("answer") == null ? "" : questionItems.get(i).get("answer").toString();
                                    LogUtil.d("lyl","answer is:"+answer);
                                    if (!TextUtils.isEmpty(answer)&&answer.startsWith("http://")||answer.startsWith("https://")){
                                        UrlJumper.openH5WithTitle((Activity) context, "", answer, -1);
                                    }else
                                    listener.test(answer);
                                    break;
                                }
                            }
                        }else
                            listener.test(textView.getText().toString());
                    }
                }
            });

        }

    }


    /**
     * Shared handler for the three buttons, told apart by view id.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_im_association_more) {
                // Expanding clears the container and rebuilds every row rather than appending the
                // missing ones, then tells the listener so the surrounding list can refresh.
                if (questions.size() > 5) {
                    itemContainer.removeAllViews();
                    for (int i = 0; i < questions.size(); i++) {
                        String question = questions.get(i);
                        AssociationItemViewItem view1 = new AssociationItemViewItem(context, question);
                        itemContainer.addView(view1);
                    }

                    moreButton.setVisibility(View.GONE);
                    foldButton.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.test("im_smart_refresh_list");
                    }
                }
            } else if (id == R.id.btn_im_association_fold) {
                if (questions.size() > 5) {
                    itemContainer.removeAllViews();
                    // Folding keeps the first five; the guard above ensures questions.size() > 5,
                    // so get(i) stays in range.
                    for (int i = 0; i < 5; i++) {
                        String question = questions.get(i);
                        AssociationItemViewItem view1 = new AssociationItemViewItem(context, question);
                        itemContainer.addView(view1);
                    }
                    moreButton.setVisibility(View.VISIBLE);
                    foldButton.setVisibility(View.GONE);
                    // Only type 13 reports the fold to the listener.
                    if (listener != null && questionType== 13) {
                        listener.test("commom_problem_isfold");
                    }
                }
            } else if (id == R.id.id_ask_other) {
                if (listener != null) {
                    listener.test("im_smart_ask_other_question");
                }
            }
        }
    };
}
