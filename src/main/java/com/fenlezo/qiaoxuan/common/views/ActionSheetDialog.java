/*
 * Builds a bottom-anchored action sheet on top of a Dialog. The constructor reads the default
 * display. create() inflates view_actionsheet and builds the Dialog; it must run before
 * setTitleVisible, setCancelable, setOutsideCancelable, addCustomItemViews or show, because those
 * use views and the dialog that create() makes. addItem collects SheetItems. Rows are inflated
 * either by addCustomItemViews with a caller's layout, or on the first show() with the default row
 * layout, and layoutExecute makes sure only one of these adds rows. Tapping a row calls its
 * listener with the row's 1-based position and then dismisses the dialog.
 */
package com.fenlezo.qiaoxuan.common.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.fenlezo.qiaoxuan.R;

public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    private List<SheetItem> sheetItemList;
    private Display display;
    private boolean showTitle = true;
    /**
     * Becomes true once rows have been added. Later show() calls then skip addItemViews, so rows
     * are not duplicated and custom rows are not joined by default rows.
     */
    private boolean layoutExecute = false;
    private int sheetMarginTop;
    private int sheetMarginBottom;


    /**
     * The context must provide WINDOW_SERVICE. The display read here sets the sheet's full width
     * and its half-height scroll limit.
     */
    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ActionSheetDialog setSheetMarginTop(int sheetMarginTop) {
        this.sheetMarginTop = sheetMarginTop;
        return this;
    }

    public ActionSheetDialog setSheetMarginBottom(int sheetMarginBottom) {
        this.sheetMarginBottom = sheetMarginBottom;
        return this;
    }

    /**
     * txt_title is only assigned in create(), so this must be called after create(). GONE also
     * removes the title's space from the layout.
     */
    public ActionSheetDialog setTitleVisible(boolean visible) {
        this.showTitle = visible;
        if (visible) {
            txt_title.setVisibility(View.VISIBLE);
        } else {
            txt_title.setVisibility(View.GONE);
        }
        return this;
    }


    public ActionSheetDialog create() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // A minimum width equal to the display width makes the sheet span the whole screen.
        view.setMinimumWidth(display.getWidth());

        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        int dialogStyle = R.style.ActionSheetDialogStyle;

        dialog = new Dialog(context, dialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // With gravity LEFT|BOTTOM and offsets x=0, y=0, the window is pinned to the bottom-left
        // corner.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);


        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;

        dialogWindow.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setOutsideCancelable(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }


    /**
     * The list is created lazily and accepts duplicates. Items must be added before the first
     * show() (or before addCustomItemViews), since rows are built only once.
     */
    public ActionSheetDialog addItem(String strItem, SheetItemColor color,
                                     OnSheetItemClickListener listener) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
        }
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    private void addItemViews() {

        // With no items, no rows are added, and the sheet shows only the title and cancel views.
        if (sheetItemList == null || sheetItemList.size() <= 0) {
            return;
        }

        int size = sheetItemList.size();

        // From seven items up, the scroll area is capped at half the display height. For example,
        // a 1920 px tall display gives 960. Fewer items keep the layout's own height.
        if (size >= 7) {
            LayoutParams params = (LayoutParams) sLayout_content.getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }

        // The counter starts at 1, so the first item reports 1 to its listener. get(i - 1) turns
        // this back into the list index.
        for (int i = 1; i <= size; i++) {
            final int index = i;
            SheetItem sheetItem = sheetItemList.get(i - 1);
            String strItem = sheetItem.label;
            SheetItemColor color = sheetItem.color;
            final OnSheetItemClickListener listener = sheetItem.listener;

            View view = View.inflate(context, R.layout.dialog_address_choose_item_default, null);
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            textView.setText(strItem);
            // A null color falls back to Blue. Color.parseColor reads the enum's hex string, such
            // as "#037BFF".
            if (color == null) {
                textView.setTextColor(Color.parseColor(SheetItemColor.Blue.getName()));
            } else {
                textView.setTextColor(Color.parseColor(color.getName()));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(index);
                    dialog.dismiss();
                }
            });
            lLayout_content.addView(view);
        }
    }

    /**
     * Throws IllegalArgumentException if no items were added or resId is 0. The given layout must
     * contain a TextView with id item_text. Rows are added right away, and layoutExecute is set so
     * that show() does not add default rows.
     */
    public ActionSheetDialog addCustomItemViews(int resId) {
        if (sheetItemList == null || sheetItemList.size() <= 0) {
            throw new IllegalArgumentException("please set sheetItem first!");
        }
        if (resId == 0) {
            throw new IllegalArgumentException("please choose a layout");
        }
        layoutExecute = true;
        int size = sheetItemList.size();

        if (size >= 7) {
            LayoutParams params = (LayoutParams) sLayout_content.getLayoutParams();
            params.height = display.getHeight() / 2;
            sLayout_content.setLayoutParams(params);
        }

        for (int i = 1; i <= size; i++) {
            final int index = i;
            SheetItem sheetItem = sheetItemList.get(i - 1);
            String strItem = sheetItem.label;
            SheetItemColor color = sheetItem.color;
            final OnSheetItemClickListener listener = sheetItem.listener;

            View view = View.inflate(context, resId, null);
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            textView.setText(strItem);
            if (color == null) {
                textView.setTextColor(Color.parseColor(SheetItemColor.Blue.getName()));
            } else {
                textView.setTextColor(Color.parseColor(color.getName()));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(index);
                    dialog.dismiss();
                }
            });
            lLayout_content.addView(view);
        }
        return this;
    }

    public void show() {
        // Rows are built only on the first show(). Later calls just show the existing dialog
        // again.
        if (!layoutExecute) {
            addItemViews();
            layoutExecute = true;
        }
        dialog.show();
    }

    /**
     * Each constant holds a hex color string for Color.parseColor. Because enum constants are
     * single shared instances, setName changes that color for every sheet in the process.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E"), Black("#4d4d4d");

        private String name;

        private SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the ActionSheetDialog that
     * created it.
     */
    public class SheetItem {
        String label;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        public SheetItem(String name, SheetItemColor color,
                         OnSheetItemClickListener listener) {
            this.label = name;
            this.color = color;
            this.listener = listener;
        }
    }

    public interface OnSheetItemClickListener {
        /**
         * which is the 1-based position of the tapped row.
         */
        void onItemClick(int which);
    }
}
