package listener;

/**
 * A screen listing comments: a tap on a comment's action reports that comment.
 */
public interface CommentActionListener {

    /**
     * commentId identifies the comment being reported.
     */
    void onReportClicked(int commentId);
}
