package reutil;

import java.io.Serializable;
import java.math.BigDecimal;

/**XGrafico es un X (o eje X) de coordenadas para graficar. Se usa para definir las instancias de
* X de un Grafico2
* @see Grafico2
*/
public final class XGrafico implements Serializable, Cloneable{

	/**Posición X en el eje de coordenadas.
	 */
	public BigDecimal pos;
	public String nombre;
	/**Observacion */
	public String obs;

	/**Constructor por defecto. Pos=0, nombre="".
	 */
	public XGrafico(){
		reset();
	}

	/**Constructor
	 * @param nombre Nombre del X
	 * @param pos Posición X
	 */
	public XGrafico(String nombre, BigDecimal pos){
		// reset() runs first so that nombre starts as "" before being overwritten; obs is never
		// set by reset.
		reset();
		this.pos=pos;
		this.nombre=nombre;
	}
        
	/**Constructor
	 * @param nombre Nombre del X
	 * @param pos Posición X
	 */
	public XGrafico(String nombre, long pos){
		reset();
		// Exact conversion with scale 0: 5 becomes BigDecimal 5.
		this.pos=new BigDecimal(pos);
		this.nombre=nombre;
	}

	public void reset(){
		pos=BigDecimal.ZERO;
		nombre="";
	}

	public String toString(){
		return nombre+": "+pos;
	}

	/**Genera una copia de éste XGrafico. Se puede trabajar sobre la copia sin modificar el original.
	 */
	public XGrafico clon(){
		try {
			// Shallow copy: pos, nombre and obs are shared, but BigDecimal and String are
			// immutable.
			return (XGrafico)this.clone();
		} catch (Exception ex) {}
		// Reached only if clone() throws, which Cloneable prevents here.
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

}
