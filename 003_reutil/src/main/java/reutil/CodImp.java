package reutil;

import java.io.Serializable;

/** Codigos de impresora */
public class CodImp implements Serializable, Cloneable {
	public int id; 
	public String nombre; // Ej: LASER
	public int pitch; // Divisor (mientras más pequeño, más grande es la letra)
	public int cols; // Cantidad de columnas de la impresora
	public int interlineadoLineas; // Interlineado, en cantidad de lineas
	public int interlineadoPulgadas; // Interlineado, en 72avos de pulgada
	public int sensorPapel;
	public String fuente;
	public int porteLetra; // COD10, 12, 15
	public String codigosIni; // Códigos iniciales ej: {2B, 2C, 2D, 2E}
	public String CE; // Caracteres que se cambian por ĆE{ predeterminados
	public String codigosCE; // Caracteres que se cambian por {ĆE en los códigos de impresora ej: {2B, 2C, 2D}

	public String obs;
	
	public CodImp() {
		reset();
	}

	public void reset() {
		this.id = 0;
		this.nombre = "";
		this.pitch = 0;
		this.cols = 0;
		this.interlineadoLineas = 0;
		this.interlineadoPulgadas = 0;
		this.sensorPapel = 0;
		this.fuente = "";
		this.porteLetra = 0;
		this.codigosIni = "";
		this.CE = "";
		this.codigosCE = "";
		this.obs = "";
	}

	public String toString() {
		return nombre;
	}

	/**
	 * Shallow copy, so the String fields are shared with the original. Returns null instead of
	 * throwing if cloning fails.
	 */
	public CodImp clon() {
		CodImp codImp;
		try {
			codImp = (CodImp) this.clone();
			return codImp;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Made public so clon can call it. Object.clone works only because this class implements
	 * Cloneable.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
