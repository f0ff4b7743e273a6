/*
 * Body of one JSON-RPC call. Jackson writes it under the three @JsonProperty names. Params are
 * positional, so the order of the array elements must match the parameter order of the remote
 * method.
 */
package com.draroza.zenfolio.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * JSON-RPC request body: {"method": name, "params": [positional values], "id": request id}.
 */
public class ZenfolioRequest {

    @JsonProperty("method")
    private String method;

    @JsonProperty("params")
    private Object[] params;

    /**
     * A primitive int, so it is sent as 0 unless setId is called.
     */
    @JsonProperty("id")
    private int id;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each parameter's own toString, and prints "null" when params was
        // never set.
        return "ZenfolioRequest{" +
                "method='" + method + '\'' +
                ", params=" + Arrays.toString(params) +
                ", id=" + id +
                '}';
    }
}
