/*
 * Shows an article's comments in a paged list and lets a signed-in user post a new comment or a
 * reply. onCreate reads the comment count and an optional reply target from the launching Intent,
 * then loadComments reads the article id and fetches the first page. Each successful response
 * rebuilds the adapter from the shared comments list and stores the page through the database
 * manager. Scrolling to the bottom advances pageOffset by pageSize and appends the next page.
 * Sending goes through onSendClicked, submitComment and postComment, and a success status resets
 * the composer and reloads from offset zero.
 */
package com.pelrolor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.model.Comment;
import com.pelrolor.model.ResponseComment;
import com.pelrolor.model.ResponseComments;
import com.pelrolor.ui.view.CustomEditText;
import com.pelrolor.ui.view.CustomTextView;

import app.adapter.CommentListAdapter;
import listener.ArticleScreen;
import listener.CommentActionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentActivity extends BaseActivity implements View.OnClickListener, ArticleScreen, CommentActionListener {
    private CustomEditText commentInput;
    private CustomTextView sendButton;
    private CustomTextView articleCommentCount;
    private RecyclerView commentsList;

    private String articleId;
    /**
     * Id of the comment being answered; 0 means a top-level comment, and postComment chooses
     * between createComment and createReply on this value.
     */
    private int replyToCommentId = 0;
    /**
     * Author name set by onReplyClicked; onSendClicked compares its length with the draft to spot
     * a draft holding only the mention.
     */
    private String replyToAuthor;
    /**
     * Offset sent with fetchComments; 0 means the first page, which replaces the list instead of
     * appending to it.
     */
    private int pageOffset = 0;
    /**
     * A page shorter than this sets endReached, and the scroll listener only pages once the list
     * holds at least this many items.
     */
    private int pageSize = 20;

    private LinearLayoutManager layoutManager;
    /**
     * Comments accumulated across pages; every successful response builds a new adapter over this
     * same list.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Checked by the scroll listener before it fetches another page; the fetch callbacks set it
     * back to false.
     */
    private boolean loading = false;
    private boolean endReached = false;
    /**
     * Latest comment-list request, kept so onDestroy can cancel it.
     */
    private Call currentCall;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_comment);
        // Views are bound first because every following step uses these fields.
        bindViews();
        setupRecyclerView();
        applyTextSizes();
        bindClickListeners();
        setCommentCount();
        prefillReplyFromIntent();
        // loadComments also sets articleId from the ARTICLE_ID extra, which submitComment later
        // relies on.
        loadComments();
    }

    @Override
    protected void onDestroy() {
        cancelPendingRequest();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the send and back views use this Activity as click listener, so other ids fall
        // through unhandled.
        switch (v.getId()) {
            case R.id.send:
                onSendClicked();
                break;
            case R.id.back:
                hideKeyboard();
                finish();
                break;
        }
    }

    private void bindViews() {
        commentInput = (CustomEditText) findViewById(R.id.new_comment);
        sendButton = (CustomTextView) findViewById(R.id.send);
        articleCommentCount = (CustomTextView) findViewById(R.id.article_nb_comment);
        commentsList = (RecyclerView) findViewById(R.id.comment_list);
    }

    private void bindClickListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        commentInput.addTextChangedListener(textWatcher());
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        commentsList.setLayoutManager(layoutManager);
        // An empty adapter is set up front so updateListVisibility can read an item count even if
        // the first load fails.
        commentsList.setAdapter(new CommentListAdapter(new ArrayList<>(), this, this, 0));
        commentsList.addOnScrollListener(scrollListener);
    }

    private void applyTextSizes() {
        articleCommentCount.setTextSize(getConfigManager().getTextSize());
        sendButton.setTextSize(getConfigManager().getTextSize());
        commentInput.setTextSize(getConfigManager().getTextSize());
        ((CustomTextView) findViewById(R.id.title)).setTextSize(getConfigManager().getTextSize());
        ((CustomTextView) findViewById(R.id.info)).setTextSize(getConfigManager().getTextSize());
    }

    private void setCommentCount() {
        // The caller's count is shown in parentheses, so "12" becomes "(12)"; a missing extra
        // shows as "(null)".
        articleCommentCount.setText("(" + getIntent().getStringExtra("KEY_ARTICLE_NB_COMMENT") + ")");
    }

    private void prefillReplyFromIntent() {
        // A reply is prefilled only when both the author and the comment id extras are present.
        boolean isReply = getIntent().getStringExtra("KEY_ADD_COMMENT_AUTH") != null
                && getIntent().getStringExtra("KEY_ADD_COMMENT_ID") != null;
        if (isReply) {
            // The id extra must be a decimal integer string, otherwise parseInt throws
            // NumberFormatException.
            replyToCommentId = Integer.parseInt(getIntent().getStringExtra("KEY_ADD_COMMENT_ID"));
            commentInput.setText("");
            // The draft starts with a bold @-mention of the author, and typing continues after it.
            commentInput.append(Html.fromHtml("<b>@" + getIntent().getStringExtra("KEY_ADD_COMMENT_AUTH") + " </b>"));
        }
    }

    /**
     * When replying, a draft whose length equals the author name plus two (the "@" and the space)
     * counts as mention-only: for a 3-letter name, a 5-character draft shows comment_reply_empty
     * instead of posting. If replyToAuthor is null the check is skipped and the draft is sent.
     */
    private void onSendClicked() {
        if (replyToCommentId != 0) {
            if (commentInput.getText() != null) {
                String inputText = commentInput.getText().toString();
                boolean isMentionOnly = replyToAuthor != null
                        && inputText.length() == replyToAuthor.length() + 2;
                if (isMentionOnly) {
                    showSnackbar(R.string.comment_reply_empty);
                } else {
                    submitComment();
                }
            }
        } else {
            submitComment();
        }
    }

    /**
     * Posts with status "1" only when logged in and online; otherwise it shows the network error
     * or opens LoginActivity without posting.
     */
    private void submitComment() {
        String commentText = commentInput.getText().toString();
        if (getConfigManager().isLoggedIn()) {
            if (isNetworkAvailable()) {
                postComment(articleId, getConfigManager().getUserName(), commentText, "1");
            } else {
                showNoNetworkError();
            }
        } else {
            openActivity(LoginActivity.class);
        }
    }

    private void postComment(String articleId, String userName, String commentText, String status) {
        // The progress dialog stays up until commentCallback dismisses it on response or failure.
        showProgressDialog();
        Call<ResponseComment> call = replyToCommentId == 0
                ? getApiService().createComment(articleId, userName, commentText, status)
                : getApiService().createReply(articleId, userName, commentText, replyToCommentId, status);
        call.enqueue(commentCallback());
    }

    /**
     * Server status "1" clears the composer and reloads, "3" and "4" report empty or too-long
     * input, and any other value a generic post error.
     */
    private void handleCommentStatus(String status) {
        switch (status) {
            case "1":
                resetComposer();
                break;
            case "3":
                showSnackbar(R.string.comment_input_empty);
                break;
            case "4":
                showSnackbar(R.string.comment_too_long);
                break;
            default:
                showSnackbar(R.string.comment_post_error);
                break;
        }
    }

    /**
     * Resetting pageOffset to 0 makes the reload replace the list, and replyToCommentId goes back
     * to 0 so the next send is a top-level comment.
     */
    private void resetComposer() {
        commentInput.setText("");
        hideKeyboard();
        pageOffset = 0;
        replyToCommentId = 0;
        loadComments();
    }

    private void cancelPendingRequest() {
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    private void loadComments() {
        // The progress bar stays visible until updateListVisibility hides it.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        articleId = getIntent().getStringExtra("ARTICLE_ID");
        currentCall = getApiService().fetchComments(articleId, pageOffset);
        currentCall.enqueue(commentsCallback());
    }

    private void handleCommentsResponse(Response<ResponseComments> response) {
        // Only HTTP 200 counts as success; any other code shows comments_load_error and leaves the
        // list unchanged.
        if (response.code() == 200) {
            if (pageOffset == 0) {
                comments.clear();
            }
            List<Comment> newComments = response.body().getComments();
            comments.addAll(newComments);

            // A fresh adapter is set over the whole accumulated list on every page.
            CommentListAdapter adapter = new CommentListAdapter(comments, this, this, 0);
            commentsList.setAdapter(adapter);

            // A full page of 20 keeps paging open, while a page of 7 marks the end.
            endReached = newComments.size() < pageSize;

            if (pageOffset != 0) {
                // Scrolls to the first item of the newly appended page: 40 items after a 20-item
                // page gives position 20.
                int scrollTo = adapter.getItemCount() - response.body().getComments().size();
                layoutManager.scrollToPosition(scrollTo);
                commentsList.setLayoutManager(layoutManager);

                // Later pages go to updateCommentsPager and the first page to updateComments, both
                // keyed by the article id parsed as an int, so ARTICLE_ID must be numeric.
                MorandiniApplication.getInstance().getDataBaseManager()
                        .updateCommentsPager(newComments, Integer.parseInt(articleId));
            } else {
                MorandiniApplication.getInstance().getDataBaseManager()
                        .updateComments(newComments, Integer.parseInt(articleId));
            }
        } else {
            showSnackbar(R.string.comments_load_error);
        }
        updateListVisibility();
    }

    /**
     * Hides the progress bar and shows either the list or the info view, based on the adapter's
     * item count, so an empty first load shows the info text.
     */
    private void updateListVisibility() {
        boolean listIsEmpty = commentsList.getAdapter().getItemCount() == 0;
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.comment_and_add_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.info).setVisibility(listIsEmpty ? View.VISIBLE : View.GONE);
        commentsList.setVisibility(listIsEmpty ? View.GONE : View.VISIBLE);
    }

    private void updateSendButtonState() {
        // A draft that is empty or only whitespace, such as "   ", leaves the button gray and
        // disabled.
        if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
            sendButton.setTextColor(ContextCompat.getColor(CommentActivity.this, R.color.middleGray));
            sendButton.setEnabled(false);
        } else {
            sendButton.setTextColor(ContextCompat.getColor(CommentActivity.this, R.color.yellow));
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onReplyClicked(String authorName, int commentId) {
        if (getConfigManager().isLoggedIn()) {
            replyToCommentId = commentId;
            replyToAuthor = authorName;
            commentInput.setText("");
            commentInput.append(Html.fromHtml("<b>@" + authorName + " </b>"));
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @Override
    public void onReportClicked(int commentId) {
        if (getConfigManager().isLoggedIn()) {
            Intent reportIntent = new Intent(this, ReportActivity.class);
            reportIntent.putExtra("KEY_COMMENT_ID", String.valueOf(commentId));
            // Request code 909 ties the ReportActivity result back to onActivityResult.
            startActivityForResult(reportIntent, 909);
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // ReportActivity returns a string resource id in the result, and the snackbar shows that
        // string.
        if (requestCode == 909 && resultCode == Activity.RESULT_OK && data.hasExtra("report_result_string_res")) {
            showSnackbar(data.getIntExtra("report_result_string_res", R.string.generic_api_error));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager lm = (LinearLayoutManager) commentsList.getLayoutManager();
            int visibleItemCount = lm.getChildCount();
            int totalItemCount = lm.getItemCount();
            int pastVisibleItems = lm.findFirstVisibleItemPosition();

            // With 20 items, a first visible position of 12 and 8 visible children, 12 + 8 >= 20,
            // so the end is reached.
            boolean endOfList = pastVisibleItems + visibleItemCount >= totalItemCount;
            // Also requires a full first page and a real first position, since
            // findFirstVisibleItemPosition returns -1 when nothing is laid out.
            if (!loading && !endReached && endOfList && pastVisibleItems >= 0 && totalItemCount >= pageSize) {
                // Advances by one page, e.g. 0 to 20, and sets endReached early so further scroll
                // events do not start a second fetch before the response recomputes it.
                pageOffset += pageSize;
                endReached = true;
                loadComments();
            }
        }
    };

    /* Retrofit Callbacks */

    @NonNull
    private Callback<ResponseComment> commentCallback() {
        return new Callback<ResponseComment>() {
            @Override
            public void onResponse(Call<ResponseComment> call, Response<ResponseComment> response) {
                dismissProgressDialog();
                // A response without a body or status only dismisses the dialog, with no message.
                if (response.body() != null && response.body().getStatus() != null) {
                    String status = response.body().getStatus();
                    handleCommentStatus(status);
                }
            }

            @Override
            public void onFailure(Call<ResponseComment> call, Throwable t) {
                dismissProgressDialog();
                handleFetchFailure(call, t);
            }
        };
    }

    @NonNull
    private Callback<ResponseComments> commentsCallback() {
        return new Callback<ResponseComments>() {
            @Override
            public void onFailure(Call<ResponseComments> call, Throwable t) {
                // An IOException, such as a lost connection, falls back to the comments the
                // database manager stored for this article.
                if (t instanceof IOException) {
                    CommentListAdapter adapter = new CommentListAdapter(MorandiniApplication.getInstance().getDataBaseManager().getComments(articleId), CommentActivity.this, CommentActivity.this, 0);
                    commentsList.setAdapter(adapter);
                } else {
                    loading = false;
                    // currentCall is cleared only if it is still this call, so a newer request
                    // started meanwhile stays cancellable.
                    if (currentCall == call) currentCall = null;
                }
                updateListVisibility();
                call.isCanceled();
            }

            @Override
            public void onResponse(Call<ResponseComments> call, Response<ResponseComments> response) {
                handleCommentsResponse(response);
                loading = false;
                if (currentCall == call) currentCall = null;
            }
        };
    }

    /* Text watchers */

    @NonNull
    private TextWatcher textWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Unused - required by TextWatcher interface
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the programmatic setText and append of a reply
                // mention.
                updateSendButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unused - required by TextWatcher interface
            }
        };
    }
}
