package com.pelrolor.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to a comment report: {@code <response><status/></response>}.
 */
@Root(name = "response", strict = false)
public class ResponseAlert {

    /**
     * Required: an answer without status fails to parse.
     */
    @Element(name = "status")
    private String mStatus;

    public String getStatus() {
        return mStatus;
    }
}
