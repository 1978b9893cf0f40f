package com.telnenor.api.request;

/**
 * The HTTP method of a request: 1 is GET, 2 is POST.
 */
public interface Method {
    public void setPOSTMethod();

    public boolean isPOSTMethod();

    public void setGetMethod();

    public int getMethod();
}
