/*
 * Stores named values in two index-aligned vectors and looks them up by id, ignoring case. set
 * replaces a matching entry or appends a new one. Each getter searches linearly and converts
 * between Integer, Long and BigDecimal where its code allows. A NullPointerException is thrown
 * when no usable entry is found.
 */
package reutil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

@SuppressWarnings("serial")
public class Valores implements Serializable{
    /**
     * ids.get(i) names valores.get(i), so code that edits these public vectors directly must keep
     * both the same length and order.
     */
    public Vector<String> ids; // id de un valor
    public Vector<Object> valores; // Objeto que tiene un valor

    public Valores(){
        reset();
    }
    /**
     * Sirve para eliminar todas los elementos de las listas de identificadores o valores
     */
    public void reset(){   
        ids=new Vector<String>();
        valores=new Vector<Object>();
    }

    public void set(String id,Object valor){
        for(int i=0;i<ids.size();i++){
            if(id.equalsIgnoreCase(ids.get(i))){
                // A match that ignores case replaces both the value and the stored spelling:
                // set("Total",1) then set("TOTAL",2) leaves one entry, "TOTAL", holding 2.
                ids.set(i,id);
                valores.set(i,valor);
                return;
            }
        }
        ids.add(id);
        valores.add(valor);
    }

    /**
     * Devuelve el valor para id como un int.
     * @param id
     */
    public int getInt(String id) throws NullPointerException{
        Object o=get(id);
        // A Long is narrowed with intValue, so values outside the int range wrap. Any other type
        // fails the Integer cast, and a stored null fails when unboxed.
        if(o instanceof Long)
            return ((Long)o).intValue();
        else
            return (Integer)o;
    }

    public Informe getInf(String id) throws NullPointerException{
        return (Informe)get(id);
    }

    public Object get(String id) throws NullPointerException{
        for(int i=0;i<ids.size();i++){
            if(id.equalsIgnoreCase(ids.get(i))){
                return valores.get(i);
            }
        }

        // A missing id is signalled with a NullPointerException that carries the id, the exception
        // every getter declares.
        throw new NullPointerException("No existe parámetro "+id);
    }

    public long getLong(String id) throws NullPointerException{
        for(int i=0;i<ids.size();i++){
            if(id.equalsIgnoreCase(ids.get(i))){
                Object o=valores.get(i);
                if(o instanceof Long)
                    return (Long)o;
                else
                    return ((Integer)o).intValue();
            }
        }

        throw new NullPointerException("No existe parámetro "+id);
    }

    public String getString(String id) throws NullPointerException{
        for(int i=0;i<ids.size();i++){
            if(id.equalsIgnoreCase(ids.get(i))){
                Object o=valores.get(i);
                // A value that is not a String, null included, ends the search and leads to the
                // same exception as a missing id.
                if(o instanceof String)
                    return ""+o;
                else
                    break;
            }
        }

        throw new NullPointerException("No existe parámetro "+id);
    }

    public BigDecimal getBigDecimal(String id) throws NullPointerException{
        for(int i=0;i<ids.size();i++){
            if(id.equalsIgnoreCase(ids.get(i))){
                Object o=valores.get(i);
                // Long and Integer values are converted exactly. Any other type is skipped and,
                // without a later match, ends in the exception.
                if(o instanceof BigDecimal)
                    return (BigDecimal)o;
                else if(o instanceof Long)
                    return new BigDecimal((Long)o);
                else if(o instanceof Integer)
                    return new BigDecimal((Integer)o);
            }
        }

        throw new NullPointerException("No existe parámetro "+id);
    }

    /**
     * Formatea los identificadores y los valores de texto.
     */
    public void validar()throws CException{
        // Each id and each String value is rewritten through Util.formatear, and other values stay
        // as they are.
        for(int i=0;i<ids.size();i++){
            String id=Util.formatear(ids.get(i));
            ids.set(i,id);
        }
        for(int i=0;i<valores.size();i++){
            Object o=valores.get(i);
            if(o instanceof String)
                valores.set(i,Util.formatear(""+o));
        }
    }

}
