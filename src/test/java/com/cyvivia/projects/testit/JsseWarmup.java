package com.cyvivia.projects.testit;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire RunListener (see the pom): initializes the JDK's own TLS (SunJSSE) once per test JVM,
 * before any Robolectric test. Robolectric inserts Conscrypt as the first security provider; if
 * SunJSSE is first initialized after that, it fails for the whole JVM, and the server
 * replacement's HTTPS side uses SunJSSE.
 */
public class JsseWarmup extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, null, null);
        tls.createSSLEngine();
    }
}
