/*
 * Adapts Volley's HttpStack to an Apache HttpClient. Each request becomes an HttpGet or an
 * HttpPost and gets the extra headers, the request's own headers and the request's timeout. It is
 * then executed with the shared HttpContext.
 */
package com.bririzo.merp.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.util.Map;

/**
 * Runs Volley's requests on the given HttpClient within the given HttpContext, so they share its
 * cookies and session. A request with a body is posted, any other is a GET.
 */
public class VolleyClientStack implements HttpStack {

    private final HttpClient client;
    private final HttpContext context;

    public VolleyClientStack(HttpClient client, HttpContext context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpUriRequest httpRequest;
        // The Volley request's method is not read; only whether it has a body decides between GET
        // and POST.
        byte[] body = request.getBody();
        if (body == null) {
            httpRequest = new HttpGet(request.getUrl());
        } else {
            HttpPost post = new HttpPost(request.getUrl());
            ByteArrayEntity entity = new ByteArrayEntity(body);
            // The body's content type comes from the Volley request.
            entity.setContentType(request.getBodyContentType());
            post.setEntity(entity);
            httpRequest = post;
        }
        // The request's own headers are set after the additional ones, and setHeader replaces any
        // value already set, so for a shared name the request's own value wins.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            httpRequest.setHeader(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            httpRequest.setHeader(header.getKey(), header.getValue());
        }
        // Only the socket read timeout comes from the request, and it is set on this request's
        // params.
        HttpConnectionParams.setSoTimeout(httpRequest.getParams(), request.getTimeoutMs());
        return client.execute(httpRequest, context);
    }
}
