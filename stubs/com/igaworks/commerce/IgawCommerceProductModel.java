/*
 * Stand-in for the IGAWorks SDK (ads, analytics and push, not served): a product bought, as logged.
 */
package com.igaworks.commerce;

import java.util.Map;

/**
 * Keeps only the fields given to create as one text, which toString returns.
 */
public class IgawCommerceProductModel {
    private final String description;

    private IgawCommerceProductModel(String description) {
        this.description = description;
    }

    public static IgawCommerceProductModel create(String productId, String productName, Double price, Double discount, Integer quantity,
            IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category, Map<String, String> extraAttrs) {
        return new IgawCommerceProductModel("{productId=" + productId + ", productName=" + productName + ", price=" + price
                + ", discount=" + discount + ", quantity=" + quantity + ", currency=" + currency + ", category=" + category
                + ", extraAttrs=" + extraAttrs + "}");
    }

    @Override
    public String toString() {
        return description;
    }
}
