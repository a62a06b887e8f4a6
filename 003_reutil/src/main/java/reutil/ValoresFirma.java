package reutil;

/**
 * Pair of base 64 strings: the file digest and the signature value.
 */
public class ValoresFirma {

	public ValoresFirma(String digest64, String valor64){
		this.digest64=digest64;
		this.valor64=valor64;
	}
	
	/**
	 * Digest del archivo firmado, en formato binario codificado en base 64.
	 */
	public String digest64;
	
	/**
	 * Valor de la firma digital (formato binario codificado en base 64)
	 */
	public String valor64;
	
}
