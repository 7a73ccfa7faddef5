// Stand-in for the maker's pay SDK (com.paysdk): the record of one payment attempt that PayQueryManager logs.
package com.paysdk.net.paylog;

public class PayLog {
    private int payStatus;
    private int price;
    private int subCode;
    private int payType;
    private String selfOrderId;

    public void setPayStatus(int payStatus) { this.payStatus = payStatus; }
    public void setPrice(int price) { this.price = price; }
    public void setSubCode(int subCode) { this.subCode = subCode; }
    public void setPayType(int payType) { this.payType = payType; }
    public int getPayType() { return payType; }

    public void buildSelfOrderId(String seed) {
        if (selfOrderId == null) {
            selfOrderId = payType + "_" + seed;
        }
    }

    String toQuery() {
        return "payStatus=" + payStatus + "&price=" + price + "&subCode=" + subCode + "&payType=" + payType
                + "&selfOrderId=" + selfOrderId;
    }
}
