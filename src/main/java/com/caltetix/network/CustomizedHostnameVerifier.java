/*
 * Checks a TLS peer's hostname by handing it unchanged to OkHttp's standard verifier, so names
 * match exactly as OkHttp would match them.
 */
package com.caltetix.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public class CustomizedHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return OkHostnameVerifier.INSTANCE.verify(hostname, session);
	}
}
