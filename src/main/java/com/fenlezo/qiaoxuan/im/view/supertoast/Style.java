/*
 * Holds the display settings of one toast, such as text, colours, sizes, padding, margins,
 * animations and timing, as public mutable fields. The public constructor fills in defaults.
 * writeToParcel and the private Parcel constructor move every field across a Parcel, and CREATOR
 * connects the reading side to Android's Parcelable mechanism.
 */
package com.fenlezo.qiaoxuan.im.view.supertoast;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DimensionUtil;
import unnamed.ColorUtil;

public class Style implements Parcelable {

    /**
     * Raw Creator type; createFromParcel and newArray delegate to the helper methods below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Style createFromParcel(Parcel source) {
            return newStyle(source);
        }

        @Override
        public Style[] newArray(int size) {
            return newStyleArray(size);
        }

        /** Returns a new Style. */
        public Style newStyle(Parcel source) {
            return new Style(source);
        }

        /** Returns a new style array. */
        public Style[] newStyleArray(int size) {
            return new Style[size];
        }
    };

 
    public String text;

  
    public Parcelable icon;

  
    public int iconColor;


    public int iconPadding;

   
    public Parcelable background;

  
    public int gravity;

  
    public int duration;

 
    public int backgroundColor;

   
    public int strokeColor;

 
    public int borderColor;

     public int cornerRadius;

    public boolean dismissable;

  
    public int alpha;

    public int width;


    public int height;

  
    public int minHeight;

    public int exitDuration;

 
    public int enterDuration;

   
    public int paddingLeft;

 
    public int paddingTop;

    public int paddingRight;

  
    public int paddingBottom;

   
    public int marginLeft;

    public int marginRight;

    public int lines;

   
    public String subtitle;

  
    public int animationStyle;

    
    public long startTime;

   
    public int textSize;

    public int smallTextSize;

   
    public int textColor;

    /**
     * Protected, unlike the other fields, yet it is still parcelled.
     */
    protected boolean animated;

 
    public int animations;

   
    public boolean touchable;

  
    public String fontFamily;


    public boolean fullWidth;

   
    public String tag;

    public Style() {
        // Fields not set here keep Java defaults: padding, margins, alpha, startTime, iconPadding
        // and the enter and exit timings are 0, the booleans other than dismissable are false, and
        // the strings and parcelables are null.
        duration = 2750;
        backgroundColor = ColorUtil.parseColor("9E9E9E");
        // bottom, centered horizontally
        gravity = 81;
        minHeight = DimensionUtil.dpToPx(64);
        // -2 matches ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        width = -2;
        height = -2;
        animationStyle = 2;
        cornerRadius = 0;
        // Text, icon, stroke and border colours all default from the same "FFFFFF" string.
        textColor = ColorUtil.parseColor("FFFFFF");
        textSize = 14;
        lines = 1;
        animations = 1;
        iconColor = ColorUtil.parseColor("FFFFFF");
        smallTextSize = 12;
        strokeColor = ColorUtil.parseColor("FFFFFF");
        borderColor = ColorUtil.parseColor("FFFFFF");
        dismissable = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(duration);
        dest.writeInt(backgroundColor);
        dest.writeInt(paddingLeft);
        dest.writeInt(paddingTop);
        dest.writeInt(paddingRight);
        dest.writeInt(this.gravity);
        dest.writeInt(paddingBottom);
        dest.writeInt(minHeight);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(subtitle);
        // Parcelables are written with flags 0 and read back with this class's class loader.
        dest.writeParcelable(icon, 0);
        dest.writeInt(this.animationStyle);
        dest.writeLong(startTime);
        // Booleans are written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (animated ? 1 : 0));
        dest.writeInt(cornerRadius);
        dest.writeInt(textColor);
        dest.writeInt(this.textSize);
        dest.writeInt(this.lines);
        dest.writeInt(alpha);
        dest.writeInt(marginLeft);
        dest.writeInt(marginRight);
        dest.writeByte((byte) (touchable ? 1 : 0));
        dest.writeByte((byte) (fullWidth ? 1 : 0));
        dest.writeString(tag);
        dest.writeInt(this.animations);
        dest.writeInt(this.iconColor);
        dest.writeInt(this.smallTextSize);
        dest.writeInt(this.strokeColor);
        dest.writeInt(this.iconPadding);
        dest.writeString(this.fontFamily);
        dest.writeParcelable(this.background, 0);
        dest.writeInt(exitDuration);
        dest.writeInt(enterDuration);
        dest.writeByte((byte) (dismissable ? 1 : 0));
        dest.writeInt(this.borderColor);
    }

    /**
     * Only CREATOR calls this constructor; it mirrors writeToParcel field for field.
     */
    private Style(Parcel in) {
        text = in.readString();
        duration = in.readInt();
        backgroundColor = in.readInt();
        paddingLeft = in.readInt();
        paddingTop = in.readInt();
        paddingRight = in.readInt();
        gravity = in.readInt();
        paddingBottom = in.readInt();
        minHeight = in.readInt();
        width = in.readInt();
        height = in.readInt();
        subtitle = in.readString();
        icon = in.readParcelable(getClass().getClassLoader());
        animationStyle = in.readInt();
        startTime = in.readLong();
        animated = in.readByte() != 0;
        cornerRadius = in.readInt();
        textColor = in.readInt();
        textSize = in.readInt();
        lines = in.readInt();
        alpha = in.readInt();
        marginLeft = in.readInt();
        marginRight = in.readInt();
        touchable = in.readByte() != 0;
        fullWidth = in.readByte() != 0;
        tag = in.readString();
        animations = in.readInt();
        iconColor = in.readInt();
        smallTextSize = in.readInt();
        strokeColor = in.readInt();
        iconPadding = in.readInt();
        fontFamily = in.readString();
        background = in.readParcelable(getClass().getClassLoader());
        exitDuration = in.readInt();
        enterDuration = in.readInt();
        // Any non-zero byte reads back as true.
        dismissable = in.readByte() == 0 ? false : true;
        borderColor = in.readInt();
    }
}
