/*
 * Lists service questions for the user to pick from and is started for a result by other screens.
 * On create it builds the list adapter and asks the presenter to load questions, which come back
 * through showQuestions or as a message shown in a long toast. It closes itself when a child
 * screen opened with request 1010 returns RESULT_OK, and it releases the presenter on destroy.
 */
package com.fenlezo.qiaoxuan.im.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.fenlezo.qiaoxuan.im.domain.IMServiceQuestion;

import java.util.List;

import com.fenlezo.qiaoxuan.R;
import unnamed.QuestionAdapter;
import unnamed.ServiceQuestionContract;
import unnamed.ServiceQuestionPresenter;

public class IMSelectServiceActivity extends FaceBaseActivity_1 implements ServiceQuestionContract.ServiceQuestionView {
    private ListView questionList;
    private QuestionAdapter questionAdapter;
    private ServiceQuestionContract.ServiceQuestionPresenter servicePresenter;


    public static void start(Activity act,int requestCode){
        act.startActivityForResult(new Intent(act, IMSelectServiceActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_layer_select_service);
        servicePresenter = new ServiceQuestionPresenter(this);
        initViews();
        initAdapter();
        loadQuestions();
    }

    private void initViews() {
        questionList = (ListView) findViewById(R.id.list_question);
        ((RelativeLayout) findViewById(R.id.title_left_rl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Setting RESULT_OK on every resume means the caller gets RESULT_OK however this screen is
        // closed once shown, including by the back button.
        setResult(Activity.RESULT_OK);
    }

    private void initAdapter() {
        this.questionAdapter = new QuestionAdapter(this);
        this.questionList.setAdapter(questionAdapter);
    }

    private void loadQuestions() {
        servicePresenter.loadQuestions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child finishing with RESULT_OK under request 1010 closes this screen too, so the
        // caller also receives the RESULT_OK set in onResume.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public int getPageType() {
        return 0;
    }


    @Override
    public void showQuestions(List<IMServiceQuestion> questions) {
        // The list redraws only because notifyDataSetChanged follows setQuestions.
        this.questionAdapter.setQuestions(questions);
        this.questionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onQuestionError(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        servicePresenter.release();
    }
}
