/*
 * Base certificate type that exposes its bytes wrapped for the common certificate interface. It
 * compares itself with any CertificateData, local or remote. The hash is fixed at construction
 * from exactly 25 bytes. Equality first compares hashes and only then unwraps the other side's
 * bytes and compares them in full with getCertBytes. hashCode and getHash return the same stored
 * value.
 */
package app.support;

import android.os.RemoteException;
import android.util.Log;

import common.CertificateData;
import common.CertificateDataStub;
import common.Preconditions;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import wrapper.ObjectWrapper;
import wrapper.WrapperUtils;

abstract class GoogleCertificate extends CertificateDataStub {
    private final int hash;

    protected GoogleCertificate(byte[] bytes) {
        // Construction fails unless exactly 25 bytes are given. Subclasses pass a prefix or a
        // fixed sample here.
        Preconditions.checkArgument(bytes.length == 25);
        hash = Arrays.hashCode(bytes);
    }

    /**
     * ISO-8859-1 maps each char from 0 to 255 to one byte. Java requires every runtime to support
     * this charset, so the AssertionError branch is not expected to run.
     */
    protected static byte[] toIsoBytes(String value) {
        try {
            return value.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    abstract byte[] getCertBytes();

    @Override
    public final ObjectWrapper getWrapper() {
        return WrapperUtils.wrap(getCertBytes());
    }

    @Override
    public final int getHash() {
        return hash;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean matches = false;
        if (obj != null) {
            if (obj instanceof CertificateData) {
                try {
                    // keeps the RemoteException handler valid for the compiler
                    if (false) {
                        throw (RemoteException) null;
                    }
                    CertificateData certData = (CertificateData) obj;
                    // A hash mismatch rejects the match cheaply, before any remote unwrap.
                    if (!(certData.getHash() != hash)) {
                        ObjectWrapper remoteWrapper = certData.getWrapper();
                        if (remoteWrapper != null) {
                            // A null wrapper leaves matches false. Otherwise the full byte arrays
                            // decide the result.
                            matches = Arrays.equals(getCertBytes(), (byte[]) WrapperUtils.unwrap(remoteWrapper));
                        }
                    }
                } catch (RemoteException e) {
                    // A remote failure is logged, and equals returns false.
                    Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
                }
            }
        }
        return matches;
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
