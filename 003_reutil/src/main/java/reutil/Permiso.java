/*
 * Permission entry with an id, a granted flag and a description, plus a static list shared across
 * the process that ok searches.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Permiso implements Serializable{
	
	public static Vector<Permiso> permisos=new Vector<Permiso>();
	/**
	 * When true, ok grants every id without looking at the list.
	 */
	public static boolean dalenomas=false;
	
	public int siono=0;
	public int idPermiso=0;
	public String descripcion="";

	public void reset(){
        siono=0;
        idPermiso=0;
        descripcion="";
	}
	
	/**
	 * Uses the first entry with this id: a flag of exactly 1 allows, and an id missing from the
	 * list is denied.
	 */
	public static boolean ok(int id){
		if(Permiso.dalenomas) return true;
		for(Permiso p:Permiso.permisos){
			if(p.idPermiso==id){
				return p.siono==1;
			}
		}
		return false;
	}
	
	public static Permiso getPorId(Vector<Permiso> ps,int id){
		for(Permiso p:ps){
			if(p.idPermiso==id){
				return p;
			}
		}
		return null;
	}
	
    public String toString(){
        // Granted permissions get a "...OK..." prefix.
        if(siono==0) return new String(descripcion);
        return new String("...OK..."+descripcion);
    }
}
