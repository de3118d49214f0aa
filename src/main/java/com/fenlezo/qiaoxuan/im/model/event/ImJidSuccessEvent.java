/*
 * Empty event type with no fields; only its arrival carries meaning.
 */
package com.fenlezo.qiaoxuan.im.model.event;

public class ImJidSuccessEvent {
}
