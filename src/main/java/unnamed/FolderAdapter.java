/*
 * Feeds a list of photo folders to a list view, with one extra row at position 0 for all photos,
 * so adapter position i maps to folders.get(i - 1). Position 0 borrows the first folder's cover.
 * Each row shows its folder's name and cover image. Row views are reused through a ViewHolder
 * stored as the view's tag. The selection indicator follows selectedIndex, and setFolders and
 * setSelectedIndex both trigger a redraw through notifyDataSetChanged.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片目录适配器
 */
public class FolderAdapter extends BaseAdapter {

    private Context context;
    /**
     * A non-empty list passed to setFolders is kept by reference, not copied. A null or empty
     * argument clears the list currently held.
     */
    private List<PhotoFolder> folders = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Holds an adapter position, so 0 is the all-photos row and folder k sits at position k + 1.
     */
    int selectedIndex = 0;
    int coverSize;

    public FolderAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.coverSize = this.context.getResources().getDimensionPixelOffset(R
                .dimen.folder_cover_size);
    }

    public void setFolders(List<PhotoFolder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row means an empty folder list still gives a count of 1, the all-photos row.
        return folders.size() + 1;
    }

    public PhotoFolder getFolder(int i) {
        // Position 0 has no folder behind it, so callers must treat null as "all photos". For
        // example, position 3 returns folders.get(2).
        if (i == 0) {
            return null;
        }
        return folders.get(i - 1);
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the folder list changes.
        return i;
    }

    @Override public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            holder = new ViewHolder(view);
        } else {
            // Recycled views carry the holder that its constructor attached with setTag.
            holder = (ViewHolder) view.getTag();
        }

        if (holder != null) {
            if (i == 0) {
                holder.name.setText(R.string.folder_all);
                // The all-photos row uses the first folder's cover, and only when that cover has a
                // non-empty path.
                if (folders.size() > 0) {
                    PhotoFolder f = folders.get(0);
                    if (f.cover != null && !AppUtils.isEmptyOrNull(f.cover.path)) {
                        File cover = new File(f.cover.path);
                        ImageLoader.displayImageWithPlaceholder(holder.cover, Uri.fromFile(cover).toString(),
                                ImageView.ScaleType.CENTER_CROP, R.drawable.upload_normal_img, R.drawable.upload_normal_img);
                    }
                }
            } else {
                holder.bind(getFolder(i));
            }

            // INVISIBLE instead of GONE keeps the indicator's space, so rows do not change layout
            // when the selection moves.
            if (selectedIndex == i) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int i) {
        // Reselecting the same row returns early and skips a redraw.
        if (selectedIndex == i) {
            return;
        }

        selectedIndex = i;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView cover;
        TextView name;
        ImageView indicator;

        ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            view.setTag(this);
        }

        void bind(PhotoFolder folder) {
            // A null folder, such as position 0, leaves the row as it is.
            if (folder == null) {
                return;
            }

            name.setText(folder.name);
            // 显示图片
            if (folder.cover != null) {
                File cover = new File(folder.cover.path);
                ImageLoader.displayImageWithPlaceholder(this.cover, Uri.fromFile(cover).toString(),
                        ImageView.ScaleType.CENTER_CROP, R.drawable.upload_normal_img, R.drawable.upload_normal_img);
            } else {
                // Folders without a cover show the same placeholder that the image loader uses
                // while loading.
                this.cover.setImageResource(R.drawable.upload_normal_img);
            }
        }
    }
}
