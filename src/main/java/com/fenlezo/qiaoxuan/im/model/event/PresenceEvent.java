/*
 * Event wrapping one IMConstant.PRESENCE_EVENTS value.
 */
package com.fenlezo.qiaoxuan.im.model.event;

import com.fenlezo.qiaoxuan.im.config.IMConstant;

public class PresenceEvent {

    private IMConstant.PRESENCE_EVENTS event;

    /**
     * Leaves event null until setEvent runs, so getEvent callers must handle null.
     */
    public PresenceEvent() {

    }

    public PresenceEvent(IMConstant.PRESENCE_EVENTS event) {
        this.event = event;
    }

    public IMConstant.PRESENCE_EVENTS getEvent() {
        return event;
    }

    public void setEvent(IMConstant.PRESENCE_EVENTS event) {
        this.event = event;
    }
}
