/*
 * Serializable data for one banner: the image passed to the loader, a title, an id, and the
 * position reported on click.
 */
package com.fenlezo.qiaoxuan.common.views.templates.banner;

import java.io.Serializable;

/**
 * banner item
 *
 */
public class BannerModel implements Serializable {
    private static final long serialVersionUID = 3948683155972943568L;
    public String title;
    public String id;
    public String image;
    public int position;
}
