/*
 * An X509TrustManager that forwards every check to the platform's default X509 trust manager,
 * which each instance looks up once when it is built. If no default is found, both check methods
 * throw CertificateException and the accepted-issuer list is empty. A connection using it then
 * fails instead of going ahead unchecked.
 */
package app.editor.text;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
   // Certificates are checked against the platform's default trust store.
   private final X509TrustManager platformManager = findPlatformManager();

   TrustAllManager() {
   }

   private static X509TrustManager findPlatformManager() {
      try {
         TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         // A null KeyStore makes the factory load the JVM's default trust store.
         factory.init((KeyStore) null);
         for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
               return (X509TrustManager) manager;
            }
         }
      } catch (GeneralSecurityException ignored) {
      }
      // Also reached when the factory offers no X509TrustManager; the methods below treat a null
      // manager as a rejection.
      return null;
   }

   @Override
   public X509Certificate[] getAcceptedIssuers() {
      return platformManager != null ? platformManager.getAcceptedIssuers() : new X509Certificate[0];
   }

   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      if (platformManager == null) {
         throw new CertificateException("No default trust manager available");
      }
      platformManager.checkClientTrusted(chain, authType);
   }

   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      if (platformManager == null) {
         throw new CertificateException("No default trust manager available");
      }
      platformManager.checkServerTrusted(chain, authType);
   }
}
