/*
 * Holds a status as an integer id and a name, and looks a status up in a vector by id.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Estado implements Serializable{
    public int id;
    public String nombre;
    public Estado(){ this.reset(); }
    public Estado(int id,String nombre){
        this.id=id;
        this.nombre=nombre;
    }
    public void reset(){ this.id=0; this.nombre=""; }
    public static Estado getPorId(Vector<Estado> estados,int id){
        // Returns the first match in order, or null when no entry has the id.
        for(Estado e:estados)if(e.id==id)return e;
        return null;
    }
    public String toString(){ return this.nombre; }
}
