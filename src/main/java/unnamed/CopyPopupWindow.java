/*
 * A small popup with a "复制" label that appears over a pressed view and copies the text it was
 * shown with. The constructor builds the label in initView. It also measures the label's
 * background bitmap; showAtAnchor uses that width and height to place the popup relative to the
 * anchor and the touch point. Tapping the label copies copyText to the clipboard, dismisses the
 * popup and shows a short toast, so showAtAnchor must run before any tap.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.views.im.IMPullToRefreshListView;

public class CopyPopupWindow extends PopupWindow {
    private Context context;
    private TextView copyTextView;
    private int bitmapWidth;
    private int bitmapHeight;
    private CharSequence copyText;

    public CopyPopupWindow(Context context) {
        super(context);
        this.context = context;
        setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Applies the width, focus, background and outside-touch settings to the popup.
        update();
    }

    private void initView() {
        copyTextView = new TextView(context);
        copyTextView.setText("复制");
        copyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        copyTextView.setTextColor(Color.WHITE);
        copyTextView.setBackgroundResource(R.drawable.bg_copy_tip);

        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is copied before dismissing, and the toast confirms it afterwards.
                copyToClipboard();
                CopyPopupWindow.this.dismiss();
                Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
            }
        });
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream is = context.getResources().openRawResource(R.drawable.bg_copy_tip);
        try {
            // Decodes the background only to read its pixel size; the finally block closes the
            // stream even if decoding throws.
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // Pushes the label down by a fifth of the background height, e.g. a 60 px bitmap gives 12
        // px top padding.
        int paddingTop = bitmap.getHeight() / 5;
        copyTextView.setPadding(0, paddingTop, 0, 0);

        setContentView(copyTextView);
    }

    //复制到粘贴板
    @SuppressWarnings("deprecation")
    private void copyToClipboard() {
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = ClipData.newPlainText("simple text", copyText);
            clipboardManager.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(copyText);
        }
    }

    public void showAtAnchor(View anchorView, float[] touchPoint, CharSequence text) {
        // The text is stored before the isShowing check, so a repeat call on a visible popup still
        // changes what a tap copies.
        copyText = text;
        if (isShowing()) {
            return;
        }
        int location[] = new int[2];
        anchorView.getLocationOnScreen(location);
        int xMove = location[0];
        // Lifts the popup by 44/60 of the bitmap height above the anchor's top, e.g. 44 px for a
        // 60 px bitmap.
        int yMove = location[1] - bitmapHeight * 44 / 60;
        IMPullToRefreshListView rv = null;
        int[] listViewLoc = null;
        ViewParent parent = anchorView.getParent();
        // Checks the parent and at most four more ancestors for the pull-to-refresh list, stopping
        // early at a null parent.
        for (int i = 1; i < 6; i++) {
            if (parent instanceof IMPullToRefreshListView) {
                rv = (IMPullToRefreshListView) parent;
                listViewLoc = new int[2];
                rv.getLocationOnScreen(listViewLoc);
                break;
            }
            if (parent != null) {
                parent = parent.getParent();
            } else {
                break;
            }
        }

        if (touchPoint != null && touchPoint.length > 1) {
            // Example: anchor at x=100, width 400, bitmap width 80. A touch at 250 centres the
            // popup at 210; a touch at 480 clamps it right-aligned at 420; a touch within 40 px of
            // the left edge keeps x=100.
            if (touchPoint[0] - location[0] > bitmapWidth / 2 && touchPoint[0] < anchorView.getWidth() + location[0] - bitmapWidth / 2) {
                xMove = (int) touchPoint[0] - bitmapWidth / 2;
            } else if (touchPoint[0] >= anchorView.getWidth() + location[0] - bitmapWidth / 2) {
                xMove = anchorView.getWidth() + location[0] - bitmapWidth;
            }

            // Only for an anchor at least as tall as the list: place the popup just above the
            // touch point, but no higher than 5 px below the list's top.
            if (rv != null && anchorView.getHeight() >= rv.getMeasuredHeight()) {
                yMove = (int) touchPoint[1] - bitmapHeight;
                if (yMove < listViewLoc[1]) {
                    yMove = listViewLoc[1] + 5;
                }
            }
        }

        // The x and y values are screen coordinates, so no gravity is applied.
        showAtLocation(anchorView, Gravity.NO_GRAVITY, xMove, yMove);
    }
}
