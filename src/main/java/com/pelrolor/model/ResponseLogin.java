/*
 * XML login reply parsed with Simple. Status is required, while a missing token element leaves
 * getToken null, and strict = false ignores any other elements.
 */
package com.pelrolor.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class ResponseLogin {

    @Element(name = "status")
    private String mStatus;

    @Element(name = "token", required = false)
    private String mToken;

    public String getStatus() {
        return mStatus;
    }

    public String getToken() {
        return mToken;
    }

    public void setStatus(final String pStatus) {
        mStatus = pStatus;
    }

    public void setToken(final String pToken) {
        mToken = pToken;
    }
}
