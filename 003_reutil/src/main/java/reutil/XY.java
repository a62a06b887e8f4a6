package reutil;

import java.io.Serializable;

/**XY sirve para guardar posicion, dimensiones o cualquier otro dato
* para el que un sistema cartesiano de coordenadas es adecuado. En vez de
* x1y1 y x2y2 como en XY2 la XY tiene sólo x e y para definir un sólo punto.
* Tiene clon(), x, y, reset(), validar()
*/
public class XY implements Serializable, Cloneable{

	public int y,x;
	
public XY(){ reset(); }
	
public XY(int x, int y){
	reset();
	this.x=x;
	this.y=y;
}

public void reset(){
	y=0;x=0;
}

/**Normalizar valores. Esta función sirve para chequear y normalizar
* la posición y relación de los valores. Se puede programar para que luego de asignar
* valores a este objeto se verifique que la información sea coherente.
*/
public void validar(){
}

/**Genera un clon de ésta XY.
 */
public XY clon(){
	try {
		// Shallow clone is a full copy, since x and y are primitives.
		return (XY)clone();
	} catch(Exception e){}
	// Reached only if clone() throws; this class is Cloneable, so callers normally get a copy.
	return null;
}

public Object clone() throws CloneNotSupportedException{
	return super.clone();
}

}
