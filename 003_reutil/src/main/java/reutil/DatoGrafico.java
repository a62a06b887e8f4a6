/*
 * Holds one named point for a chart: an integer id, a label and exact x and y values kept as
 * BigDecimal. Every constructor calls reset first, so any field a constructor does not set keeps
 * its default of id 0, an empty name and zero coordinates. The object can be copied through clon.
 */
package reutil;

import java.io.Serializable;
import java.math.BigDecimal;

public final class DatoGrafico implements Serializable,Cloneable {
    public int id;
    public String nombre;
    public BigDecimal x,y;
    public DatoGrafico(){ this.reset(); }
    public DatoGrafico(int id,String nombre,BigDecimal x,BigDecimal y){
        this.reset();
        this.id=id;
        this.x=x;
        this.y=y;
        this.nombre=nombre;
    }
    public DatoGrafico(int id,String nombre,long x,long y){
        this.reset();
        this.id=id;
        this.nombre=nombre;
        // The long arguments are wrapped exactly, so a call with x = 5 and y = 12 gives the
        // coordinates 5 and 12 with scale 0.
        this.x=new BigDecimal(x);
        this.y=new BigDecimal(y);
    }
    public DatoGrafico(String nombre,BigDecimal x,BigDecimal y){
        this.reset();
        this.x=x;
        this.y=y;
        this.nombre=nombre;
    }
    public DatoGrafico(BigDecimal x,BigDecimal y){
        this.reset();
        this.x=x;
        this.y=y;
    }
    public DatoGrafico(String nombre,long x,long y){
        this.reset();
        this.x=new BigDecimal(x);
        this.y=new BigDecimal(y);
        this.nombre=nombre;
    }
    public DatoGrafico(long x,long y){
        this.reset();
        this.x=new BigDecimal(x);
        this.y=new BigDecimal(y);
    }
    public void reset(){
        this.id=0;
        this.x=BigDecimal.ZERO;
        this.y=BigDecimal.ZERO;
        this.nombre="";
    }
    /**
     * For the name "A" with x = 1 and y = 2 this gives "A: (1,2)".
     */
    public String toString(){ return this.nombre+": ("+this.x+","+this.y+")"; }
    /**
     * Returns a copy of the fields, or null if clone throws; the copy shares the same BigDecimal
     * and String objects as the source.
     */
    public DatoGrafico clon(){
        try{
            return (DatoGrafico)this.clone();
        }catch(Exception e){ return null; }
    }
    public Object clone() throws CloneNotSupportedException{ return super.clone(); }
}
