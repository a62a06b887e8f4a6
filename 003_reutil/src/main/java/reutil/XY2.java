package reutil;

import java.io.Serializable;

/**XY2 sirve para guardar posicion, dimensiones o cualquier otro dato
* para el que un sistema cartesiano de coordenadas es adecuado. En vez de
* x y se definen dos puntos (*1 y *2). Esto es útil para dibujar una linea o
* seleccionar un área.
* Tiene clon(), x1, y1, x2, y2, reset(), validar(), setPunto2, dentro()
*/
public class XY2 implements Serializable, Cloneable{

	public int x2,y2,x1,y1;
	
public XY2(){ reset(); }
	
public XY2(int x1, int y1, int x2, int y2){
	reset();
	this.x1=x1;
	this.y1=y1;
	this.x2=x2;
	this.y2=y2;
}
	
/**
 * The second point stays at 0,0 until setPunto2 is called.
 */
public XY2(int x1, int y1){
	reset();
	this.x1=x1;
	this.y1=y1;
}
	

public void reset(){
	y1=0;x1=0;
	y2=0;x2=0;
}

public void setPunto2(int x2, int y2){
	this.x2=x2;
	this.y2=y2;
}

public boolean dentro(int xx, int yy){
	// Inclusive on every edge and assumes x1<=x2 and y1<=y2; if x1>x2 or y1>y2 it always returns
	// false.
	return ((xx>=x1) && (xx<=x2) && (yy>=y1) && (yy<=y2));
}
	
/**Normalizar valores. Esta función sirve para chequear y normalizar
* la posición y relación de los valores. Se puede programar para que luego de asignar
* valores a este objeto se verifique que la información sea coherente.
*/
public void validar(){
}

/**Genera un clon de ésta XY2.
 */
public XY2 clon(){
	try {
		// All fields are primitives, so the shallow clone is a full, independent copy.
		return (XY2)clone();
	} catch(Exception e){}
	return null;
}

public Object clone() throws CloneNotSupportedException{
	return super.clone();
}

}
