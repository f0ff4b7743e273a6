/*
 * Runs each Zenfolio call as a JSON request using Jackson: it builds a ZenfolioRequest from the
 * method name, the next request id and the params, serializes it, sends it through the base
 * class's executeRequestInternal, and parses the returned stream into the caller's response type.
 * One object mapper is built per client and reused for every request.
 */
package com.draroza.zenfolio.web;

import com.draroza.zenfolio.jackson.ByteArraySerializer;
import com.draroza.zenfolio.json.ZenfolioRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.OkHttpClient;

import timber.log.Timber;

/**
 * {@link ZenfolioClient} implementation using Jackson JSON marshaller and
 * OkHttp client for network communication.
 */
public class ZenfolioJsonClient extends ZenfolioClientBase
{
    private static final String UTF_8 = "UTF-8";
    private final String TAG = getClass().getName();

    private final ObjectMapper objectMapper;
    private final OkHttpClient httpClient;

    public ZenfolioJsonClient(String userAgent, String serviceUrl, OkHttpClient httpClient)
    {
        super(httpClient, serviceUrl, userAgent);

        this.objectMapper = createObjectMapper();

        this.httpClient = httpClient;
    }

    /**
     * Registers ByteArraySerializer for byte[], so byte arrays among the params are written by it
     * rather than by Jackson's default handling.
     */
    private ObjectMapper createObjectMapper()
    {
        ObjectMapper objectMapper = new ObjectMapper();
        SimpleModule module = new SimpleModule("MyModule");
        module.addSerializer(byte[].class, new ByteArraySerializer());
        objectMapper.registerModule(module);
        return objectMapper;
    }

    /**
     * Gets configured Jackson object mapper.
     *
     * @return Jackson object mapper.
     */
    private ObjectMapper getObjectMapper()
    {
        return objectMapper;
    }

    /**
     * Executes Zenfolio JSON request.
     *
     * @param method Request method to execute.
     * @param params Request method parameters.
     * @param responseClass Request response type.
     *
     * @return Request response of parameterized type.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <R> R executeRequest(final String method, final Object[] params, final Class<R> responseClass)
    {
        try
        {
            ObjectMapper objectMapper = getObjectMapper();

            ZenfolioRequest request = new ZenfolioRequest();

            request.setMethod(method);
            // Takes a fresh id from the base class for each request.
            request.setId(getNextRequestId());
            request.setParams(params);

            String jsonPayload = objectMapper.writeValueAsString(request);
            Timber.d("Request: %s, params: {%s}", method, jsonPayload);

            InputStream responseStream = super.executeRequestInternal(method, jsonPayload);

            // Decodes the stream as UTF-8 regardless of any charset the server declares.
            R result = objectMapper.readValue(new InputStreamReader(responseStream, UTF_8), responseClass);
            // A JSON null parses to null, and toString then throws; the catch below turns that
            // into a null return like any other failure.
            Timber.d("Response: value=%s", result.toString());
            return result;
        }
        catch (Exception e)
        {
            Timber.e(e, "Error while executing request %s", method);
            return null;
        }
    }
}
