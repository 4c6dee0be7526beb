/*
 * Pairs an integer event type with a Bundle payload as posted on the EventBus, for example type
 * 115 with the chosen object.
 */
package cn.alvarel.alvarel2bv3.event;

import android.os.Bundle;

public class EventMessage {

    private int type;
    private Bundle bundle;

    public EventMessage(int type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    public int getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
