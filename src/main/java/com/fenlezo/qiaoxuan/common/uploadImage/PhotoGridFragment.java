/*
 * Lists device pictures from MediaStore in a three-column grid and reports what the user picks to
 * the host activity. onCreate reads the arguments, and onCreateView wires the grid, the folder
 * list and the folder button, then starts loadPhotos. loadPhotos queries MediaStore on a
 * background thread and posts the result back to the UI thread, where showFolder picks shownPhotos
 * and decides whether the camera cell appears. While cameraShown is true, every grid position is
 * one past its index in shownPhotos. Selection changes go only through Callback; the fragment
 * re-reads selectedPaths whenever it redraws check marks.
 */
package com.fenlezo.qiaoxuan.common.uploadImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.FolderAdapter;
import unnamed.ImageUploader;
import unnamed.MaxPhotoDialog;
import unnamed.PhotoFolder;
import unnamed.PhotoItem;
import unnamed.PhotoPagerDialog;
import unnamed.PhotoSelectListener;

/**
 * 照片网格
 * The pictures on the device, newest first, in a grid. The folder button at the bottom shows one
 * folder at a time (row 0 of FolderAdapter is all pictures). Arguments: max_select_count,
 * select_count_mode (0 picks one picture, 1 several), show_camera (a first cell that takes a
 * photo, in the all-pictures view). In several-picture mode a tap on a picture opens the pager
 * and a tap on its check mark ticks it. What is picked goes to the activity through Callback;
 * PhotoGridActivity.selectedPaths holds the pictures ticked so far.
 */
public class PhotoGridFragment extends Fragment implements PhotoSelectListener {

    /**
     * The request code ImageUploader.startCamera uses.
     */
    private static final int REQUEST_CAMERA = 3023;

    /**
     * With no argument given, the defaults are 5 pictures at most, select_count_mode 1 (several
     * pictures) and show_camera true.
     */
    private int maxSelectCount;
    private int selectMode;
    private boolean showCamera;

    /**
     * Null when the host does not implement Callback. Single picks and camera shots are then not
     * reported.
     */
    private Callback callback;
    private GridView gridView;
    private ListView folderListView;
    private TextView folderButton;
    private PhotoGridAdapter gridAdapter;
    private FolderAdapter folderAdapter;
    /**
     * Replaced wholesale on the UI thread once loading finishes; until then the grid is empty.
     */
    private List<PhotoItem> allPhotos = new ArrayList<>();
    private List<PhotoFolder> folders = new ArrayList<>();
    /**
     * The pictures of the folder now shown; all pictures at first.
     */
    private List<PhotoItem> shownPhotos = new ArrayList<>();
    /**
     * True only while showCamera is set and the all-pictures row is shown. It drives the one-cell
     * offset in onGridItemClick and in the adapter.
     */
    private boolean cameraShown;
    /**
     * The target of the latest camera launch, kept so onActivityResult can report it or delete it.
     */
    private File captureFile;

    public interface Callback {
        void onSingleImageSelected(String imagePath, PhotoItem photoItem);

        void onImageSelected(String imagePath, PhotoItem photoItem);

        void onImageUnselected(String imagePath, PhotoItem photoItem);

        void onCameraShot(File captureFile, PhotoItem photoItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host is ignored rather than cast.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments Bundle is treated as an empty one, so every default applies.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        maxSelectCount = args.getInt("max_select_count", 5);
        selectMode = args.getInt("select_count_mode", 1);
        showCamera = args.getBoolean("show_camera", true);
        // The grid opens on all pictures, which is the only view that can show the camera cell.
        cameraShown = showCamera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
        gridView = (GridView) view.findViewById(R.id.grid);
        folderListView = (ListView) view.findViewById(R.id.folder_list);
        folderButton = (TextView) view.findViewById(R.id.category_btn);

        gridAdapter = new PhotoGridAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onGridItemClick(position);
            }
        });

        folderAdapter = new FolderAdapter(getActivity());
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showFolder(position);
            }
        });
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both opens and closes the folder list.
                folderListView.setVisibility(folderListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Each new view starts a fresh asynchronous load, so the grid shows nothing until the
        // background query returns.
        loadPhotos();
        return view;
    }

    /**
     * Closes the folder list if it is open; true when it did.
     */
    public boolean handleBackPressed() {
        // folderListView is null before onCreateView, and a back press then is simply not
        // consumed.
        if (folderListView != null && folderListView.getVisibility() == View.VISIBLE) {
            folderListView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // Reported only when the camera returned RESULT_OK and the file really exists. The
            // date is currentTimeMillis / 1000, which gives seconds, the same unit as MediaStore
            // DATE_ADDED.
            if (resultCode == Activity.RESULT_OK && captureFile != null && captureFile.exists()) {
                if (callback != null) {
                    callback.onCameraShot(captureFile, new PhotoItem(captureFile.getAbsolutePath(),
                            captureFile.getName(), System.currentTimeMillis() / 1000));
                }
            } else if (captureFile != null) {
                // A cancelled or failed shot leaves an unused file, which is removed.
                captureFile.delete();
            }
        }
    }

    /**
     * From the pager: ticks or unticks the picture. The pager keeps to the most itself.
     */
    @Override
    public void onPhotoChecked(PhotoItem photo) {
        // The callback updates the selection; notifyDataSetChanged then redraws the check marks
        // from selectedPaths.
        if (isSelected(photo)) {
            callback.onImageUnselected(photo.path, photo);
        } else {
            callback.onImageSelected(photo.path, photo);
        }
        gridAdapter.notifyDataSetChanged();
    }

    private void onGridItemClick(int position) {
        // With the camera cell shown, position 0 opens the camera and position 5 maps to
        // shownPhotos index 4.
        if (cameraShown && position == 0) {
            openCamera();
            return;
        }
        int index = cameraShown ? position - 1 : position;
        PhotoItem photo = shownPhotos.get(index);
        // In mode 0 a tap picks the picture at once; in any other mode it opens the pager.
        if (selectMode == 0) {
            if (callback != null) {
                callback.onSingleImageSelected(photo.path, photo);
            }
        } else {
            // The pager gets the index into shownPhotos, not the grid position, together with the
            // same list.
            new PhotoPagerDialog(getActivity(), index, this, maxSelectCount, shownPhotos).show();
        }
    }

    private void toggle(PhotoItem photo) {
        if (isSelected(photo)) {
            callback.onImageUnselected(photo.path, photo);
        } else if (PhotoGridActivity.selectedPaths.size() >= maxSelectCount) {
            new MaxPhotoDialog(getActivity(), maxSelectCount).show();
            return;
        } else {
            callback.onImageSelected(photo.path, photo);
        }
        gridAdapter.notifyDataSetChanged();
    }

    private boolean isSelected(PhotoItem photo) {
        // A null selectedPaths counts as nothing selected.
        return PhotoGridActivity.selectedPaths != null && PhotoGridActivity.selectedPaths.contains(photo.path);
    }

    private void openCamera() {
        // Creates the cache directory if needed, so the camera has somewhere to write the file.
        File dir = FileUtils.getCacheDir(getActivity());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        captureFile = new File(dir, ImageUploader.generateImageName());
        // The result comes back through onActivityResult with REQUEST_CAMERA.
        ImageUploader.startCamera(this, captureFile);
    }

    /**
     * Row 0 is all pictures, row i the folder i - 1.
     */
    private void showFolder(int row) {
        folderAdapter.setSelectedIndex(row);
        // A null folder is taken as the all-pictures row.
        PhotoFolder folder = folderAdapter.getFolder(row);
        if (folder == null) {
            shownPhotos = allPhotos;
            folderButton.setText(R.string.folder_all);
        } else {
            shownPhotos = folder.photos;
            folderButton.setText(folder.name);
        }
        // The camera cell appears only in the all-pictures view, so changing folders also shifts
        // the position offset.
        cameraShown = showCamera && folder == null;
        folderListView.setVisibility(View.GONE);
        gridAdapter.notifyDataSetChanged();
        // Scrolls back to the top, because the previous position means nothing in the new list.
        gridView.setSelection(0);
    }

    private void loadPhotos() {
        // The query is given the application context, which outlives the activity.
        final Context appContext = getActivity().getApplicationContext();
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<PhotoItem> photos = new ArrayList<>();
                final List<PhotoFolder> found = new ArrayList<>();
                // Runs off the UI thread, since a MediaStore query over every image can be slow.
                queryPhotos(appContext, photos, found);
                Activity activity = getActivity();
                // If the fragment was detached during the query, the results are dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment can be detached between posting and
                        // running.
                        if (!isAdded()) {
                            return;
                        }
                        allPhotos = photos;
                        folders = found;
                        folderAdapter.setFolders(folders);
                        // Keeps the previously chosen row if it still exists. The rows run from 0
                        // to folders.size(), so a selected row of 3 with 2 folders falls back to
                        // 0.
                        showFolder(folderAdapter.getSelectedIndex() <= folders.size() ? folderAdapter.getSelectedIndex() : 0);
                    }
                });
            }
        });
    }

    /**
     * Reads the device's pictures, newest first, and groups them by the folder they are in. A
     * folder's cover is its newest picture.
     */
    private static void queryPhotos(Context context, List<PhotoItem> photos, List<PhotoFolder> folders) {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            // Only images with SIZE above 0 are read. Newest-first order makes the first picture
            // met in each folder that folder's cover.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose file is no longer on disk, so the grid never shows a missing
                // picture.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                // The column indexes follow the projection order: 0 is DATA, 1 is DISPLAY_NAME and
                // 2 is DATE_ADDED.
                PhotoItem photo = new PhotoItem(path, cursor.getString(1), cursor.getLong(2));
                photos.add(photo);

                File dir = new File(path).getParentFile();
                PhotoFolder folder = new PhotoFolder();
                folder.path = dir == null ? "" : dir.getAbsolutePath();
                // A throwaway folder with only its path set serves as the lookup key for indexOf,
                // which compares through PhotoFolder.equals.
                int at = folders.indexOf(folder);
                if (at < 0) {
                    folder.name = dir == null ? "" : dir.getName();
                    folder.cover = photo;
                    folder.photos = new ArrayList<>();
                    folders.add(folder);
                } else {
                    folder = folders.get(at);
                }
                folder.photos.add(photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The camera cell first when it is shown, then the pictures. Cells are square, three to a row.
     */
    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 10 pictures with the camera cell shown give 11 cells.
            return shownPhotos.size() + (cameraShown ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            if (cameraShown) {
                // The camera cell has no PhotoItem, so it returns null.
                return position == 0 ? null : shownPhotos.get(position - 1);
            }
            return shownPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep a recycled camera cell from being reused for a picture, and the
            // reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return cameraShown && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The size is 0 until the grid has been laid out; cells then keep their layout height.
            int size = cellSize();
            if (getItemViewType(position) == 0) {
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_camera, parent, false);
                }
                setCellSize(view, size);
                return view;
            }
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_photo, parent, false);
            }
            setCellSize(view, size);
            final PhotoItem photo = (PhotoItem) getItem(position);
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
            ImageView checkMark = (ImageView) view.findViewById(R.id.checkmark);
            showThumbnail(image, photo.path, size);
            if (selectMode == 0) {
                checkMark.setVisibility(View.GONE);
            } else {
                checkMark.setVisibility(View.VISIBLE);
                // Recomputed on every bind from selectedPaths, so notifyDataSetChanged is enough
                // to refresh the marks.
                checkMark.setImageResource(isSelected(photo) ? R.drawable.photo_checked : R.drawable.photo_unchecked);
                // Set again on every bind because cells are recycled; the listener captures the
                // picture bound at this position.
                checkMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(photo);
                    }
                });
            }
            return view;
        }

        private int cellSize() {
            int width = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
            // For example, a content width of 1080 with a horizontal spacing of 6 gives (1080 -
            // 12) / 3 = 356.
            return width > 0 ? (width - 2 * gridView.getHorizontalSpacing()) / 3 : 0;
        }

        private void setCellSize(View view, int size) {
            // The height is changed only when it differs, so binding an already sized cell
            // triggers no extra layout pass.
            if (size > 0 && view.getLayoutParams() != null && view.getLayoutParams().height != size) {
                view.getLayoutParams().height = size;
                view.requestLayout();
            }
        }

        /**
         * Decodes the picture at about the cell's size, not at full size.
         */
        private void showThumbnail(SimpleDraweeView image, String path, int size) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)));
            if (size > 0) {
                // Without a known size the picture is decoded with no resize.
                builder.setResizeOptions(new ResizeOptions(size, size));
            }
            ImageRequest request = builder.build();
            image.getHierarchy().setPlaceholderImage(R.drawable.upload_normal_img);
            // Passing the old controller lets Fresco reuse it when a recycled cell shows a new
            // picture.
            image.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(request)
                    .build());
        }
    }
}
