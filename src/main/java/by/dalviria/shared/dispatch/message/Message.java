package by.dalviria.shared.dispatch.message;

import com.b.a.a.r;
import com.google.c.a.c_2;

public class Message {
    @r(a = "message")
    @c_2(a = "message")
    private String message;

    /**
     * Returns null when the field was never assigned.
     */
    public String getMessage() {
        return message;
    }
}
