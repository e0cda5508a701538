/*
 * Checks that an installed package, whose name contains the app's package text, is signed with an
 * expected certificate. verifySignature reads the first signing certificate from the package
 * manager and passes it to matchesCertificate. That method parses it as X.509 and compares its
 * signature field byte for byte with the embedded expected value. Any lookup or parse failure
 * yields false.
 */
package com.bridatec.album.hutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class SignatureVerifier {
    /**
     * Expected signature bytes of the signing certificate.
     */
    private static final byte[] CERTIFICATE_BYTES = new byte[]{
            59, -51, 33, 62, 33, -83, -96, -48, -69, 123, 103, 1, -57, 114,
            -28, 112, -16, 92, 3, -51, -18, -111, -94, 113, 125, -93, 45,
            -112, 125, 67, 92, 85, 116, 14, -42, -10, -86, -41, -97, 38, -49,
            86, -5, -106, -31, -100, -5, -43, 48, -40, -126, 15, 102, -113,
            104, 68, -47, 56, -19, 39, -123, 81, 12, 24, 96, -102, 110, 85,
            -39, -63, -125, -111, -54, -24, -18, -119, -116, -98, -52, 82, -57,
            75, 86, 99, 42, -97, 67, -77, -33, 38, -26, -91, -97, 97, -104,
            -101, 21, 33, -126, -16, 33, -117, 25, -64, -31, -48, -35, 93,
            -5, 68, 85, -36, 30, -8, -78, -104, -110, 31, -86, -84, 71, 116,
            2, -44, 56, -25, -92, -123, -61, 47, -15, 45, -17, 8, 38, 101, -78,
            8, 31, -32, 1, 104, 113, 6, 124, 114, -73, -86, 99, -86, 87, 68,
            50, -50, 23, -9, -119, 106, -34, -50, -57, -72, -126, 24, -52, 78,
            -3, -26, -84, 108, 84, -46, -97, -86, 104, 120, -38, -40, 85, 79,
            -78, -84, -35, -108, 122, -23, 6, -128, 42, 99, 9, 25, 7, 84, -18,
            -70, 88, 1, 127, 111, -24, -41, -87, 43, -78, 12, -66, -56, -33,
            -13, 15, -27, -84, 65, -113, -115, 30, 111, -57, 90, 8, -67, -55,
            -80, -70, -87, 108, -43, -37, 76, -101, -6, 62, -78, 110, -120,
            59, 41, -79, 95, -30, -51, 37, -80, -36, -29, 100, 74, 107, -96,
            28, 7, -17, -1, -69, 40};


    /**
     * The first argument is the full encoded certificate and the second is the expected signature
     * bytes. Only the certificate's signature field is compared, not its whole encoding.
     */
    private static boolean matchesCertificate(byte[] certificateBytes, byte[] compactCertificateBytes) {
        X509Certificate x509Certificate;
        byte[] signature;
        boolean result = false;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            x509Certificate = (X509Certificate) cf.generateCertificate(
                    new ByteArrayInputStream(certificateBytes));
            signature = x509Certificate.getSignature();
            result = Arrays.equals(compactCertificateBytes, signature);
        } catch (CertificateException e) {
            // A certificate that fails to parse leaves result false.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This returns false for a null name, for a name that does not contain "com.bridatec.album",
     * and for a package that is not installed.
     */
    public static boolean verifySignature(Context context,String packageName) {
        if (packageName == null) {
            return false;
        }
        boolean result = false;
        // This is a substring test, so any name that contains the text passes this step, not only
        // an exact match.
        if (packageName.contains("com.bridatec.album")) {

            byte[] certificateBytes = CERTIFICATE_BYTES;

            try {
                // GET_SIGNATURES fills packageInfo.signatures. An unknown package throws
                // NameNotFoundException, which ends in false.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        packageName, PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                // Only the first signer is checked; any other signatures the package carries are
                // not looked at.
                byte[] cert = signatures[0].toByteArray();
                if (certificateBytes != null) {
                    return matchesCertificate(cert, certificateBytes);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }
        return result;
    }
}
