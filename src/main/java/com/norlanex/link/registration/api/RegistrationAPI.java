package com.norlanex.link.registration.api;

import com.norlanex.link.auth.model.LinkAuthToken;
import com.norlanex.link.registration.model.RegenerateRequestBody;
import com.norlanex.link.registration.model.Registration;
import com.norlanex.link.registration.model.RegistrationDeleteRequestBody;
import com.norlanex.link.registration.model.RegistrationRequestBody;
import com.norlanex.link.registration.model.RegistrationRestoreRequestBody;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Registration API
 *
 */
public interface RegistrationAPI {
    /**
     * Post authentication data
     *
     * @param body POST Body
     * @return Registration link auth id and code
     */
    @POST("/auth/registration")
    Call<Registration> postRegistration(
            @Body RegistrationRequestBody body
    );

    /**
     * Post restoring data
     *
     * @param body POST Body
     * @return Link auth token
     */
    @POST("/auth/registration/restore")
    Call<LinkAuthToken> postRestore(
            @Body RegistrationRestoreRequestBody body
    );

    /**
     * Post delete
     *
     * @param body POST Body
     * @return result
     */
    @POST("/auth/registration/delete")
    Call<JsonObject> postDelete(
            @Body RegistrationDeleteRequestBody body
    );

    /**
     * Post regenerate
     *
     * @param body POST Body
     * @return Registration link auth id and code
     */
    @POST("/auth/registration/regenerate")
    Call<Registration> postRegenerate(
            @Body RegenerateRequestBody body
    );

    /**
     * get registration status
     *
     * @param id Link Auth ID
     * @return Registration or error
     */
    @GET("/auth/registration")
    Call<Registration> getRegistration(
            @Query("link_auth_token") String id
    );
}
