package com.norlanex.link.purchase.api;

import com.norlanex.link.purchase.model.LinkOrderId;
import com.norlanex.link.purchase.model.PurchaseAge;
import com.norlanex.link.purchase.model.PurchaseAgesRequestBody;
import com.norlanex.link.purchase.model.PurchaseBirthdate;
import com.norlanex.link.purchase.model.PurchaseOrderIdRequestBody;
import com.norlanex.link.purchase.model.PurchaseOrdersRequestBody;
import com.norlanex.link.purchase.model.PurchaseOrdersResponse;
import com.norlanex.link.purchase.model.PurchaseStatus;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Purchase API
 */
public interface PurchaseAPI {
    /**
     * Get an age
     *
     * @param id Link Auth ID
     * @return Purchase Age
     */
    @GET("/purchase/ages/child")
    Call<PurchaseAge> getPurchaseAgesChild(
            @Query("link_auth_token") String id
    );

    /**
     * Get a status
     *
     * @return Purchase Status
     */
    @GET("/purchase/status")
    Call<PurchaseStatus> getPurchaseStatus(
    );

    /**
     * Post expected age
     *
     * @param body POST Body
     * @return Purchase Ages
     */
    @POST("/purchase/ages")
    Call<PurchaseAge> postPurchaseAges(
            @Body PurchaseAgesRequestBody body
    );

    /**
     * Get the age calculated from an estimated date of birth
     *
     * @param id Link Auth ID
     * @return Purchase Birthdate
     */
    @GET("/purchase/ages/birth_date")
    Call<PurchaseBirthdate> getAgeBirthdate(
            @Query("link_auth_token") String id
    );

    /**
     * Post the order ID
     *
     * @param body POST Body
     * @return Link Order ID
     */
    @POST("/purchase/orders/identifier")
    Call<LinkOrderId> postPurchaseOrdersIdentifier(
            @Body PurchaseOrderIdRequestBody body
    );


    /**
     * Posts a purchase order. The reply is mapped into PurchaseOrdersResponse: result, world_name,
     * the game_info string sent by the client, the purchased points, and the balance as raw JSON.
     * The request body's fields are defined by PurchaseOrdersRequestBody.
     */
    @POST("/purchase/orders")
    Call<PurchaseOrdersResponse> postPurchaseOrders(
            @Body PurchaseOrdersRequestBody body
    );

}
