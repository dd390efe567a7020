package listener;

/**
 * A screen listing comments: a tap on a comment's author starts a reply to that comment.
 */
public interface ArticleScreen {

    /**
     * authorName is the author being replied to; commentId is the comment the reply answers.
     */
    void onReplyClicked(String authorName, int commentId);
}
