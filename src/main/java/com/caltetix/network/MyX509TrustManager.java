package com.caltetix.network;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.X509TrustManager;

public class MyX509TrustManager implements X509TrustManager {
	private String TAG = X509TrustManager.class.getSimpleName();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

		if(chain == null){
			Log.e(TAG, "chain is null ");
		}else {
			if(chain.length <= 0){
				Log.e(TAG, "checkServerTrusted: X509Certificate is empty");
			}else {

				// TLS 1.3 names no key exchange in authType (GENERIC): the certificate's key decides
				if(chain[0].getPublicKey() instanceof RSAPublicKey){

					RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
					String encoded = new BigInteger(1 /* positive */, pubkey.getEncoded()).toString(16);

					if(!TextUtils.isEmpty(UrlHttpUtil.PUBLIC_KEY_HTTPS)){

						//判断是否预埋证书，与服务器证书是否相同
						boolean expected = UrlHttpUtil.PUBLIC_KEY_HTTPS.equalsIgnoreCase(encoded);
						if (!expected) {
							throw new CertificateException("checkServerTrusted:  check public  key error");
						}
					}else {
						//未设置公钥  则默认不校验证书
					}
				}else {
					Log.e(TAG, "checkServerTrusted: AuthType is not RSA");
				}
			}
		}
	}


	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];

	}
}
