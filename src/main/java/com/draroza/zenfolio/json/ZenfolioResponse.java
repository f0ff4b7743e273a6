package com.draroza.zenfolio.json;

import com.draroza.zenfolio.model.dto.Error;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON-RPC response envelope: {"result": T, "error": Error or null, "id": request id}.
 * Each concrete ZenfolioResponseX subclass binds T so the mapper knows the result type.
 */
public class ZenfolioResponse<T> {

    @JsonProperty("result")
    private T result;

    @JsonProperty("error")
    private Error error;

    @JsonProperty("id")
    private int id;

    public ZenfolioResponse() {
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ZenfolioResponse{" +
                "result=" + result +
                ", error=" + error +
                ", id=" + id +
                '}';
    }
}
