// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): talks HTTP+JSON to the shop
// at the builder's domain (here the shop stand-in, com.taldatra.shopserver) with OkHttp and Gson, and
// answers each call's Callback on the main thread.
package com.shopify.buy.dataprovider;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.shopify.buy.model.Checkout;
import com.shopify.buy.model.Collection;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.Shop;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BuyClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String mBaseUrl;
    private final String mAuthorization;
    private final String mAppId;
    private final OkHttpClient mHttpClient = new OkHttpClient();
    private final Gson mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    BuyClient(String shopDomain, String apiKey, String appId) {
        mBaseUrl = "http://" + shopDomain + "/api/";
        mAuthorization = Credentials.basic(apiKey, "");
        mAppId = appId;
    }

    public void getShop(Callback<Shop> callback) {
        call(request("shop").build(), "shop", Shop.class, callback);
    }

    /** One page (from 1) of the shop's collections; an empty page after the last. */
    public void getCollections(int page, Callback<List<Collection>> callback) {
        call(request("collections?page=" + page).build(), "collections", new TypeToken<List<Collection>>() {}.getType(), callback);
    }

    /** One page (from 1) of the products of a collection; an empty page after the last. */
    public void getProducts(int page, long collectionId, Callback<List<Product>> callback) {
        call(request("products?collection_id=" + collectionId + "&page=" + page).build(), "products", new TypeToken<List<Product>>() {}.getType(), callback);
    }

    /** Creates the checkout of the given line items, note and shipping address; the answer holds its totals and web URL. */
    public void createCheckout(Checkout checkout, Callback<Checkout> callback) {
        RequestBody body = RequestBody.create(JSON, mGson.toJson(Collections.singletonMap("checkout", checkout)));
        call(request("checkouts").post(body).build(), "checkout", Checkout.class, callback);
    }

    private Request.Builder request(String path) {
        return new Request.Builder().url(mBaseUrl + path).header("Authorization", mAuthorization).header("X-App-Id", mAppId);
    }

    private <T> void call(Request request, final String key, final Type type, final Callback<T> callback) {
        mHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    final String text = body.string();
                    if (!response.isSuccessful()) {
                        fail(callback, text);
                        return;
                    }
                    final T result = mGson.fromJson(new JsonParser().parse(text).getAsJsonObject().get(key), type);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(result);
                        }
                    });
                } catch (RuntimeException e) {
                    fail(callback, e.toString());
                }
            }
        });
    }

    private void fail(final Callback<?> callback, final String errorBody) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new BuyClientError(errorBody));
            }
        });
    }
}
