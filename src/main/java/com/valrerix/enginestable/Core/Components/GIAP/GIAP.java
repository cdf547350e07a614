/*
 * Wraps the Play Billing client for one-time in-app products: it connects, loads product details
 * in the order of ProductDic.productItemList, launches purchase flows and processes completed
 * purchases. Purchases arrive both from the client's update listener and from queryPurchases, and
 * each PURCHASED one flows through handlePurchaseList into handleNewPurchase, which records it,
 * posts it to the backend and credits coins locally. A successful post, or the server's
 * already-processed error, leads to consume, which retries up to MAX_CONSUME_TRIES times. initAPI
 * must run first, because the other billing calls use the client it builds. The connected flag,
 * the product list and the purchase list are shared state updated from the billing callbacks.
 */
package com.valrerix.enginestable.Core.Components.GIAP;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GIAP {

    /**
     * Set only by the billing setup and disconnect callbacks; connect and downloadProductList
     * decide whether to reconnect based on it.
     */
    private boolean connected = false;

    private BillingClient billingClient;
    /**
     * Created lazily by getProductList, refilled by downloadProductList and then reordered in
     * place by orderProductList.
     */
    private List<Product> productList;
    /**
     * Purchases handled in this session, searched by token when a consume response arrives;
     * handleNewPurchase appends without checking for an existing token, so searchPurchase returns
     * the first match.
     */
    private List<IPPurchase> purchases;
    /**
     * Response code of the last failed setup; it stays 0 until a setup fails and a later success
     * does not reset it.
     */
    private int errorCode;

    /**
     * One cap shared by consume attempts and server send attempts for each purchase.
     */
    private final static int MAX_CONSUME_TRIES = 5;

    /**
     * Builds the billing client and starts connecting; connect, queryPurchases, startBuy and the
     * others that use billingClient need this to have run. The connect callbacks are empty here
     * because a successful setup already triggers queryPurchases.
     */
    public void initAPI(Context terrainContext){
        billingClient = BillingClient
                .newBuilder(terrainContext)
                .setListener(new PurchasesUpdatedListener() {
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purc) {
                        // Updates with a non-OK code or a null list are dropped. Purchases from a
                        // flow are handled with the context from Main.pageToMainListener, not with
                        // terrainContext.
                        if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purc != null) {
                            handlePurchaseList(Main.pageToMainListener.getContext(), purc);
                        }
                    }
                }).enablePendingPurchases().build();

        connect(terrainContext, new ConnectListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Does nothing when already connected, and connectListener is then never called; callers that
     * rely on the callback must check isConnected first.
     */
    public void connect(final Context terrainContext, final ConnectListener connectListener){
        if(!connected) {
            log("CONNECTING GIAP");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult response) {
                    log("GIAP RESPONSE " + response.getResponseCode());
                    if (response.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        log("BillingClient connected successfully");
                        connected = true;
                        // Every successful setup, reconnects included, re-queries owned purchases
                        // before notifying the caller.
                        onConnected(terrainContext);
                        connectListener.onSuccess();


                    } else {
                        errorCode = response.getResponseCode();
                        connected = false;
                        log("BillingClient connected error: " + response.getResponseCode());
                        connectListener.onError();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    log("BillingClient disconnected");
                    connected = false;
                }
            });
        }
    }

    private void onConnected(final Context terrainContext){
        queryPurchases(terrainContext);
    }

    /**
     * Fetches owned one-time products, and results go through the same handlePurchaseList path as
     * fresh purchases, so purchases left unconsumed from earlier sessions are sent and consumed
     * again.
     */
    public void queryPurchases(final Context terrainContext){
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener(){
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    log("QueryPurchases result success " + purchases.size());
                    handlePurchaseList(terrainContext, purchases);
                }
            }
        });
    }

    /**
     * Three cases: when not connected it connects and calls itself again on success; when
     * connected with an empty list it queries details; otherwise it reports the cached list at
     * once. A failed connection calls no callback, so downloadListener does not fire then.
     */
    public void downloadProductList(final Context terrainContext, final DownloadListener downloadListener){
        if(!isConnected() || productList == null || productList.isEmpty()) {
            if (!isConnected()) {

                connect(terrainContext, new ConnectListener() {
                    @Override
                    public void onSuccess() {
                        downloadProductList(terrainContext, downloadListener);
                    }

                    @Override
                    public void onError() {

                    }
                });


            } else {

                // This local list shadows the productList field and holds query parameters built
                // from ProductDic codes, not Product objects.
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                for (ProductItem item : ProductDic.productItemList) {
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(item.getCode())
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build()
                    );
                }

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

                log("requesting product list");

                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        // On a non-OK result the previous list is kept, still reordered and the
                        // listener still fires, so callers must check getProductList for
                        // emptiness.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            log("Getting product list result success (" + list.size() + ")");
                            getProductList().clear();
                            for (ProductDetails details : list) {
                                log("Adding product " + details.getTitle());
                                getProductList().add(new Product(details));
                            }

                        }

                        // Reorders into ProductDic order and drops any returned product whose id
                        // is not in ProductDic.
                        orderProductList();

                        if(downloadListener != null){
                            downloadListener.OnFinish();
                        }
                    }
                });

                // Runs right after the async details request, not after its response, so the two
                // callbacks can arrive in either order.
                queryPurchases(terrainContext);
            }

        } else {
            // Product list already loaded
            downloadListener.OnFinish();
        }
    }

    /**
     * A null activity or product does nothing. The result only says whether the flow launched; the
     * purchase itself arrives through the listener set in initAPI.
     */
    public void startBuy(final Activity activity, final Product product){
        if(activity != null && product != null){
            ProductDetails skuDetails = product.getSkuDetails();

            ImmutableList productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(skuDetails)

                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

            // Shown only when the flow fails to launch, not for a purchase that is cancelled or
            // fails inside the flow.
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                Toast.makeText(activity, new MLString("Something went wrong :(", "Algo deu errado :(").toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each attempt bumps the consume count before its request, so the retry check in the response
     * counts the attempt just made: from a count of 0, five attempts run, and after the fifth
     * failure the count is 5 and retrying stops.
     */
    private void consume(final IPPurchase purchase){

        if(!purchase.isConsumed()) {

            purchase.addConsume();

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getToken())
                            .build();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // The response is matched back to the stored IPPurchase by token; a token not
                    // in the purchases list is only logged, with no retry.
                    IPPurchase purc = searchPurchase(purchaseToken);
                    if(purc != null){
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            purc.setConsumed();
                            log("consumed " + purchaseToken);
                        }else{
                            if(purc.getConsumeTries() < MAX_CONSUME_TRIES) {
                                log("consume error, trying again " + purchaseToken);
                                consume(purc);
                            }else {
                                log("consume error, but max tries reached");
                            }
                        }

                    }else{
                        log("Null purchase consume response");
                    }
                }
            });
        }
    }

    /**
     * Acknowledges through the billing client and reports through listener; an already
     * acknowledged purchase makes no request and calls no listener.
     */
    private void acknow(final IPPurchase purchase, final AcknowListener listener){
        if(!purchase.isAcknow()) {

            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(purchase.getToken());

            billingClient.acknowledgePurchase(builder.build(), new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        purchase.setAcknow(true);
                        listener.onSuccess();
                    }else{
                        listener.onError();
                    }
                }
            });
        }
    }

    /**
     * Only PURCHASED entries are processed, and only the first product id of each purchase is
     * kept, so a multi-product purchase is recorded under its first product.
     */
    private void handlePurchaseList(final Context terrainContext, List<Purchase> purchaseList){
        for(int i = 0; i < purchaseList.size(); i++) {
            Purchase purchase = purchaseList.get(i);

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                log("Purchase: " + purchase.getProducts().get(0));
                // Time and state become strings here because sendPurchaseToServer puts them
                // straight into its String parameter map.
                handleNewPurchase(terrainContext, new IPPurchase(
                        purchase.getOrderId(),
                        purchase.getPackageName(),
                        purchase.getProducts().get(0),
                        purchase.getPurchaseTime() + "",
                        purchase.getPurchaseState() + "",
                        purchase.getPurchaseToken())
                );
            }
        }
    }

    /**
     * Coins are credited locally right away, whatever the outcome of the server post.
     */
    private void handleNewPurchase(Context terrainContext, IPPurchase purchase){
        getPurchases().add(purchase);
        sendPurchaseToServer(terrainContext, purchase);
        addCoinsLocaly(terrainContext, purchase);

    }

    /**
     * Posts the purchase to requestPurchase.php together with the user's post token. Success marks
     * it sent and consumes it; any other error increments the send count and resends, and once the
     * limit is reached the purchase is left unconsumed.
     */
    private void sendPurchaseToServer(final Context terrainContext, final IPPurchase purchase){
            PostAsync async = new PostAsync(new PostInterface() {
                @Override
                public void processFinish(String value) {

                    log("GIAP: " + value);

                    purchase.setSent();
                    consume(purchase);

                }

                @Override
                public void processError(String error) {

                    log("ERROR: " + error);

                    // Errors for which checkError returns 1 stop here, with no retry and no
                    // consume.
                    if(PostUtils.checkError(error,terrainContext, null) != 1) {
                        // "0x00010": the server has already processed this purchase
                        if (Json.getValueFromObject(Json.stringToObject(error), "error_code").equals("0x00010")){
                            consume(purchase);
                        }else {
                            purchase.addSendTry();
                            // From a count of 0, the check after the increment resends at counts 1
                            // through 4, giving five posts in total.
                            if (purchase.getSendTries() < MAX_CONSUME_TRIES) {
                                sendPurchaseToServer(terrainContext, purchase);
                            }
                        }
                    }

                }
            });

            HashMap<String, String> params = new HashMap<String, String>() {{
                put("orderID", purchase.getOrderID());
                put("productID", purchase.getProductID());
                put("time", purchase.getTime());
                put("state", purchase.getState());
                put("purchaseToken", purchase.getToken());
            }};

            // Adds the user's post token fields; a key of the same name replaces the purchase
            // field set above.
            params.putAll(Core.settingsController.userController.getPostToken(terrainContext));

            async.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/packageStore/", "requestPurchase.php"), params, terrainContext));
    }

    /**
     * Only items whose type is exactly "COINS" credit coins, in the quantity from ProductDic; an
     * unknown product id credits nothing.
     */
    private void addCoinsLocaly(Context terrainContext, IPPurchase purchase){
        ProductItem productItem = ProductDic.findFromCode(purchase.getProductID());

        if(productItem != null && productItem.getType().equals("COINS")){
            Core.settingsController.userController.addCoinsLocalOnly(productItem.getQuantity());
        }
    }

    /**
     * Linear search that returns the first purchase with the token, or null when none is stored.
     */
    private IPPurchase searchPurchase(String token){
        for(IPPurchase purc : getPurchases()){
            if(purc.getToken().equals(token)){
                return purc;
            }
        }

        return null;
    }

    /**
     * Rebuilds the list in ProductDic.productItemList order: with dictionary order A, B, C and
     * fetched B, A the result is A, B. Fetched products missing from the dictionary are dropped,
     * and repeated products with one code are all kept.
     */
    private void orderProductList(){
        List<Product> prdList = new LinkedList<>();

        for(int i = 0; i < ProductDic.productItemList.length; i++){
            ProductItem item = ProductDic.productItemList[i];
            for(Product product : getProductList()){


                if(product.getSkuDetails().getProductId().equals(item.getCode())){
                    prdList.add(product);
                }
            }
        }

        getProductList().clear();
        getProductList().addAll(prdList);
    }

    /**
     * Created lazily so callers never get null; the same instance is cleared and refilled in
     * place, so references already held see the updates.
     */
    public List<Product> getProductList() {
        if(productList == null){
            productList = new ArrayList<>();
        }

        return productList;
    }

    public List<IPPurchase> getPurchases() {
        if(purchases == null){
            purchases = new ArrayList<>();
        }

        return purchases;
    }

    public boolean isConnected(){
        return connected;
    }

    /**
     * Response code of the last failed billing setup, or 0 if none has failed.
     */
    public int getErrorCode(){
        return errorCode;
    }

    private void log(String log){
        Log.d("GIAP", log);
    }

    /**
     * Callbacks for connect; onSuccess runs after the purchase re-query has been started.
     */
    private interface ConnectListener{
        public void onSuccess();
        public void onError();
    }

    private interface AcknowListener{
        public void onSuccess();
        public void onError();
    }
}
