// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): a product with its images and
// variants, as the shop answers it, or read back from the app's products table (the fork's setFromCursor).
package com.shopify.buy.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public final class Product {
    private long productId;
    private String title;
    private String handle;
    private String bodyHtml;
    private Date createdAt;
    private Date updatedAt;
    private Date publishedAt;
    private String vendor;
    private String productType;
    private boolean available;
    private boolean published;
    private Set<String> tags;
    private List<Image> images = new ArrayList<>();
    private List<ProductVariant> variants = new ArrayList<>();

    public long getProductId() { return productId; }
    public String getTitle() { return title; }
    public String getHandle() { return handle; }
    public String getBodyHtml() { return bodyHtml; }
    public Date getCreatedAtDate() { return createdAt; }
    public Date getUpdatedAtDate() { return updatedAt; }
    public Date getPublishedAtDate() { return publishedAt; }
    public String getVendor() { return vendor; }
    public String getProductType() { return productType; }
    public boolean isAvailable() { return available; }
    public boolean isPublished() { return published; }
    public Set<String> getTags() { return tags; }
    public List<Image> getImages() { return images; }
    public List<ProductVariant> getVariants() { return variants; }

    /** The lowest price of the variants. */
    public String getMinimumPrice() {
        String minimum = null;
        for (ProductVariant variant : variants) {
            if (minimum == null || new BigDecimal(variant.getPrice()).compareTo(new BigDecimal(minimum)) < 0) {
                minimum = variant.getPrice();
            }
        }
        return minimum;
    }

    /** Reads the product from a row of the products table (its variants are not in it). */
    public void setFromCursor(Cursor c) {
        productId = c.getLong(c.getColumnIndexOrThrow("productId"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        handle = c.getString(c.getColumnIndexOrThrow("handle"));
        bodyHtml = c.getString(c.getColumnIndexOrThrow("bodyHtml"));
        createdAt = ProductVariant.date(c, "createdAtDate");
        updatedAt = ProductVariant.date(c, "updatedAtDate");
        publishedAt = ProductVariant.date(c, "publishedAtDate");
        vendor = c.getString(c.getColumnIndexOrThrow("vendor"));
        productType = c.getString(c.getColumnIndexOrThrow("productType"));
        available = c.getInt(c.getColumnIndexOrThrow("available")) != 0;
        published = c.getInt(c.getColumnIndexOrThrow("published")) != 0;
        images = new Gson().fromJson(c.getString(c.getColumnIndexOrThrow("images")), new TypeToken<List<Image>>() {}.getType());
    }
}
