/*
 * Swing table cell renderer that colours single cells from lists of text and background colours.
 * It formats each value through a PropCol, shows a Vector as HTML with one line per element, and
 * right-aligns figure or right-aligned columns. Colours are registered with agregarColorLetra and
 * agregarColorFondo and are looked up again on every render.
 */
package reutil;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MiCellRenderer extends DefaultTableCellRenderer
{
  private PropCol propCol;

  public MiCellRenderer(PropCol propCol)
  {
    this.propCol=propCol;
  }

  private Vector<ColorDonde> coloresLetra=new Vector<ColorDonde>();
  public void agregarColorLetra(int fila, int columna, Color color)
  {
	  coloresLetra.add(new ColorDonde(fila, columna,color));
  }

  private Vector<ColorDonde> coloresFondo=new Vector<ColorDonde>();
  public void agregarColorFondo(int fila, int columna, Color color)
  {
	  coloresFondo.add(new ColorDonde(fila, columna,color));
  }


  private Color c = new Color(90,90,255 );

  public Component getTableCellRendererComponent(JTable table,
    Object value, boolean isSelected, boolean hasFocus, int row,
    int column)
  {

	  Component cpn= super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);


	  ColorDonde cdLetra=ColorDonde.get(coloresLetra, row, column);
	  ColorDonde cdFondo=ColorDonde.get(coloresFondo, row, column);

	  // Selected cells always get white text on the fixed blue c, and registered colours are
	  // ignored. Otherwise black on white is set first so that colours from a cell drawn earlier
	  // by this shared component do not carry over, and then any registered colour for this row
	  // and column overrides it.
	  if (isSelected)
	  {
		  setForeground(Color.WHITE);
		  setBackground(c);
	  }
	  else
	  {
		  setForeground(Color.BLACK);
		  setBackground(Color.WHITE);
		  if (cdLetra!=null) setForeground(cdLetra.color);
		  if (cdFondo!=null) setBackground(cdFondo.color);
	  }

	  return cpn;
  }



  public void setColorFondo(Color color)
  {
    this.setBackground(color);
  }

  public void setColorLetras(Color color)
  {
    this.setForeground(color);
  }

  /**
   * Each element of a Vector is formatted by propCol, and the elements are joined with line-break
   * tags inside an HTML string, so two elements a and b show on two lines. Any other value is
   * formatted as plain text.
   */
  public void setValue(Object o)
  {
    if (o instanceof Vector)
    {
    	Vector v=(Vector)o;
    	String s="<HTML>";
    	for (int i=0;i<v.size();i++)
    	{
    		Object o2=v.get(i);
    		if (i==0) s+=propCol.getSArreglado(o2);
    		else s+="<BR>"+propCol.getSArreglado(o2);
    	}
    	setText(s);
    }
    else setText(propCol.getSArreglado(o));
  }


  /**
   * Decides alignment per column rather than per cell: right when PropCol marks the column as a
   * figure or as right-aligned, and otherwise the inherited alignment.
   */
  public int getHorizontalAlignment()
  {
    if (propCol.formatearCifra || propCol.align==Util.DERECHA)
    {
      return RIGHT;
    }
    else return super.getHorizontalAlignment();
  }

}
