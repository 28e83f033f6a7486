// Stand-in for Easemob's EMNotifierEvent: the event an EMEventListener gets when a message
// arrives; it carries the new message.
package com.easemob;

import com.easemob.chat.EMMessage;

public class EMNotifierEvent {
    private final EMMessage data;

    public EMNotifierEvent(EMMessage data) {
        this.data = data;
    }

    /** The message that arrived. */
    public EMMessage getData() {
        return data;
    }
}
