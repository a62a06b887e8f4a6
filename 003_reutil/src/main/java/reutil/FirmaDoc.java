package reutil;

import java.awt.image.BufferedImage;
import java.util.Vector;

/**
  Firma al pie de un documento.

  La firma lleva un título, líneas de texto abajo y opcionalmente una imagen.
*/
public class FirmaDoc
{ public BufferedImage img=null;
  public String titulo="";
  /**
   * Independent of img, which is set separately through setImagen.
   */
  public boolean conFirma=false;
  public Vector<String> textoAbajo= new Vector<String> ();
  public int x=0;
  public FirmaDoc(String titulo_,
                  boolean conFirma_,
                  Vector<String> textoAbajo_)
  { super();
    titulo=titulo_;
    conFirma=conFirma_;
    // Keeps the caller's vector itself, so later changes the caller makes to it show up here.
    textoAbajo=textoAbajo_;
  } 
  
  public FirmaDoc(String titulo_,
                  boolean conFirma_,
                  String textoAbajo1,
                  String textoAbajo2)
  { super();
    titulo=titulo_;
    conFirma=conFirma_;
    Vector<String> ta= new Vector<String> ();
    // Both lines are added even when empty or null.
    ta.add(textoAbajo1);
    ta.add(textoAbajo2);
    textoAbajo=ta;
  }
  
  public FirmaDoc(String titulo_,
                  boolean conFirma_,
                  String textoAbajo1)
  { super();
    titulo=titulo_;
    conFirma=conFirma_;
    Vector<String> ta= new Vector<String> ();
    ta.add(textoAbajo1);
    textoAbajo=ta;
  }
  /**
    también funciona con null
  */
  public void setImagen(BufferedImage img_)
  { img=img_;
  }
  
  public void setX(int x_)
  { x=x_;
  }

  /**
    largo en caracteres de la linea mas larga (titulo o texto de abajo); null cuenta como vacia
  */
  public int getMaxLength()
  { int max=titulo==null?0:titulo.length();
    for(String s:textoAbajo)
      if(s!=null && s.length()>max) max=s.length();
    return max;
  }
  
}
