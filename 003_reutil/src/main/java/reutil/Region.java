/*
 * Serializable region record with an id, a number, a name and a 0/1 inactive flag, plus a lookup
 * by id.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Region implements Serializable{
  public int id,numero;
  public String nombre;
  public int inactiva; //1 o 0
  public static String [] romanos={"","I","II","III","IV","V","VI","VII","VIII","IX","X","XI","XII","RM"};

  public Region(){
    this.reset();
  }

  public void reset(){
    id=0;
    numero=0;
    nombre="";
    inactiva=0;
  }

  /**
   * Scans in order and returns the first region whose id matches, or null when none does.
   */
  public static Region getPorId(Vector<Region> regiones, int id){
    for (Region r:regiones){
      if (r.id==id)
        return r;
    }
    return null;
  }

  public String toString(){
    return nombre;
  }
}
