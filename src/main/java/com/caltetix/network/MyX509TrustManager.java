/*
 * Validates server certificates for TLS, either by pinning the leaf certificate's public key or,
 * when no pin is set, by the platform's default trust store. The pin is
 * UrlHttpUtil.PUBLIC_KEY_HTTPS and is read on every handshake. The platform trust manager is
 * looked up once and cached in a static field under the class lock.
 */
package com.caltetix.network;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyX509TrustManager implements X509TrustManager {
	private String TAG = X509TrustManager.class.getSimpleName();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

		// A null or empty chain is rejected outright, because the checks below read chain[0].
		if(chain == null){
			Log.e(TAG, "chain is null ");
			throw new CertificateException("chain is null");
		}else {
			if(chain.length <= 0){
				Log.e(TAG, "checkServerTrusted: X509Certificate is empty");
				throw new CertificateException("checkServerTrusted: X509Certificate is empty");
			}else {

				// TLS 1.3 names no key exchange in authType (GENERIC): the certificate's key decides
				if(chain[0].getPublicKey() instanceof RSAPublicKey){

					RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
					// The pin is compared with the hex of the whole encoded public key, read as a
					// positive number so that no sign byte appears; the match ignores letter case.
					String encoded = new BigInteger(1 /* positive */, pubkey.getEncoded()).toString(16);

					if(!TextUtils.isEmpty(UrlHttpUtil.PUBLIC_KEY_HTTPS)){

						//判断是否预埋证书，与服务器证书是否相同
						boolean expected = UrlHttpUtil.PUBLIC_KEY_HTTPS.equalsIgnoreCase(encoded);
						if (!expected) {
							throw new CertificateException("checkServerTrusted:  check public  key error");
						}
					}else {
						//未设置公钥  则按系统证书校验
						systemTrustManager().checkServerTrusted(chain, authType);
					}
				}else {
					Log.e(TAG, "checkServerTrusted: AuthType is not RSA");
					// When a pin is set, any non-RSA key fails, because only RSA keys are
					// compared; when no pin is set, the platform trust manager decides.
					if(!TextUtils.isEmpty(UrlHttpUtil.PUBLIC_KEY_HTTPS)){
						throw new CertificateException("checkServerTrusted:  check public  key error");
					}
					systemTrustManager().checkServerTrusted(chain, authType);
				}
			}
		}
	}


	private static X509TrustManager systemTrustManager;

	/** The system's trust manager, loaded once rather than on every handshake. */
	private static synchronized X509TrustManager systemTrustManager() throws CertificateException {
		// Synchronized so that concurrent handshakes build the cached manager only once. If setup
		// fails or the factory offers no X509TrustManager, a CertificateException aborts the
		// handshake.
		if (systemTrustManager != null) {
			return systemTrustManager;
		}
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					systemTrustManager = (X509TrustManager) manager;
					return systemTrustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("no system X509TrustManager");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];

	}
}
