/*
 * Declares the web-service endpoints as a Retrofit interface, which RestAdapterProvider turns into
 * a working client. Every endpoint except getAuth takes a hash as its first path segment. Other
 * identifiers also go into the path; Retrofit URL-encodes them and rejects a null value. Many
 * endpoints come in two forms on the same path: a Call, run with execute or enqueue, and an
 * Observable, adapted by the RxJava factory and sent only when subscribed. Uploads are multipart:
 * entities are passed as prebuilt RequestBody parts, and files as part maps whose keys become the
 * part names.
 */
package com.telretor.foxinteraction.retrofit.api;

import com.telretor.foxinteraction.retrofit.entities.callback.SetInteractionsSummaryCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.checkdynamicduplicity.CheckDynamicDuplicityCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.getauth.GetAuthCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.getfilechunkstatus.GetFileChunkStatusCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.getinteraction.GetInteractionCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.getinteractiondatareference.GetInteractionDataReferenceCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.getinteractionmodel.GetInteractionModelCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.getsystemtablefieldinteraction.GetSystemTableFieldInteractionCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.joinfilechunks.JoinFileChunksCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.setdocument.SetDocumentCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.setinteraction.SetInteractionCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.setinteractiongeolocation.SetInteractionGeolocationCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.setinteractionitemresponse.SetInteractionItemResponseCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.uploadfilechunk.UploadFileChunkCallback;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import rx.Observable;

/**
 * getAuth is the one form-encoded call: the password travels in the request body, while the email,
 * imei and token sit in the path. The chunk endpoints share a sha256 path key, and joinFileChunks
 * sends a hashList part along with the expected final hash. setDocumentUploadedInChunks hits the
 * same setDocument path as the direct upload, but sends fileUploadedInChunks and originalFilename
 * parts in place of the file part map. Boolean and Integer path values are sent as strings; for
 * example, syncAll true becomes the segment true.
 */
public interface Api {

    /**
     * Get authentication from email / password
     */
    @FormUrlEncoded
    @POST("getAuth/{email}/{imei}/{tokenFCM}")
    Call<GetAuthCallback> getAuth(
            @Path("email") String email,
            @Field("password") String password,
            @Path("imei") String imei,
            @Path("tokenFCM") String tokenFCM
    );


    /**
     * Get Interaction List
     */
    @GET("getInteraction/{hash}/{syncAll}")
    Call<GetInteractionCallback> getInteraction(
            @Path("hash") String hash,
            @Path("syncAll") Boolean syncAll
    );

    /**
     * Get Interaction List Async
     */
    @GET("getInteraction/{hash}/{syncAll}")
    Observable<GetInteractionCallback> getInteractionAsync(
            @Path("hash") String hash,
            @Path("syncAll") Boolean syncAll
    );

    /**
     * Get Interaction Model
     */
    @GET("getInteractionModel/{hash}")
    Call<GetInteractionModelCallback> getInteractionModel(
            @Path("hash") String hash
    );

    /**
     * Get Interaction Model Async
     */
    @GET("getInteractionModel/{hash}")
    Observable<GetInteractionModelCallback> getInteractionModelAsync(
            @Path("hash") String hash
    );

    /**
     * Get SystemTableField to Identifier
     */
    @GET("getIdentifierValues/{hash}")
    Call<GetSystemTableFieldInteractionCallback> getSystemTableFieldsInteraction(
            @Path("hash") String hash
    );


    /**
     * Get SystemTableField to Identifier Async
     */
    @GET("getIdentifierValues/{hash}")
    Observable<GetSystemTableFieldInteractionCallback> getSystemTableFieldsInteractionAsync(
            @Path("hash") String hash
    );


    /**
     * Get Interaction Data Reference
     */
    @GET("getInteractionDataReference/{hash}")
    Call<GetInteractionDataReferenceCallback> getInteractionDataReference(
            @Path("hash") String hash
    );

    /**
     * Get Interaction Data Reference Async
     */
    @GET("getInteractionDataReference/{hash}")
    Observable<GetInteractionDataReferenceCallback> getInteractionDataReferenceAsync(
            @Path("hash") String hash
    );


    /**
     * Set Interaction using POST
     */
    @Multipart
    @POST("setInteraction/{hash}")
    Call<SetInteractionCallback> setInteraction(
            @Path("hash") String hash,
            @Part("interaction") RequestBody interaction
    );

    /**
     * Set Interaction using POST
     */
    @Multipart
    @POST("setInteraction/{hash}")
    Observable<SetInteractionCallback> setInteractionAsync(
            @Path("hash") String hash,
            @Part("interaction") RequestBody interaction
    );


    /**
     * Set InteractionItemResponse using POST
     */
    @Multipart
    @POST("setInteractionItemResponse/{hash}")
    Call<SetInteractionItemResponseCallback> setInteractionItemResponse(
            @Path("hash") String hash,
            @Part("interactionItemResponse") RequestBody interactionItemResponse,
            @Part("interactionItem") RequestBody interactionItem
    );

    /**
     * Set InteractionItemResponse Async
     */
    @Multipart
    @POST("setInteractionItemResponse/{hash}")
    Observable<SetInteractionItemResponseCallback> setInteractionItemResponseAsync(
            @Path("hash") String hash,
            @Part("interactionItemResponse") RequestBody interactionItemResponse,
            @Part("interactionItem") RequestBody interactionItem
    );

    /**
     * Upload file
     */
    @Multipart
    @POST("setDocument/{hash}")
    Call<SetDocumentCallback> setDocument(
            @Path("hash") String hash,
            @Part("document") RequestBody document,
            @PartMap Map<String, RequestBody> file,
            @Part("interactionItem") RequestBody interactionItem
    );

    /**
     * Upload file Async
     */
    @Multipart
    @POST("setDocument/{hash}")
    Observable<SetDocumentCallback> setDocumentAsync(
            @Path("hash") String hash,
            @Part("document") RequestBody document,
            @PartMap Map<String, RequestBody> file,
            @Part("interactionItem") RequestBody interactionItem
    );

    /**
     * Get File Chunk Status
     */
    @GET("getFileChunkStatus/{hash}/{sha256}")
    Call<GetFileChunkStatusCallback> getFileChunkStatus(
            @Path("hash") String hash,
            @Path("sha256") String sha256
    );

    /**
     * Upload File Chunks
     */
    @Multipart
    @POST("uploadFileChunk/{hash}/{sha256}")
    Call<UploadFileChunkCallback> uploadFileChunk(
            @Path("hash") String hash,
            @Path("sha256") String sha256,
            @PartMap Map<String, RequestBody> file
            );


    /**
     * Join File Chunks
     */
    @Multipart
    @POST("joinFileChunks/{hash}/{expectedFinalFileHash}")
    Call<JoinFileChunksCallback> joinFileChunks(
            @Path("hash") String hash,
            @Path("expectedFinalFileHash") String expectedFinalFileHash,
            @Part("hashList") RequestBody hashList
    );


    /**
     * Send Document - WITH ADVANCED UPLOAD
     */

    @Multipart
    @POST("setDocument/{hash}")
    Call<SetDocumentCallback> setDocumentUploadedInChunks(
            @Path("hash") String hash,
            @Part("document") RequestBody document,
            @Part("fileUploadedInChunks") RequestBody fileUploadedInChunks,
            @Part("originalFilename") String originalFilename,
            @Part("interactionItem") RequestBody interactionItem
    );


    /**
     * Set InteractionGeolocation using POST
     */
    @Multipart
    @POST("setInteractionGeolocation/{hash}")
    Call<SetInteractionGeolocationCallback> setInteractionGeolocation(
            @Path("hash") String hash,
            @Part("interactionGeolocation") RequestBody interactionGeolocation
    );


    /**
     * Set InteractionGeolocation Async
     */
    @Multipart
    @POST("setInteractionGeolocation/{hash}")
    Observable<SetInteractionGeolocationCallback> setInteractionGeolocationAsync(
            @Path("hash") String hash,
            @Part("interactionGeolocation") RequestBody interactionGeolocation
    );

    /**
     * Add Interactions Summary to Queue
     */
    @Multipart
    @POST("addInteractionsToQueue/{hash}")
    Call<SetInteractionsSummaryCallback> setInteractionsSummary(
            @Path("hash") String hash,
            @Part("interactionList") RequestBody interactionList
    );

    /**
     * Check Dynamic Duplicity
     */
    @GET("checkDynamicDuplicity/{hash}/{id_funcao}/{identificador_principal}/{identificador_2}/{identificador_3}")
    Call<CheckDynamicDuplicityCallback> checkDynamicDuplicity(
            @Path("hash") String hash,
            @Path("id_funcao") Integer id_funcao,
            @Path("identificador_principal") String identificador_principal,
            @Path("identificador_2") String identificador_2,
            @Path("identificador_3") String identificador_3
    );

}
