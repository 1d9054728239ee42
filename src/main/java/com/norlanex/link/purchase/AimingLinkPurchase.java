package com.norlanex.link.purchase;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.common.AimingLinkLogger;
import com.norlanex.link.purchase.api.PurchaseApiFactory;
import com.norlanex.link.purchase.core.PurchaseCore;
import com.norlanex.link.purchase.core.PurchaseStore;
import com.norlanex.link.purchase.helper.PurchaseHelper;
import com.norlanex.link.purchase.model.ProductInfo;
import com.norlanex.link.purchase.util.Purchase;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AimingLinkPurchase {

  // Holds either the instance or the reference itself as a "null" marker.
  private static final AtomicReference<Object> instance = new AtomicReference<>();

  /**
   * One PurchaseCore per process. Building it may also create the shared AuthCore, taking that
   * class's lock while this one is held.
   */
  public static PurchaseCore getInstance() {
    Object result = instance.get();
    if (null == result) {
      synchronized (instance) {
        result = instance.get();
        if (null == result) {
          result =
              new PurchaseCore(
                  PurchaseApiFactory.create(),
                  new PurchaseHelper(),
                  AimingLinkAuth.getInstance(),
                  new PurchaseStore());
          instance.set(null != result ? result : instance);
        }
      }
    }
    return (PurchaseCore) (result == instance ? null : result);
  }

  /**
   * The listener may be null.
   */
  public static void initialize(
      @NonNull Activity activity,
      @Nullable BuyListener listener) {
    AimingLinkLogger.logMethodName();
    getInstance().initialize(activity, listener);
  }

  /**
   * An IllegalStateException from the core call reaches the caller.
   */
  public static void fetchStoreProducts(
      @NonNull Activity activity,
      @NonNull List<String> ids,
      @NonNull FetchProductsListener listener) throws IllegalStateException {
    AimingLinkLogger.logMethodName();
    getInstance().fetchStoreProducts(activity, ids, listener);
  }

  public static void buyProduct(
      @NonNull Activity activity,
      @NonNull String productId,
      @NonNull String productType,
      @NonNull String developerPayload) throws IllegalStateException {
    AimingLinkLogger.logMethodName();
    getInstance().buyProduct(activity, productId, productType, developerPayload);
  }


  /**
   * Forward the host activity's results here. The core's boolean is returned unchanged.
   */
  public static boolean onActivityResult(
      @NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    AimingLinkLogger.logMethodName();
    return getInstance().onActivityResult(activity, requestCode, resultCode, data);
  }

  /**
   * Pair this with the host activity's own onDestroy.
   */
  public static void onDestroy(@NonNull Activity activity) {
    AimingLinkLogger.logMethodName();
    getInstance().onDestroy(activity);
  }

  public static void restoreProducts(@NonNull Activity activity) throws IllegalStateException {
    AimingLinkLogger.logMethodName();
    getInstance().restoreProducts(activity);
  }

  public static void checkAvailableByAge(
      @NonNull Activity activity,
      @NonNull AvailableListenerAge listener) throws IllegalStateException {
    AimingLinkLogger.logMethodName();
    getInstance().checkAvailableByAge(activity, listener);
  }

  public static void checkAvailableBySetting(
      @NonNull Activity activity,
      @NonNull AvailableListenerSetting listener) {
    AimingLinkLogger.logMethodName();
    getInstance().checkAvailableBySetting(activity, listener);
  }

  /**
   * Unlike its neighbours, this does not log the method name.
   */
  public static void requestBirthDate(
      @NonNull Activity activity,
      @NonNull RequestBirthDateListener listener) throws IllegalStateException {
    getInstance().requestBirthDate(activity, listener);
  }

  /**
   * Same listener type as checkAvailableByAge, but this goes to a different core entry point.
   */
  public static void inputAge(
      @NonNull Activity activity,
      @NonNull AvailableListenerAge listener) {
    AimingLinkLogger.logMethodName();
    getInstance().inputAge(activity, listener);
  }



  /**
   * Callbacks report initialization, restore and purchase results. The purchase comments below set
   * the grant-then-consume order the host must follow.
   */
  public interface BuyListener {
    /**
     * 초기화화 성공.
     */
    void onInitializeSuccess();

    /**
     * 초기화 실패.
     *
     * @param errMsg 문제를 나타내는 영문 메세지.
     */
    void onInitializeFailure(@NonNull String errMsg);

    /**
     * 복원이 시작할 때 호출.
     */
    void onRestoreBegin();

    /**
     * 복원 성공. errMsg 가 null 이면 성공, 아니면 실패.
     *
     * @param result 복원의 결과.
     * @param errMsg 에러 발생시 상황을 설명하는 영문 메세지.
     * @param restoredList 복원된 아이템 목록.
     * @param consumedList 소비된 아이템 목록.
     */
    void onRestoreFinished(
        @NonNull BuyResult result,
        @Nullable String errMsg,
        @Nullable List<Purchase> restoredList,
        @Nullable List<Purchase> consumedList);

    /**
     * 구매성공. 아이템의 타입에 consumable(소모품) 인지 non_consumable(비소모품) 인지 구분되어서 호출 됨.
     * 이 호출이 완료될 때 까지, 두
     * 가지 처리를 해야 함. 1) 지급한 내용들은 원장에 기록, 2) isConsumable 이 true 인 경우에는 더이상 지급할 수 없는
     * 상태까지 지급 후, 구글플레이 서비스에 consume 을 호출.
     *
     * @param productId 구매한 상품의 아이디.
     * @param orderId google 에서 부여한 주문아이디.
     * @param purchaseToken purchase token.
     * @param quantity 구매한 상품의 수량.
     * @param receiptCollection 구입영수증 콜렉션.
     * @param isConsumable consumable 인 경우, 해당 구입건을 소비 처리하면 true, 그렇지 않은 경우 false.
     */
    void onBuySuccess(
        @NonNull String productId,
        @NonNull String orderId,
        @NonNull String purchaseToken,
        int quantity,
        @NonNull JsonObject receiptCollection,
        boolean isConsumable);

    /**
     * 구매 실패.
     *
     * @param result 구매 진행시 결과를 나타냄.
     * @param errMsg 구매가 진행 중 문제 발생하는 상황을 설명하는 영문 메세지.
     */
    void onBuyFailure(@NonNull BuyResult result, @Nullable String errMsg);
  }



  /**
   * Only year and month are delivered; there is no day.
   */
  public interface RequestBirthDateListener {
    void onSuccess(int year, int month);
    void onFailure(RequestBirthDateResult reason, String errorMessage);
  }



  public interface FetchProductsListener {
    void onSuccess(@NonNull List<ProductInfo> products);

    /**
     * errorMessage may be null.
     */
    void onFailure(@Nullable String errorMessage);
  }



  public interface AvailableListenerAge {
    void onResult(@NonNull AvailableResultAge availableResult);
  }



  public interface AvailableListenerSetting {
    void onResult(@NonNull AvailableResultSetting result);
  }



  public enum RequestBirthDateResult {
    // 네트워크 오류.
    ERROR_NETWORK,
    // 정상적이지 않은 응답.
    ERROR_SERVER,
    // 그외의 오류들.
    ERROR_UNKNOWN,
    // 등록되어 있지 않음.
    ERROR_NOT_REGISTERED,
    // 링크 유저를 찾을 수 없음.
    ERROR_LINK_USER_NOT_FOUND,
  }



  /**
   * RESTORE_FINISHED is the one value here that is not an error, so test it before treating a
   * result as a failure.
   */
  public enum BuyResult {
    // 네트워크 오류.
    ERROR_NETWORK,
    // 정상적이지 않은 응답.
    ERROR_INVALID_RESPONSE,
    // 링크 유저를 찾을 수 없음.
    ERROR_LINK_USER_NOT_FOUND,
    // 구입 아이템을 찾을 수 없음.
    ERROR_NOT_FOUND,
    // 구매 오류 (영수증 검증에 문제가 있음).
    ERROR_INCORRECT_RECEIPT,
    // 중복 요청.
    ERROR_RETRY_LIMIT_EXCEEDED,
    // 서버를 일시 정지하여 구매가 불가능함.
    ERROR_LINK_SERVER_PURCHASE_DISABLED,
    // 게임 서버에 영수증 전달 실패.
    ERROR_GAME_SERVER_DELIVER_FAILED,
    // TotalBilling의 상태가 정상적이지 않음.
    ERROR_EXTERNAL_SERVICE_UNAVAILABLE,
    // 사용자 구매 취소.
    ERROR_USER_CANCELED,
    // Google 구매 실패.
    ERROR_GOOGLE_PURCHASE_FAILURE,
    // 개발자가 임의로 만드는 페이로드에 문제가 있음.
    ERROR_INVALID_PAYLOAD,
    // consume 에러.
    ERROR_CONSUME_FAILURE,
    // 알려져 있지 않은 에러.
    ERROR_UNKNOWN,
    // 복원에서 구글 서버에서 제품 정보을 얻어오지 못함.
    ERROR_INVENTORY_FAILURE_FOR_RESTORE,
    // 복원할 필요가 없음 (SKU 리스트가 비어있습니다).
    ERROR_NO_NEED_TO_RESTORE,
    // 로컬 삭제 후, 다른 계정으로 link에 로그인하여 복원 실패.
    ERROR_DIFFERENT_LINK_AUTH_TOKEN,
    // 복원 완료.
    RESTORE_FINISHED,
    // 프로세스 충돌.
    ERROR_PROCESS_CONFLICTED,
  }



  /**
   * AVAILABLE is the only value that allows purchase; every other value blocks it or reports an
   * error.
   */
  public enum AvailableResultSetting {
    // 프로파일이 보호되고 있음.
    UNAVAILABLE_RESTRICTED_PROFILE,
    // 네트워크 오류.
    ERROR_NETWORK,
    // 정상적이지 않은 응답.
    ERROR_SERVER,
    // 그외의 오류들.
    ERROR_UNKNOWN,
    // 게임에서(클라이언트 세팅) 구매가 막혀있음.
    UNAVAILABLE_SERVER_SETTING,
    // 구매 가능.
    AVAILABLE,
  }



  /**
   * Both AVAILABLE and REGISTERED are non-error outcomes. The UNAVAILABLE_ values block purchase
   * without being failures.
   */
  public enum AvailableResultAge {
    // 네트워크 오류.
    ERROR_NETWORK,
    // 정상적이지 않은 응답.
    ERROR_SERVER,
    // 링크 유저를 찾을 수 없음.
    ERROR_LINKUSER_NOT_FOUND,
    // 그외의 오류들.
    ERROR_UNKNOWN,
    // 만 13세 미만으로 가입한 어린이.
    UNAVAILABLE_CHILD_WITHOUT_PARENT,
    // 사용자 구매 취소.
    UNAVAILABLE_CANCELED,
    // 구매 가능.
    AVAILABLE,
    // 만 13세 미만 보호자와 함께 가입 가능한 어린이.
    REGISTERED,
  }
}
