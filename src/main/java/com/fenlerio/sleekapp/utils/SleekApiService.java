/*
 * Declares the remote HTTP API as a Retrofit interface, with one POST method per endpoint.
 * Retrofit builds the implementation, and each method returns a Call that the caller runs with
 * execute or enqueue. Every method except the hotspot lookup sends the X-TLK-Timestamp,
 * X-TLK-DeveloperSid and X-TLK-Hash headers. The AccountHolderService methods also send an
 * X-TLK-Token header, while the PublicService and AuthenticationService methods do not. Request
 * bodies are raw okhttp3 RequestBody objects, so callers must serialize and set the content type
 * themselves. Only the response side is converted into the model classes.
 */
package com.fenlerio.sleekapp.utils;

import com.fenlerio.sleekapp.model.AddAccountHolderHotspotResponse;
import com.fenlerio.sleekapp.model.AddShopOrderResponse;
import com.fenlerio.sleekapp.model.AllocateVoucherResponse;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.EmergencyEventsResponse;
import com.fenlerio.sleekapp.model.GetAccountHolderResponse;
import com.fenlerio.sleekapp.model.GetEmergencyContactResponse;
import com.fenlerio.sleekapp.model.GetIncidentAlertsResponse;
import com.fenlerio.sleekapp.model.GetTripsResponse;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.LoginWithIdentifierResponse;
import com.fenlerio.sleekapp.model.NearByHotspot;
import com.fenlerio.sleekapp.model.RegistrationResponse;
import com.fenlerio.sleekapp.model.SOSAlertSettings;
import com.fenlerio.sleekapp.model.ShopProductsWifiResponse;
import com.fenlerio.sleekapp.model.ShopPromoCodeResponse;
import com.fenlerio.sleekapp.model.SosAlertsAndVouchersResponse;
import com.fenlerio.sleekapp.model.UpdatePasswordResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SleekApiService {

    //1.(PublicService.svc/GetShopProductsWiFi)
    @POST("PublicService.svc/GetShopProductsWiFi")
    Call<ShopProductsWifiResponse> getShopProductsWiFi(@Header("X-TLK-Timestamp") String timestamp,
                                                       @Header("X-TLK-DeveloperSid") String developerSid,
                                                       @Header("X-TLK-Hash") String hash,
                                                       @Body okhttp3.RequestBody body);

    //2.(AuthenticationService.svc/LoginExtended)
    @POST("AuthenticationService.svc/LoginExtended")
    Call<LoginResponse> loginExtended(@Header("X-TLK-Timestamp") String timestamp,
                                      @Header("X-TLK-DeveloperSid") String developerSid,
                                      @Header("X-TLK-Hash") String hash, @Body okhttp3.RequestBody body);

    //3.(PublicService.svc/AddAccountHolder)
    @POST("PublicService.svc/AddAccountHolder")
    Call<RegistrationResponse> addAccountHolder(@Header("X-TLK-Timestamp") String timestamp,
                                                @Header("X-TLK-DeveloperSid") String developerSid,
                                                @Header("X-TLK-Hash") String hash,
                                                @Body okhttp3.RequestBody body);

    //4.(PublicService.svc/ValidateRegistrationPromoCode)
    @POST("PublicService.svc/ValidateRegistrationPromoCode")
    Call<BaseResponse> validatePromoCode(@Header("X-TLK-Timestamp") String timestamp,
                                         @Header("X-TLK-DeveloperSid") String developerSid,
                                         @Header("X-TLK-Hash") String hash,
                                         @Body okhttp3.RequestBody body);

    //5.(AccountHolderService.svc/GetAccountHolderEmergencyEvents)
    @POST("AccountHolderService.svc/GetAccountHolderEmergencyEvents")
    Call<EmergencyEventsResponse> getEmergencyEvents(@Header("X-TLK-Timestamp") String timestamp,
                                                     @Header("X-TLK-DeveloperSid") String developerSid,
                                                     @Header("X-TLK-Hash") String hash,
                                                     @Header("X-TLK-Token") String token,
                                                     @Body okhttp3.RequestBody body);

    //6.(AccountHolderService.svc/GetAccountHolderSosAlertSettings)
    @POST("AccountHolderService.svc/GetAccountHolderSosAlertSettings")
    Call<SOSAlertSettings> getSosAlertSettings(@Header("X-TLK-Timestamp") String timestamp,
                                               @Header("X-TLK-DeveloperSid") String developerSid,
                                               @Header("X-TLK-Hash") String hash,
                                               @Header("X-TLK-Token") String token,
                                               @Body okhttp3.RequestBody body);

    //7.(AccountHolderService.svc/UpdateAccountHolderSosAlertSettings)
    @POST("AccountHolderService.svc/UpdateAccountHolderSosAlertSettings")
    Call<BaseResponse> updateSosAlertSettings(@Header("X-TLK-Timestamp") String timestamp,
                                              @Header("X-TLK-DeveloperSid") String developerSid,
                                              @Header("X-TLK-Hash") String hash,
                                              @Header("X-TLK-Token") String token,
                                              @Body okhttp3.RequestBody body);

    //8.(AccountHolderService.svc/GetAccountHolderIncidentAlerts)
    @POST("AccountHolderService.svc/GetAccountHolderIncidentAlerts")
    Call<GetIncidentAlertsResponse> getAccountHolderIncidentAlerts(@Header("X-TLK-Timestamp") String timestamp,
                                                                   @Header("X-TLK-DeveloperSid") String developerSid,
                                                                   @Header("X-TLK-Hash") String hash,
                                                                   @Header("X-TLK-Token") String token,
                                                                   @Body okhttp3.RequestBody body);

    //9.(AccountHolderService.svc/UpdateEmergencyStatus)
    @POST("AccountHolderService.svc/UpdateEmergencyStatus")
    Call<BaseResponse> updateEmergencyStatus(@Header("X-TLK-Timestamp") String timestamp,
                                             @Header("X-TLK-DeveloperSid") String developerSid,
                                             @Header("X-TLK-Hash") String hash,
                                             @Header("X-TLK-Token") String token,
                                             @Body okhttp3.RequestBody body);


    //10.(AccountHolderService.svc/GetWiFiSubscriptionsAndVouchers)
    @POST("AccountHolderService.svc/GetWiFiSubscriptionsAndVouchers")
    Call<GetWiFiSubscriptionsResponse> getWiFiSubscriptionsAndVouchers(@Header("X-TLK-Timestamp") String timestamp,
                                                                       @Header("X-TLK-DeveloperSid") String developerSid,
                                                                       @Header("X-TLK-Hash") String hash,
                                                                       @Header("X-TLK-Token") String token,
                                                                       @Body okhttp3.RequestBody body);

    //11.(AccountHolderService.svc/GetSosAlertSubscriptionsAndVouchers)
    @POST("AccountHolderService.svc/GetSosAlertSubscriptionsAndVouchers")
    Call<SosAlertsAndVouchersResponse> getSosAlertsAndVouchers(@Header("X-TLK-Timestamp") String timestamp,
                                                               @Header("X-TLK-DeveloperSid") String developerSid,
                                                               @Header("X-TLK-Hash") String hash,
                                                               @Header("X-TLK-Token") String token,
                                                               @Body okhttp3.RequestBody body);

    //12.(AccountHolderService.svc/ActivateSosAlertSubscription)
    @POST("AccountHolderService.svc/ActivateSosAlertSubscription")
    Call<BaseResponse> activateSosAlertSubscription(@Header("X-TLK-Timestamp") String timestamp,
                                                    @Header("X-TLK-DeveloperSid") String developerSid,
                                                    @Header("X-TLK-Hash") String hash,
                                                    @Header("X-TLK-Token") String token,
                                                    @Body okhttp3.RequestBody body);

    //13.(AccountHolderService.svc/AddAccountHolderHotspot)
    @POST("AccountHolderService.svc/AddAccountHolderHotspot")
    Call<AddAccountHolderHotspotResponse> addAccountHolderHotspot(@Header("X-TLK-Timestamp") String timestamp,
                                                                  @Header("X-TLK-DeveloperSid") String developerSid,
                                                                  @Header("X-TLK-Hash") String hash,
                                                                  @Header("X-TLK-Token") String token,
                                                                  @Body okhttp3.RequestBody body);

    //14.(AccountHolderService.svc/UpdatePassword)
    @POST("AccountHolderService.svc/UpdatePassword")
    Call<UpdatePasswordResponse> updatePassword(@Header("X-TLK-Timestamp") String timestamp,
                                                @Header("X-TLK-DeveloperSid") String developerSid,
                                                @Header("X-TLK-Hash") String hash,
                                                @Header("X-TLK-Token") String token,
                                                @Body okhttp3.RequestBody body);


    //15.(PublicService.svc/ResetPassword)
    @POST("PublicService.svc/ResetPassword")
    Call<RegistrationResponse> resetPassword(@Header("X-TLK-Timestamp") String timestamp,
                                             @Header("X-TLK-DeveloperSid") String developerSid,
                                             @Header("X-TLK-Hash") String hash,
                                             @Body okhttp3.RequestBody body);

    //16.(AccountHolderService.svc/AddAccountHolderLocation)
    @POST("AccountHolderService.svc/AddAccountHolderLocation")
    Call<RegistrationResponse> addAccountHolderLocation(@Header("X-TLK-Timestamp") String timestamp,
                                                        @Header("X-TLK-DeveloperSid") String developerSid,
                                                        @Header("X-TLK-Hash") String hash,
                                                        @Header("X-TLK-Token") String token,
                                                        @Body okhttp3.RequestBody body);

    //17.(AccountHolderService.svc/UpdateAccountHolder)
    @POST("AccountHolderService.svc/UpdateAccountHolder")
    Call<RegistrationResponse> updateAccountHolder(@Header("X-TLK-Timestamp") String timestamp,
                                                   @Header("X-TLK-DeveloperSid") String developerSid,
                                                   @Header("X-TLK-Hash") String hash,
                                                   @Header("X-TLK-Token") String token,
                                                   @Body okhttp3.RequestBody body);


    //18.(AccountHolderService.svc/UpdateWiFiSubscription)
    @POST("AccountHolderService.svc/UpdateWiFiSubscription")
    Call<RegistrationResponse> updateWiFiSubscription(@Header("X-TLK-Timestamp") String timestamp,
                                                      @Header("X-TLK-DeveloperSid") String developerSid,
                                                      @Header("X-TLK-Hash") String hash,
                                                      @Header("X-TLK-Token") String token,
                                                      @Body okhttp3.RequestBody body);

    //19.(AccountHolderService.svc/AllocateVoucherCode)
    @POST("AccountHolderService.svc/AllocateVoucherCode")
    Call<AllocateVoucherResponse> allocateVoucher(@Header("X-TLK-Timestamp") String timestamp,
                                                  @Header("X-TLK-DeveloperSid") String developerSid,
                                                  @Header("X-TLK-Hash") String hash,
                                                  @Header("X-TLK-Token") String token,
                                                  @Body okhttp3.RequestBody body);


    //20.(AccountHolderService.svc/AddEmergencyContact)
    @POST("AccountHolderService.svc/AddEmergencyContact")
    Call<BaseResponse> addEmergencyContact(@Header("X-TLK-Timestamp") String timestamp,
                                           @Header("X-TLK-DeveloperSid") String developerSid,
                                           @Header("X-TLK-Hash") String hash,
                                           @Header("X-TLK-Token") String token,
                                           @Body okhttp3.RequestBody body);

    //21.(AccountHolderService.svc/GetEmergencyContacts)
    @POST("AccountHolderService.svc/GetEmergencyContacts")
    Call<GetEmergencyContactResponse> getEmergencyContacts(@Header("X-TLK-Timestamp") String timestamp,
                                                           @Header("X-TLK-DeveloperSid") String developerSid,
                                                           @Header("X-TLK-Hash") String hash,
                                                           @Header("X-TLK-Token") String token,
                                                           @Body okhttp3.RequestBody body);

    //22.(AccountHolderService.svc/GetTrips)
    @POST("AccountHolderService.svc/GetTrips")
    Call<GetTripsResponse> getTrips(@Header("X-TLK-Timestamp") String timestamp,
                                    @Header("X-TLK-DeveloperSid") String developerSid,
                                    @Header("X-TLK-Hash") String hash,
                                    @Header("X-TLK-Token") String token,
                                    @Body okhttp3.RequestBody body);

    //23.(AccountHolderService.svc/AddTrip)
    @POST("AccountHolderService.svc/AddTrip")
    Call<BaseResponse> addTrip(@Header("X-TLK-Timestamp") String timestamp,
                                    @Header("X-TLK-DeveloperSid") String developerSid,
                                    @Header("X-TLK-Hash") String hash,
                                    @Header("X-TLK-Token") String token,
                                    @Body okhttp3.RequestBody body);

    //24.(AccountHolderService.svc/UpdateTrip)
    @POST("AccountHolderService.svc/UpdateTrip")
    Call<BaseResponse> updateTrip(@Header("X-TLK-Timestamp") String timestamp,
                               @Header("X-TLK-DeveloperSid") String developerSid,
                               @Header("X-TLK-Hash") String hash,
                               @Header("X-TLK-Token") String token,
                               @Body okhttp3.RequestBody body);


    //25.(AccountHolderService.svc/UpdateEmergencyContact)
    @POST("AccountHolderService.svc/UpdateEmergencyContact")
    Call<BaseResponse> updateEmergencyContact(@Header("X-TLK-Timestamp") String timestamp,
                                              @Header("X-TLK-DeveloperSid") String developerSid,
                                              @Header("X-TLK-Hash") String hash,
                                              @Header("X-TLK-Token") String token,
                                              @Body okhttp3.RequestBody body);

    //26.(AccountHolderService.svc/DeleteTrip)
    @POST("AccountHolderService.svc/DeleteTrip")
    Call<BaseResponse> deleteTrip(@Header("X-TLK-Timestamp") String timestamp,
                                  @Header("X-TLK-DeveloperSid") String developerSid,
                                  @Header("X-TLK-Hash") String hash,
                                  @Header("X-TLK-Token") String token,
                                  @Body okhttp3.RequestBody body);

    //27.(AccountHolderService.svc/GetAccountHolder)
    @POST("AccountHolderService.svc/GetAccountHolder")
    Call<GetAccountHolderResponse> getAccountHolder(@Header("X-TLK-Timestamp") String timestamp,
                                                    @Header("X-TLK-DeveloperSid") String developerSid,
                                                    @Header("X-TLK-Hash") String hash,
                                                    @Header("X-TLK-Token") String token,
                                                    @Body okhttp3.RequestBody body);

    //28.(AccountHolderService.svc/ValidateShopPromoCode)
    @POST("AccountHolderService.svc/ValidateShopPromoCode")
    Call<ShopPromoCodeResponse> validateShopPromoCode(@Header("X-TLK-Timestamp") String timestamp,
                                             @Header("X-TLK-DeveloperSid") String developerSid,
                                             @Header("X-TLK-Hash") String hash,
                                             @Header("X-TLK-Token") String token,
                                             @Body okhttp3.RequestBody body);


    //29.(AccountHolderService.svc/AddShopOrder)
    @POST("AccountHolderService.svc/AddShopOrder")
    Call<AddShopOrderResponse> addShopOrder(@Header("X-TLK-Timestamp") String timestamp,
                                             @Header("X-TLK-DeveloperSid") String developerSid,
                                             @Header("X-TLK-Hash") String hash,
                                             @Header("X-TLK-Token") String token,
                                             @Body okhttp3.RequestBody body);

     //30.(PublicService.svc/GetShopProductsSosAlert)
     @POST("PublicService.svc/GetShopProductsSosAlert")
     Call<ShopProductsWifiResponse> getSosAlerts(@Header("X-TLK-Timestamp") String timestamp,
                                                        @Header("X-TLK-DeveloperSid") String developerSid,
                                                        @Header("X-TLK-Hash") String hash,
                                                        @Body okhttp3.RequestBody body);

     //31.(PublicService.svc/GetIncidentAlerts)
     @POST("PublicService.svc/GetIncidentAlerts")
     Call<GetIncidentAlertsResponse> getIncidentAlerts(@Header("X-TLK-Timestamp") String timestamp,
                                            @Header("X-TLK-DeveloperSid") String developerSid,
                                            @Header("X-TLK-Hash") String hash,
                                            @Body okhttp3.RequestBody body);

     //32.(Hotspot List)
     @POST("v4/getnearbyhotspots")
     Call<List<NearByHotspot>> getNearByHotspot(@Query("lat") double lat,
                                                @Query("lng") double lng,
                                                @Query("api_key") String apikey,
                                                @Query("miles") double miles,
                                                @Query("limit") int limit);

     //33.(AuthenticationService.svc/LoginWithIdentifierExtended)
     @POST("AuthenticationService.svc/LoginWithIdentifierExtended")
     Call<LoginWithIdentifierResponse> loginWithIdentifier(@Header("X-TLK-Timestamp") String timestamp,
                                                           @Header("X-TLK-DeveloperSid") String developerSid,
                                                           @Header("X-TLK-Hash") String hash,
                                                           @Body okhttp3.RequestBody body);
}
