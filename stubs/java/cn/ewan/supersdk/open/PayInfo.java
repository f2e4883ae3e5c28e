/*
 * Stand-in for the platform SDK's PayInfo. Sign-in and billing services are not rebuilt here:
 * this is a plain local stand-in that lets the game's code run.
 */
package cn.ewan.supersdk.open;

/**
 * One purchase request for SuperPlatform.pay. Price is an int in the game's unit.
 */
public class PayInfo {

    private String serverId;
    private String order;
    private int price;
    private int productNumber;
    private String productName;
    private String customInfo;
    private String productId;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Spelled as the game's code calls it.
     */
    public void setCutsomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getCutsomInfo() {
        return customInfo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
