/*
 * Shows a dialog with a two-column table, a checkbox and an option text per row, where the user
 * ticks any number of options. construir copies the options into an Informe whose first column
 * holds each row's Boolean mark, and mostrar loads that Informe into the table with the checkbox
 * column editable. On accept, ok() copies the table's marks back into the Informe and records the
 * indices of ticked rows in isels. getISels, estaSeleccionada, getRepS and getRepSCorta then read
 * isels. Cancel and the close control dispose the dialog without touching isels.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VObtOpciones extends javax.swing.JDialog implements ActionListener, WindowListener, ListSelectionListener, KeyListener {
  private Vector<String> opciones;
  /**
   * Short codes parallel to opciones by index; the first constructor leaves this null, so
   * estaSeleccionada and getRepSCorta need a dialog built with abbreviations.
   */
  private Vector<String> abrevs;
  /**
   * Indices of ticked rows after ok(). It starts as an empty Vector, so a cancelled dialog yields
   * an empty Vector, while accepting with nothing ticked sets it to null.
   */
  private Vector<Integer> isels = new Vector<Integer>();
  /**
   * Model behind the table: row i holds a Boolean mark and opciones[i]. Checkbox edits in the
   * table reach it only in ok().
   */
  private Informe inf = null;
  /** Posiciones de las opciones que parten marcadas; null: todas. */
  private Vector<?> marcadas = null;
  private javax.swing.JButton btnAceptar;
  private javax.swing.JButton btnCancelar;
  private javax.swing.JButton btnDesmarcarTodo;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JTable tabla;

  public VObtOpciones(javax.swing.JDialog padre, boolean modal, String titulo, Vector<String> opciones) {
    // The title is given here and again after initComponents, because initComponents sets its own
    // default title; a null title keeps that default.
    super(padre,titulo,modal);
    initComponents();
    if (titulo != null) setTitle(titulo);
    this.opciones = opciones;
    construir();
    UtilI.showWindow(this);
  }

  public VObtOpciones(javax.swing.JDialog padre, boolean modal, String titulo, Vector<String> opciones, Vector<String> abrevs) {
    super(padre,titulo,modal);
    initComponents();
    if (titulo != null) setTitle(titulo);
    this.opciones = opciones;
    this.abrevs = abrevs;
    construir();
    UtilI.showWindow(this);
  }
  /** Crea una ventana que permite al usuario seleccionar opciones.*/
  public VObtOpciones(javax.swing.JDialog padre, boolean modal, String titulo, String[] opciones, String[] abrevs) {
    super(padre,titulo,modal);
    initComponents();
    setTitle(titulo);
    this.opciones = Util.toVector(opciones);
    this.abrevs = Util.toVector(abrevs);
    construir();
    UtilI.showWindow(this);
  }

  /** Como el anterior, pero parten marcadas solo las opciones cuyas posiciones están en marcadas. */
  public VObtOpciones(javax.swing.JDialog padre, boolean modal, String titulo, String[] opciones, String[] abrevs, Vector<?> marcadas) {
    super(padre,titulo,modal);
    initComponents();
    setTitle(titulo);
    this.opciones = Util.toVector(opciones);
    this.abrevs = Util.toVector(abrevs);
    this.marcadas = marcadas;
    construir();
    UtilI.showWindow(this);
  }

  private void construir() {
    inf = new Informe();
    for(int i=0;i<opciones.size();i++) {
      // contains(i) autoboxes i to Integer, so marcadas must hold Integer positions; e.g. marcadas
      // [0, 2] over three options ticks rows 0 and 2 and leaves row 1 clear.
      inf.agregarComoFila(new Boolean(marcadas==null || marcadas.contains(i)),opciones.get(i));
    }
    inf.setTitulosColumnas(" ","opción");
    mostrar();
  }

  private void mostrar() {
    int[] anchos = {7,93};
    // The cast below assumes fillTable installed a MiTableModel; only column "0", the marks, is
    // made editable.
    UtilI.fillTable(tabla,anchos,inf);
    ((MiTableModel)tabla.getModel()).setColsEditables("0",true);
  }

  private void actualizarHabilitaciones() {
  }

  private void initComponents() {

    jPanel1 = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    tabla = new javax.swing.JTable();
    jPanel2 = new javax.swing.JPanel();
    btnAceptar = new javax.swing.JButton();
    btnCancelar = new javax.swing.JButton();
    jPanel3 = new javax.swing.JPanel();
    btnDesmarcarTodo = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Opciones");
    addWindowListener(this);

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    tabla.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
        new Object [] {},
        new Object [] {},
        new Object [] {},
        new Object [] {}
      },
      new String [] {

      }
    ));
    jScrollPane1.setViewportView(tabla);

    jPanel1.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, 396, 216));

    // FlowLayout(2) is FlowLayout.RIGHT, which keeps Accept and Cancel at the right edge of their
    // panel.
    jPanel2.setLayout(new java.awt.FlowLayout(2));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    jPanel2.add(btnAceptar);

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    jPanel2.add(btnCancelar);

    jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 243, 234, 36));

    jPanel3.setLayout(new java.awt.FlowLayout(0, 8, 5));

    btnDesmarcarTodo.setText("desmarcar todo");
    btnDesmarcarTodo.addActionListener(this);
    jPanel3.add(btnDesmarcarTodo);

    jPanel1.add(jPanel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 243, 153, 27));

    getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 432, 279));

    pack();
  }


  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == btnAceptar)
      btnAceptarActionPerformed(evt);
    else if (evt.getSource() == btnCancelar)
      btnCancelarActionPerformed(evt);
    else if (evt.getSource() == btnDesmarcarTodo)
      btnDesmarcarTodoActionPerformed(evt);
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowClosed(WindowEvent evt) {
  }

  public void windowClosing(WindowEvent evt) {
    if (evt.getSource() == this)
      closeDialog(evt);
  }

  public void windowDeactivated(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowOpened(WindowEvent evt) {
  }

  private void btnAceptarActionPerformed(ActionEvent evt) {
    ok();
  }


  private void btnCancelarActionPerformed(ActionEvent evt) {
    // Leaves isels as it was: empty unless ok() already ran.
    setVisible(false);
    dispose();
  }

  public void ok() {
    // copia al informe las marcas de la tabla
    MiTableModel model = (MiTableModel)tabla.getModel();
    // Needed because checkbox edits live only in the table model until now; rows are matched by
    // index, so the table must still hold one row per option.
    for (int i=0;i<inf.size();i++) {
      Object o = model.getValueAt(i,0);
      inf.set(i,0,o);
    }
    isels = new Vector<Integer>();
    for (int i=0;i<inf.size();i++) {
      // Column 0 must hold Booleans, as construir and the clear-all button put there.
      if (((Boolean) inf.get(i, 0)).booleanValue()) {
        isels.add(new Integer(i));
      }
    }
    // An accepted dialog with nothing ticked reports null instead of an empty Vector.
    if (isels.size()==0) isels = null;
    setVisible(false);
    dispose();

  }


  /** PRE: este diálogo es modal*/
  public Vector<Integer> getISels() {
    return isels;
  }

  /** Si se eligió la opción de esa abreviación. */
  public boolean estaSeleccionada(String abrev) {
    // True when any ticked index maps to an abbreviation equal to abrev; e.g. abrevs [a, b, c]
    // with isels [1] matches only "b".
    if (isels == null) return false;
    for (int isel : isels)
      if (abrevs.get(isel).equals(abrev)) return true;
    return false;
  }

  public String getRepS() {
    // Joins the texts of the ticked options with "; ": opciones [A, B, C] and isels [0, 2] give
    // "A; C". Nothing ticked, or no accept yet, gives the empty string.
    if (isels == null || isels.size()==0) return "";
    String s = "";
    for(int i=0;i<isels.size();i++) {
      if (i>0) s+="; ";
      int isel = isels.get(i);
      s+=""+opciones.get(isel);
    }
    return s;
  }

  public String getRepSCorta() {
    // Same as getRepS but joins abbreviations, so it needs abrevs.
    if (isels == null || isels.size()==0) return "";
    String s = "";
    for(int i=0;i<isels.size();i++) {
      if (i>0) s+="; ";
      int isel = isels.get(i);
      s+=""+abrevs.get(isel);
    }
    return s;
  }

  /** Closes the dialog */
  private void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }

  private void btnDesmarcarTodoActionPerformed(java.awt.event.ActionEvent evt) {
    // Clears every mark in the Informe and reloads the table from it, replacing any ticks made in
    // the table since the last load; ok() later reads the reloaded values.
    for(int i=0;i<inf.size();i++) {
      inf.set(i,0,false);
    }
    mostrar();
  }

  public void valueChanged(ListSelectionEvent lse) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void keyTyped(KeyEvent ke) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void keyPressed(KeyEvent ke) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void keyReleased(KeyEvent ke) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
