package push;

/**
 * Keys of a push's payload, passed on as intent extras to PushDialogActivity and MainActivity.
 */
public class PushIntentKeys {
    /** The push text (Batch's alert message). */
    public static final String MESSAGE = "msg";
    /** Custom payload: nid of the article to open. */
    public static final String ARTICLE_ID = "article_id";
    /** Custom payload: "0" blog, "1" zap, other special edition. */
    public static final String TYPE = "type";
}
