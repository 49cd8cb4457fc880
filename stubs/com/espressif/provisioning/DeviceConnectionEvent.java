// Part of the small stand-in for the ESP provisioning library (not served here).
// Posted on EventBus with one of the ESPConstants.EVENT_DEVICE_* types.
package com.espressif.provisioning;

public class DeviceConnectionEvent {
    private final short eventType;

    public DeviceConnectionEvent(short eventType) {
        this.eventType = eventType;
    }

    public short getEventType() {
        return eventType;
    }
}
