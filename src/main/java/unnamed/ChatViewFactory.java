package unnamed;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

/**
 * The screen whose rows a chat list builds: each item makes its row view in this activity.
 */
public class ChatViewFactory {
    private FaceBaseActivity_1 activity;

    public ChatViewFactory(FaceBaseActivity_1 activity) {
        this.activity = activity;
    }

    public FaceBaseActivity_1 getContext() {
        return activity;
    }
}
