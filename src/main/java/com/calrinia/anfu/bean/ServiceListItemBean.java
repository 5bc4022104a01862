/*
 * Carries one catalogue product as three strings behind plain getters and setters, with no checks,
 * so a malformed productHeaderUrl is stored exactly as given.
 */
package com.calrinia.anfu.bean;

/**
 * A service product of the catalogue list; id opens its details.
 */
public class ServiceListItemBean {
    private String id;
    private String productName;
    private String productHeaderUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductHeaderUrl() {
        return productHeaderUrl;
    }

    public void setProductHeaderUrl(String productHeaderUrl) {
        this.productHeaderUrl = productHeaderUrl;
    }
}
