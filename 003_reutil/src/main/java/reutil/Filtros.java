/*
 * Keeps an ordering id and a list of named filter values, and typed getters look the values up by
 * name.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Filtros implements Serializable
{ private int idOrdenamiento;
  private Vector<Filtro> filtros;
  /**
   * reset sets the ordering id to 0 and creates the empty list.
   */
  public Filtros()
  { super();
    reset();
  }  
  public Filtros(int idOrdenamiento_)
  { super();
    idOrdenamiento=idOrdenamiento_;
    filtros=new Vector<Filtro> ();
  }  
  public void reset()
  { idOrdenamiento=0;
    filtros=new Vector<Filtro> ();
  }
  public int getOrdenamiento()
  { return idOrdenamiento; 
  }
  public void agregar(Filtro f)
  { filtros.add(f);
  }
  public void agregar(String nombre_, Object que)
  { filtros.add(new Filtro(nombre_,que));
  }
  public void agregar(String nombre_, int que)
  { filtros.add(new Filtro(nombre_,que));
  }
  /**
   * The name match ignores case, and the first match wins, so a later filter with the same name is
   * never returned.
   */
  private Object get(String nombre_)
  { for (Filtro f:filtros)
    { if (f.nombre.equalsIgnoreCase(nombre_)) return f.valor; 
    }
    return null;
  }

  /**
   * Returns -1 when the name is missing. Values added as int are stored as Long, hence the Long
   * branch.
   */
  public int getInt(String nombre_)
  { Object o=get(nombre_);
    if (o==null) return -1;
    if (o instanceof Long) return ((Long)o).intValue();
    return (Integer)o;
  }
  /**
   * The typed getters return null when the name is missing and cast whatever value is stored.
   */
  public Integer getInteger(String nombre_)
  { return (Integer)get(nombre_);
  }
  public String getString(String nombre_)
  { return (String)get(nombre_);
  }
  public Fecha getFecha(String nombre_)
  { return (Fecha)get(nombre_);
  }
  public Periodo getPeriodo(String nombre_)
  { return (Periodo)get(nombre_);
  }
  public Boolean getBoolean(String nombre_)
  { return (Boolean)get(nombre_);
  }
}
