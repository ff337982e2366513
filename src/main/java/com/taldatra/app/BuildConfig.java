package com.taldatra.app;

import okhttp3.logging.HttpLoggingInterceptor;

final public class BuildConfig
{
    public final static HttpLoggingInterceptor.Level OKHTTP_LOG_LEVEL = HttpLoggingInterceptor.Level.BODY;
}
