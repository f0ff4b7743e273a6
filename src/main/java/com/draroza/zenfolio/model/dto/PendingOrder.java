/*
 * Holds one order record as Jackson reads it from JSON, each field bound to a capitalized key such
 * as "NetRevenue", with plain accessors and a toString for logging.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys the class does not declare are skipped instead of failing the parse, so extra properties in
 * a response leave the mapped fields intact.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PendingOrder {
    /**
     * Primitive long, so a response without an "Id" key leaves 0 rather than null, and a missing
     * id cannot be told apart from id 0.
     */
    @JsonProperty("Id")
    long id;
    @JsonProperty("Status")
    OrderStatus status;
    @JsonProperty("PlacedOn")
    DateTime placedOn;
    @JsonProperty("ReferenceId")
    String referenceId;
    /**
     * Boxed Float for both money fields so an absent key stays null instead of reading as 0.0;
     * unboxing one that holds no value throws NullPointerException.
     */
    @JsonProperty("NetRevenue")
    Float netRevenue;
    @JsonProperty("NetProfit")
    Float netProfit;
    @JsonProperty("CurrencyInfo")
    CurrencyInfo currencyInfo;
    @JsonProperty("CustomerAddress")
    Address customerAddress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public DateTime getPlacedOn() {
        return placedOn;
    }

    public void setPlacedOn(DateTime placedOn) {
        this.placedOn = placedOn;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public Float getNetRevenue() {
        return netRevenue;
    }

    public void setNetRevenue(Float netRevenue) {
        this.netRevenue = netRevenue;
    }

    public Float getNetProfit() {
        return netProfit;
    }

    public void setNetProfit(Float netProfit) {
        this.netProfit = netProfit;
    }

    public CurrencyInfo getCurrencyInfo() {
        return currencyInfo;
    }

    public void setCurrencyInfo(CurrencyInfo currencyInfo) {
        this.currencyInfo = currencyInfo;
    }

    public Address getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(Address customerAddress) {
        this.customerAddress = customerAddress;
    }

    @Override
    public String toString() {
        // Only referenceId is quoted; nested objects print through their own toString, and null
        // fields print as "null".
        return "PendingOrder{" +
                "id=" + id +
                ", status=" + status +
                ", placedOn=" + placedOn +
                ", referenceId='" + referenceId + '\'' +
                ", netRevenue=" + netRevenue +
                ", netProfit=" + netProfit +
                ", currencyInfo=" + currencyInfo +
                ", customerAddress=" + customerAddress +
                '}';
    }
}
