/*
 * Assigns each line of a sales document either a delivery date or an immediate-delivery flag. The
 * constructor copies every line's deliveryDate and immediateDelivery into two vectors kept at the
 * same index as the lines. Double clicks and the three row buttons change only these copies and
 * then rebuild the table through cargarTabla. Aceptar writes the copies back into the DocumentLine
 * objects and sets aceptado; Cancelar or closing the window drops them. A selection listener keeps
 * the row buttons enabled only while a row is selected.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class FechaEntregaDialog extends JDialog implements ActionListener,MouseListener,WindowListener
 {
  /**
   * The caller's own line objects; they are changed only in guardarCambios.
   */
  private Vector detalles=null;
  /**
   * Per-line delivery date, or null for none, at the same index as detalles.
   */
  private Vector fechasEntrega=new Vector();
  /**
   * Per-line flag where 1 marks immediate delivery and 0 does not.
   */
  private Vector indicadores=new Vector();
  private boolean aceptado=false;

  private JButton btnAceptar;
  private JButton btnBorrar;
  private JButton btnCancelar;
  private JButton btnEntregaInmediata;
  private JButton btnFechaEntrega;
  private JLabel lblTitulo;
  private JLabel lblInstruccion;
  private JLabel lblAyuda;
  private JPanel panelPrincipal;
  private JPanel panelBotones;
  private JPanel panelAcciones;
  private JScrollPane scrollTabla;
  private JTable tablaDetalles;

  /**
   * Components are built before the vectors are filled because cargarTabla needs the table. The
   * window is shown only after the table and buttons are set.
   */
  public FechaEntregaDialog(JDialog parent,boolean modal,Vector detalles)
   {
    super(parent,modal);

    construirComponentes();

    this.detalles=detalles;

    for(int i=0;i<detalles.size();i++)
     {
      DocumentLine dl=(DocumentLine)detalles.get(i);
      fechasEntrega.add(dl.deliveryDate);
      indicadores.add(dl.immediateDelivery);
     }

    tablaDetalles.getSelectionModel().addListSelectionListener(new FechasSeleccionListener(this));

    cargarTabla();
    actualizarBotones();

    UtilI.showWindow(this);
   }

  /**
   * Package-visible so that FechasSeleccionListener can call it on every settled selection change.
   */
  final void actualizarBotones()
   {
    int sel;

    sel=tablaDetalles.getSelectedRow();

    btnFechaEntrega.setEnabled(sel!=-1);
    btnEntregaInmediata.setEnabled(sel!=-1);
    btnBorrar.setEnabled(sel!=-1);
   }

  /**
   * Rebuilds every row from detalles and the two vectors on each call. Columns hold number,
   * quantity, code, item, unit price, discount, total and delivery.
   */
  private void cargarTabla()
   {
    Object[] fila;
    Informe rd;
    int i;
    String codigo,titulo;
    DocumentLine dl;

    rd=new Informe();

    for(i=0;i<detalles.size();i++)
     {
      dl=(DocumentLine)detalles.get(i);

      fila=new Object[8];

      fila[0]=(i+1)+".-";
      fila[1]=dl.quantity;
      fila[4]=dl.unitPrice;
      fila[6]=dl.total;

      fila[2]=dl.code;
      fila[3]=dl.description;

      // Product lines show the current catalog code. When the line's description differs from the
      // catalog title, it is marked with a (*) prefix.
      if(dl.productId!=0)
       {
        try
         {
	  codigo=AppContext.CatalogService.getProductCode(AppContext.Session,dl.productId);
	  titulo=AppContext.CatalogService.getProductTitle(AppContext.Session,dl.productId);
	 }
        catch(Exception e)
         {
          UtilI.showError(this,e);
          return;
         }

        fila[2]=codigo;

        if(titulo.equals(dl.description)==false)
         fila[3]="(*)"+dl.description;
       }

      fila[5]="";

      // A percentage discount takes precedence over an amount and is shown with no decimals; an
      // amount is rounded to whole units. With neither, the cell stays empty.
      if(dl.discountPercent.compareTo(BigDecimal.ZERO)!=0)
       fila[5]="-"+Util.getCifraConPuntos(dl.discountPercent,0)+"%";
      else if(dl.discountAmount.compareTo(BigDecimal.ZERO)!=0)
       fila[5]="-"+Util.getCifraConPuntos(Util.round(dl.discountAmount,0));

      Fecha dv;
      int ind;

      dv=(Fecha)fechasEntrega.get(i);
      ind=(Integer)indicadores.get(i);

      // A date takes precedence over the flag. A flag of 1 with no date shows "Inmed", and with
      // neither the cell is left null.
      if(dv!=null)
       fila[7]=dv;
      else if(ind==1)
       fila[7]="Inmed";

      rd.agregarFila(Util.toVector(fila));
     }

    rd.setTitulosColumnas(new String[]{
     "No.","Cantidad","Código","Ítem","Precio Unit.","desc","Total","F.Entrega"});

    // Quantity and price columns get their own types, and the four numeric columns are formatted
    // as figures.
    rd.setTipoCol(1,Informe.COL_CANT);
    rd.setTipoCol(4,Informe.COL_PREC);
    rd.formatearCifras(new int[]{1,4,5,6});

    // One width per column, eight values for the eight titles.
    int[] widths={5,9,13,35,10,7,10,11};

    UtilI.fillTable(tablaDetalles,widths,rd);
   }

  private void construirComponentes()
   {
    panelPrincipal=new JPanel();
    scrollTabla=new JScrollPane();
    tablaDetalles=new JTable();
    panelBotones=new JPanel();
    btnAceptar=new JButton();
    btnCancelar=new JButton();
    lblAyuda=new JLabel();
    lblTitulo=new JLabel();
    panelAcciones=new JPanel();
    lblInstruccion=new JLabel();
    btnFechaEntrega=new JButton();
    btnEntregaInmediata=new JButton();
    btnBorrar=new JButton();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Fechas de Entrega por detalle de Producto");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    panelPrincipal.setLayout(new AbsoluteLayout());

    // Placeholder model; fillTable replaces it on the first cargarTabla.
    tablaDetalles.setModel(new DefaultTableModel(
			  new Object []
			  []
			  {
			  {},
			  {},
			  {},
			  {}
			  }
			  ,
			  new String []
			  {                                         }
			 ));
    // Clicks on the table feed editarFila, which reacts only to double clicks.
    tablaDetalles.addMouseListener(this);
    scrollTabla.setViewportView(tablaDetalles);

    panelPrincipal.add(scrollTabla,new AbsoluteConstraints(20,66,747,279));

    panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    panelBotones.add(btnAceptar);

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    panelBotones.add(btnCancelar);

    panelPrincipal.add(panelBotones,new AbsoluteConstraints(558,351,216,36));

    lblAyuda.setForeground(new Color(0,0,255));
    lblAyuda.setText("Puede modificar fecha de entrega de detalle con doble click");
    panelPrincipal.add(lblAyuda,new AbsoluteConstraints(18,18,-1,-1));

    lblTitulo.setFont(new Font("Tahoma",1,11));
    lblTitulo.setText("Detalles de la Nota de Venta:");
    panelPrincipal.add(lblTitulo,new AbsoluteConstraints(18,45,-1,-1));

    panelAcciones.setLayout(new FlowLayout(FlowLayout.LEADING));

    lblInstruccion.setText("o puede seleccionar filas e indicar:");
    panelAcciones.add(lblInstruccion);

    btnFechaEntrega.setText("f.entrega");
    btnFechaEntrega.addActionListener(this);
    panelAcciones.add(btnFechaEntrega);

    btnEntregaInmediata.setText("entrega inmediata");
    btnEntregaInmediata.addActionListener(this);
    panelAcciones.add(btnEntregaInmediata);

    btnBorrar.setText("borrar");
    btnBorrar.addActionListener(this);
    panelAcciones.add(btnBorrar);

    panelPrincipal.add(panelAcciones,new AbsoluteConstraints(18,351,540,36));

    getContentPane().add(panelPrincipal,new AbsoluteConstraints(0,0,792,387));

    pack();
   }

  public void actionPerformed(ActionEvent evt)
   {
    if(evt.getSource()==btnAceptar)
     {
      aceptar(evt);
     }
    else if(evt.getSource()==btnCancelar)
     {
      cancelar(evt);
     }
    else if(evt.getSource()==btnEntregaInmediata)
     {
      entregaInmediata(evt);
     }
    else if(evt.getSource()==btnFechaEntrega)
     {
      asignarFecha(evt);
     }
    else if(evt.getSource()==btnBorrar)
     {
      borrarFechas(evt);
     }
   }

  public void mouseClicked(MouseEvent evt)
   {
    if(evt.getSource()==tablaDetalles)
     {
      editarFila(evt);
     }
   }

  public void mouseEntered(MouseEvent evt)
   {
   }

  public void mouseExited(MouseEvent evt)
   {
   }

  public void mousePressed(MouseEvent evt)
   {
   }

  public void mouseReleased(MouseEvent evt)
   {
   }

  public void windowActivated(WindowEvent evt)
   {
   }

  public void windowClosed(WindowEvent evt)
   {
   }

  public void windowClosing(WindowEvent evt)
   {
    if(evt.getSource()==this)
     {
      cerrar(evt);
     }
   }

  public void windowDeactivated(WindowEvent evt)
   {
   }

  public void windowDeiconified(WindowEvent evt)
   {
   }

  public void windowIconified(WindowEvent evt)
   {
   }

  public void windowOpened(WindowEvent evt)
   {
   }

  /**
   * Needs both a double click and a selected row. A cancelled date picker leaves the row
   * unchanged.
   */
  private void editarFila(MouseEvent evt)
   {
    int fila;

    fila=tablaDetalles.getSelectedRow();

    if(evt.getClickCount()==2 && fila!=-1)
     {
      VObtFecha dpd;

      dpd=new VObtFecha(this,true);

      if(dpd.get()==null)
       return;

      // Like the f.entrega button, this clears the row's immediate flag.
      fechasEntrega.set(fila,dpd.get());
      indicadores.set(fila,0);
      cargarTabla();
      actualizarBotones();
     }
   }

  private void aceptar(ActionEvent evt)
   {
    guardarCambios();
   }

  private void cancelar(ActionEvent evt)
   {
    setVisible(false);
    dispose();
   }

  /**
   * Copies back by index, so detalles must still have the size it had when the vectors were
   * filled.
   */
  private void guardarCambios()
   {
    DocumentLine dl;
    int i;

    for(i=0;i<detalles.size();i++)
     {
      dl=(DocumentLine)detalles.get(i);

      dl.deliveryDate=(Fecha)fechasEntrega.get(i);
      dl.immediateDelivery=(Integer)indicadores.get(i);
     }

    aceptado=true;

    setVisible(false);
    dispose();
   }

  public boolean isAceptado()
   {
    return(aceptado);
   }

  private void cerrar(WindowEvent evt)
   {
    setVisible(false);
    dispose();
   }

  /**
   * Sets the flag and clears the date on every selected row, so those rows show "Inmed".
   */
  private void entregaInmediata(ActionEvent evt)
   {
    int[] filas;
    int i;

    filas=UtilI.getSelectedRows(tablaDetalles);

    for(i=0;i<filas.length;i++)
     {
      indicadores.set(filas[i],1);
      fechasEntrega.set(filas[i],null);

     }

    cargarTabla();
    actualizarBotones();
   }

  /**
   * The date is asked for once, before the selection is read, and then applied to every selected
   * row. Cancelling the picker changes nothing.
   */
  private void asignarFecha(ActionEvent evt)
   {
    VObtFecha dpd;
    int[] filas;

    dpd=new VObtFecha(this,true);

    if(dpd.get()==null)
     return;

    filas=UtilI.getSelectedRows(tablaDetalles);

    for(int i=0;i<filas.length;i++)
     {
      fechasEntrega.set(filas[i],dpd.get());
      indicadores.set(filas[i],0);
     }

    cargarTabla();
    actualizarBotones();
   }

  /**
   * Removes both the date and the flag, leaving the delivery cell blank for the selected rows.
   */
  private void borrarFechas(ActionEvent evt)
   {
    int[] filas;

    filas=UtilI.getSelectedRows(tablaDetalles);

    for(int i=0;i<filas.length;i++)
     {
      fechasEntrega.set(filas[i],null);
      indicadores.set(filas[i],0);
     }

    cargarTabla();
    actualizarBotones();
   }
 }
