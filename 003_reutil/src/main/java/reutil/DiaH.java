/*
 * Pairs a day-of-week number with a Hora, and offers duplicate removal, a short text label and a
 * deep copy that also copies the hora.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class DiaH implements Serializable,Cloneable {
    public int dia;
    public Hora hora;
    public DiaH(){ reset(); }
    public void reset(){
        this.dia=0;
        this.hora=null;
    }
    /**
     * Removes, in place, every later entry that has the same dia and a hora that compares equal,
     * and keeps the first one it meets. The hora of each entry it compares must not be null.
     */
    public static void borrarRepetidas(Vector<DiaH> horas){
        for(int i=0;i<horas.size();i++){
            DiaH dh1=horas.get(i);
            for(int j=i+1;j<horas.size();j++){
                DiaH dh2=horas.get(j);
                if(dh1.dia==dh2.dia && dh1.hora.compareTo(dh2.hora)==0){
                    // Removing an entry shifts the next one into index j, so j is moved back to
                    // check that slot again.
                    horas.remove(j); j--;
                }
            }
        }
    }
    public String toString(){
        String dias[]={"","LUN","MAR","MIÉ","JUE","VIE","SÁB","DOM"};
        // A dia from 1 to 7 maps to LUN through DOM, and 0 gives an empty prefix. Any other value
        // throws. Only the first five characters of the hora's text are shown.
        return dias[this.dia]+", "+(this.hora==null?"null":(""+this.hora).substring(0,5));
    }
    public DiaH clon(){
        DiaH resp=null;
        try{ resp=(DiaH)this.clone(); }catch(Exception e){}
        return resp;
    }
    public Object clone()throws CloneNotSupportedException{
        DiaH resp=(DiaH)super.clone();
        // With a null hora this throws a NullPointerException, which clon catches before returning
        // null.
        resp.hora=this.hora.clon();
        return resp;
    }
}
