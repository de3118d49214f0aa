package com.fenlezo.qiaoxuan.im.model;

import java.io.Serializable;

/**
 * 聊天里的一张优惠券（XMPPMessage.mCouponData）。
 */
public class IMCouponInfo implements Serializable {
}
