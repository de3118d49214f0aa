/*
 * Binds a list of ItemInfo to cells in the emoji grid, with one reused ImageView per cell. A cell
 * is filled from a file path when its item has a summary, else from the drawable resource id in
 * its code, else left empty.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the emoji panel: a drawable emoji (code), a downloaded one (summary, a file path),
 * a blank slot, or the delete key.
 */
public class EmojiGridAdapter extends BaseAdapter {
    private Context context;
    private List<ItemInfo> emojis;

    public EmojiGridAdapter(Context context, List<ItemInfo> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // New cells fill the column width and are 32 dp tall. Recycled cells keep the size they
        // already have.
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = DisplayUtils.dpToPx(context, 32);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        ItemInfo emoji = emojis.get(position);
        // The file path wins over the code. decodeFile returns null for an unreadable file, which
        // leaves the cell blank.
        if (!TextUtils.isEmpty(emoji.getSummary())) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(emoji.getSummary()));
        } else if (emoji.getCode() != 0) {
            imageView.setImageResource(emoji.getCode());
        } else {
            // A recycled cell would otherwise keep the previous item's emoji, so its image is
            // cleared here.
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
