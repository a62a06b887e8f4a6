/*
 * Serializable description of a file or folder given by name, parent path, an int flag esDir and
 * an optional modification date. Every constructor calls reset first, so fields that are not
 * passed end as empty strings, 0 or null.
 */
package reutil;

import java.io.File;
import java.io.Serializable;

public class ArchivoInfo implements Serializable {
	public String nombre,dir;
    public Fecha fechaModif=null;
    public int esDir;
    
    public ArchivoInfo() { reset(); }
    public ArchivoInfo(String nombre, String dir) { reset(); this.nombre=nombre; this.dir=dir; }
    public ArchivoInfo(String nombre, String dir, int esDir) { reset(); this.nombre=nombre; this.dir=dir; this.esDir=esDir; }
    public ArchivoInfo(String nombre, String dir, int esDir, Fecha fechaModif) { reset(); this.nombre=nombre; this.dir=dir; this.esDir=esDir; this.fechaModif=fechaModif; }
    
    public void reset() {
    	nombre=""; dir=""; esDir=0; fechaModif=null;
    }
    
    /**
     * Adds a separator only when dir lacks one, so dir "a" or "a/" with nombre "b.txt" both give
     * "a/b.txt" on Unix.
     */
    public String getRutaCompleta() { if(dir.endsWith(File.separator)) return dir+""+nombre; else return dir+""+File.separator+""+nombre; }
    public String toString() { return nombre; }    
}
