/*
 * Simple XML reads each comment child of the root straight into the list, with no wrapper element,
 * and unknown elements are ignored.
 */
package com.pelrolor.model;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * XML list of comments: {@code <comments><comment>...</comment>...</comments>}.
 */
@Root(name = "comments", strict = false)
public class ResponseComments {

    /**
     * A response without any comment element leaves the initialised list empty instead of failing.
     */
    @ElementList(inline = true, entry = "comment", required = false)
    private List<Comment> mComments = new ArrayList<>();

    public List<Comment> getComments() {
        return mComments;
    }
}
