/*
 * Field-less event type, so receivers learn nothing beyond its arrival.
 */
package com.fenlezo.qiaoxuan.im.model.event;

public class ImMsgChangeEvent {
}
