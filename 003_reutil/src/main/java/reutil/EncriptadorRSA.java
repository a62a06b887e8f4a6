/*
 * Encrypts text with an RSA public key and decrypts it with an RSA private key, using Base64 for
 * the ciphertext. The modo field decides which cipher a key load sets up: encrypt mode reads X.509
 * public key data into ecipher, and decrypt mode reads PKCS#8 or PKCS#1 private key data into
 * dcipher. So modo must be set before leerStringLlave or leerArchivoLlave is called, and encriptar
 * or desencriptar then needs the matching cipher. Static helpers parse PEM strings into keys, and
 * crearLlaves writes a new 2048-bit pair to files.
 */
package reutil;

import java.io.File;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;

public class EncriptadorRSA{
    public static final int MODO_ENCRIPTAR=1;
    public static final int MODO_DESENCRIPTAR=-1;
    public int modo=MODO_ENCRIPTAR;
    private Cipher ecipher,dcipher;
    public EncriptadorRSA(){ setModoEncriptar(); }
    /**
     * Sets only the mode; no key is loaded, so a key must be read before encrypting or decrypting.
     */
    public EncriptadorRSA(int modo){ this.modo=modo; }
    public EncriptadorRSA(int modo,File fLlave) throws Exception{
        this.modo=modo;
        this.leerArchivoLlave(fLlave);
    }
    public void setModoEncriptar(){ this.modo=MODO_ENCRIPTAR; }
    public void setModoDesencriptar(){ this.modo=MODO_DESENCRIPTAR; }
    public void leerStringLlave(String llave64)throws Exception{
        String tipo="PKCS8";
        // A "BEGIN RSA PRIVATE KEY" header marks the PKCS#1 form. Any other header is treated as
        // PKCS#8.
        if(llave64.indexOf("BEGIN RSA PRIVATE KEY")!=-1) tipo="PKCS1";
        
        //limpiamos encabezados
        llave64=llave64.replaceAll("(-+BEGIN PUBLIC KEY-+\\r?\\n|-+END PUBLIC KEY-+\\r?\\n?)","");
        // Each regex removes a PEM begin or end line together with its line break, so only the
        // Base64 body is left.
        llave64=llave64.replaceAll("(-+BEGIN PRIVATE KEY-+\\r?\\n|-+END PRIVATE KEY-+\\r?\\n?)","");
        llave64=llave64.replaceAll("(-+BEGIN RSA PRIVATE KEY-+\\r?\\n|-+END RSA PRIVATE KEY-+\\r?\\n?)","");
        // Drops one trailing newline that is left when a footer has no line break of its own.
        if(llave64.endsWith("\n"))llave64=llave64.substring(0,llave64.length()-1);
        
        System.out.println("leyendo string de llave:");
        // A private key string given in encrypt mode reaches X509EncodedKeySpec and fails, and a
        // public key given in decrypt mode fails the same way.
        if(this.modo==MODO_ENCRIPTAR)
            initEncriptacion(Base64.decode(llave64));
        else
            initDesencriptacion(Base64.decode(llave64),tipo);
    }
    private void initEncriptacion(byte[] datos) throws Exception{
        PublicKey publicKey=KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(datos));
        // "RSA" with the SunJCE provider means RSA/ECB/PKCS1Padding, which sets the size limit
        // noted in encriptar.
        ecipher=Cipher.getInstance("RSA","SunJCE");
        ecipher.init(Cipher.ENCRYPT_MODE, publicKey);
    }
    private void initDesencriptacion(byte[] datos,String tipo) throws Exception{
        PrivateKey privateKey;
        if(tipo.equals("PKCS1")){
            // A PKCS#1 key is a bare ASN.1 RSAPrivateKey sequence, parsed here with Bouncy Castle.
            // Only the modulus and private exponent are kept, so the key built from them has no
            // CRT parameters.
            RSAPrivateKeyStructure asn1PrivKey = new RSAPrivateKeyStructure((ASN1Sequence) ASN1Sequence.fromByteArray(datos));
            RSAPrivateKeySpec rsaPrivKeySpec = new RSAPrivateKeySpec(asn1PrivKey.getModulus(), asn1PrivKey.getPrivateExponent());
            privateKey=KeyFactory.getInstance("RSA").generatePrivate(rsaPrivKeySpec);
        }
        else{
            privateKey=KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(datos));
        }
        dcipher=Cipher.getInstance("RSA","SunJCE");
        dcipher.init(Cipher.DECRYPT_MODE,privateKey);
    }
    /**
     * Does the same header detection and stripping as leerStringLlave, but returns the key instead
     * of setting up a cipher.
     */
    public static PrivateKey getLlavePrivadaDeString(String llave64)throws Exception{
        String tipo="PKCS8";
        if(llave64.indexOf("BEGIN RSA PRIVATE KEY")!=-1) tipo="PKCS1";
        
        //limpiamos encabezados
        llave64=llave64.replaceAll("(-+BEGIN PUBLIC KEY-+\\r?\\n|-+END PUBLIC KEY-+\\r?\\n?)","");
        llave64=llave64.replaceAll("(-+BEGIN PRIVATE KEY-+\\r?\\n|-+END PRIVATE KEY-+\\r?\\n?)","");
        llave64=llave64.replaceAll("(-+BEGIN RSA PRIVATE KEY-+\\r?\\n|-+END RSA PRIVATE KEY-+\\r?\\n?)","");
        if(llave64.endsWith("\n"))llave64=llave64.substring(0,llave64.length()-1);
        
        PrivateKey privateKey;
        if(tipo.equals("PKCS1")){
            RSAPrivateKeyStructure asn1PrivKey = new RSAPrivateKeyStructure((ASN1Sequence) ASN1Sequence.fromByteArray(Base64.decode(llave64)));
            RSAPrivateKeySpec rsaPrivKeySpec = new RSAPrivateKeySpec(asn1PrivKey.getModulus(), asn1PrivKey.getPrivateExponent());
            privateKey=KeyFactory.getInstance("RSA").generatePrivate(rsaPrivKeySpec);
        }
        else{
            privateKey=KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(llave64)));
        }
        return privateKey;
    }
    public static PublicKey getLlavePublicaDeString(String llave64)throws Exception{
        String tipo="PKCS8";
        
        //limpiamos encabezados
        llave64=llave64.replaceAll("(-+BEGIN PUBLIC KEY-+\\r?\\n|-+END PUBLIC KEY-+\\r?\\n?)","");
        llave64=llave64.replaceAll("(-+BEGIN RSA PUBLIC KEY-+\\r?\\n|-+END RSA PUBLIC KEY-+\\r?\\n?)","");
        if(llave64.endsWith("\n"))llave64=llave64.substring(0,llave64.length()-1);
        
        PublicKey privateKey=null;
        // tipo is always "PKCS8" here, so the X.509 decoding always runs.
        if(!tipo.equals("PKCS1")){
            privateKey=KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(llave64)));
        }
        return privateKey;
    }
    /**
     * The file must hold raw DER bytes, as crearLlaves writes them, and not PEM text. In decrypt
     * mode the bytes are always read as PKCS#8.
     */
    public void leerArchivoLlave(File fLlave)throws Exception{
        if(modo==MODO_ENCRIPTAR){
            Archivo arch=new Archivo();
            arch.cargar(fLlave);
            initEncriptacion(arch.datos);
        }
        else{
            Archivo arch=new Archivo();
            arch.cargar(fLlave);
            initDesencriptacion(arch.datos,"PKCS8");
        }
    }
    public String encriptar(String str) throws Exception{ return encriptar(str,"UTF8"); }
    public String encriptar(String str,String charset) throws Exception{
        // One doFinal call, so the encoded text must fit in one RSA block. With a 2048-bit key and
        // PKCS#1 padding that is at most 256 - 11 = 245 bytes.
        byte[] orig=str.getBytes(charset);
        byte[] enc=ecipher.doFinal(orig);
        return Base64.encodeBytes(enc);
    }
    public String desencriptar(String str) throws Exception{ return desencriptar(str,"UTF8"); }
    public String desencriptar(String str,String charset) throws Exception{
        // Expects the Base64 that encriptar produces. The bytes must have been encrypted with the
        // public key that matches the loaded private key.
        byte[] orig=Base64.decode(str);
        byte[] dec=this.dcipher.doFinal(orig);
        return new String(dec,charset);
    }
    public static void crearLlaves(String nomArchPub,String nomArchPriv,long seed)throws Exception{
        KeyPairGenerator gen=KeyPairGenerator.getInstance("RSA");
        System.out.println(gen.getProvider().getName());
        // A seed of zero or more seeds a SHA1PRNG before the keys are generated, and a negative
        // seed uses the generator's default randomness.
        if(seed>=0){//generador al azar con la misma semilla
            SecureRandom random =SecureRandom.getInstance("sha1prng");
            random.setSeed(seed);
            gen.initialize(2048, random);
        }
        else{
            gen.initialize(2048);
        }
        KeyPair par=gen.genKeyPair();
        PublicKey publica=par.getPublic();
        PrivateKey privada=par.getPrivate();
        //ahora guardamos en archivos
        Archivo arch=new Archivo();
        // getEncoded gives X.509 data for the public key and PKCS#8 data for the private key,
        // which are the forms leerArchivoLlave reads in each mode.
        arch.setDatos(publica.getEncoded());
        arch.guardarComo(new File(nomArchPub));
        Archivo arch2=new Archivo();
        arch2.setDatos(privada.getEncoded());
        arch2.guardarComo(new File(nomArchPriv));
    }
    public static void main(String[] args) throws Exception{
        // Round trip: reads both key files from the working directory, then encrypts and decrypts
        // with ISO-8859-1 on both sides, so the last line prints the original text.
        EncriptadorRSA enc=new EncriptadorRSA(MODO_ENCRIPTAR,new File("pubIntEnvios"));
        EncriptadorRSA des=new EncriptadorRSA(MODO_DESENCRIPTAR,new File("priIntEnvios"));
        String mugre=enc.encriptar("texto en claro","ISO-8859-1");
        System.out.println("texto encriptado="+mugre);
        System.out.println(des.desencriptar(mugre,"ISO-8859-1"));
    }
}
