/*
 * A Swing file-chooser filter that keeps files whose extension matches one of the given
 * extensions.
 */
package reutil;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FiltroArchivos extends FileFilter
{
  private String[] filtros;

  public FiltroArchivos(String[] filtros_)
  { filtros=filtros_;
  }

  /**
   * Directories always pass, so the user can browse into them. The extension match ignores case.
   */
  public boolean accept(File file)
  { if (file.isDirectory()) return true;
    String filename=file.getName().toUpperCase();
    for (String filtro:filtros)
    { if (filename.endsWith("."+filtro.toUpperCase()))
      { return true;
      }
    }
    return false;
  }

  /**
   * Joins the extensions as "*.a;*.b", with no separator before the first one.
   */
  public String getDescription()
  { String s="";
    for (int i=0; i<filtros.length; i++)
    { if (i==0)
      { s+="*."+filtros[i];
      } else
      { s+=";*."+filtros[i];
      }
    }
    return s;
  }
}
