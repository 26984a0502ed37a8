/*
 * Orders the two registry certificates, with the primary at index 0.
 */
package app.support;

abstract class KnownSignatures {
    static final GoogleCertificate[] signatures = new GoogleCertificate[]{CertificateRegistry.primaryCertificate, CertificateRegistry.secondaryCertificate};
}
