/*
 * Reads a PKCS#12 keystore file and takes from it the private key and the X.509 certificate needed
 * for signing. The constructor opens the file twice, once for each value, with the same password
 * both times.
 */
package reutil;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class DatosParaFirmar {
    public PrivateKey priKey;
    public X509Certificate cert;
    public DatosParaFirmar(File fCert,char[] pass)throws Exception{
        this.priKey=leerLlavePrivadaDeCertificado(fCert,pass);
        this.cert=leerCertificado(fCert,pass);
    }
    public static X509Certificate leerCertificado(File f,char[] pass)throws Exception {
        KeyStore keyStoreFile=KeyStore.getInstance("PKCS12");
        try(FileInputStream in=new FileInputStream(f)){keyStoreFile.load(in,pass);}
        // Only the first alias in the keystore is used, so a file holding several entries gives
        // whichever entry its enumeration lists first.
        String alias=keyStoreFile.aliases().nextElement();
        return (X509Certificate)keyStoreFile.getCertificate(alias);
    }
    public static PrivateKey leerLlavePrivadaDeCertificado(File f,char[] pass)throws Exception {
        KeyStore keyStoreFile=KeyStore.getInstance("PKCS12");
        try(FileInputStream in=new FileInputStream(f)){keyStoreFile.load(in,pass);}
        String alias=keyStoreFile.aliases().nextElement();
        // The keystore password also unlocks the key entry, so the file must use one password for
        // both.
        return (PrivateKey)keyStoreFile.getKey(alias,pass);
    }
}
