/*
 * Immutable event payload of an int id, a message, an arbitrary object and a Bundle, fixed in the
 * constructor with no null checks and read back only through getters.
 */
package pin.pinterest.downloader.bean;

import android.os.Bundle;

import java.io.Serializable;

public class EventInfo implements Serializable {
    private final int id;
    private final String msg;
    private final Object obj;
    private final Bundle bundle;

    public EventInfo(int id, String msg, Object obj, Bundle bundle) {
        this.id = id;
        this.msg = msg;
        this.obj = obj;
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public Object getObj() {
        return obj;
    }
}
