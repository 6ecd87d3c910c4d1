package com.bririzo.merp.util;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.net.Socket;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSocket;

/**
 * Helper for fetch SSL certificate.
 */
public class SSLCertificateHelper {
    /**
     * Creates byte array of SSL certificate.
     *
     * @param url to create certificate
     * @return byte array
     */
    public static byte[] generateCertificate(final String url) throws Exception{
        try {
            SSLSocketFactory msf = SSLSocketFactory.getSocketFactory();
            SSLSocket ssl = (SSLSocket) msf.createSocket(new Socket(url, 443), url, 443, true);
            ssl.startHandshake();
            Certificate[] chain = ssl.getSession().getPeerCertificates();
            if (chain.length > 0) {
                return chain[0].getEncoded();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new byte[0];
    }
}
