package reutil;

import java.io.Serializable;
import java.math.BigDecimal;

/**YGrafico es un Y (o eje Y) de coordenadas para graficar. Se usa para definir las instancias de
* Y de un Grafico2
* @see Grafico2
*/
public final class YGrafico implements Serializable, Cloneable{

	/**Posición Y en el eje de coordenadas.
	 */
	public BigDecimal pos;
	public String nombre;
	/**Observacion */
	public String obs;

	/**Constructor por defecto. Pos=0, nombre="".
	 */
	public YGrafico(){
		reset();
	}

	/**Constructor
	 * @param nombre Nombre del Y
	 * @param pos Posición Y
	 */
	public YGrafico(String nombre, BigDecimal pos){
		// reset() runs first so that nombre starts as "" before being overwritten; obs is never
		// set by reset.
		reset();
		this.pos=pos;
		this.nombre=nombre;
	}
        
	/**Constructor
	 * @param nombre Nombre del Y
	 * @param pos Posición Y
	 */
	public YGrafico(String nombre, long pos){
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

	/**Genera una copia de éste YGrafico. Se puede trabajar sobre la copia sin modificar el original.
	 */
	public YGrafico clon(){
		try {
			// Shallow copy: pos, nombre and obs are shared, but BigDecimal and String are
			// immutable.
			return (YGrafico)this.clone();
		} catch (Exception ex) {}
		// Reached only if clone() throws, which Cloneable prevents here.
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

}
