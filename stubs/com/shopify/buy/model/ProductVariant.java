// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): a variant of a product (size,
// flavour...) with its price, as the shop answers it, or read back from the app's productVariants table
// (the fork's setFromCursor).
package com.shopify.buy.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

public final class ProductVariant {
    private long id;
    private long productId;
    private String title;
    private String price;
    private List<OptionValue> optionValues;
    private long grams;
    private String compareAtPrice;
    private String sku;
    private boolean requiresShipping;
    private boolean taxable;
    private int position;
    private Date createdAt;
    private Date updatedAt;
    private boolean available;
    private String productTitle;
    private String imageUrl;

    public long getId() { return id; }
    public long getProductId() { return productId; }
    public String getTitle() { return title; }
    public String getPrice() { return price; }
    public List<OptionValue> getOptionValues() { return optionValues; }
    public long getGrams() { return grams; }
    public String getCompareAtPrice() { return compareAtPrice; }
    public String getSku() { return sku; }
    public boolean isRequiresShipping() { return requiresShipping; }
    public boolean isTaxable() { return taxable; }
    public int getPosition() { return position; }
    public Date getCreatedAtDate() { return createdAt; }
    public Date getUpdatedAtDate() { return updatedAt; }
    public boolean isAvailable() { return available; }
    public String getProductTitle() { return productTitle; }
    public String getImageUrl() { return imageUrl; }

    /** Reads the variant from a row of the productVariants table (or a query joining it). */
    public void setFromCursor(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("variantId"));
        productId = c.getLong(c.getColumnIndexOrThrow("productId"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        price = c.getString(c.getColumnIndexOrThrow("price"));
        optionValues = new Gson().fromJson(c.getString(c.getColumnIndexOrThrow("optionValues")), new TypeToken<List<OptionValue>>() {}.getType());
        grams = c.getLong(c.getColumnIndexOrThrow("grams"));
        compareAtPrice = c.getString(c.getColumnIndexOrThrow("compareAtPrice"));
        sku = c.getString(c.getColumnIndexOrThrow("sku"));
        requiresShipping = c.getInt(c.getColumnIndexOrThrow("requiresShipping")) != 0;
        taxable = c.getInt(c.getColumnIndexOrThrow("taxable")) != 0;
        position = c.getInt(c.getColumnIndexOrThrow("position"));
        createdAt = date(c, "createdAtDate");
        updatedAt = date(c, "updatedAtDate");
        available = c.getInt(c.getColumnIndexOrThrow("available")) != 0;
        productTitle = c.getString(c.getColumnIndexOrThrow("productTitle"));
        imageUrl = c.getString(c.getColumnIndexOrThrow("imageUrl"));
    }

    static Date date(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : new Date(c.getLong(index));
    }
}
