/*
 * Response holder for the order request: a meta block carrying an integer code, and a results list
 * of orders, each with an id and its list of products. meta and results are public fields read
 * directly. Only the nested order and product types implement Serializable; the outer response and
 * its meta block do not.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 订单接口（trade/order）的结果：meta.code 为 0 表示成功；订单号和商品（名称、图片、现价）。
 */
public class NewOrderResp {
    public MetaBean meta;
    public List<OrderInfo> results;

    /**
     * Has only a getter, so the code can be read but never set from this class.
     */
    public static class MetaBean {
        private int code;

        public int getCode() { return code; }
    }

    /**
     * Unlike meta, orders and products have setters as well as getters, so they can be built in
     * code as well as parsed.
     */
    public static class OrderInfo implements Serializable {
        private String orderId;
        private List<ProductInfo> productList;

        public String getOrderId() { return orderId; }
        public void setOrderId(String orderId) { this.orderId = orderId; }
        public List<ProductInfo> getProductList() { return productList; }
        public void setProductList(List<ProductInfo> productList) { this.productList = productList; }

        public static class ProductInfo implements Serializable {
            private String productName;
            private String imagesUrl;
            /**
             * The price is kept as a string, so any formatting or arithmetic is left to whoever
             * reads it.
             */
            private String curPrice;

            public String getProductName() { return productName; }
            public void setProductName(String productName) { this.productName = productName; }
            public String getImagesUrl() { return imagesUrl; }
            public void setImagesUrl(String imagesUrl) { this.imagesUrl = imagesUrl; }
            public String getCurPrice() { return curPrice; }
            public void setCurPrice(String curPrice) { this.curPrice = curPrice; }
        }
    }
}
