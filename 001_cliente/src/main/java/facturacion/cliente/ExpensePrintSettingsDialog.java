/*
 * Swing dialog that shows and edits how expense vouchers are printed: the header text and its line
 * positions, footer items or a single footer line, signatures and copies text, and the font and
 * paper settings. The constructor builds the widgets, fills the font lists and then calls init,
 * which loads the stored configuration through AppContext.CatalogService into _config and copies
 * each value into a control. After a successful load the dialog is read-only (mode 2). Modificar
 * switches to edit mode 4; Guardar validates the fields, writes them back into _config, saves it
 * through the same service and returns to mode 2; Cancelar reloads everything from the service.
 * updateControls turns the mode and the footer radio choice into enabled or editable states, so
 * every mode change is followed by a call to it.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.ExpensePrintConfig;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener: button clicks arrive in actionPerformed and radio button changes
 * arrive in itemStateChanged, and both dispatch by comparing the event source with the component
 * fields.
 */
public class ExpensePrintSettingsDialog
    extends JDialog
    implements ActionListener,ItemListener
{
   /**
    * The starting value 1 enables neither the edit controls nor Modificar in updateControls; init
    * moves it to 2 only after a successful load.
    */
   private int _modo = 1; // 2: solo lectura, 4: edición
   /**
    * Holds the loaded configuration. Loading reads from this one object, while saveConfig,
    * editItems and editSignatures write into it, and saveConfig hands it back to the service.
    */
   private ExpensePrintConfig _config = null;
   private JButton              _btnDefinirItems;
   private JButton              _btnDefinirFirmas;
   private ButtonGroup          _grupoTipo;
   private ButtonGroup          _grupoOrientacion;
   private ButtonGroup          _grupoModo;
   private ButtonGroup          _grupoLinea;
   private JButton              _btnModificar;
   private JButton              _btnGuardar;
   /**
    * _comboFonts and _comboLSizes are filled in the constructor, while _comboPSizes gets a fixed
    * four-entry model in initComponents.
    */
   private JComboBox            _comboFonts;
   private JComboBox            _comboPSizes;
   private JComboBox            _comboLSizes;
   private JCheckBox            _checkLineas;
   private JCheckBox            _checkMayusculas;
   private JCheckBox            _checkNegrita;
   private JCheckBox            _checkCentrar;
   private JLabel jLabel57;

   private JLabel jLabel61;
   private JLabel jLabel63;
   private JLabel jLabel64;
   private JLabel jLabel60;
   private JLabel jLabel28;

   private JLabel jLabel30;
   private JLabel _labelTextInfoInferior;
   private JLabel jLabel3;

   private JLabel labelGeo;
   private JLabel labelHoja;
   private JLabel labelCopias;
   private JLabel labelPorteLetra;
   private JLabel labelPorte;
   private JLabel labelAjuste;
   private JPanel jPanel14;
   private JPanel jPanel15;
   private JPanel jPanel16;
   private JPanel jPanel17;
   private JPanel jPanel2;
   private JPanel jPanel4;
   private JPanel jPanel9;
   private JPanel Items0;
   private JPanel Items1;
   private JPanel _panelBotones;
   private JPanel panelPrincipal;
   private JPanel panelGeneral;
   private JPanel panelHoja;
   private JScrollPane jScrollPane1;
   private JScrollPane jScrollPane10;
   private JScrollPane jScrollPane11;
   private JTabbedPane panelTabPanel;
   private ButtonGroup rBTipoItems;
   private ButtonGroup orientacionLinea;
   /**
    * The two footer modality radios share rBTipoItems, and their state decides in updateControls
    * which footer input is live.
    */
   private JRadioButton _rbItems;
   private JRadioButton _rbLineaUnica;
   /**
    * The orientation radios share orientacionLinea, and selecting either one rewrites the paper
    * size fields in its handler.
    */
   private JRadioButton _rbVertical;
   private JRadioButton _rbHorizontal;
   private JTable _tabItemsImpresos;
   private JTable _tableSignatures;
   /**
    * The X and Y print adjustments; an empty field is stored as 0.
    */
   private JTextField _textDisplacementX;
   private JTextField _textDisplacementY;
   private JTextField _textConcepto;
   private JTextField _textCopies;
   private JTextField _textPlargo;

   /**
    * Optional print area height; an empty field means the print area equals the paper height.
    */
   private JTextField _textPlargoArea;
   private JTextField _textPhorizontal;
   private JTextField _textPvertical;

   private JTextField _textPposLineas;
   private JTextField _textPposX;

   private JTextArea _textHeader;
   /** Creates new form ExpensePrintSettingsDialog */
   public ExpensePrintSettingsDialog(JFrame parent, boolean modal)
   {
      super(parent,modal);
      // Must run first because every component used below, including the combos filled next, is
      // created there.
      initComponents();
      // Hidden, but init still loads its state and saveConfig still stores it, so the stored
      // uppercase flag survives a save.
      _checkMayusculas.setVisible(false);
      _comboFonts.addItem("Helvetica");
      _comboFonts.addItem("MS Sans Serif");
      _comboFonts.addItem("Tahoma");
      _comboFonts.addItem("Times New Roman");
      // Sizes 8 to 24 are added as two-character strings, e.g. 8 becomes "08" and 12 stays "12",
      // which matches the "0"+value form init uses to select the stored size.
      for (int i=8; i<=24; i++) {
         String item = ""+i;
         if (i<10)
            item = '0'+item;
         _comboLSizes.addItem(item);
      }
      // Loads and displays the configuration before the window is shown by the next call.
      init();
      UtilI.showWindow(this);
   }

   private void init()
   {
      try {
         // On the first call _config is still null until this succeeds; a Cancelar later calls
         // init again and replaces the whole object.
         _config = AppContext.CatalogService.getExpensePrintConfig(AppContext.Session);
      }
      catch( Exception ex )
      {
         // The early return leaves every control and _modo untouched, so a failed reload from
         // Cancelar keeps the dialog as it was.
         UtilI.showError(this,ex);
         return;
      }
      _textHeader.setText(Util.toDisplayText(_config.headerText));
      // setFieldInt shows a stored 0 as an empty field, matching parseFieldInt, which turns an
      // empty field back into 0.
      setFieldInt(_textPposX,_config.firstLineX);
      setFieldInt(_textPposLineas,_config.firstLineY);
      // Unlike the setFieldInt fields, line spacing is always shown as a number, because
      // saveConfig requires it.
      _textPlargo.setText(""+_config.lineSpacing);
      _checkNegrita.setSelected(_config.titleLine==1);
      _checkCentrar.setSelected(_config.centerLines==1);
      // Zero-pads to match the combo entries "08" to "11", e.g. pitch 9 selects "09". A value not
      // in the list leaves the non-editable combo's selection unchanged.
      if (_config.pitch< 10)
         _comboPSizes.setSelectedItem("0"+_config.pitch);
      else
         _comboPSizes.setSelectedItem(""+_config.pitch);
      _textConcepto.setText(_config.singleLineText);
      // Changing a radio's selection fires itemStateChanged, which calls updateControls with
      // whatever mode is current; the call at the end of init re-applies the final mode.
      if (_config.singleLineMode==1)
         _rbLineaUnica.setSelected(true);
      else
         _rbItems.setSelected(true);
      // Selecting an orientation here runs its handler, which swaps the paper size fields, but the
      // paper size fields are filled further down and overwrite that swap, so this order must be
      // kept.
      if (_config.horizontal==1)
         _rbHorizontal.setSelected(true);
      else
         _rbVertical.setSelected(true);
      _textPlargoArea.setText("");
      // The print area is shown only when it differs from the paper height. For example, height
      // 279 and area 140 show "140", while equal values leave the field blank, and saveConfig
      // turns a blank field back into the paper height.
      if (_config.paperHeight!=_config.printArea)
      {
         _textPlargoArea.setText(""+_config.printArea);
      }
      _checkLineas.setSelected(_config.saveLines==1);
      _textPhorizontal.setText(""+_config.paperWidth);
      _textPvertical.setText(""+_config.paperHeight);
      setFieldInt(_textDisplacementX,_config.adjustX);
      setFieldInt(_textDisplacementY,_config.adjustY);
      // A stored font name outside the four added in the constructor leaves the non-editable
      // combo's selection as it was.
      _comboFonts.setSelectedItem(_config.fontName);
      // Same padding as the pitch, over the 8 to 24 range the constructor added, e.g. 9 selects
      // "09".
      if (_config.fontSize < 10)
         _comboLSizes.setSelectedItem("0"+_config.fontSize);
      else
         _comboLSizes.setSelectedItem(""+_config.fontSize);
      _checkMayusculas.setSelected(_config.uppercase==1);
      // The copies setting is kept as free text, not as a number.
      _textCopies.setText(_config.copies);
      // Plano de datos de ítems impresos
      fillItemsTable();
      // firmas
      fillSignaturesTable();
      // Ends in read-only mode whatever mode was active before, which is how Cancelar leaves edit
      // mode.
      _modo = 2;
      updateControls();
   }

   /**
    * Copies each item of _config.items into a two-column Informe (label, then content) and hands
    * it to UtilI.fillTable. Called on load and after editItems replaces the list.
    */
   private void fillItemsTable()
   {
      Informe planoDatos = new Informe(new String[] {"Etiqueta","Contenido"});
      for( EtiqCont item : (Vector<EtiqCont>) _config.items )
      {
         Vector fila = new Vector();
         fila.add(item.etiqueta);
         fila.add(item.contenido);
         planoDatos.agregarFila(fila);
      }
      // One width per column, in the same order as the Informe header.
      int[] anchos = new int[] { 35, 65 };
      UtilI.fillTable(_tabItemsImpresos,anchos,planoDatos);
   }

   /**
    * Same as fillItemsTable for _config.signatures, except that the label and content of each
    * entry are shown under the Nombre and Cargo headers.
    */
   private void fillSignaturesTable()
   {
      Informe planoDatos = new Informe(new String[] {"Nombre","Cargo"});
      for( EtiqCont item : (Vector<EtiqCont>) _config.signatures )
      {
         Vector fila = new Vector();
         fila.add(item.etiqueta);
         fila.add(item.contenido);
         planoDatos.agregarFila(fila);
      }
      int[] anchos = new int[] { 50, 50 };
      UtilI.fillTable(_tableSignatures,anchos,planoDatos);
   }

   /**
    * Every input follows _modo==4, Modificar is enabled only in mode 2, and Guardar and Cancelar
    * only in mode 4. The footer radios add a second condition to two of the controls.
    */
   void updateControls()
   {
      _comboFonts.setEnabled( _modo==4 );
      _comboLSizes.setEnabled( _modo==4 );
      _checkMayusculas.setEnabled( _modo==4 );
      _textHeader.setEditable( _modo==4 );
      _textPposX.setEditable( _modo==4 );
      _textPposLineas.setEditable( _modo==4 );
      _textPlargo.setEditable( _modo==4 );
      _checkNegrita.setEnabled( _modo==4 );
      _checkCentrar.setEnabled( _modo==4 );
      _comboPSizes.setEnabled( _modo==4 );
      _rbItems.setEnabled( _modo==4 );
      _rbLineaUnica.setEnabled( _modo==4 );
      // Items can be defined only in edit mode with the items modality chosen, and the single-line
      // text below is editable only in edit mode with the other radio chosen, so exactly one
      // footer input is live while editing.
      _btnDefinirItems.setEnabled( _modo==4 && _rbItems.isSelected() );
      _btnDefinirFirmas.setEnabled( _modo==4 );
      _textConcepto.setEditable( _modo==4 && _rbLineaUnica.isSelected() );
      _rbVertical.setEnabled( _modo==4 );
      _rbHorizontal.setEnabled( _modo==4 );
      _textPlargoArea.setEditable( _modo==4 );
      _checkLineas.setEnabled( _modo==4 );
      _textPhorizontal.setEditable( _modo==4 );
      _textPvertical.setEditable( _modo==4 );
      _textDisplacementX.setEditable( _modo==4 );
      _textDisplacementY.setEditable( _modo==4 );
      _textCopies.setEditable( _modo==4 );
      _btnModificar.setEnabled( _modo==2 );
      _btnGuardar.setEnabled( _modo==4 );
      _btnCancelar.setEnabled( _modo==4 );
   }

   /**
    * Creates every component and places it at fixed pixel positions with AbsoluteLayout inside
    * four tabs: header text, footer, signatures and copies, and general settings. The buttons sit
    * below the tabs, and the listeners are wired here to this dialog.
    */
   private void initComponents()//GEN-BEGIN:initComponents
   {
      //// CREACION DE COMPONENTES
      _grupoOrientacion = new ButtonGroup();
      orientacionLinea = new ButtonGroup();
      _grupoModo = new ButtonGroup();
      rBTipoItems = new ButtonGroup();
      _grupoLinea = new ButtonGroup();
      _grupoTipo = new ButtonGroup();
      panelPrincipal = new JPanel();
      panelTabPanel = new JTabbedPane();
      jPanel2 = new JPanel();
      jPanel16 = new JPanel();
      jScrollPane11 = new JScrollPane();
      _textHeader = new JTextArea();
      _textPlargo = new JTextField();
      _textPposLineas = new JTextField();
      jLabel57 = new JLabel();
      jLabel61 = new JLabel();
      _textPposX = new JTextField();
      jLabel63 = new JLabel();
      _comboLSizes = new JComboBox();
      _checkNegrita = new JCheckBox();
      _checkCentrar = new JCheckBox();
      Items0 = new JPanel();
      jPanel4 = new JPanel();
      jScrollPane10 = new JScrollPane();
      _tabItemsImpresos = new JTable();
      jPanel17 = new JPanel();
      _btnDefinirItems = new JButton();
      _textInfoInferior = new JLabel();
      jLabel3 = new JLabel();
      _textConcepto = new JTextField();
      _rbItems = new JRadioButton();
      _rbLineaUnica = new JRadioButton();
      jLabel30 = new JLabel();
      _labelTextInfoInferior = new JLabel();
      Items1 = new JPanel();
      labelCopias = new JLabel();
      _textCopies = new JTextField();
      jPanel14 = new JPanel();
      jScrollPane1 = new JScrollPane();
      _tableSignatures = new JTable();
      jPanel15 = new JPanel();
      _btnDefinirFirmas = new JButton();
      panelGeneral = new JPanel();
      jPanel9 = new JPanel();
      jLabel64 = new JLabel();
      _comboFonts = new JComboBox();
      jLabel60 = new JLabel();
      _checkLineas = new JCheckBox();
      labelPorteLetra = new JLabel();
      _comboPSizes = new JComboBox();
      panelHoja = new JPanel();
      labelPorte = new JLabel();
      _textPhorizontal = new JTextField();
      _textPvertical = new JTextField();
      labelAjuste = new JLabel();
      _textDisplacementX = new JTextField();
      _textDisplacementY = new JTextField();
      _rbHorizontal = new JRadioButton();
      _rbVertical = new JRadioButton();
      jLabel28 = new JLabel();
      labelGeo = new JLabel();
      _textPlargoArea = new JTextField();
      labelHoja = new JLabel();
      _checkMayusculas = new JCheckBox();
      _panelBotones = new JPanel();
      _btnModificar = new JButton();
      _btnGuardar = new JButton();
      _btnCancelar = new JButton();
      //// COMPONENTES ESTÁTICOS
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      this.setTitle("Configuración de Impresión de Comprobantes de Gasto");
      // AbsoluteConstraints take x, y, width and height, with -1 where the component's preferred
      // size is used.
      getContentPane().setLayout(new AbsoluteLayout());
      panelPrincipal.setLayout(new AbsoluteLayout());
      //// Panel tabulador
      jPanel2.setLayout(new AbsoluteLayout());

      jPanel16.setBorder(BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
      jPanel16.setLayout(new BorderLayout());
      // A monospaced font, so that the header lines show their characters in aligned columns while
      // they are typed.
      _textHeader.setFont(new Font("Courier", 0, 12));
      _textHeader.setLineWrap(true);
      jScrollPane11.setViewportView(_textHeader);
      jPanel16.add(jScrollPane11, BorderLayout.CENTER);
      jPanel2.add(jPanel16, new AbsoluteConstraints(9, 27, 549, 180));
      _textPlargo.setHorizontalAlignment(SwingConstants.RIGHT);
      // Line spacing sits one row below the first-line position fields.
      jPanel2.add(_textPlargo, new AbsoluteConstraints(288, 288, 54, -1));
      _textPposLineas.setHorizontalAlignment(SwingConstants.RIGHT);
      // _textPposX at x 225 and _textPposLineas at x 288 share row 261, so the X and Y of the
      // first line stand side by side after one label.
      jPanel2.add(_textPposLineas, new AbsoluteConstraints(288, 261, 54, -1));
      jLabel57.setText("Posición inicio 1a línea(en mm)");
      jPanel2.add(jLabel57, new AbsoluteConstraints(27, 261, -1, -1));
      jLabel61.setText("Distancia vertical entre línea y línea");
      jPanel2.add(jLabel61, new AbsoluteConstraints(27, 288, -1, -1));
      _textPposX.setHorizontalAlignment(SwingConstants.RIGHT);
      jPanel2.add(_textPposX, new AbsoluteConstraints(225, 261, 54, -1));
      jLabel63.setText("Tamaño de la letra");
      jPanel2.add(jLabel63, new AbsoluteConstraints(27, 234, -1, -1));
      jPanel2.add(_comboLSizes, new AbsoluteConstraints(225, 234, 54, -1));
      _checkNegrita.setText("Primera línea es título (irá más grande y en negritas)");
      _checkNegrita.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      _checkNegrita.setMargin(new Insets(0, 0, 0, 0));
      jPanel2.add(_checkNegrita, new AbsoluteConstraints(9, 315, -1, -1));
      _checkCentrar.setText("Centrar las líneas del texto entre sí");
      _checkCentrar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      _checkCentrar.setMargin(new Insets(0, 0, 0, 0));
      jPanel2.add(_checkCentrar, new AbsoluteConstraints(9, 342, -1, -1));
      panelTabPanel.addTab("Texto Parte Superior",jPanel2);
      //// Panel Pie (Items)
      Items0.setLayout(new AbsoluteLayout());
      jPanel4.setBorder(BorderFactory.createTitledBorder("Ítems al pié de página"));
      jPanel4.setLayout(new BorderLayout());
      _tabItemsImpresos.setModel(new DefaultTableModel(new Object [][] {}, new String [] {
         "Etiqueta", "Contenido"
      }));
      // Reacts to row selection changes in the items table.
      _tabItemsImpresos.getSelectionModel().addListSelectionListener(new ListItemSelectionListener(this));
      jScrollPane10.setViewportView(_tabItemsImpresos);
      jPanel4.add(jScrollPane10, BorderLayout.CENTER);
      jPanel17.setLayout(new FlowLayout(FlowLayout.CENTER,5,1));
      _btnDefinirItems.setText("Definir...");
      _btnDefinirItems.addActionListener(this);
      jPanel17.add(_btnDefinirItems);
      jPanel4.add(jPanel17, BorderLayout.SOUTH);
      Items0.add(jPanel4, new AbsoluteConstraints(99, 117, 369, 207));
      _textInfoInferior.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
      Items0.add(_textInfoInferior, new AbsoluteConstraints(18, 18, -1, -1));
      jLabel3.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
      Items0.add(jLabel3, new AbsoluteConstraints(18, 36, -1, -1));
      Items0.add(_textConcepto, new AbsoluteConstraints(27, 360, 504, -1));
      rBTipoItems.add(_rbItems);
      // Selected before the item listener is attached on the following lines, so no
      // itemStateChanged fires during construction.
      _rbItems.setSelected(true);
      _rbItems.setText("Usar una serie de ítems");
      _rbItems.addItemListener(this);
      Items0.add(_rbItems, new AbsoluteConstraints(126, 72, -1, -1));
      rBTipoItems.add(_rbLineaUnica);
      _rbLineaUnica.setText("Usar una sola línea de texto");
      _rbLineaUnica.addItemListener(this);
      Items0.add(_rbLineaUnica, new AbsoluteConstraints(279, 72, -1, -1));
      jLabel30.setText("Modalidad :");
      Items0.add(jLabel30, new AbsoluteConstraints(18, 63, -1, -1));
      _labelTextInfoInferior.setForeground(new Color(0, 0, 255));
      _labelTextInfoInferior.setText("Una sola línea de texto");
      Items0.add(_labelTextInfoInferior, new AbsoluteConstraints(27, 342, -1, -1));
      panelTabPanel.addTab("Pié de Página", Items0);
      //// Panel Pie (Copias)
      Items1.setLayout(new AbsoluteLayout());
      labelCopias.setText("Texto abajo para copias (por ej.: \"Copia 1: ..., Copia 2: ...\")");
      Items1.add(labelCopias, new AbsoluteConstraints(18, 333, -1, -1));
      Items1.add(_textCopies, new AbsoluteConstraints(18, 351, 504, -1));
      jPanel14.setBorder(BorderFactory.createTitledBorder("Firmas"));
      jPanel14.setLayout(new BorderLayout());
      _tableSignatures.setModel(new DefaultTableModel(new Object [][] {}, new String [] {
         "Etiqueta", "Contenido"
      }));
      jScrollPane1.setViewportView(_tableSignatures);
      jPanel14.add(jScrollPane1, BorderLayout.CENTER);
      jPanel15.setLayout(new FlowLayout(FlowLayout.CENTER,5,1));
      _btnDefinirFirmas.setText("Definir...");
      _btnDefinirFirmas.addActionListener(this);
      jPanel15.add(_btnDefinirFirmas);
      jPanel14.add(jPanel15, BorderLayout.SOUTH);
      Items1.add(jPanel14, new AbsoluteConstraints(108, 63, 360, 216));
      panelTabPanel.addTab("Firmas y copias", Items1);
      //// Panel General
      panelGeneral.setLayout(new AbsoluteLayout());
      jPanel9.setBorder(BorderFactory.createTitledBorder(null, "Estilo", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      jPanel9.setLayout(new AbsoluteLayout());
      jLabel64.setText("Tipo de Letra");
      jPanel9.add(jLabel64, new AbsoluteConstraints(27, 27, -1, -1));
      jPanel9.add(_comboFonts, new AbsoluteConstraints(135, 27, 162, -1));
      jLabel60.setText("Cuadriculado");
      jPanel9.add(jLabel60, new AbsoluteConstraints(27, 81, -1, -1));
      _checkLineas.setText("ahorrar líneas");
      jPanel9.add(_checkLineas, new AbsoluteConstraints(135, 81, -1, -1));
      labelPorteLetra.setText("Porte letra:");
      jPanel9.add(labelPorteLetra, new AbsoluteConstraints(27, 54, -1, -1));
      // The pitch offers only these four zero-padded values, which saveConfig parses back to 8 to
      // 11.
      _comboPSizes.setModel(new DefaultComboBoxModel(new String[] { "08", "09", "10", "11" }));
      jPanel9.add(_comboPSizes, new AbsoluteConstraints(135, 54, -1, -1));
      panelGeneral.add(jPanel9, new AbsoluteConstraints(126, 261, 324, 117));
      panelHoja.setBorder(BorderFactory.createTitledBorder(null, "Hoja", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      panelHoja.setLayout(new AbsoluteLayout());
      labelPorte.setText("Porte (mm)");
      panelHoja.add(labelPorte, new AbsoluteConstraints(27, 90, -1, -1));
      _textPhorizontal.setHorizontalAlignment(SwingConstants.RIGHT);
      panelHoja.add(_textPhorizontal, new AbsoluteConstraints(108, 90, 45, -1));
      _textPvertical.setHorizontalAlignment(SwingConstants.RIGHT);
      panelHoja.add(_textPvertical, new AbsoluteConstraints(162, 90, 45, -1));
      labelAjuste.setText("Ajuste X, Y");
      panelHoja.add(labelAjuste, new AbsoluteConstraints(27, 144, -1, -1));
      _textDisplacementX.setHorizontalAlignment(SwingConstants.RIGHT);
      panelHoja.add(_textDisplacementX, new AbsoluteConstraints(108, 144, 45, -1));
      _textDisplacementY.setHorizontalAlignment(SwingConstants.RIGHT);
      panelHoja.add(_textDisplacementY, new AbsoluteConstraints(162, 144, 45, -1));
      // Both orientation radios are in one group, so selecting one deselects the other, and each
      // change raises an item event for both buttons.
      orientacionLinea.add(_rbHorizontal);
      _rbHorizontal.setText("Horizontal");
      _rbHorizontal.addItemListener(this);
      panelHoja.add(_rbHorizontal, new AbsoluteConstraints(126, 54, -1, -1));
      orientacionLinea.add(_rbVertical);
      _rbVertical.setText("Vertical");
      _rbVertical.addItemListener(this);
      panelHoja.add(_rbVertical, new AbsoluteConstraints(54, 54, -1, -1));
      jLabel28.setText("Imprimir en Orientación :");
      panelHoja.add(jLabel28, new AbsoluteConstraints(27, 27, -1, -1));
      labelGeo.setText("Porte área impresión(*)");
      panelHoja.add(labelGeo, new AbsoluteConstraints(27, 117, -1, -1));
      _textPlargoArea.setHorizontalAlignment(SwingConstants.RIGHT);
      panelHoja.add(_textPlargoArea, new AbsoluteConstraints(162, 117, 45, -1));
      panelGeneral.add(panelHoja, new AbsoluteConstraints(153, 36, 243, 180));
      // Explains the optional print-area field, which saveConfig fills with the paper height when
      // it is left blank.
      labelHoja.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
      panelGeneral.add(labelHoja, new AbsoluteConstraints(27, 225, -1, -1));
      _checkMayusculas.setText("Imprimir todo en MAYÚSCULAS");
      panelGeneral.add(_checkMayusculas, new AbsoluteConstraints(36, 387, -1, -1));

      panelTabPanel.addTab("General", panelGeneral);
      panelPrincipal.add(panelTabPanel, new AbsoluteConstraints(9, 9, 567, 441));
      //// Panel de botones
      _panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT,5,1));
      _btnModificar.setText("Modificar");
      _btnModificar.addActionListener(this);
      _panelBotones.add(_btnModificar);
      _btnGuardar.setText("Guardar");
      _btnGuardar.addActionListener(this);
      _panelBotones.add(_btnGuardar);
      _btnCancelar.setText("Cancelar");
      _btnCancelar.addActionListener(this);
      _panelBotones.add(_btnCancelar);
      //// Interfaz principal (panel principal, tabulador, botones)
      panelPrincipal.add(_panelBotones, new AbsoluteConstraints(171, 459, 405, -1));
      getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 585, 495));
      // Sizes the dialog around the content pane, whose panel is given 585 by 495 pixels.
      pack();
   }//GEN-END:initComponents
   /**
   * aquí se controlan las acciones de usuario,
   * es decir, cuando se pinchan botones.
   */
   @Override
   public void actionPerformed( ActionEvent evt )
   {
      // Each branch compares the source with a button field, so a button not listed here produces
      // no action.
      if (evt.getSource()==_btnDefinirItems)
         editItems(evt);
      else if (evt.getSource()==_btnDefinirFirmas)
         editSignatures(evt);
      else if (evt.getSource()==_btnModificar)
         enableEditing(evt);
      else if (evt.getSource()==_btnGuardar)
         saveConfig(evt);
      else if (evt.getSource()==_btnCancelar)
         cancelEdit(evt);
   }
   
   @Override
   public void itemStateChanged( ItemEvent evt )
   {
      // Item events come for both selection and deselection, and each handler checks isSelected
      // itself.
      if (evt.getSource()==_rbItems)
        onItemsRadioChanged(evt);
      else if (evt.getSource()==_rbLineaUnica)
         onSingleLineRadioChanged(evt);
      else if (evt.getSource()==_rbHorizontal)
         onHorizontalRadioChanged(evt);
      else if (evt.getSource()==_rbVertical)
         onVerticalRadioChanged(evt);
   }

   // handler de radiobutton ítems
   private void onItemsRadioChanged( ItemEvent evt )
   {
      // según modalidad seleccionada por el usuario, se
      // habilitan o deshabilitan controles
      if (_rbItems.isSelected())
         updateControls();
   }

   // handler de radiobutton Una Sola Línea
   private void onSingleLineRadioChanged( ItemEvent evt )
   {
      // según modalidad seleccionada por el usuario, se
      // habilitan o deshabilitan controles
      if (_rbLineaUnica.isSelected())
      {
         // Runs only when this button becomes selected. It re-evaluates the items button and the
         // single-line text field through updateControls.
         updateControls();
      }
   }

   // handler de radiobutton vertical
   private void onVerticalRadioChanged( ItemEvent evt )
   {
      // invertir ancho y alto
      if (_rbVertical.isSelected())
      {
         // The old width becomes the height and the width is set to the fixed text "216". For
         // example, width "279" with height "216" becomes width "216" with height "279".
         String temp = _textPhorizontal.getText();
         _textPhorizontal.setText("216");
         _textPvertical.setText(temp);
      }
      // según modalidad seleccionada por el usuario, se
      // habilitan o deshabilitan controles
      updateControls();
   }

   // handler de radiobutton horizontal
   private void onHorizontalRadioChanged( ItemEvent evt )
   {
      // invertir ancho y alto
      if (_rbHorizontal.isSelected())
      {
         // The mirror of the vertical case: the old height becomes the width and the height is set
         // to "216". For example, width "216" with height "279" becomes width "279" with height
         // "216".
         String temp = _textPvertical.getText();
         _textPvertical.setText("216");
         _textPhorizontal.setText(temp);
      }
      // según modalidad seleccionada por el usuario, se
      // habilitan o deshabilitan controles
      updateControls();
   }

   // handler de botón -editar items impresión-
   private void editItems( ActionEvent evt )
   {
      // Opens the label/content editor on the current item list. A null result from get() leaves
      // the items and the table unchanged; otherwise the list is replaced in _config and the table
      // is redrawn.
      VObtEtiqConts editor = new VObtEtiqConts(this,true,_config.items);
      if (editor.get()==null)
         return;
      _config.items = editor.get();
      fillItemsTable();
   }

   // handler de botón -editar firmas-
   private void editSignatures( ActionEvent evt )
   {
      // The same as editItems, with the captions Nombre and Cargo and one boolean flag per column
      // for the signatures list.
      VObtEtiqConts editor = new VObtEtiqConts(this,true,_config.signatures,new String[]{"Nombre","Cargo"},new boolean[]{ false, true });
      if (editor.get()==null)
         return;
      _config.signatures = editor.get();
      fillSignaturesTable();
   }

   // botón cancel
   private void cancelEdit( ActionEvent evt )
   {
      // Re-reads the stored configuration, overwrites every control and returns to mode 2,
      // discarding the edits, including item and signature lists already replaced in _config.
      init(); // recarga de la base de datos
   }

   // botón guardar
   private void saveConfig( ActionEvent evt )
   {
      // Runs before any field is read, so that the values collected below come from the components
      // as they stand after that call.
      UtilI.commitEdits(this);
      // validaciones :
      // recoger texto en parte superior
      String headerText = Util.formatear(_textHeader.getText());
      // checkbox de negritas
      _config.titleLine = 0;
      if (_checkNegrita.isSelected())
         _config.titleLine = 1;
      // checkbox de centrado de entre cada línea
      _config.centerLines = 0;
      if (_checkCentrar.isSelected())
         _config.centerLines = 1;
      // pitch
      _config.pitch = Integer.parseInt(""+_comboPSizes.getSelectedItem());

      // validar interlineado
      if (!Validador.esInt(_textPlargo.getText(),1))
      {
         UtilI.showWarning(this,"Ingrese una cantidad correcta para interlineado.");
         return;
      }
      // validar posición inicial de líneas de texto
      if (validatePositivePair(_textPposX,_textPposLineas,"Posición de 1a línea del Texto en Esquina"))
         return;
      else if (_textPposX.getText().length()==0) {
         UtilI.showWarning(this,"Debe indicar la posición de la primera línea del Texto en la Esquina.");
         return;
      }
      // validar porte y porte area impresión
      if (validatePositivePair(_textPhorizontal,_textPvertical,"Porte"))
         return;
      // The single field is passed as both members of the pair, so it is accepted when it is empty
      // or when it passes the check.
      if (validatePositivePair(_textPlargoArea,_textPlargoArea,"Porte área impresión"))
         return;

      // validar ajuste X, Y
      if (_textDisplacementX.getText().length()!=0 && !Validador.esInt(_textDisplacementX.getText(),-150,150))
      {
         UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +X.");
         return;
      }
      if (_textDisplacementY.getText().length()!=0 && !Validador.esInt(_textDisplacementY.getText(),-200,200))
      {
         UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +Y.");
         return;
      }
      // horizontal/vertical
      _config.horizontal = 0;
      if (_rbHorizontal.isSelected())
         _config.horizontal = 1;
      // porte
      _config.paperWidth = parseFieldInt(_textPhorizontal);
      _config.paperHeight = parseFieldInt(_textPvertical);
      // ajuste X, Y
      _config.adjustX = parseFieldInt(_textDisplacementX);
      _config.adjustY = parseFieldInt(_textDisplacementY);
      // porte área impresión
      _config.printArea = _textPlargoArea.getText().length()!=0 ? parseFieldInt(_textPlargoArea) : _config.paperHeight;
      // ahorrar lineas
      _config.saveLines = (_checkLineas.isSelected()) ? 1 : 0;
      // tipo de letra
      _config.fontName = ""+_comboFonts.getSelectedItem();
      // tamaño de letra
      _config.fontSize = Integer.parseInt(""+_comboLSizes.getSelectedItem());
      // mayusculas
      _config.uppercase = 0;
      if (_checkMayusculas.isSelected())
         _config.uppercase = 1;
      // setear items de configuración de impresión
      _config.headerText = headerText;
      _config.firstLineX = parseFieldInt(_textPposX);
      _config.firstLineY = parseFieldInt(_textPposLineas);
      // Cannot fail here because the same text passed Validador.esInt at the start of the checks.
      _config.lineSpacing = Integer.parseInt(_textPlargo.getText());
      _config.singleLineText = _textConcepto.getText();
      _config.singleLineMode = 0;
      if (_rbLineaUnica.isSelected())
         _config.singleLineMode = 1;
      _config.copies = _textCopies.getText();
      // grabar settings en la base de datos
      try {
         // On failure the error is shown and the dialog stays in mode 4 with the edits kept in
         // _config and the controls, so Guardar can be retried.
         AppContext.CatalogService.saveExpensePrintConfig(AppContext.Session,_config);
      }
      catch( Exception ex )
      {
         UtilI.showError(this,ex);
         return;
      }
      // poner formulario en modo display
      _modo = 2;
      updateControls();
   }

   /** Validación de tupla entera */
   private boolean validatePositivePair( JTextField field1, JTextField field2, String caption )
   {
      // Returns false (no error) when both fields are empty or both pass Validador.esInt with 1.
      // Otherwise it shows an error that names the caption and returns true, so true means the
      // caller must stop.
      boolean set1 = field1.getText().length()!=0,
              set2 = field2.getText().length()!=0;
      // validar
      if (!set1 && !set2)
         return false;
      if (Validador.esInt(field1.getText(),1) && Validador.esInt(field2.getText(),1))
         return false;
      UtilI.showError(this,"Deben haber enteros positivos en "+caption);
      return true;
   }

   /** Obtener enteros desde campos de texto - int */
   private int parseFieldInt( JTextField field )
   {
      // An empty field gives 0. Other text goes straight to Integer.parseInt, so callers validate
      // the field first.
      return field.getText().length()==0 ? 0 : Integer.parseInt(field.getText());
   }

   /** Setear campos de texto con enteros - int */
   private void setFieldInt( JTextField field, int i )
   {
      // Shows 0 as an empty field, the inverse of parseFieldInt, so a stored 0 round-trips through
      // a blank field back to 0.
      if (i==0)
         field.setText("");
      else
         field.setText(""+i);
   }

   // cambia modalidad de edición
   private void enableEditing( ActionEvent evt )
   {
      // Only the mode changes here. Values already shown stay as they are until Guardar or
      // Cancelar.
      _modo = 4;
      updateControls();
   }
   
   /**
    * Declared here but created and wired in initComponents like the other components.
    */
   private JButton _btnCancelar;
   private JLabel _textInfoInferior;
}
