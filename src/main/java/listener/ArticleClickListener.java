package listener;

/**
 * A tap on an article row; the page opens the article with this nid.
 */
public interface ArticleClickListener {
    void onArticleClick(String nid);
}
