package unnamed;

import android.view.View;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

import java.util.List;

/**
 * Click on a list row, handed to the row's item.
 */
public interface FaceItemClickListener {
    void OnItemClickListener(FaceBaseActivity_1 activity, View v, int position, List itemList, LoadTask loadTask);
}
