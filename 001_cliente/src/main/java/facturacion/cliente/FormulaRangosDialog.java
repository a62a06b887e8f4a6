/*
 * Runs a Swing dialog that maintains named formulas made of quantity ranges, each with a from
 * quantity, a to quantity and a net unit price, listed in a table. It uses the same four modes as
 * the other maintenance dialogs. Handlers set `modo` and then call actualizarEstado, and
 * RangoSelectionListener also calls actualizarEstado whenever the table selection settles, so the
 * per-row buttons follow the selected row. Adding, modifying and deleting a range change the
 * shared `rangos` object in memory and refill the table through llenarTabla. Only guardar and
 * eliminar reach AppContext.DataAccess, and cancel discards in-memory edits by reloading.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AssignmentTarget;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FormulaRangos;
import facturacion.ent.Rango;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Edicion de Formulas para Valor Arriendo Fijo y Cero
 */
public class FormulaRangosDialog extends JDialog
   implements ActionListener
{
   //Modo de operacion: 1 vacio, 2 visualizacion, 3 agregar, 4 modificar
   private int modo = 1;
   /**
    * Stays null until the first cargarFormula call, and each load replaces it. Table row i shows
    * listaRangos element i.
    */
   private FormulaRangos rangos;

   /**
    * Constructor
    * @param padre ventana padre
    * @param modal si el dialogo es modal
    */
   public FormulaRangosDialog(JFrame padre,boolean modal){
      super(padre,modal);
      crearComponentes();
      // The listener is registered after the table exists, so any change of selection refreshes
      // the per-row buttons.
      tablaRangos.getSelectionModel().addListSelectionListener(
         new RangoSelectionListener(this));
      // At this point `rangos` is still null and modo is 1. In actualizarEstado every read of
      // `rangos` follows a mode test that is false in mode 1, so it is not evaluated.
      actualizarEstado();
      UtilI.showWindow(this);
   }

   /**
    * Actualiza la activacion de campos, segun su modo
    */
   final void actualizarEstado(){
      //Boton Buscar
      btnBuscar.setEnabled(modo == 2 ||
         modo == 1);
      //Boton Agregar
      btnAgregarTop.setEnabled(modo == 2 ||
         modo == 1);
      //Boton Modificar
      btnModificar.setEnabled(modo == 2 &&
         rangos.id != 0);
      //Boton Eliminar
      btnEliminar.setEnabled(modo == 2 &&
         rangos.id != 0);
      //Boton Guardar
      btnGuardar.setEnabled(modo == 3 ||
         modo == 4);
      //Boton Cancelar
      btnCancelar.setEnabled(modo == 3 ||
         modo == 4);
      //Boton de AgregarRango
      btnAgregarRango.setEnabled((modo == 3 ||
         modo == 4) && rangos.listaRangos.size() < 10);
      //Boton de ModificarRango
      btnModificarRango.setEnabled(btnAgregarRango.isEnabled() &&
         tablaRangos.getSelectedRow() != -1);
      //Boton de EliminarRango
      btnEliminarRango.setEnabled(btnAgregarRango.isEnabled() &&
         tablaRangos.getSelectedRow() > 0);
      //Textos
      txtNombreCorto.setEditable(modo == 3 ||
         modo == 4);
   }

   /**
    * With -1 it creates an empty formula and an empty table with the three headers. Otherwise it
    * fetches the formula by id. If that fetch throws, it shows the error and returns, leaving
    * `rangos` and the components as they were.
    */
   private void cargarFormula(int id){
      //Para el agregar
      if(id == -1){
         rangos = new FormulaRangos();
         txtNombreCorto.setText("");
         // This header-only model replaces the two-column model set in crearComponentes.
         tablaRangos.setModel(new DefaultTableModel(
            new Vector(),Util.toVector(encabezados)));
         return;
      }
      //Obtener formula de rangos segun id
      try{
         rangos = AppContext.DataAccess.obtenerFormulaRangos(AppContext.Session,id);
      }catch(Exception ex){
         UtilI.showError(this,ex); return;
      }
      //Llenado de los componentes
      txtNombreCorto.setText(rangos.nombre);
      llenarTabla();
   }

   //encabezados tabla
   private String[] encabezados ={"Desde","Hasta","$ Unit."};

   //llena la tabla con los rangos de la formula
   private void llenarTabla(){
      // The two quantity columns are formatted as text with the minimum number of decimals, while
      // the price goes in as its BigDecimal with column type COL_PREC.
      Informe rd = new Informe(encabezados);
      rd.setAnchosCol(new int[]{0,1,2});
      //Tipo de dato de cada columna
      rd.setTipoCol(0,Informe.COL_CANT);
      rd.setTipoCol(1,Informe.COL_CANT);
      rd.setTipoCol(2,Informe.COL_PREC);
      for(int i = 0;i < rangos.listaRangos.size();i++){
         // Rows are added in list order, so each table row index equals a list index.
         // modificarRango and eliminarRango use the selected row directly as a list index.
         Rango r = (Rango)rangos.listaRangos.get(i);
         Vector fila = new Vector();
         fila.add(Util.getCifraConPuntos(r.desde,Informe.N_DEC_MIN_VISTOS_CANT));
         fila.add(Util.getCifraConPuntos(r.hasta,Informe.N_DEC_MIN_VISTOS_CANT));
         fila.add(r.precio);
         rd.agregarFila(fila);
      }
      //Ajustar las columnas de la tabla
      int[] anchoColumnas = new int[]{32,32,36};
      UtilI.fillTable(tablaRangos,anchoColumnas,rd);
   }

   private void crearComponentes(){//GEN-BEGIN:initComponents
      // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
      panelPrincipal = new JPanel();
      txtNombreCorto = new JTextField();
      lblNombreCorto = new JLabel();
      panelBotonesSuperior = new JPanel();
      btnBuscar = new JButton();
      btnEliminar = new JButton();
      btnAgregarTop = new JButton();
      lblRangos = new JLabel();
      scrollRangos = new JScrollPane();
      tablaRangos = new JTable();
      panelRangos = new JPanel();
      btnEliminarRango = new JButton();
      btnAgregarRango = new JButton();
      btnModificarRango = new JButton();
      chkActiva = new JCheckBox();
      panelBotonesInferior = new JPanel();
      btnModificar = new JButton();
      btnGuardar = new JButton();
      btnCancelar = new JButton();
      chkPorDefecto = new JCheckBox();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Fórmulas para Valor Arriendo Fijo y Cero");
      getContentPane().setLayout(new AbsoluteLayout());

      panelPrincipal.setLayout(new AbsoluteLayout());

      txtNombreCorto.addActionListener(this);
      panelPrincipal.add(txtNombreCorto, new AbsoluteConstraints(20, 40, 153, -1));

      lblNombreCorto.setText("Nombre Corto");
      panelPrincipal.add(lblNombreCorto, new AbsoluteConstraints(20, 20, -1, -1));

      panelBotonesSuperior.setLayout(new FlowLayout(FlowLayout.LEFT));

      btnBuscar.setText("Buscar");
      btnBuscar.addActionListener(this);
      panelBotonesSuperior.add(btnBuscar);

      btnEliminar.setText("Eliminar");
      btnEliminar.addActionListener(this);
      panelBotonesSuperior.add(btnEliminar);

      btnAgregarTop.setText("Agregar");
      btnAgregarTop.addActionListener(this);
      panelBotonesSuperior.add(btnAgregarTop);

      panelPrincipal.add(panelBotonesSuperior, new AbsoluteConstraints(0, 270, 369, 36));

      lblRangos.setText("Rangos");
      panelPrincipal.add(lblRangos, new AbsoluteConstraints(20, 70, -1, -1));

      // This design-time model is only a placeholder until cargarFormula or llenarTabla installs a
      // model with the three headers.
      tablaRangos.setModel(new DefaultTableModel(
         new Object [][] {

         },
         new String [] {
            "Desde", "Factor"
         }
         ));
      scrollRangos.setViewportView(tablaRangos);

      panelPrincipal.add(scrollRangos, new AbsoluteConstraints(18, 90, 333, 126));

      panelRangos.setLayout(new FlowLayout(FlowLayout.RIGHT));

      btnEliminarRango.setText("Eliminar");
      btnEliminarRango.addActionListener(this);
      panelRangos.add(btnEliminarRango);

      btnAgregarRango.setText("Agregar");
      btnAgregarRango.addActionListener(this);
      panelRangos.add(btnAgregarRango);

      btnModificarRango.setText("Modificar");
      btnModificarRango.addActionListener(this);
      panelRangos.add(btnModificarRango);

      panelPrincipal.add(panelRangos, new AbsoluteConstraints(18, 216, 333, 30));

      chkActiva.setText("activa");
      panelPrincipal.add(chkActiva, new AbsoluteConstraints(279, 9, -1, -1));

      panelBotonesInferior.setLayout(new FlowLayout(FlowLayout.RIGHT));

      btnModificar.setText("Modificar");
      btnModificar.addActionListener(this);
      panelBotonesInferior.add(btnModificar);

      btnGuardar.setText("Guardar");
      btnGuardar.addActionListener(this);
      panelBotonesInferior.add(btnGuardar);

      btnCancelar.setText("Cancelar");
      btnCancelar.addActionListener(this);
      panelBotonesInferior.add(btnCancelar);

      panelPrincipal.add(panelBotonesInferior, new AbsoluteConstraints(45, 306, 324, 36));

      chkPorDefecto.setText("por defecto");
      panelPrincipal.add(chkPorDefecto, new AbsoluteConstraints(279, 36, -1, -1));

      getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 369, 342));

      pack();
      // </editor-fold>
   }//GEN-END:initComponents

   @Override
   public void actionPerformed(ActionEvent evt){
      // Enter in the name field saves, but only when Guardar is enabled.
      if(evt.getSource() == txtNombreCorto){
         guardarDesdeNombre(evt);
      }
      else if(evt.getSource() == btnBuscar){
         buscar(evt);
      }
      else if(evt.getSource() == btnEliminar){
         eliminar(evt);
      }
      else if(evt.getSource() == btnAgregarTop){
         agregar(evt);
      }
      else if(evt.getSource() == btnEliminarRango){
         eliminarRango(evt);
      }
      else if(evt.getSource() == btnAgregarRango){
         agregarRango(evt);
      }
      else if(evt.getSource() == btnModificarRango){
         modificarRango(evt);
      }
      else if(evt.getSource() == btnModificar){
         activarModoModificar(evt);
      }
      else if(evt.getSource() == btnGuardar){
         guardar(evt);
      }
      else if(evt.getSource() == btnCancelar){
         cancelar(evt);
      }
   }

   private JButton btnAgregarTop;
   private JButton btnAgregarRango;
   private JButton btnBuscar;
   private JButton btnCancelar;
   private JButton btnEliminar;
   private JButton btnEliminarRango;
   private JButton btnGuardar;
   private JButton btnModificar;
   private JButton btnModificarRango;
   private JCheckBox chkActiva;
   private JCheckBox chkPorDefecto;
   private JLabel lblRangos;
   private JLabel lblNombreCorto;
   private JPanel panelBotonesSuperior;
   private JPanel panelPrincipal;
   private JPanel panelRangos;
   private JPanel panelBotonesInferior;
   private JScrollPane scrollRangos;
   private JTable tablaRangos;
   private JTextField txtNombreCorto;
   // End of variables declaration//GEN-END:variables

   private void modificarRango(ActionEvent evt){
      //Rango seleccionado en la tabla
      Rango rango = (Rango)rangos.listaRangos.get(tablaRangos.getSelectedRow());
      //Pide Cantidad Desde:
      BigDecimal desde = BigDecimal.ZERO;
      // The from quantity is asked for only when it is nonzero. A range starting at zero therefore
      // keeps zero, which keeps the first range valid for guardar.
      if(rango.desde.compareTo(BigDecimal.ZERO) != 0){
         desde = UtilI.askDecimal(this,"Cantidad Desde?",
            rango.desde,0,false,DocumentTypes.DECIMALES_CANTIDAD);
         if(desde == null){
            return;
         }
      }
      //Pide Cantidad Hasta:
      BigDecimal hasta = BigDecimal.ZERO;
      // Likewise, a to quantity of zero is kept as zero without asking.
      if(rango.hasta.compareTo(BigDecimal.ZERO) != 0){
         hasta = UtilI.askDecimal(this,"Cantidad Hasta?",
            rango.hasta,0,false,DocumentTypes.DECIMALES_CANTIDAD);
         if(hasta == null){
            return;
         }
      }
      //Pide Precio Unitario
      BigDecimal precio = UtilI.askDecimal(this,"Precio unitario neto?",
         rango.precio,0,false,0);
      // Cancelling any of the three prompts returns before anything is assigned, so the range
      // stays unchanged.
      if(precio == null){
         return;
      }
      //Modificar el rango en base a los datos acomulados
      rango.desde = desde;
      rango.hasta = hasta;
      rango.precio = precio;
      //Actualiza
      rangos.ordenarRangos();
      llenarTabla();
      actualizarEstado();
   }

   /**
    * Enabled only in modes 3 and 4 with a row above the first selected, so the first range, which
    * guardar requires to start at zero, cannot be removed here.
    */
   private void eliminarRango(ActionEvent evt){
      // Uses the selected row as the list index, which relies on the table mirroring the list
      // order.
      rangos.listaRangos.remove(tablaRangos.getSelectedRow());
      llenarTabla();
      actualizarEstado();
   }

   /**
    * Enabled only in modes 3 and 4 while fewer than 10 ranges exist. That caps the list at 10
    * through this dialog.
    */
   private void agregarRango(ActionEvent evt){
      //Pide Cantidad Desde:
      BigDecimal desde = UtilI.askDecimal(this,"Cantidad Desde?",
         "",0,true,DocumentTypes.DECIMALES_CANTIDAD);
      // Any cancelled prompt drops the new range before it is created.
      if(desde == null){
         return;
      }
      //Pide Cantidad Hasta:
      BigDecimal hasta = UtilI.askDecimal(this,"Cantidad Hasta?",
         "",0,false,DocumentTypes.DECIMALES_CANTIDAD);
      if(hasta == null){
         return;
      }
      //Pide Precio Unitario
      BigDecimal precio = UtilI.askDecimal(this,"Precio unitario neto?",
         null,0,false,0);
      if(precio == null){
         return;
      }
      //Crear el rango en base a los datos acomulados
      Rango rango = new Rango();
      rango.desde = desde;
      rango.hasta = hasta;
      rango.precio = precio;
      //Actualiza
      rangos.agregarRango(rango);
      llenarTabla();
      actualizarEstado();
   }

   private void guardarDesdeNombre(ActionEvent evt){
      if(btnGuardar.isEnabled()){
         // guardar ignores its event argument, so null is passed.
         guardar(null);
      }
   }

   private void buscar(ActionEvent evt){
      java.util.Vector formulas;
      // Loads all range formulas for the selection list. The chosen entry is read as an
      // AssignmentTarget, and only its id is used to fetch the full formula.
      try { formulas = AppContext.DataAccess.obtenerFormulasRangos(AppContext.Session); } catch(Exception e) { UtilI.showError(this, e); return; }
      EntitySelectionDialog sd = new EntitySelectionDialog(this,true,"Seleccione Fórmula",formulas);
      if(sd.getResult() == null){
         return;
      }
      //Carga la formula indicada
      cargarFormula(((AssignmentTarget)sd.getResult()).id);
      if(rangos == null){
         return;
      }
      //Actualizar
      modo = 2;
      // Mode 2 enables Modificar and Eliminar only if the loaded formula has a nonzero id.
      actualizarEstado();
   }

   private void activarModoModificar(ActionEvent evt){
      //Carga en modo modificacion
      modo = 4;
      actualizarEstado();
   }

   /**
    * Range edits and the name are written straight into `rangos`. Cancel therefore discards them
    * by reloading from storage, or by resetting to blank if the formula was never saved.
    */
   private void cancelar(ActionEvent evt){
      //Modo agregar
      if(modo == 3){
         cargarFormula(-1);
         modo = 1;
      }
      //Modo modificar
      else{
         cargarFormula(rangos.id);
         modo = 2;
      }
      actualizarEstado();
   }

   private void eliminar(ActionEvent evt){
      //Confirmar
      if(!UtilI.confirm(this,
         "Está seguro de eliminarla?"))
      {
         return;
      }
      try{
         // Deletes by id. On error the dialog stays in mode 2 with the formula still shown.
         AppContext.DataAccess.eliminarFormulaRangos(AppContext.Session,rangos.id);
      }catch(Exception ex){
         UtilI.showError(this,ex);return;
      }
      cargarFormula(-1);
      modo = 1;
      actualizarEstado();
   }

   private void guardar(ActionEvent evt){
      // The typed name is copied into `rangos` before validation, so a rejected save still leaves
      // it in the object. The checks run in order: a non-empty name, at least one range, and a
      // first range starting at zero. For example, ranges starting at 5 and 10 are rejected.
      UtilI.commitEdits(this);
      //Actualiza el nombre segun lo ingresado
      rangos.nombre = txtNombreCorto.getText();
      //Valida el nombre
      if(txtNombreCorto.getText().length() == 0){
         UtilI.showWarning(this,
            "Debe indicar un nombre");
         return;
      }
      //Valida rangos guardados
      if(rangos.listaRangos.size() == 0){
         UtilI.showWarning(this,
            "Debe indicar algún rango");
         return;
      }
      //Valida que el primer rango empiecen desde 0
      if(((Rango)rangos.listaRangos.get(0)).desde.
         compareTo(BigDecimal.ZERO) != 0)
      {
         UtilI.showWarning(this,
            "Debe incluir un rango que comience en cantidad cero");
         return;
      }

      //Guarda segun sea agregar o modificar
      if(modo == 3){
         try{
            // The id returned for a new formula is stored so that later modify, delete and cancel
            // calls target it. A nonzero id also enables Modificar and Eliminar in mode 2.
            rangos.id = AppContext.DataAccess.agregarFormulaRangos(AppContext.Session,rangos);
         }catch(Exception ex){
            // On a failed store the mode stays 3 or 4, so the user can correct the formula and
            // retry.
            UtilI.showError(this,ex); return;
         }
      }
      else{
         try{
            AppContext.DataAccess.modificarFormulaRangos(AppContext.Session,rangos);
         }catch(Exception ex){
            UtilI.showError(this,ex); return;
         }
      }
      //A modo visualizacion
      modo = 2;
      actualizarEstado();
   }

   /**
    * Starts a new formula in add mode. llenarTabla then gives the empty table the same column
    * setup that loaded formulas get.
    */
   private void agregar(ActionEvent evt){
      cargarFormula(-1);
      modo = 3;
      llenarTabla();
      actualizarEstado();
      txtNombreCorto.requestFocus();
   }

}
