/*
 * A map keyed by strings, built from an X.509 certificate.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

class CertificateDetails extends HashMap<String, Object> {
    CertificateDetails(X509Certificate certificate) {
    }
}
