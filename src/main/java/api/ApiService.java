/*
 * Declares the portal's endpoints as Retrofit methods. The list feeds (home, articles, videos)
 * return RxJava Observables of the whole Response, so a caller checks isSuccessful itself. Detail,
 * comments, TV programme, posting and login return Calls that the caller must execute or enqueue.
 * Form posts are URL-encoded, each @Field becoming one name=value pair of the body.
 */
package api;

import com.pelrolor.model.Detail;
import com.pelrolor.model.ResponseAlert;
import com.pelrolor.model.ResponseComment;
import com.pelrolor.model.ResponseComments;
import com.pelrolor.model.ResponseFullArticles;
import com.pelrolor.model.ResponseFullVideos;
import com.pelrolor.model.ResponseHome;
import com.pelrolor.model.ResponseLogin;
import com.pelrolor.model.ResponseTvProgram;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The news portal API. JSON bodies are read with Gson, XML bodies (classes annotated with
 * Simple XML's @Root) with Simple XML; see AppModule.
 */
public interface ApiService {

    /**
     * Emits the full Response, so a non-2xx status arrives as a value with isSuccessful false;
     * transport failures still come through onError.
     */
    @GET("home")
    Observable<Response<ResponseHome>> getHome();

    @GET("articles")
    Observable<Response<ResponseFullArticles>> getFullArticles();

    /**
     * Same endpoint as getFullArticles plus a page query, e.g. page 2 requests articles?page=2.
     */
    @GET("articles")
    Observable<Response<ResponseFullArticles>> getFullArticlesPage(@Query("page") int page);

    @GET("articles")
    Observable<Response<ResponseFullArticles>> getArticles(@Query("page") int page);

    @GET("videos")
    Observable<Response<ResponseFullVideos>> getVideos(@Query("page") int page);

    @GET("tvprogram")
    Call<ResponseTvProgram> getTvProgram();

    /**
     * fetchDetail and getArticle build the same request, with nid path-encoded into article/{nid}.
     */
    @GET("article/{nid}")
    Call<Detail> fetchDetail(@Path("nid") String nid);

    @GET("article/{nid}")
    Call<Detail> getArticle(@Path("nid") String nid);

    @GET("comments/{nid}/0")
    Call<ResponseComments> getComments(@Path("nid") String nid);

    /**
     * offset fills the second path segment, so getComments is this call with offset 0.
     */
    @GET("comments/{nid}/{offset}")
    Call<ResponseComments> fetchComments(@Path("nid") String articleId, @Path("offset") int offset);

    @FormUrlEncoded
    @POST("addcomment")
    Call<ResponseComment> createComment(@Field("id") String articleId, @Field("author") String userName,
                                        @Field("description") String text, @Field("status") String status);

    /**
     * Same form as createComment plus idComment, the id of the comment being answered.
     */
    @FormUrlEncoded
    @POST("addcomment")
    Call<ResponseComment> createReply(@Field("id") String articleId, @Field("author") String userName,
                                      @Field("description") String text, @Field("idComment") int replyToCommentId,
                                      @Field("status") String status);

    @FormUrlEncoded
    @POST("alertmoderator")
    Call<ResponseAlert> reportComment(@Field("id") String commentId, @Field("token") String sessionId);

    @FormUrlEncoded
    @POST("login")
    Call<ResponseLogin> requestLogin(@Field("login") String login, @Field("password") String hashedPassword);
}
