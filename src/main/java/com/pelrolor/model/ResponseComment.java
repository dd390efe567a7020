package com.pelrolor.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to a posted comment or reply: {@code <response><status/></response>}.
 */
@Root(name = "response", strict = false)
public class ResponseComment {

    /**
     * Required: an answer without status fails to parse.
     */
    @Element(name = "status")
    private String mStatus;

    public String getStatus() {
        return mStatus;
    }
}
