/*
 * Shows the company record in a dialog and lets the user edit it. loadCompany fetches the record
 * through AppContext.DataAccess into empresa and fills three tabs: main data, electronic invoicing
 * and electronic boleta. The dialog switches between a read-only consulta mode and an editing
 * modificacion mode. updateButtonStates turns widgets on or off from that mode and from empresa
 * state, so it is rerun after each change to either. The pickers write straight into empresa or
 * into the fields; saveCompany validates the fields, copies them into empresa and sends the record
 * to the server.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.CodigoActEco;
import reutil.CuentaEmail;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener and WindowListener, so actionPerformed and windowClosing
 * receive every event that buildComponents wires to this; of the window callbacks only
 * windowClosing does anything.
 */
public class CompanyDataDialog extends JDialog
    implements ActionListener, WindowListener {
  /**
   * Read-only mode: only Modificar and Ver/Definir Sucursales are enabled. It is the starting mode
   * and the mode after a save or a cancel.
   */
  private static final int CONSULTA = 2;
  /**
   * Editing mode, entered through Modificar: the editable fields, pickers, Guardar and Cancelar
   * are enabled.
   */
  private static final int MODIFICACION = 4;
  /**
   * Table model for the economic activity codes. refreshActivities replaces it with a new model on
   * every refresh instead of editing rows in place.
   */
  private reutil.Informe activityModel;
  /**
   * Holds CONSULTA or MODIFICACION; updateButtonStates compares against these two values only.
   */
  private int mode;
  /**
   * Working record that the dialog edits. The pickers, the activity buttons and saveCompany change
   * it directly, and loadCompany replaces it with a fresh record from the server, which throws
   * away unsaved changes.
   */
  private reutil.Empresa empresa;

  /**
   * Builds, loads and shows the dialog in one step, so a caller only has to construct it.
   */
  public CompanyDataDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    initialize();
  }

  /**
   * The steps run in a fixed order. The widgets must exist before the boleta tab is removed or the
   * listener is attached. loadCompany must set empresa before updateButtonStates reads
   * empresa.idEmailFE.
   */
  private void initialize() {
    buildComponents();

    // Removing the tab only hides it. loadCompany still fills the boleta fields and saveCompany
    // still reads them, so a stored boleta resolution is written back unchanged on save.
    if (!AppContext.isModuleEnabled(facturacion.ent.Modulo.BOLETA_ELECTRONICA.codigo)) {
      tabs.remove(boletaPanel);
    }

    // activityTable exists only after buildComponents, so the selection listener can be attached
    // only at this point.
    activityTable.getSelectionModel().addListSelectionListener(new ItemSelectionRelay(this));

    loadCompany();
    this.mode = CONSULTA;
    updateButtonStates();
    UtilI.showWindow(this);
  }

  /**
   * Each widget is enabled or made editable from the current mode alone, with a few extra
   * conditions. The method is rerun after a mode change, a picked or cleared exchange account and
   * a picked resolution date.
   */
  final void updateButtonStates() {
    cancelButton.setEnabled(this.mode == MODIFICACION);
    modifyButton.setEnabled(this.mode == CONSULTA);
    saveButton.setEnabled(this.mode == MODIFICACION);
    comunaButton.setEnabled(this.mode == MODIFICACION);
    direccionField.setEditable(this.mode == MODIFICACION);
    fono1Field.setEditable(this.mode == MODIFICACION);
    fono1SecondField.setEditable(this.mode == MODIFICACION);
    faxField.setEditable(this.mode == MODIFICACION);
    celularField.setEditable(this.mode == MODIFICACION);
    emailField.setEditable(this.mode == MODIFICACION);
    giroField.setEditable(this.mode == MODIFICACION);
    rutCertificadoField.setEditable(this.mode == MODIFICACION);
    titularCertificadoField.setEditable(this.mode == MODIFICACION);

    emailIntercambioButton.setEnabled(this.mode == MODIFICACION);
    // The clear button needs an account to clear. For example, with idEmailFE 0 it stays disabled
    // even while editing; after pickEmailIntercambio stores id 7 and calls this method, it is
    // enabled.
    clearEmailIntercambioButton.setEnabled(this.mode == MODIFICACION && empresa.idEmailFE > 0);

    contactoTecnicoButton.setEnabled(this.mode == MODIFICACION);
    contactoComercialButton.setEnabled(this.mode == MODIFICACION);
    nombreContactoTecnicoField.setEditable(this.mode == MODIFICACION);
    fonoContactoTecnicoField.setEditable(this.mode == MODIFICACION);
    emailContactoTecnicoField.setEditable(this.mode == MODIFICACION);

    nombreContactoComercialField.setEditable(this.mode == MODIFICACION);

    fonoContactoComercialField.setEditable(this.mode == MODIFICACION);

    emailContactoComercialField.setEditable(this.mode == MODIFICACION);
    addActivityButton.setEnabled(this.mode == MODIFICACION);
    // Quitar uses the selected row as a list index, so it is enabled only while a row is selected
    // (getSelectedRow is -1 when none is).
    removeActivityButton.setEnabled(this.mode == MODIFICACION && activityTable.getSelectedRow() != -1);
    // Branches can be opened only in read-only mode, never while the company record is being
    // edited.
    sucursalesButton.setEnabled(this.mode == CONSULTA);

    nroResolucionFacturaField.setEditable(this.mode == MODIFICACION);
    facturaResolucionButton.setEnabled(this.mode == MODIFICACION);
    nroResolucionBoletaField.setEditable(mode == MODIFICACION);
    boletaResolucionButton.setEnabled(mode == MODIFICACION);
    // Permiso.ok(2) can take away Modificar after the mode-based settings, which keeps the whole
    // dialog read-only.
    if (!reutil.Permiso.ok(2)) {
      modifyButton.setEnabled(false);
    }
  }

  /**
   * Fills every tab from the server record. Each lookup failure shows the error and returns at
   * once, so the fields after that point keep their previous text. On first open that text is
   * empty; after Cancelar it is the old values.
   */
  private void loadCompany() {
    CuentaEmail branch = null;
    try {
      // empresa is replaced here, which is how Cancelar throws away edits held in the old record.
      empresa = AppContext.DataAccess.getEmpresa(AppContext.Session);
      // An id of 0 or less means no exchange account is set, so no account is fetched and branch
      // stays null.
      if (empresa.idEmailFE > 0) {
        branch = AppContext.DataAccess.getEmailAccount(AppContext.Session, empresa.idEmailFE);
      }
    }
    catch (Exception exc) {
      UtilI.showError(this, exc);
      return;
    }

    // The displayed and saved name always comes from AppContext.Company. nombreField is not
    // editable, so saveCompany writes this value back into the record.
    empresa.nombre = AppContext.Company.nombre;
    rutField.setText(empresa.rut);
    nombreField.setText(empresa.nombre);
    direccionField.setText(empresa.direccion);

    try {
      // The record stores only the commune id; the name is looked up separately for display.
      String nombreComuna = AppContext.DataAccess.getCommuneName(AppContext.Session, empresa.idComuna);
      comunaField.setText(nombreComuna);
    }
    catch (Exception exc) {
      UtilI.showError(this, exc);

      return;
    }

    fono1Field.setText(empresa.fono1);
    fono1SecondField.setText(empresa.fono2);
    faxField.setText(empresa.fax);
    celularField.setText(empresa.celular);
    emailField.setText(empresa.email);
    giroField.setText(empresa.giro);

    rutCertificadoField.setText(empresa.rutRepLegal);
    titularCertificadoField.setText(empresa.titularCertificado);

    // The resolution fields are cleared first so that a zero number or a null date shows blank
    // instead of text left over from an earlier load.
    nroResolucionFacturaField.setText("");
    fechaResolucionFacturaField.setText("");
    nroResolucionBoletaField.setText("");
    fechaResolucionBoletaField.setText("");

    // A number of 0 counts as "no resolution" and stays blank; for example nResolFE 80 shows "80".
    // Dates are shown through string concatenation, which uses their toString form.
    if (empresa.nResolFE > 0) {
      nroResolucionFacturaField.setText("" + empresa.nResolFE);
    }
    if (empresa.fechaResolFE != null) {
      fechaResolucionFacturaField.setText("" + empresa.fechaResolFE);
    }
    if (empresa.nroResolucionBoleta > 0) {
      nroResolucionBoletaField.setText("" + empresa.nroResolucionBoleta);
    }
    if (empresa.fechaResolucionBoleta != null) {
      fechaResolucionBoletaField.setText("" + empresa.fechaResolucionBoleta);
    }
    // The exchange e-mail field shows an address only when an account was loaded, which means
    // idEmailIntercambio > 0.
    if (branch != null) {
      emailIntercambioField.setText(branch.email);
    }
    else {
      emailIntercambioField.setText("");
    }

    nombreContactoTecnicoField.setText(empresa.nombreContactoXML);
    fonoContactoTecnicoField.setText(empresa.fonoContactoXML);
    emailContactoTecnicoField.setText(empresa.emailContactoXML);

    nombreContactoComercialField.setText(empresa.nombreContactoAcepCom);
    fonoContactoComercialField.setText(empresa.fonoContactoAcepCom);
    emailContactoComercialField.setText(empresa.emailContactoAcepCom);

    refreshActivities();
  }

  /**
   * Rebuilds the table from empresa.codigosActEco. Rows are added in list order, so table row i is
   * list element i; removeSelectedActivity depends on this.
   */
  private void refreshActivities() {
    String[] columnNames = {"Código", "Descripción"};
    activityModel = new reutil.Informe(columnNames);

    for (CodigoActEco activity : empresa.codigosActEco) {
      Vector row = new Vector();
      row.add(activity.codigo);
      row.add(activity.nombre);

      activityModel.agregarFila(row);
    }

    // Column widths for code and description, handed to UtilI.fillTable together with the new
    // model.
    int[] columnWidths = {
        19, 81};
    UtilI.fillTable(activityTable, columnWidths, activityModel);
  }

  /**
   * Creates and places every widget with absolute coordinates in a 648 by 468 content area: tabs
   * on top, buttons below. All buttons, and the text fields that react to Enter, register this
   * dialog as their ActionListener.
   */
  private void buildComponents() {
    mainPanel = new JPanel();
    buttonPanel = new JPanel();
    modifyButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    sucursalesButton = new JButton();
    tabs = new JTabbedPane();
    datosPanel = new JPanel();
    nombreLabel = new JLabel();
    nombreField = new JTextField();
    rutLabel = new JLabel();
    giroLabel = new JLabel();
    giroField = new JTextField();
    rutField = new JTextField();
    codigosLabel = new JLabel();
    direccionLabel = new JLabel();
    direccionField = new JTextField();
    comunaField = new JTextField();
    comunaButton = new JButton();
    comunaLabel = new JLabel();
    fono1Label = new JLabel();
    fono1Field = new JTextField();
    fono1SecondField = new JTextField();
    faxLabel = new JLabel();
    faxField = new JTextField();
    celularLabel = new JLabel();
    celularField = new JTextField();
    emailLabel = new JLabel();
    emailField = new JTextField();
    fono2Label = new JLabel();
    actividadEconomicaLabel = new JLabel();
    activityScroll = new JScrollPane();
    activityTable = new JTable();
    addActivityButton = new JButton();
    removeActivityButton = new JButton();
    electronicInvoicePanel = new JPanel();
    rutCertificadoLabel = new JLabel();
    rutCertificadoField = new JTextField();
    facturaAprobacionPanel = new JPanel();
    nroResolucionFacturaLabel = new JLabel();
    nroResolucionFacturaField = new JTextField();
    fechaResolucionFacturaLabel = new JLabel();
    fechaResolucionFacturaField = new JTextField();
    facturaResolucionButton = new JButton();
    contactoTecnicoPanel = new JPanel();
    nombreContactoTecnicoLabel = new JLabel();
    nombreContactoTecnicoField = new JTextField();
    fonoContactoTecnicoLabel = new JLabel();
    fonoContactoTecnicoField = new JTextField();
    emailContactoTecnicoLabel = new JLabel();
    emailContactoTecnicoField = new JTextField();
    contactoTecnicoButton = new JButton();
    contactoComercialPanel = new JPanel();
    nombreContactoComercialLabel = new JLabel();
    nombreContactoComercialField = new JTextField();
    fonoContactoComercialLabel = new JLabel();
    fonoContactoComercialField = new JTextField();
    emailContactoComercialLabel = new JLabel();
    emailContactoComercialField = new JTextField();
    contactoComercialButton = new JButton();
    emailIntercambioLabel = new JLabel();
    emailIntercambioField = new JTextField();
    emailIntercambioButton = new JButton();
    clearEmailIntercambioButton = new JButton();
    titularCertificadoLabel = new JLabel();
    titularCertificadoField = new JTextField();
    boletaPanel = new JPanel();
    boletaAprobacionPanel = new JPanel();
    nroResolucionBoletaLabel = new JLabel();
    nroResolucionBoletaField = new JTextField();
    fechaResolucionBoletaLabel = new JLabel();
    fechaResolucionBoletaField = new JTextField();
    boletaResolucionButton = new JButton();

    // Closing the window disposes the dialog; windowClosing also hides and disposes it through
    // closeDialog.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    setTitle("Datos de la Empresa");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 2));

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    buttonPanel.add(modifyButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    sucursalesButton.setText("Ver/Definir Sucursales");
    sucursalesButton.addActionListener(this);
    buttonPanel.add(sucursalesButton);

    // The button strip sits at y 432, just below the tabs, which take y 0 to 423.
    mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 432, 648, 36));

    datosPanel.setLayout(new AbsoluteLayout());

    nombreLabel.setText("Nombre");
    datosPanel.add(nombreLabel, new AbsoluteConstraints(18, 45, -1, -1));

    // Name and RUT are never editable, and updateButtonStates does not touch them. The name always
    // comes from AppContext.Company, and the RUT comes from the record.
    nombreField.setEditable(false);
    nombreField.setToolTipText("Ingrese el nombre del proveedor, tal como aparece en facturas.");
    datosPanel.add(nombreField, new AbsoluteConstraints(108, 45, 315, -1));

    rutLabel.setText("RUT");
    datosPanel.add(rutLabel, new AbsoluteConstraints(18, 18, -1, -1));

    giroLabel.setText("Giro");
    datosPanel.add(giroLabel, new AbsoluteConstraints(18, 72, -1, -1));
    datosPanel.add(giroField, new AbsoluteConstraints(108, 72, 315, -1));

    rutField.setEditable(false);
    rutField.setToolTipText("Ingrese el RUT completo.");
    datosPanel.add(rutField, new AbsoluteConstraints(108, 18, 100, -1));

    codigosLabel.setText("Códigos de");
    datosPanel.add(codigosLabel, new AbsoluteConstraints(18, 234, -1, -1));

    direccionLabel.setText("Direccion");
    datosPanel.add(direccionLabel, new AbsoluteConstraints(18, 99, -1, -1));

    // Pressing Enter in the address field goes through actionPerformed to onDireccionEnter, which
    // opens the commune picker.
    direccionField.addActionListener(this);

    datosPanel.add(direccionField, new AbsoluteConstraints(108, 99, 315, -1));

    comunaField.setEditable(false);
    datosPanel.add(comunaField, new AbsoluteConstraints(108, 126, 153, -1));

    comunaButton.setText("...");
    comunaButton.addActionListener(this);
    datosPanel.add(comunaButton, new AbsoluteConstraints(261, 126, -1, -1));

    comunaLabel.setText("Comuna");
    datosPanel.add(comunaLabel, new AbsoluteConstraints(18, 126, -1, -1));

    fono1Label.setText("Fono 1");
    datosPanel.add(fono1Label, new AbsoluteConstraints(18, 153, -1, -1));
    datosPanel.add(fono1Field, new AbsoluteConstraints(108, 153, 108, -1));
    datosPanel.add(fono1SecondField, new AbsoluteConstraints(315, 153, 108, -1));
    faxLabel.setText("Fax");
    datosPanel.add(faxLabel, new AbsoluteConstraints(18, 180, -1, -1));
    datosPanel.add(faxField, new AbsoluteConstraints(108, 180, 108, -1));
    celularLabel.setText("Celular");
    datosPanel.add(celularLabel, new AbsoluteConstraints(252, 180, -1, -1));
    datosPanel.add(celularField, new AbsoluteConstraints(315, 180, 108, -1));
    emailLabel.setText("E-mail");
    datosPanel.add(emailLabel, new AbsoluteConstraints(18, 207, -1, -1));
    datosPanel.add(emailField, new AbsoluteConstraints(108, 207, 315, -1));
    fono2Label.setText("Fono 2");
    datosPanel.add(fono2Label, new AbsoluteConstraints(252, 153, -1, -1));
    actividadEconomicaLabel.setText("Act.Econ\u00f3mica");
    datosPanel.add(actividadEconomicaLabel, new AbsoluteConstraints(18, 252, -1, -1));

    // Placeholder model that refreshActivities replaces with the activity model during
    // loadCompany.
    activityTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][]{
      {null, null, null, null},
      {null, null, null, null},
      {null, null, null, null},
      {null, null, null, null}
    }, new String[]{
      "Title 1", "Title 2", "Title 3", "Title 4"
    }));
    activityScroll.setViewportView(activityTable);

    datosPanel.add(activityScroll, new AbsoluteConstraints(108, 234, 468, 99));

    addActivityButton.setText("Agregar");
    addActivityButton.addActionListener(this);
    datosPanel.add(addActivityButton, new AbsoluteConstraints(432, 339, -1, -1));

    removeActivityButton.setText("Quitar");
    removeActivityButton.addActionListener(this);
    datosPanel.add(removeActivityButton, new AbsoluteConstraints(513, 339, -1, -1));

    tabs.addTab("Datos Principales", datosPanel);

    electronicInvoicePanel.setLayout(new AbsoluteLayout());

    rutCertificadoLabel.setText("RUT Certificado");
    electronicInvoicePanel.add(rutCertificadoLabel, new AbsoluteConstraints(351, 18, -1, -1));

    // Enter in this field goes to onRutCertificadoEnter.
    rutCertificadoField.addActionListener(this);

    electronicInvoicePanel.add(rutCertificadoField, new AbsoluteConstraints(351, 36, 99, -1));

    facturaAprobacionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Aprobaci\u00f3n de Facturador Electr\u00f3nico", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    facturaAprobacionPanel.setLayout(new AbsoluteLayout());

    nroResolucionFacturaLabel.setText("N\u00b0Resoluci\u00f3n");
    facturaAprobacionPanel.add(nroResolucionFacturaLabel, new AbsoluteConstraints(27, 27, -1, -1));

    nroResolucionFacturaField.addActionListener(this);

    facturaAprobacionPanel.add(nroResolucionFacturaField, new AbsoluteConstraints(135, 27, 99, -1));

    fechaResolucionFacturaLabel.setText("Fecha Resoluci\u00f3n");
    facturaAprobacionPanel.add(fechaResolucionFacturaLabel, new AbsoluteConstraints(27, 54, -1, -1));

    // Resolution dates can only be set through the "..." date pickers, never typed.
    fechaResolucionFacturaField.setEditable(false);
    facturaAprobacionPanel.add(fechaResolucionFacturaField, new AbsoluteConstraints(135, 54, 99, -1));

    facturaResolucionButton.setText("...");
    facturaResolucionButton.addActionListener(this);
    facturaAprobacionPanel.add(facturaResolucionButton, new AbsoluteConstraints(234, 54, -1, -1));

    electronicInvoicePanel.add(facturaAprobacionPanel, new AbsoluteConstraints(18, 18, 306, 90));

    contactoTecnicoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Info Contacto en mensajes de Rechazo T\u00e9cnico de Archivos XML", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    contactoTecnicoPanel.setLayout(new AbsoluteLayout());

    nombreContactoTecnicoLabel.setText("Nombre Contacto");
    contactoTecnicoPanel.add(nombreContactoTecnicoLabel, new AbsoluteConstraints(27, 36, -1, -1));
    contactoTecnicoPanel.add(nombreContactoTecnicoField, new AbsoluteConstraints(126, 36, 252, -1));
    fonoContactoTecnicoLabel.setText("Fono Contacto");
    contactoTecnicoPanel.add(fonoContactoTecnicoLabel, new AbsoluteConstraints(27, 63, -1, -1));
    emailContactoTecnicoLabel.setText("E-mail Contacto");
    contactoTecnicoPanel.add(emailContactoTecnicoLabel, new AbsoluteConstraints(27, 90, -1, -1));
    contactoTecnicoPanel.add(fonoContactoTecnicoField, new AbsoluteConstraints(126, 63, 252, -1));
    contactoTecnicoPanel.add(emailContactoTecnicoField, new AbsoluteConstraints(126, 90, 252, -1));
    contactoTecnicoButton.setText("...");
    contactoTecnicoButton.addActionListener(this);
    contactoTecnicoPanel.add(contactoTecnicoButton, new AbsoluteConstraints(378, 36, -1, -1));
    electronicInvoicePanel.add(contactoTecnicoPanel, new AbsoluteConstraints(18, 117, 441, 126));

    contactoComercialPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Info Contacto en mensajes de Aceptaci\u00f3n Comercial enviadas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    contactoComercialPanel.setLayout(new AbsoluteLayout());

    nombreContactoComercialLabel.setText("Nombre Contacto");
    contactoComercialPanel.add(nombreContactoComercialLabel, new AbsoluteConstraints(27, 36, -1, -1));
    contactoComercialPanel.add(nombreContactoComercialField, new AbsoluteConstraints(126, 36, 252, -1));
    fonoContactoComercialLabel.setText("Fono Contacto");
    contactoComercialPanel.add(fonoContactoComercialLabel, new AbsoluteConstraints(27, 63, -1, -1));
    emailContactoComercialLabel.setText("E-mail Contacto");
    contactoComercialPanel.add(emailContactoComercialLabel, new AbsoluteConstraints(27, 90, -1, -1));
    contactoComercialPanel.add(fonoContactoComercialField, new AbsoluteConstraints(126, 63, 252, -1));
    contactoComercialPanel.add(emailContactoComercialField, new AbsoluteConstraints(126, 90, 252, -1));
    contactoComercialButton.setText("...");
    contactoComercialButton.addActionListener(this);
    contactoComercialPanel.add(contactoComercialButton, new AbsoluteConstraints(378, 36, -1, -1));
    electronicInvoicePanel.add(contactoComercialPanel, new AbsoluteConstraints(18, 252, 441, 126));

    emailIntercambioLabel.setText("E-mail de Intercambio");
    electronicInvoicePanel.add(emailIntercambioLabel, new AbsoluteConstraints(351, 63, -1, -1));

    // The exchange address can only be set through the account picker, because empresa stores the
    // account id and not the text.
    emailIntercambioField.setEditable(false);
    electronicInvoicePanel.add(emailIntercambioField, new AbsoluteConstraints(351, 81, 171, -1));

    emailIntercambioButton.setText("...");
    emailIntercambioButton.addActionListener(this);
    electronicInvoicePanel.add(emailIntercambioButton, new AbsoluteConstraints(522, 81, -1, -1));

    // Clears the exchange account; updateButtonStates enables it only while editing and while an
    // account id is set.
    clearEmailIntercambioButton.setText("x");
    clearEmailIntercambioButton.addActionListener(this);
    electronicInvoicePanel.add(clearEmailIntercambioButton, new AbsoluteConstraints(576, 81, -1, -1));

    titularCertificadoLabel.setText("Nombre Titular Certificado");
    electronicInvoicePanel.add(titularCertificadoLabel, new AbsoluteConstraints(468, 18, -1, -1));
    electronicInvoicePanel.add(titularCertificadoField, new AbsoluteConstraints(468, 36, 153, -1));

    tabs.addTab("Facturación Electrónica", electronicInvoicePanel);

    boletaPanel.setLayout(new AbsoluteLayout());

    boletaAprobacionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Aprobaci\u00f3n de Boleteador Electr\u00f3nico", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    boletaAprobacionPanel.setLayout(new AbsoluteLayout());

    nroResolucionBoletaLabel.setText("N\u00b0Resoluci\u00f3n");
    boletaAprobacionPanel.add(nroResolucionBoletaLabel, new AbsoluteConstraints(27, 27, -1, -1));

    nroResolucionBoletaField.addActionListener(this);

    boletaAprobacionPanel.add(nroResolucionBoletaField, new AbsoluteConstraints(135, 27, 99, -1));

    fechaResolucionBoletaLabel.setText("Fecha Resoluci\u00f3n");
    boletaAprobacionPanel.add(fechaResolucionBoletaLabel, new AbsoluteConstraints(27, 54, -1, -1));

    fechaResolucionBoletaField.setEditable(false);
    boletaAprobacionPanel.add(fechaResolucionBoletaField, new AbsoluteConstraints(135, 54, 99, -1));

    boletaResolucionButton.setText("...");
    boletaResolucionButton.addActionListener(this);
    boletaAprobacionPanel.add(boletaResolucionButton, new AbsoluteConstraints(234, 54, -1, -1));

    boletaPanel.add(boletaAprobacionPanel, new AbsoluteConstraints(18, 18, 306, 90));

    tabs.addTab("Boleta Electrónica", boletaPanel);

    mainPanel.add(tabs, new AbsoluteConstraints(0, 0, 648, 423));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 648, 468));

    // pack sizes the dialog to the absolute constraints given above.
    pack();
  }
  /**
   * Widget fields are filled in by buildComponents; every method that reads them runs after that.
   */
  private JButton addActivityButton;
  private JButton cancelButton;
  private JButton comunaButton;
  private JButton contactoComercialButton;
  private JButton contactoTecnicoButton;
  private JButton emailIntercambioButton;
  private JButton boletaResolucionButton;
  private JButton facturaResolucionButton;
  private JButton saveButton;
  private JButton modifyButton;
  private JButton removeActivityButton;
  private JButton clearEmailIntercambioButton;
  private JButton sucursalesButton;
  private JLabel nombreLabel;
  private JLabel emailLabel;
  private JLabel codigosLabel;
  private JLabel actividadEconomicaLabel;
  private JLabel nroResolucionFacturaLabel;
  private JLabel fechaResolucionFacturaLabel;
  private JLabel rutCertificadoLabel;
  private JLabel nombreContactoTecnicoLabel;
  private JLabel fonoContactoTecnicoLabel;
  private JLabel emailContactoTecnicoLabel;
  private JLabel nombreContactoComercialLabel;
  private JLabel fono1Label;
  private JLabel fonoContactoComercialLabel;
  private JLabel emailContactoComercialLabel;
  private JLabel emailIntercambioLabel;
  private JLabel titularCertificadoLabel;
  private JLabel nroResolucionBoletaLabel;
  private JLabel fechaResolucionBoletaLabel;
  private JLabel rutLabel;
  private JLabel giroLabel;
  private JLabel fono2Label;
  private JLabel celularLabel;
  private JLabel direccionLabel;
  private JLabel comunaLabel;
  private JLabel faxLabel;
  private JPanel datosPanel;
  private JPanel mainPanel;
  private JPanel electronicInvoicePanel;
  private JPanel facturaAprobacionPanel;
  private JPanel buttonPanel;
  private JPanel contactoTecnicoPanel;
  private JPanel contactoComercialPanel;
  private JPanel boletaAprobacionPanel;
  private JScrollPane activityScroll;
  private JPanel boletaPanel;
  private JTabbedPane tabs;
  private JTable activityTable;
  private JTextField celularField;
  private JTextField comunaField;
  private JTextField direccionField;
  private JTextField emailField;
  private JTextField emailContactoComercialField;
  private JTextField emailContactoTecnicoField;
  private JTextField emailIntercambioField;
  private JTextField faxField;
  private JTextField fechaResolucionBoletaField;
  private JTextField fechaResolucionFacturaField;
  private JTextField fono1Field;
  private JTextField fono1SecondField;
  private JTextField fonoContactoComercialField;
  private JTextField fonoContactoTecnicoField;
  private JTextField giroField;
  private JTextField nroResolucionBoletaField;
  private JTextField nroResolucionFacturaField;
  private JTextField nombreField;
  private JTextField nombreContactoComercialField;
  private JTextField nombreContactoTecnicoField;
  private JTextField titularCertificadoField;
  private JTextField rutField;
  private JTextField rutCertificadoField;

  /**
   * Sends each event to its handler by checking which widget fired it. Text fields fire when Enter
   * is pressed, and buttons fire when clicked. An event from any other source is ignored.
   */
  @Override
  public void actionPerformed(java.awt.event.ActionEvent e) {
    if (e.getSource() == modifyButton) {
      enableEditing(e);
    }
    else if (e.getSource() == saveButton) {
      saveCompany(e);
    }
    else if (e.getSource() == cancelButton) {
      cancelEditing(e);
    }
    else if (e.getSource() == sucursalesButton) {
      openSucursales(e);
    }
    else if (e.getSource() == direccionField) {
      onDireccionEnter(e);
    }
    else if (e.getSource() == comunaButton) {
      pickComuna(e);
    }
    else if (e.getSource() == addActivityButton) {
      addActivity(e);
    }
    else if (e.getSource() == removeActivityButton) {
      removeSelectedActivity(e);
    }
    else if (e.getSource() == rutCertificadoField) {
      onRutCertificadoEnter(e);
    }
    else if (e.getSource() == nroResolucionFacturaField) {
      onFacturaResolucionEnter(e);
    }
    else if (e.getSource() == facturaResolucionButton) {
      pickFacturaResolucion(e);
    }
    else if (e.getSource() == contactoTecnicoButton) {
      pickContactoTecnico(e);
    }
    else if (e.getSource() == contactoComercialButton) {
      pickContactoComercial(e);
    }
    else if (e.getSource() == emailIntercambioButton) {
      pickEmailIntercambio(e);
    }
    else if (e.getSource() == clearEmailIntercambioButton) {
      clearEmailIntercambio(e);
    }
    else if (e.getSource() == nroResolucionBoletaField) {
      onBoletaResolucionEnter(e);
    }
    else if (e.getSource() == boletaResolucionButton) {
      pickBoletaResolucion(e);
    }
  }

  @Override
  public void windowActivated(WindowEvent e) {

  }

  @Override
  public void windowClosed(WindowEvent e) {

  }

  /**
   * The source check keeps the handler to close requests for this dialog.
   */
  @Override
  public void windowClosing(WindowEvent e) {
    if (e.getSource() == this) {
      closeDialog(e);
    }
  }

  @Override
  public void windowDeactivated(WindowEvent e) {

  }

  @Override
  public void windowDeiconified(WindowEvent e) {

  }

  @Override
  public void windowIconified(WindowEvent e) {

  }

  @Override
  public void windowOpened(WindowEvent e) {

  }

  /**
   * Removes the list entry at the selected row index and redraws the table. The change stays in
   * empresa until Guardar sends it; Cancelar reloads and drops it.
   */
  private void removeSelectedActivity(ActionEvent e) {
    empresa.codigosActEco.remove(activityTable.getSelectedRow());
    refreshActivities();
  }

  /**
   * Asks for a code and then a description. Cancelling either prompt (null) leaves the list
   * unchanged. A code that is already in the list never adds a second entry: after confirmation
   * only its description is replaced. For example, entering code 123 when 123 exists asks first,
   * then overwrites that entry's name.
   */
  private void addActivity(ActionEvent e) {
    String sinputCodigo = UtilI.askText(this, "Código del SII");
    if (sinputCodigo == null) {
      return;
    }

    // The code must pass Validador.esInt before Integer.parseInt runs; failing input is rejected
    // with a message.
    if (!reutil.Validador.esInt(sinputCodigo, 1)) {
      UtilI.showMessage(this, "Los código del SII son numéricos.");
      return;
    }

    int codigoSII = Integer.parseInt(sinputCodigo);

    String sdescripcion = UtilI.askText(this, "Descripción de la actividad");
    if (sdescripcion == null) {
      return;
    }

    // The emptiness check runs on the text after Util.formatear, so input that it reduces to an
    // empty string is rejected.
    sdescripcion = Util.formatear(sdescripcion);
    if (sdescripcion.length() == 0) {
      UtilI.showMessage(this, "Debe ingresar la descripción dada por el SII.");
      return;
    }

    // Linear search for the same code, comparing against the parsed int value.
    for (int i = 0; i < empresa.codigosActEco.size(); i++) {
      if (codigoSII == empresa.codigosActEco.get(i).codigo) {
        if (!UtilI.confirm(this, "Ya existe actividad con ese código, desea modificar su descripción?")) {
          return;
        }

        empresa.codigosActEco.get(i).nombre = sdescripcion;
        refreshActivities();

        return;
      }
    }

    CodigoActEco activity = new CodigoActEco();
    activity.codigo = codigoSII;
    activity.nombre = sdescripcion;
    empresa.codigosActEco.add(activity);

    refreshActivities();
  }

  /**
   * Opens the branch dialog as a modal child; it is reachable only in consulta mode.
   */
  private void openSucursales(ActionEvent e) {
    new BranchDialog(this, true);
  }

  /**
   * Enter in the address opens the commune picker only while editing, because comunaButton is
   * enabled only in modificacion mode.
   */
  private void onDireccionEnter(ActionEvent e) {
    if (comunaButton.isEnabled()) {
      pickComuna(null);
    }
  }

  /**
   * The picker's result is read as soon as its constructor returns. Null means nothing was chosen
   * and idComuna keeps its value; otherwise the id goes into empresa and the name into the field.
   */
  private void pickComuna(ActionEvent e) {
    CommuneSelectDialog dlg = new CommuneSelectDialog(this, true);
    if (dlg.getSelected() == null) {
      return;
    }

    reutil.Comuna comuna = (reutil.Comuna) dlg.getSelected();
    empresa.idComuna = comuna.id;
    comunaField.setText(comuna.nombre);
    fono1Field.requestFocus();
  }

  /**
   * Only switches the mode; the field contents already on screen become the values being edited.
   */
  private void enableEditing(ActionEvent e) {
    this.mode = MODIFICACION;
    updateButtonStates();
  }

  /**
   * Reloads the record from the server before returning to consulta mode, which discards edits
   * both in the fields and in empresa.
   */
  private void cancelEditing(ActionEvent e) {
    loadCompany();
    this.mode = CONSULTA;
    updateButtonStates();
  }

  /**
   * Checks run in order, and the first failure shows a warning and returns while the dialog stays
   * in modificacion mode. rutRepLegal, titularCertificado, nResolFE and nroResolucionBoleta are
   * written into empresa before later checks run, so a failed save can leave them changed;
   * Cancelar discards this by reloading.
   */
  private void saveCompany(ActionEvent e) {
    UtilI.commitEdits(this);

    // The RUT is formatted before it is validated, so the check sees the same text that will be
    // stored.
    rutField.setText(Util.formatRut(rutField.getText()));

    if (!reutil.Validador.esRutConPuntos(rutField.getText())) {
      UtilI.showWarning(this, "El RUT no es correcto");
      return;
    }

    if (nombreField.getText().length() == 0) {
      UtilI.showWarning(this, "Debe indicar el nombre");
      return;
    }

    if (direccionField.getText().length() == 0) {
      UtilI.showWarning(this, "Debe indicar la direccion");
      return;
    }

    // idComuna 0 is the value that means no commune is chosen.
    if (empresa.idComuna == 0) {
      UtilI.showWarning(this, "Debe indicar la comuna");
      return;
    }

    // Both e-mail fields are optional: only non-empty text is checked.
    if (emailField.getText().length() != 0) {
      if (!reutil.Validador.esEmail(emailField.getText())) {
        UtilI.showWarning(this, "El e-mail no es correcto");
        return;
      }
    }

    if (emailIntercambioField.getText().length() != 0) {
      if (!reutil.Validador.esEmail(emailIntercambioField.getText())) {
        UtilI.showWarning(this, "El e-mail de intercambio de facturación electrónica no es correcto");
        return;
      }
    }

    // The legal representative RUT starts as empty and is set only when the field holds a valid
    // formatted RUT, so a blank field clears it in the record.
    empresa.rutRepLegal = "";
    rutCertificadoField.setText(Util.formatRut(rutCertificadoField.getText()));
    if (rutCertificadoField.getText().length() > 0) {
      if (!reutil.Validador.esRutConPuntos(rutCertificadoField.getText())) {
        UtilI.showWarning(this, "El RUT del REPRESENTANTE LEGAL no es correcto");
        rutCertificadoField.requestFocus();

        return;
      }

      empresa.rutRepLegal = rutCertificadoField.getText();
    }
    empresa.titularCertificado = titularCertificadoField.getText();

    // A blank field leaves the resolution at 0. A valid number such as "125" becomes 125, and
    // later sets AppContext.electronicInvoicing to true.
    empresa.nResolFE = 0;
    if (nroResolucionFacturaField.getText().length() > 0) {
      if (!reutil.Validador.esLong(nroResolucionFacturaField.getText(), 1L)) {
        UtilI.showWarning(this, "El N°Resolución de aprobación como emisor de Facturas Electrónicas no es correcto");
        nroResolucionFacturaField.requestFocus();

        return;
      }

      empresa.nResolFE = Long.parseLong(nroResolucionFacturaField.getText());

      // A nonzero invoice resolution requires an exchange account. For example, resolution 125
      // with idEmailFE 0 stops the save and moves focus to the account picker.
      if (empresa.idEmailFE == 0) {
        UtilI.showMessage(this, "Indique E-mail de Intercambio de Documentos Tributarios Electrónicos");
        emailIntercambioButton.requestFocus();

        return;
      }
    }

    if (AppContext.checkSession()) {
    }

    // The boleta resolution follows the same parse rules, without the exchange account
    // requirement.
    empresa.nroResolucionBoleta = 0;
    if (nroResolucionBoletaField.getText().length() > 0) {
      if (!reutil.Validador.esLong(nroResolucionBoletaField.getText(), 1L)) {
        UtilI.showWarning(this, "El N°Resolución de aprobación como emisor de Boletas Electrónicas no es correcto");
        nroResolucionBoletaField.requestFocus();

        return;
      }

      empresa.nroResolucionBoleta = Long.parseLong(nroResolucionBoletaField.getText());
    }

    if (AppContext.isModuleEnabled(facturacion.ent.Modulo.BOLETA_ELECTRONICA.codigo)) {
    }

    // The plain text fields are copied into empresa only after every check has passed.
    empresa.rut = rutField.getText();
    empresa.nombre = nombreField.getText();
    empresa.direccion = direccionField.getText();
    empresa.fono1 = fono1Field.getText();
    empresa.fono2 = fono1SecondField.getText();
    empresa.fax = faxField.getText();
    empresa.celular = celularField.getText();
    empresa.email = emailField.getText();
    empresa.giro = giroField.getText();

    empresa.nombreContactoXML = nombreContactoTecnicoField.getText();
    empresa.fonoContactoXML = fonoContactoTecnicoField.getText();
    empresa.emailContactoXML = emailContactoTecnicoField.getText();

    empresa.nombreContactoAcepCom = nombreContactoComercialField.getText();
    empresa.fonoContactoAcepCom = fonoContactoComercialField.getText();
    empresa.emailContactoAcepCom = emailContactoComercialField.getText();

    // If the server call fails, the error is shown and the dialog stays in edit mode with the
    // user's edits kept.
    try {
      AppContext.DataAccess.saveEmpresa(AppContext.Session, empresa);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // The server turns electronic invoicing on with the invoice resolution (its option electronicInvoicing).
    AppContext.electronicInvoicing = empresa.nResolFE > 0;
    // Returns to consulta mode only after a successful save.
    this.mode = CONSULTA;
    updateButtonStates();
  }

  /**
   * Hides and then releases the dialog's resources.
   */
  private void closeDialog(WindowEvent e) {
    setVisible(false);
    dispose();
  }

  /**
   * Opens the date picker seeded with the stored invoice resolution date. A null result (nothing
   * picked) keeps the old date; otherwise the date is stored in empresa and shown.
   */
  private void pickFacturaResolucion(ActionEvent e) {
    reutil.VObtFecha dlg = new reutil.VObtFecha(this, true, empresa.fechaResolFE);

    if (dlg.get() == null) {
      return;
    }

    empresa.fechaResolFE = dlg.get();
    fechaResolucionFacturaField.setText("" + empresa.fechaResolFE);
    updateButtonStates();
  }

  /**
   * Enter in the invoice resolution number opens the date picker, but only while its button is
   * enabled, which means in edit mode.
   */
  private void onFacturaResolucionEnter(ActionEvent e) {
    if (facturaResolucionButton.isEnabled()) {
      pickFacturaResolucion(null);
    }
  }

  private void onRutCertificadoEnter(ActionEvent e) {

  }

  /**
   * Copies the chosen employee's name, phone and e-mail into the technical contact fields only;
   * saveCompany moves them into empresa. A null selection changes nothing.
   */
  private void pickContactoTecnico(ActionEvent e) {
    EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
    if (dlg.getSelectedEmployee() == null) {
      return;
    }

    facturacion.ent.Employee employee = dlg.getSelectedEmployee();
    nombreContactoTecnicoField.setText(employee.name);
    fonoContactoTecnicoField.setText(employee.fono);
    emailContactoTecnicoField.setText(employee.email);
  }

  /**
   * Same as the technical contact picker, but fills the commercial acceptance contact fields.
   */
  private void pickContactoComercial(ActionEvent e) {
    EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
    if (dlg.getSelectedEmployee() == null) {
      return;
    }

    facturacion.ent.Employee employee = dlg.getSelectedEmployee();
    nombreContactoComercialField.setText(employee.name);
    fonoContactoComercialField.setText(employee.fono);
    emailContactoComercialField.setText(employee.email);
  }

  /**
   * Stores the chosen account id in empresa right away and shows its address. It then reruns
   * updateButtonStates so the clear button becomes enabled.
   */
  private void pickEmailIntercambio(ActionEvent e) {
    EmailSelectDialog dlg = new EmailSelectDialog(this, true);
    if (dlg.getResult() == null) {
      return;
    }

    CuentaEmail branch = dlg.getResult();
    empresa.idEmailFE = branch.id;
    emailIntercambioField.setText(branch.email);
    updateButtonStates();
  }

  /**
   * Setting the id to 0 means no account. saveCompany then rejects a save that also has an invoice
   * resolution number.
   */
  private void clearEmailIntercambio(ActionEvent e) {
    empresa.idEmailFE = 0;
    emailIntercambioField.setText("");
    updateButtonStates();
  }

  /**
   * Enter in the boleta resolution number opens the boleta date picker.
   */
  private void onBoletaResolucionEnter(ActionEvent e) {
    pickBoletaResolucion(null);
  }

  /**
   * Boleta counterpart of pickFacturaResolucion: it is seeded with the stored boleta date, and a
   * null result keeps it.
   */
  private void pickBoletaResolucion(ActionEvent e) {
    reutil.VObtFecha dlg = new reutil.VObtFecha(this, true, empresa.fechaResolucionBoleta);

    if (dlg.get() == null) {
      return;
    }

    empresa.fechaResolucionBoleta = dlg.get();
    fechaResolucionBoletaField.setText("" + empresa.fechaResolucionBoleta);
    updateButtonStates();
  }
}
