/*
 * Wraps another TableModel, forwarding data, column names and listener calls to it. It decides
 * editability itself from a flag per column and guesses each column's class from sample values.
 * The flag array is sized from the wrapped model's column count at construction, so it does not
 * grow if that count changes later.
 */
package reutil;

import java.util.StringTokenizer;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class MiTableModel implements TableModel
{
  TableModel m;
  private boolean[] colEditable;

  public MiTableModel(TableModel m)
  {
    colEditable=new boolean[m.getColumnCount()];
    this.m=m;
  }

  /**
   * Takes a comma-separated list of column indexes, so "0, 2" sets columns 0 and 2 to b. A
   * non-numeric token throws NumberFormatException, and an out-of-range index throws
   * ArrayIndexOutOfBoundsException, after earlier tokens have already been applied.
   */
  public void setColsEditables(String cuales, boolean b)
  {
    StringTokenizer s=new StringTokenizer(cuales,",");
    while (s.hasMoreTokens())
    {
      int nCol=Integer.parseInt(s.nextToken().trim());
      colEditable[nCol]=b;
    }

  }


  public void addTableModelListener(TableModelListener tableModelListener)
  {
    m.addTableModelListener(tableModelListener);
  }


  /**
   * Looks at no more than the first three rows: the first non-String value returns its class, and
   * the first non-empty String returns String. With more than three rows it also checks the last
   * row for a non-String value. If all of that fails, including for an empty table, it returns
   * String.
   */
  public Class getColumnClass(int column)
  {
		// ver cada celda de la columna
		// no ir a todas las filas; solo a unas pocas o la última
		for (int i=0;i<3 && i<this.getRowCount();i++)
		  {
		    Object o=this.getValueAt(i,column);
		    if (o != null) {
		      if (!(o instanceof String))
		      {
		        return o.getClass();
		      }
		      else if (!("" + o).equals("")) {
		        return new String("").getClass();
		      }
		    }
		  }
		  if (this.getRowCount()>3)
		  {
		  	Object o=this.getValueAt(this.getRowCount()-1,column);
		  	if (o!=null && !(o instanceof String))
		  	{
		  		return o.getClass();

		  	}
		  }
		  return new String("").getClass();
  }


  public int getColumnCount()
  {
    return m.getColumnCount();
  }


  public String getColumnName(int col)
  {
    return m.getColumnName(col);
  }


  public int getRowCount()
  {
    return m.getRowCount();
  }


  public Object getValueAt(int fila, int col)
  {
    return m.getValueAt(fila,col);
  }



  /**
   * Depends only on the column, so every row of a flagged column is editable.
   */
  public boolean isCellEditable(int fila, int col)
  {
    return colEditable[col];
  }



  public void removeTableModelListener(TableModelListener tableModelListener)
  {
    m.removeTableModelListener(tableModelListener);
  }


  public void setValueAt(Object obj, int fila, int col)
  {
    m.setValueAt(obj,fila,col);
  }


}
