/*
 * Stand-in for the IGAWorks SDK (ads, analytics and push, not served): the currencies and payment
 * methods a purchase is logged with.
 */
package com.igaworks.commerce;

public class IgawCommerce {
    public enum Currency {
        KR_KRW, US_USD, JP_JPY
    }

    public enum IgawPaymentMethod {
        MobilePayment
    }
}
