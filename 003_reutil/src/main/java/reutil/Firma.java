/*
 * Describes one signer of a document: document number and type, item, name and position.
 */
package reutil;

import java.io.Serializable;

public final class Firma implements Serializable
{ public int nDoc;
  public int tipoDoc;
  public int nItem;
  public String nombre;
  public String cargo;
  public Firma()
  { super();
    reset();
  }
  public void reset()
  { nDoc=0;
    tipoDoc=0;
    nItem=0;
    nombre="";
    cargo="";
  }
  public String toString()
  { return nombre+" "+cargo;
  }
}
