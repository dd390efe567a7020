/*
 * Shows a list of comments, with their text sized from the user's preferences on every bind. Taps
 * are routed back through string tags. The category view carries "author*id" and leads to
 * ArticleScreen.onReplyClicked, and the image view carries the bare id and leads to
 * CommentActionListener.onReportClicked.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import listener.ArticleScreen;
import listener.CommentActionListener;
import app.ui.holder.ArticleHolder;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.Comment;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<ArticleHolder> implements
                                                                               View.OnClickListener {

  /**
   * Kept by reference, not copied, so getItemCount follows the caller's list as it changes.
   */
  private final List<Comment> comments;
  private ArticleScreen authorClickListener;
  private CommentActionListener commentIdClickListener;
  private int displayStyle;

  public CommentListAdapter(List<Comment> comments,
                            ArticleScreen authorClickListener,
                            CommentActionListener commentIdClickListener,
                            int displayStyle) {
    this.comments = comments;
    this.authorClickListener = authorClickListener;
    this.commentIdClickListener = commentIdClickListener;
    this.displayStyle = displayStyle;
  }

  @Override
  public void onBindViewHolder(ArticleHolder holder, int position) {
    Comment comment = comments.get(position);

    // A null description sets empty text, which also clears text left over from a recycled row.
    if (comment.getDescription() != null) {
      // Only style 1 overrides the text color; other styles keep the layout's color.
      if (displayStyle == 1) {
        holder.getTitleView().setText(AppUtils.fromHtml(comment.getDescription()));
        holder.getTitleView().setTextColor(Color.WHITE);
      } else {
        holder.getTitleView().setText(AppUtils.fromHtml(comment.getDescription()));
      }

      // The size is read from preferences on each bind, so a changed setting applies as rows
      // rebind.
      holder.getTitleView().setTextSize(MorandiniApplication.getInstance().getPreferences().getTextSize());
    } else {
      holder.getTitleView().setText("");
    }

    holder.getSubtitleView().setText(comment.getAuthor());
    holder.getSubtitleView()
      .setTextSize(MorandiniApplication.getInstance().getPreferences().getTextSize());
    holder.getDateView().setTextSize(MorandiniApplication.getInstance().getPreferences().getTextSize());

    holder.getDateView()
      .setText(AppUtils.formatArticleDate(comment.getDate(), holder.itemView.getContext()));

    // For example, author "reader" and id 42 give "reader*42". onClick splits at the last '*', so
    // an author name containing '*' still yields the right id.
    holder.getCategoryView().setTag(comment.getAuthor() + "*" + comment.getId());
    holder.getCategoryView()
      .setTextSize(MorandiniApplication.getInstance().getPreferences().getTextSize());
    holder.getCategoryView().setOnClickListener(this);
    // The bare id, such as "42", parses as an int in onClick, which selects the report path.
    holder.getImageView().setTag("" + comment.getId());
    holder.getImageView().setOnClickListener(this);
  }

  @Override
  public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Every row uses the same layout, and viewType is ignored.
    View view = LayoutInflater
      .from(parent.getContext())
      .inflate(R.layout.card_article_transparent, parent, false);
    return new ArticleHolder(view);
  }

  @Override
  public void onClick(View view) {
    // A tag that parses as an int is a comment id. Anything else is split at the last '*' into
    // author and id.
    String tag = (String) view.getTag();
    try {
      int id = Integer.parseInt(tag);
      if (commentIdClickListener != null) {
        commentIdClickListener.onReportClicked(id);
      }
    } catch (NumberFormatException e) {
      if (authorClickListener != null) {
        // "reader*42" becomes onReplyClicked("reader", 42).
        authorClickListener.onReplyClicked(tag.substring(0, tag.lastIndexOf("*")),
                                          Integer.parseInt(tag.substring(tag.lastIndexOf("*") + 1)));
      }
    }
  }

  @Override
  public int getItemCount() {
    return comments.size();
  }
}
