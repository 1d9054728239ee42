/*
 * Retrofit interface for the four auth endpoints: fetching an account token from a common request
 * body, deleting an account, creating an export token, and consuming a restore token. The last
 * three pass their token as a query parameter. The two nested classes are the JSON shapes of the
 * export and restore responses.
 */
package com.norlanex.link.auth.api;

import com.norlanex.link.auth.model.LinkAuthToken;
import com.norlanex.link.common.request.CommonRequestBody;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthAPI {



  @POST("/auth/accounts")
  Call<LinkAuthToken> getLinkAuthToken(@Body CommonRequestBody commonRequestBody);

  @DELETE("/auth/accounts/delete")
  Call<JSONObject> authAccountDelete(@Query("link_auth_token") String linkAuthToken);

  @POST("/auth/export_tokens")
  Call<CreateExportTokenResponse> authCreateExportToken(
      @Query("link_auth_token") String linkAuthToken);

  @POST("/auth/restore_tokens/consume")
  Call<ConsumeRestoreTokenResponse> authConsumeRestoreToken(
      @Query("link_restore_token") String linkRestoreToken);

  class CreateExportTokenResponse {

    @SerializedName("link_export_token")
    private String linkExportToken;

    public String getLinkExportToken() {
      return linkExportToken;
    }
  }

  class ConsumeRestoreTokenResponse {

    @SerializedName("link_auth_token")
    private String linkAuthToken;

    public String getLinkAuthToken() {
      return linkAuthToken;
    }
  }
}
