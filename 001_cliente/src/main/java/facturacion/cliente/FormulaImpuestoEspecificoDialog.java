/*
 * Runs a Swing dialog that maintains a specific-tax formula, which is a base component and a
 * variable component for one tax from a start date. The dialog moves through four modes: empty,
 * viewing, adding and editing. Each control goes through actionPerformed to a handler. The handler
 * changes `modo` and then calls actualizarEstado, which enables or hides the controls for that
 * mode. cargarFormula fills the shared `formula` field and the text fields, either blank or from
 * AppContext.DataAccess, and guardarFormula validates them and writes them back as an add or a
 * modify depending on the mode. As a subdialog it asks for a tax and date at once, stays open only
 * while in add mode, and hands back the saved formula through obtenerResultado.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.FormulaEspecifica;
import facturacion.ent.Tax;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * Mantencion de formulas impuesto especifico
 */
public class FormulaImpuestoEspecificoDialog
   extends JDialog
   implements ActionListener,WindowListener
{
   //Modo de operacion: 1 vacio, 2 visualizacion, 3 agregar, 4 modificar
   private int modo;
   /**
    * The formula currently shown or edited. The pickers, the load and the save all read or write
    * it, and cargarFormula replaces it with a new object on every load.
    */
   private FormulaEspecifica formula;
   /**
    * Read by inicializar and actualizarEstado, so it must be set before inicializar runs.
    */
   private boolean esSubdialogo = false;
   /**
    * Stays null until a save succeeds. After that it holds the saved FormulaEspecifica.
    */
   private Object resultado = null;

   /**
    * Constructor usado desde menu principal
    * @param padre ventana padre
    * @param modal si el dialogo es modal
    */
   public FormulaImpuestoEspecificoDialog(JFrame padre,boolean modal){
      super(padre,modal);
      // Passing -1 loads a blank formula and leaves the dialog in mode 1.
      inicializar(-1,null);
   }

   /**
    * Constructor usado desde Form de otra entidad
    * @param padre dialogo padre
    * @param modal si el dialogo es modal
    * @param subDialogo si es true, pide agregar una formula y se cierra
    * al salir del modo agregar
    */
   public FormulaImpuestoEspecificoDialog(JDialog padre,
      boolean modal,boolean subDialogo)
   {
      super(padre,modal);
      // Set before inicializar because inicializar decides from it whether to ask for a tax at
      // once.
      this.esSubdialogo = subDialogo;
      inicializar(-1,null);
   }

   /**
    * Builds the components first, because cargarFormula and actualizarEstado write to them. In
    * subdialog use it then runs the tax-and-date selection, which switches to mode 3 only if the
    * user completes all of it.
    */
   private void inicializar(int idImpuesto,Fecha fecha){
      crearComponentes();
      cargarFormula(idImpuesto,fecha);
      if(idImpuesto != -1){
         modo = 2;
      }
      else{
         modo = 1;
         if(esSubdialogo){
            seleccionarImpuesto();
         }
      }
      // In a subdialog whose selection was cancelled, modo is still 1, so this call disposes the
      // dialog before it is ever shown.
      actualizarEstado();
      // The window is shown for main-menu use, or for a subdialog that reached add mode.
      if(!esSubdialogo || modo == 3){
         UtilI.showWindow(this);
      }
   }

   /**
    * Actualiza la activacion de campos, segun su modo
    */
   private void actualizarEstado(){
      // A subdialog closes as soon as it leaves add mode. A successful save sets mode 2 and a
      // cancel sets mode 1, and both land here.
      if(esSubdialogo && modo != 3){
         setVisible(false);
         dispose();
         return;
      }
      //Boton Buscar
      btnBuscar.setEnabled(modo == 2 ||
         modo == 1);
      //Boton Agregar
      btnAgregar.setEnabled(modo == 2 ||
         modo == 1);
      //Boton Cancelar
      btnCancelar.setEnabled(modo == 3 ||
         modo == 4);
      //Boton Modificar
      btnModificar.setEnabled(modo == 2);
      //Boton Guardar
      btnGuardar.setEnabled(modo == 3 ||
         modo == 4);
      //Boton Eliminar
      btnEliminar.setEnabled(modo == 2);
      //Boton Fecha Inicial
      btnFechaInicial.setEnabled(modo == 3);
      // The tax and date identify the formula, so their pickers appear only while adding. In edit
      // mode (4) only the two components can change.
      btnFechaInicial.setVisible(modo == 3);
      //Boton Impuesto
      btnImpuesto.setEnabled(modo == 3);
      btnImpuesto.setVisible(modo == 3);
      //Componentes de la formula
      txtCompBase.setEditable(modo == 3 ||
         modo == 4);
      txtCompVariable.setEditable(modo == 3 ||
         modo == 4);
   }

   /**
    * Returns true after a reset (-1) or a complete load. If either DataAccess call throws, it
    * shows the error and returns false without touching the text fields. If the first call
    * succeeded, `formula` has already been replaced by then.
    */
   private boolean cargarFormula(int idImpuesto,Fecha fecha){
      if(idImpuesto == -1){ //para agregar
         formula = new FormulaEspecifica();
         txtImpuesto.setText("");
         txtFechaInicial.setText("");
         txtCompBase.setText("");
         txtCompVariable.setText("");
         return true;
      }
      //Obtencion de formula actual
      try{
         formula = AppContext.DataAccess.obtenerFormulaEspecifica(AppContext.Session,idImpuesto,fecha);
      }catch(Exception ex){
         // A failed lookup leaves the text fields showing the previous formula.
         UtilI.showError(this,ex); return false;
      }
      //Obtener el nombre del impuesto
      String nombreImpuesto;
      try{
         nombreImpuesto = AppContext.DataAccess.obtenerNombreImpuesto(AppContext.Session,idImpuesto);
      }
      catch(Exception ex){
         UtilI.showError(this,ex); return false;
      }
      //Llenado de los componentes
      txtImpuesto.setText(nombreImpuesto);
      // The date is shown through string concatenation, the same way as in the date picker
      // handlers.
      txtFechaInicial.setText(""+formula.fechaInicial);
      txtCompBase.setText(Util.getCifraConPuntos(formula.compBase));
      txtCompVariable.setText(Util.getCifraConPuntos(formula.compVariable));
      return true;
   }

   private void crearComponentes(){//GEN-BEGIN:initComponents
      // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
      panelPrincipal = new JPanel();
      lblImpuesto = new JLabel();
      txtImpuesto = new JTextField();
      panelBotones = new JPanel();
      btnBuscar = new JButton();
      btnEliminar = new JButton();
      btnAgregar = new JButton();
      btnModificar = new JButton();
      btnGuardar = new JButton();
      btnCancelar = new JButton();
      lblCompBase = new JLabel();
      txtCompBase = new JTextField();
      lblFechaInicial = new JLabel();
      lblCompVariable = new JLabel();
      txtCompVariable = new JTextField();
      lblUnidadBase = new JLabel();
      lblUnidadVariable = new JLabel();
      txtFechaInicial = new JTextField();
      btnFechaInicial = new JButton();
      btnImpuesto = new JButton();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Mantenci\u00f3n de F\u00f3rmula Impuesto Espec\u00edfico");
      addWindowListener(this);

      getContentPane().setLayout(new AbsoluteLayout());

      panelPrincipal.setLayout(new AbsoluteLayout());

      lblImpuesto.setText("Impuesto");
      panelPrincipal.add(lblImpuesto, new AbsoluteConstraints(27, 18, -1, -1));

      txtImpuesto.setEditable(false);
      // Enter in this field leads to guardarFormula, which does nothing unless Guardar is enabled.
      txtImpuesto.addActionListener(this);
      panelPrincipal.add(txtImpuesto, new AbsoluteConstraints(117, 18, 306, -1));

      panelBotones.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 5));

      btnBuscar.setText("Buscar");
      btnBuscar.addActionListener(this);
      panelBotones.add(btnBuscar);

      btnEliminar.setText("Eliminar");
      btnEliminar.addActionListener(this);
      panelBotones.add(btnEliminar);

      btnAgregar.setText("Agregar");
      btnAgregar.addActionListener(this);
      panelBotones.add(btnAgregar);

      btnModificar.setText("Modificar");
      btnModificar.addActionListener(this);
      panelBotones.add(btnModificar);

      btnGuardar.setText("Guardar");
      btnGuardar.addActionListener(this);
      panelBotones.add(btnGuardar);

      btnCancelar.setText("Cancelar");
      btnCancelar.addActionListener(this);
      panelBotones.add(btnCancelar);

      panelPrincipal.add(panelBotones, new AbsoluteConstraints(0, 135, 504, 36));

      lblCompBase.setText("Comp Base");
      panelPrincipal.add(lblCompBase, new AbsoluteConstraints(27, 72, -1, -1));

      panelPrincipal.add(txtCompBase, new AbsoluteConstraints(117, 72, 63, -1));

      lblFechaInicial.setText("Fecha inicial");
      panelPrincipal.add(lblFechaInicial, new AbsoluteConstraints(27, 45, -1, -1));

      lblCompVariable.setText("Comp.Variable");
      panelPrincipal.add(lblCompVariable, new AbsoluteConstraints(27, 99, -1, -1));

      // Enter in the variable component saves. The base component field has no listener, so Enter
      // there does nothing.
      txtCompVariable.addActionListener(this);
      panelPrincipal.add(txtCompVariable, new AbsoluteConstraints(117, 99, 63, -1));

      lblUnidadBase.setText("(UTM x M3)");
      panelPrincipal.add(lblUnidadBase, new AbsoluteConstraints(180, 72, -1, -1));

      lblUnidadVariable.setText("(UTM x M3)");
      panelPrincipal.add(lblUnidadVariable, new AbsoluteConstraints(180, 99, -1, -1));

      txtFechaInicial.setEditable(false);
      panelPrincipal.add(txtFechaInicial, new AbsoluteConstraints(117, 45, 90, -1));

      btnFechaInicial.setText("...");
      btnFechaInicial.addActionListener(this);
      panelPrincipal.add(btnFechaInicial, new AbsoluteConstraints(207, 45, -1, -1));

      btnImpuesto.setText("...");
      btnImpuesto.addActionListener(this);
      panelPrincipal.add(btnImpuesto, new AbsoluteConstraints(423, 18, -1, -1));

      getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 504, 180));

      pack();
      // </editor-fold>
   }//GEN-END:initComponents

   @Override
   public void actionPerformed(ActionEvent evt){
      // Dispatches on the identity of the source component. Each control is registered with this
      // single listener in crearComponentes.
      if(evt.getSource() == txtImpuesto){
         guardarDesdeTexto(evt);
      }
      else if(evt.getSource() == btnBuscar){
         buscar(evt);
      }
      else if(evt.getSource() == btnEliminar){
         eliminar(evt);
      }
      else if(evt.getSource() == btnAgregar){
         agregar(evt);
      }
      else if(evt.getSource() == btnModificar){
         modificar(evt);
      }
      else if(evt.getSource() == btnGuardar){
         guardar(evt);
      }
      else if(evt.getSource() == btnCancelar){
         cancelar(evt);
      }
      else if(evt.getSource() == btnFechaInicial){
         seleccionarFechaInicial(evt);
      }
      else if(evt.getSource() == txtCompVariable){
         guardarDesdeCompVariable(evt);
      }
      else if(evt.getSource() == btnImpuesto){
         seleccionarImpuestoDesdeBoton(evt);
      }
   }

   @Override
   public void windowActivated(WindowEvent evt){
   }

   @Override
   public void windowClosed(WindowEvent evt){
   }

   @Override
   public void windowClosing(WindowEvent evt){
      // Closing by the window frame goes through cerrar, which hides and disposes just like
      // DISPOSE_ON_CLOSE does.
      if(evt.getSource() == this){
         cerrar(evt);
      }
   }

   @Override
   public void windowDeactivated(WindowEvent evt){
   }

   @Override
   public void windowDeiconified(WindowEvent evt){
   }

   @Override
   public void windowIconified(WindowEvent evt){
   }

   @Override
   public void windowOpened(WindowEvent evt){
   }

   private JButton btnAgregar;
   private JButton btnBuscar;
   private JButton btnCancelar;
   private JButton btnEliminar;
   private JButton btnFechaInicial;
   private JButton btnGuardar;
   private JButton btnImpuesto;
   private JButton btnModificar;
   private JLabel lblImpuesto;
   private JLabel lblCompBase;
   private JLabel lblFechaInicial;
   private JLabel lblCompVariable;
   private JLabel lblUnidadBase;
   private JLabel lblUnidadVariable;
   private JPanel panelPrincipal;
   private JPanel panelBotones;
   private JTextField txtCompBase;
   private JTextField txtCompVariable;
   private JTextField txtFechaInicial;
   private JTextField txtImpuesto;
   // End of variables declaration//GEN-END:variables

   public Object obtenerResultado(){
      // Lets a parent dialog read the formula saved during subdialog use. The value is null if
      // nothing was saved.
      return resultado;
   }

   private void guardar(ActionEvent evt){
      //metodo general de grabar la formula
      guardarFormula();
   }

   private void seleccionarFechaInicial(ActionEvent evt){
      // Opens the date picker preset to the current date. A null answer means it was cancelled,
      // and the formula keeps its date.
      VObtFecha sd = new VObtFecha(this,true,
         formula.fechaInicial);
      if(sd.get() == null){
         return;
      }
      formula.fechaInicial = sd.get();
      txtFechaInicial.setText(""+formula.fechaInicial);
      //Deja posicionado el focus
      txtCompBase.requestFocus();
   }

   private void seleccionarImpuestoDesdeBoton(ActionEvent evt){
      // Unlike seleccionarImpuesto, this only replaces the tax id and name. It asks for no date,
      // does not change mode, and shows the name without the code.
      TaxSelectDialog2 sd = new TaxSelectDialog2(this,true,Tax.ESPECIFICO);
      if(sd.getSelectedTax() == null){
         return;
      }
      Tax imp = sd.getSelectedTax();
      formula.idImpuesto = imp.id;
      txtImpuesto.setText(imp.name);
   }

   private void cerrar(WindowEvent evt){
      setVisible(false);
      dispose();
   }

   /**
    * Asks for confirmation. Declining leaves the mode and fields unchanged.
    */
   private void eliminar(ActionEvent evt){
      //Confirmar la eliminacion
      if(!UtilI.confirm(this,
         "Está seguro de eliminarlo?"))
      {
         return;
      }
      //Actualizar
      modo = 1;
      actualizarEstado();
   }

   private void cancelar(ActionEvent evt){
      // Cancel is only enabled in modes 3 and 4. From edit mode it reloads by the formula's tax
      // and date, which discards component values that guardarFormula may already have written
      // into `formula` before a validation failed.
      if(modo == 4){ //restaurar modificaciones
         cargarFormula(formula.idImpuesto,formula.fechaInicial);
         modo = 2;
      }
      else{ //si es nuevo, borrar todo
         // From add mode it resets to a blank formula and the empty mode.
         cargarFormula(-1,null);
         modo = 1;
      }
      actualizarEstado();
   }

   private void buscar(ActionEvent evt){
      // The selection dialog returns a formula entry. Its tax and start date are then used to
      // fetch the full record.
      TaxSelectDialog sd = new TaxSelectDialog(this,true);
      if(sd.getSelected() == null){
         return;
      }

      //Formula seleccionada por el usuario
      formula = sd.getSelected();
      //Carga la formula segun impuesto y fecha
      if(!cargarFormula(formula.idImpuesto,formula.fechaInicial)){
         return;
      }
      //Actualizar
      modo = 2;
      actualizarEstado();
   }

   private void modificar(ActionEvent evt){
      //Carga en modo modificacion
      modo = 4;
      actualizarEstado();
   }

   /**
    * Public so that subdialog use can call it during construction. It returns false, leaving the
    * mode and fields unchanged, if the user cancels the tax list, picks a tax that is not of type
    * ESPECIFICO, or cancels the date prompt.
    */
   public boolean seleccionarImpuesto(){
      //Busca el impuesto de la lista
      TaxSelectDialog2 impd = new TaxSelectDialog2(this,true);
      if(impd.getSelectedTax() == null){
         return false;
      }
      //Se carga el impuesto seleccionado
      Tax imp = impd.getSelectedTax();
      //Si no es especifico lanza mensaje y termina
      if(imp.type != Tax.ESPECIFICO){
         UtilI.showWarning(this,
            "El impuesto indicado no está registrado como impuesto específico");
         return false;
      }
      //Pide fecha de inicio de la formula
      VObtFecha sd = new VObtFecha(this,true);
      if(sd.get() == null){
         return false;
      }
      //Cargar formula
      cargarFormula(-1,null);
      //Cambiar modo
      modo = 3;
      // Switching to mode 3 here keeps a subdialog open when actualizarEstado runs.
      actualizarEstado();
      //Asignar Datos
      formula.idImpuesto = imp.id;
      formula.fechaInicial = sd.get();
      //Mostrar datos en textos
      txtImpuesto.setText("("+imp.code+") "+imp.name);
      txtFechaInicial.setText(""+formula.fechaInicial);
      //Asignar focus
      txtCompBase.requestFocus();
      return true;
   }

   private void agregar(ActionEvent evt){
      seleccionarImpuesto();
   }

   private void guardarDesdeTexto(ActionEvent evt){
      guardarFormula();
   }

   private void guardarDesdeCompVariable(ActionEvent evt){
      guardarFormula();
   }

   private void guardarFormula(){
      // Enter in the text fields reaches this method in any mode. Only modes 3 and 4 enable
      // Guardar.
      if(!btnGuardar.isEnabled()){ //no guardar si no esta habilitado guardar
         return;
      }
      UtilI.commitEdits(this);
      //Valida el impuesto
      if(formula.idImpuesto == 0){
         UtilI.showMessage(this,
            "Indique el impuesto");
         btnImpuesto.requestFocus();
         return;
      }
      //Valida la fecha inicial
      if(formula.fechaInicial == null){
         UtilI.showMessage(this,
            "Indique la fecha inicial");
         btnFechaInicial.requestFocus();
         return;
      }
      //Valida comp base: mayor o igual a cero, hasta 4 decimales
      if(!Validador.esBD(txtCompBase.getText(),
         0,false,4))
      {
         UtilI.showMessage(this,
            "Indique un correcto factor base de hasta 4 decimales");
         txtCompBase.requestFocus();
         return;
      }
      // The base is stored before the variable component is checked, because its negation is the
      // variable's lower bound. For example, a base of 2.5 accepts a variable of -2.5 but rejects
      // -2.6. If that later check fails, the new base has already been written into `formula`.
      formula.compBase = UtilI.getDecimal(txtCompBase);
      //Valida comp variable: mayor o igual a -comp base, hasta 4 decimales
      if(!Validador.esBD(txtCompVariable.getText(),
         formula.compBase.negate(),true,4))
      {
         UtilI.showMessage(this,
            "Indique un correcto factor variable de hasta 4 decimales");
         txtCompVariable.requestFocus();
         return;
      }
      formula.compVariable = UtilI.getDecimal(txtCompVariable);
      //Guarda los datos segun sea agregar o modificar
      try{
         // Mode 3 inserts a new formula. Mode 4 updates the existing formula for the same tax and
         // date.
         if(modo == 3){
            AppContext.DataAccess.agregarFormulaEspecifica(AppContext.Session,formula);
         }
         else{
            AppContext.DataAccess.modificarFormulaEspecifica(AppContext.Session,formula);
         }
      }catch(Exception ex){
         // On a failed store the mode is unchanged, so the user can correct the values and save
         // again.
         UtilI.showError(this,ex); return;
      }
      // The result is set only after a successful store.
      resultado = formula; //siempre resultado es formula especifica
      modo = 2;
      // For a subdialog, mode 2 makes actualizarEstado dispose the window, and the caller then
      // reads obtenerResultado.
      actualizarEstado();
   }

}
