/*
 * A picker screen that hosts PhotoGridFragment and collects the photos chosen in it through the
 * Callback methods. onCreate reads the maximum count, select mode, camera flag and any preselected
 * paths from the intent, passes the first three to the fragment, and sets up the commit button.
 * Multi-select callbacks add or remove paths and keep the button's count text and enabled state in
 * step. A single pick, a camera shot or the commit button returns the path list under
 * "select_result" with RESULT_OK. The back button returns RESULT_CANCELED.
 */
package com.fenlezo.qiaoxuan.common.uploadImage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.fenlezo.qiaoxuan.common.activity.BaseContainerViewActivity;

import java.io.File;
import java.util.ArrayList;

import com.fenlezo.qiaoxuan.R;
import unnamed.PhotoItem;

/**
 * 照片界面
 */
public class PhotoGridActivity extends BaseContainerViewActivity implements PhotoGridFragment.Callback {


    /**
     * Public and static, so other code can read the chosen paths and items after the activity
     * ends. They are reset in every onCreate.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    public static ArrayList<PhotoItem> selectedItems = new ArrayList<>();       //所有选中照片的对象
    private PhotoGridFragment gridFragment;
    private Button commitButton;
    private int maxSelectCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_image_selector_photo_grid, false);
        // New lists are needed so that a previous session's selections do not carry over.
        selectedPaths = new ArrayList<String>();
        selectedItems = new ArrayList<>();
        Intent intent = getIntent();

        maxSelectCount = intent.getIntExtra("max_select_count", 5);
        int selectMode = intent.getIntExtra("select_count_mode", 1);
        boolean showCamera = intent.getBooleanExtra("show_camera", true);

        // Preselected paths are used only in mode 1. This replaces the path list but leaves
        // selectedItems empty, so the two lists can differ in length.
        if (1 == selectMode) {
            if (intent.hasExtra("default_list")) {
                selectedPaths = intent.getStringArrayListExtra("default_list");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", selectMode);
        bundle.putBoolean("show_camera", showCamera);

        gridFragment = (PhotoGridFragment) Fragment.instantiate(this, PhotoGridFragment.class.getName(), bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.image_grid, gridFragment)
                .commit();

        commitButton = (Button) findViewById(R.id.commit);
        // An empty selection shows the plain label and disables commit.
        if (selectedPaths == null || selectedPaths.size() <= 0) {
            commitButton.setText(R.string.action_done);
            commitButton.setEnabled(false);
        } else {
            updateCommitText();
            commitButton.setEnabled(true);
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when at least one path is chosen; otherwise the tap does nothing.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("select_result", selectedPaths);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back not select image
                setResult(RESULT_CANCELED);
                finish();

            }
        });

    }

    private void updateCommitText() {
        // Shows the label followed by the chosen and maximum counts; with 2 paths and a maximum of
        // 5 the suffix is "(2/5)".
        commitButton.setText(String.format("%s(%d/%d)", new Object[]{getString(R.string.action_done), selectedPaths.size(), maxSelectCount}));
    }

    @Override
    public void onSingleImageSelected(String imagePath, PhotoItem photoItem) {
        Intent data = new Intent();
        selectedPaths.add(imagePath);
        selectedItems.add(photoItem);
        data.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(String imagePath, PhotoItem photoItem) {
        // A path already in the list is not added twice, but the button text is still refreshed.
        if (!selectedPaths.contains(imagePath)) {
            selectedPaths.add(imagePath);
            selectedItems.add(photoItem);
        }


        if (selectedPaths.size() > 0) {
            updateCommitText();
            if (!commitButton.isEnabled()) {
                commitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onImageUnselected(String imagePath, PhotoItem photoItem) {
        // Removing an item from selectedItems relies on PhotoItem equality. When the last path
        // goes, the count text written just before is replaced by the plain label.
        if (selectedPaths.contains(imagePath)) {
            selectedPaths.remove(imagePath);
            selectedItems.remove(photoItem);
        }
        updateCommitText();
        if (selectedPaths.size() == 0) {
            commitButton.setText(R.string.action_done);
            commitButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; the activity closes only if the fragment does
        // not handle it.
        if (gridFragment != null && gridFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * 照相后文件名
     */
    @Override
    public void onCameraShot(File captureFile, PhotoItem photoItem) {
        if (captureFile != null) {
            // The media scanner broadcast makes the new file visible to the gallery before its
            // path is returned.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(captureFile)));

            Intent data = new Intent();
            selectedPaths.add(captureFile.getAbsolutePath());
            selectedItems.add(photoItem);
            data.putStringArrayListExtra("select_result", selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
