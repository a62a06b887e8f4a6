/*
 * Shows seller records, each tied to an employee, in a Swing dialog, and lets the user look one
 * up, add, edit or delete it. The integer mode drives the whole dialog: 1 is empty, 2 is showing a
 * seller, 3 is adding and 4 is editing. Every handler changes mode and then calls
 * updateButtonStates, which maps the mode to enabled and editable controls and applies permission
 * checks last. loadSeller fills the form from getSellerDetail, or clears it when given -1. save
 * validates the fields into the shared seller object and calls insertSeller or updateSeller;
 * commission-list changes are instead written to the service at once. When built with readOnly
 * true, the dialog opens straight into adding and closes itself as soon as the mode leaves 3.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Employee;
import facturacion.ent.Seller;
import facturacion.ent.SellerDetail;
import facturacion.ent.CommissionItem;
import facturacion.ent.SaveResult;
import reutil.Permiso;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog acts as its own action, mouse and window listener, so every button, both tables and
 * the window send events to this one instance. The handlers then dispatch by comparing the event
 * source with each component field.
 */
public class SellerDialog 
    extends JDialog implements ActionListener, MouseListener, WindowListener
{
    // 1 = empty, 2 = showing a seller, 3 = adding, 4 = editing
    private int mode;
    /**
     * The record being shown or built. The form fields are copied into it by save and it is passed
     * as a whole to insertSeller or updateSeller. loadSeller replaces it on each successful load
     * and on each clear.
     */
    private Seller seller;
    /**
     * When true, the constructor starts in add mode and updateButtonStates disposes the dialog in
     * any other mode. Both a successful save (mode 2) and a cancel (mode 1) therefore close it.
     */
    private boolean readOnly = false;
    /**
     * Set to the seller only after an insert or update succeeds. It stays null when the dialog
     * closes without saving, and callers read it through getResult.
     */
    private Object result;
    
    /**
     * Headers for the empty documents model that loadSeller(-1) installs when the form is cleared.
     */
    private static String[] docColumns = 
        new String[] { "Doc.", "Fecha", "Número" };
    /**
     * Headers for the empty quotations model installed on clear; the model built in initComponents
     * names its second column differently.
     */
    private static String[] quoteColumns = 
        new String[] { "Fecha", "Cotización" };
    /**
     * Rows from the last loaded SellerDetail. onDocDoubleClick indexes it with the table's
     * selected row, so its order must match the rows fillTable put into docsTable.
     */
    private Informe docRows;
    /**
     * Rows from the last loaded SellerDetail; onQuoteDoubleClick reads the quotation id from
     * column 1 using the selected row of quotesTable.
     */
    private Informe quoteRows;
    
    /**
     * An idEmployee of -1 means no seller is loaded. When readOnly is true the id is never used,
     * because initialize goes straight to onNew.
     */
    public SellerDialog(JDialog parent, boolean modal, int idEmployee,
                        boolean readOnly) 
    {
        super(parent, modal);
        
        // This must be assigned before initialize, which branches on readOnly and whose
        // updateButtonStates checks it.
        this.readOnly = readOnly;
        
        initialize(idEmployee);
    }
    
    /**
     * Opens empty, with readOnly left false, so the user starts with search or add.
     */
    public SellerDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        
        initialize(-1);
    }
    
    /**
     * Builds the widgets first, because loadSeller and updateButtonStates write to them. It then
     * checks permissions, either starts adding or loads the given seller, sets the mode, and only
     * then shows the window.
     */
    private void initialize(int idEmployee)
    {
        initComponents();
        
        // When neither permission code is granted, the dialog is disposed before it is ever shown.
        if (!Permiso.ok(701) &&
            !Permiso.ok(702))
        {
            UtilI.showMessage(this, 
                    "No tiene permiso para ver datos de vendedores");
            dispose();
            return;
        }
        
        if (readOnly) {
            // onNew clears the form, sets mode 3 and opens the modal employee picker, so in this
            // path the picker appears before this dialog is shown.
            onNew(null);
        }
        else {
            loadSeller(idEmployee);

            // seller can be null here only if the detail fetch threw. A null detail falls back to
            // loadSeller(-1), which creates an empty Seller and so still reaches mode 2.
            if (idEmployee != -1) 
            {    
                if (seller == null) {
                    UtilI.showWarning(this, 
                            "YA NO EXISTE el vendedor indicado");
                    dispose();
                    return;
                }

                mode = 2;
            }
            else mode = 1;
            
            updateButtonStates();
        }
        
        UtilI.showWindow(this);
    }
    
    /**
     * Maps the current mode to button and field states. The permission block at the end only ever
     * disables controls, so it must stay after the mode rules or the mode rules would re-enable
     * them.
     */
    private void updateButtonStates() 
    {
        // in this mode the dialog only adds a seller and closes afterwards
        if (readOnly && mode != 3) {
            // With readOnly, any mode other than adding ends the dialog. The return skips the
            // widget updates for a window that is already disposed.
            setVisible(false);
            dispose();
            return;
        }
        
        searchButton.setEnabled(mode == 2 || mode == 1);
        addButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        // A seller whose rut is "(oficina)" can never be deleted. The mode == 2 test comes first,
        // so seller is dereferenced only while one is being shown.
        deleteButton.setEnabled(mode == 2 && !seller.employee.rut.equals("(oficina)"));
        searchEmployeeButton.setEnabled(mode == 3);
        // An empty rut means no employee has been chosen yet, which save also rejects. Viewing
        // employee data needs a real employee other than "(oficina)".
        viewDataButton.setEnabled(
                seller != null && 
                seller.employee.rut.length() != 0 &&
                !seller.employee.rut.equals("(oficina)")
        );
        
        // The code is editable when adding, and when editing any seller except the "(oficina)"
        // one.
        codeField.setEditable(
                mode == 3 ||
                (mode == 4 && !seller.employee.rut.equals("(oficina)"))
        );
        observationsArea.setEditable(mode == 3 || mode == 4);
        cashDiscountField.setEditable(mode == 3 || mode == 4);
        creditDiscountField.setEditable(mode == 3 || mode == 4);
        baseSalaryField.setEditable(mode == 3 || mode == 4);
        transportBonusField.setEditable(mode == 3 || mode == 4);
        colationBonusField.setEditable(mode == 3 || mode == 4);
        otherBonusField.setEditable(mode == 3 || mode == 4);
        commissionPercentField.setEditable(mode == 3 || mode == 4);
        signatureRoleField.setEditable(mode == 3 || mode == 4);
        commissionListButton.setEnabled(mode == 2);
        // Clearing the commission list makes sense only when one is assigned, that is when
        // commissionListId is above 0.
        clearCommissionButton.setEnabled(mode == 2 && seller.commissionListId > 0);
        
        /*** PERMISSIONS ***/
        
        if (!Permiso.ok(701) &&
            !Permiso.ok(702)) 
        {
            searchButton.setEnabled(false);
        }
        
       // Without permission 702, every button that changes data through the service is turned off,
       // whatever the mode; save and cancel are left as the mode set them.
       if (!Permiso.ok(702)) {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            commissionListButton.setEnabled(false);
            clearCommissionButton.setEnabled(false);
        }
    }
    
    /**
     * With -1 it installs a fresh Seller and blanks every field and both tables. Otherwise it
     * fetches the detail and fills the form from it. If the fetch throws, it shows the error and
     * leaves seller and the fields as they were.
     */
    private void loadSeller(int idEmployee)
    {
        if (idEmployee == -1) 
        {
            seller = new Seller();
            rutField.setText("");
            nameField.setText("");
            codeField.setText("");
            observationsArea.setText("");
            cashDiscountField.setText("");
            creditDiscountField.setText("");
            docsTable.setModel(
                new DefaultTableModel(docColumns, 0)
            );
            quotesTable.setModel(
                new DefaultTableModel(quoteColumns, 0)
            );
            baseSalaryField.setText("");
            transportBonusField.setText("");
            colationBonusField.setText("");
            otherBonusField.setText("");
            commissionPercentField.setText("");
            commissionListField.setText("");
            signatureRoleField.setText("");
            return;
        }
        
        SellerDetail det;
        try {
            det = AppContext.DataAccess.getSellerDetail(
                  AppContext.Session,
                  idEmployee);
            // prepare is run on the detail before any of its parts are read.
            if (det != null) det.prepare();
        } 
        catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        // A seller that no longer exists in the data is shown as a cleared form rather than as an
        // error.
        if (det == null) {
            loadSeller(-1);
            return;
        }
        
        seller = det.seller;
        docRows = det.documents;
        quoteRows = det.quotes;
        
        rutField.setText(seller.employee.rut);
        nameField.setText(seller.employee.name);
        codeField.setText(seller.code);
        observationsArea.setText(
                Util.toDisplayText(seller.observations)
        );
        cashDiscountField.setText(
                Util.getCifraConPuntos(Util.quitarCeros(seller.maxCashDiscount))
        );
        creditDiscountField.setText(
                Util.getCifraConPuntos(Util.quitarCeros(seller.maxCreditDiscount))
        );
        // A commission percent of zero or less is shown as an empty field, and save turns an empty
        // field back into BigDecimal.ZERO, so zero survives the round trip.
        commissionPercentField.setText("");
        if (seller.commissionPercent.compareTo(BigDecimal.ZERO) > 0) {
            commissionPercentField.setText(
                    Util.getCifraConPuntos(Util.quitarCeros(seller.commissionPercent))
            );
        }
        
        // set up doc table model
        
        int w[] = new int[]{ 32, 34, 34 };
        // One width is given per column: three for the documents table, and two for the quotations
        // table below.
        UtilI.fillTable(docsTable, w, docRows);

        // set up quote table model
        
        w = new int[]{ 50, 50 };
        UtilI.fillTable(quotesTable, w, quoteRows);
        
        // Salary and bonuses are shown as plain integers without separators, the same form that
        // save checks with esInt and reads with Integer.parseInt.
        baseSalaryField.setText(
                "" + seller.baseSalary
        );
        transportBonusField.setText(
                "" + seller.transportBonus
        );
        colationBonusField.setText(
                "" + seller.colationBonus
        );
        otherBonusField.setText(
                "" + seller.otherBonus
        );
        
        signatureRoleField.setText(
                seller.signatureRole
        );
        
        // The list name comes from a second call. If that call fails, every other field is already
        // filled and only this one stays blank.
        commissionListField.setText("");
        if (seller.commissionListId > 0) {
            String listName;

            try {
                listName = AppContext.DataAccess.getCommissionListName(
                        AppContext.Session, seller.commissionListId);
            }
            catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
                
            commissionListField.setText(listName);
        }
    }
    
    /**
     * Creates every widget, registers this dialog as the listener on buttons, tables, the
     * commission field and the window, and places everything at fixed AbsoluteLayout coordinates.
     * It must run before any other method touches a field.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        docsPanel = new JPanel();
        docsScroll = new JScrollPane();
        docsTable = new JTable();
        quotesPanel = new JPanel();
        quotesScroll = new JScrollPane();
        quotesTable = new JTable();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        tabbedPane = new JTabbedPane();
        mainTabPanel = new JPanel();
        employeePanel = new JPanel();
        rutLabel = new JLabel();
        rutField = new JTextField();
        nameLabel = new JLabel();
        nameField = new JTextField();
        viewDataButton = new JButton();
        searchEmployeeButton = new JButton();
        sellerDataPanel = new JPanel();
        codeField = new JTextField();
        codeLabel = new JLabel();
        observationsLabel = new JLabel();
        observationsScroll = new JScrollPane();
        observationsArea = new JTextArea();
        maxDiscountLabel = new JLabel();
        cashDiscountField = new JTextField();
        cashPercentSignLabel = new JLabel();
        percentNoteLabel = new JLabel();
        onlyOwnQuotesNoteLabel = new JLabel();
        cashLabel = new JLabel();
        creditLabel = new JLabel();
        creditDiscountField = new JTextField();
        creditPercentSignLabel = new JLabel();
        compensationPanel = new JPanel();
        baseSalaryLabel = new JLabel();
        transportBonusLabel = new JLabel();
        colationBonusLabel = new JLabel();
        otherBonusLabel = new JLabel();
        fixedComponentLabel = new JLabel();
        commissionListLabel = new JLabel();
        baseSalaryField = new JTextField();
        transportBonusField = new JTextField();
        colationBonusField = new JTextField();
        otherBonusField = new JTextField();
        baseSalaryCurrencyLabel = new JLabel();
        transportCurrencyLabel = new JLabel();
        colationCurrencyLabel = new JLabel();
        otherCurrencyLabel = new JLabel();
        commissionListField = new JTextField();
        commissionListButton = new JButton();
        clearCommissionButton = new JButton();
        commissionPercentLabel = new JLabel();
        commissionPercentField = new JTextField();
        commissionPercentSignLabel = new JLabel();
        commissionNoteLabel = new JLabel();
        otherPanel = new JPanel();
        signatureRoleLabel = new JLabel();
        signatureRoleField = new JTextField();
        roleNoteLabel1 = new JLabel();
        roleNoteLabel2 = new JLabel();

        // Closing also goes through windowClosing, which calls onClose; both paths end in dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos de Vendedores");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        docsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Últimas Documentos Tributarios", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        docsPanel.setLayout(new java.awt.BorderLayout());

        docsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Doc.", "Fecha", "Número"
            }
        ));
        // The mouse listener on both tables is what opens a document or quotation on a double
        // click.
        docsTable.addMouseListener(this);

        docsScroll.setViewportView(docsTable);

        docsPanel.add(docsScroll, java.awt.BorderLayout.CENTER);

        contentPanel.add(docsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 18, 243, 189));

        quotesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Últimas Cotizaciones", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        quotesPanel.setLayout(new java.awt.BorderLayout());

        // This initial model names its second column "Número", while a cleared form uses
        // quoteColumns; fillTable replaces the model when a seller loads.
        quotesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Fecha", "Número"
            }
        ));
        quotesTable.addMouseListener(this);

        quotesScroll.setViewportView(quotesTable);

        quotesPanel.add(quotesScroll, java.awt.BorderLayout.CENTER);

        contentPanel.add(quotesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 216, 243, 180));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);

        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);

        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);

        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);

        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 405, 657, 36));

        mainTabPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        mainTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        employeePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Empleado", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        employeePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rutLabel.setText("RUT");
        employeePanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        // RUT and name are never typed in. They change only through the employee picker or when a
        // seller is loaded.
        rutField.setEditable(false);
        rutField.setToolTipText("Ingrese el RUT completo.");
        employeePanel.add(rutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 99, -1));

        nameLabel.setText("Nombre");
        employeePanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        nameField.setEditable(false);
        employeePanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 306, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);

        employeePanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

        searchEmployeeButton.setText("Buscar");
        searchEmployeeButton.addActionListener(this);

        employeePanel.add(searchEmployeeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 18, -1, -1));

        mainTabPanel.add(employeePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 432, 90));

        sellerDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos como Vendedor", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        sellerDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sellerDataPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 99, -1));

        codeLabel.setText("Código");
        sellerDataPanel.add(codeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        observationsLabel.setText("Observaciones");
        sellerDataPanel.add(observationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        observationsArea.setLineWrap(true);
        observationsScroll.setViewportView(observationsArea);

        sellerDataPanel.add(observationsScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 306, 81));

        maxDiscountLabel.setText("Máximo descuento que puede dar en cotizaciones :");
        sellerDataPanel.add(maxDiscountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, -1, -1));

        cashDiscountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sellerDataPanel.add(cashDiscountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 180, 54, -1));

        cashPercentSignLabel.setText("%");
        sellerDataPanel.add(cashPercentSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 180, -1, -1));

        percentNoteLabel.setText("Este % se calcula en relación a la lista de precios asignada a cada cliente.");
        sellerDataPanel.add(percentNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 207, -1, -1));

        onlyOwnQuotesNoteLabel.setText("Sólo se verifica para vendedores que SÓLO pueden emitir cotizaciones propias.");
        sellerDataPanel.add(onlyOwnQuotesNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, -1, -1));

        cashLabel.setText("CONTADO :");
        sellerDataPanel.add(cashLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 180, -1, -1));

        creditLabel.setText("CRÉDITO :");
        sellerDataPanel.add(creditLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 180, -1, -1));

        creditDiscountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        sellerDataPanel.add(creditDiscountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 180, 54, -1));

        creditPercentSignLabel.setText("%");
        sellerDataPanel.add(creditPercentSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 180, -1, -1));

        mainTabPanel.add(sellerDataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 108, 432, 252));

        tabbedPane.addTab("Datos Principales", mainTabPanel);

        compensationPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        baseSalaryLabel.setText("SUELDO BASE");
        compensationPanel.add(baseSalaryLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 72, -1, -1));

        transportBonusLabel.setText("Bono TRANSPORTE");
        compensationPanel.add(transportBonusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 99, -1, -1));

        colationBonusLabel.setText("Bono COLACIÓN");
        compensationPanel.add(colationBonusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 126, -1, -1));

        otherBonusLabel.setText("Bono OTROS");
        compensationPanel.add(otherBonusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 153, -1, -1));

        fixedComponentLabel.setText("Componente Fija de la remuneración del Vendedor :");
        compensationPanel.add(fixedComponentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        commissionListLabel.setText("Lista de Comisiones asignada:");
        compensationPanel.add(commissionListLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

        baseSalaryField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        compensationPanel.add(baseSalaryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 72, 90, -1));

        transportBonusField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        compensationPanel.add(transportBonusField, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 99, 90, -1));

        colationBonusField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        compensationPanel.add(colationBonusField, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 126, 90, -1));

        otherBonusField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        compensationPanel.add(otherBonusField, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 153, 90, -1));

        baseSalaryCurrencyLabel.setText("$");
        compensationPanel.add(baseSalaryCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 72, -1, -1));

        transportCurrencyLabel.setText("$");
        compensationPanel.add(transportCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 99, -1, -1));

        colationCurrencyLabel.setText("$");
        compensationPanel.add(colationCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 126, -1, -1));

        otherCurrencyLabel.setText("$");
        compensationPanel.add(otherCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 153, -1, -1));

        // The list name is display-only; it changes only through the "..." and "x" buttons.
        commissionListField.setEditable(false);
        compensationPanel.add(commissionListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 288, 144, -1));

        commissionListButton.setText("...");
        commissionListButton.addActionListener(this);

        compensationPanel.add(commissionListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 288, -1, -1));

        clearCommissionButton.setText("x");
        clearCommissionButton.addActionListener(this);

        compensationPanel.add(clearCommissionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 288, -1, -1));

        commissionPercentLabel.setText("% Comisión :");
        compensationPanel.add(commissionPercentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 207, -1, -1));

        // Pressing Enter in the commission percent field fires an action, which is routed to save.
        commissionPercentField.addActionListener(this);

        compensationPanel.add(commissionPercentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 225, 54, -1));

        commissionPercentSignLabel.setText("%");
        compensationPanel.add(commissionPercentSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 225, -1, -1));

        commissionNoteLabel.setText("(sólo afecta informe totales por vendedor)");
        compensationPanel.add(commissionNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 225, -1, -1));

        tabbedPane.addTab("Remuneración", compensationPanel);

        otherPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        signatureRoleLabel.setText("Cargo para Firma Cotizaciones:");
        otherPanel.add(signatureRoleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 117, -1, -1));

        otherPanel.add(signatureRoleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 135, 171, -1));

        roleNoteLabel1.setText("Si indica un cargo aquí, tiene prioridad por sobre el");
        otherPanel.add(roleNoteLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 180, -1, -1));

        roleNoteLabel2.setText("que haya sido indicado en la configuración de impresión.");
        otherPanel.add(roleNoteLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 198, -1, -1));

        tabbedPane.addTab("Otros", otherPanel);

        contentPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 459, 396));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 738, 441));

        // pack sizes the dialog from the absolute constraints given above.
        pack();
    }
    
    /**
     * Matches the event source by identity against each component, one handler per component. A
     * source that matches none of them is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == searchButton) 
            onSearch(evt);
        else 
            if (evt.getSource() == deleteButton) 
                onDelete(evt);
        else 
            if (evt.getSource() == addButton) 
                onNew(evt);
        else 
            if (evt.getSource() == editButton) 
                onEdit(evt);
        else 
            if (evt.getSource() == saveButton) 
                onSaveClicked(evt);
        else 
            if (evt.getSource() == cancelButton) 
                onCancel(evt);
        else 
            if (evt.getSource() == viewDataButton) 
                onViewData(evt);
        else 
            if (evt.getSource() == searchEmployeeButton) 
                onSearchEmployee(evt);
        else 
            if (evt.getSource() == commissionListButton) 
                onCommissionList(evt);
        else 
            if (evt.getSource() == clearCommissionButton) 
                onClearCommission(evt);
        else 
            if (evt.getSource() == commissionPercentField) 
                onCommissionFieldAction(evt);
    }
    
    /**
     * Only the two tables are registered, and each handler acts only on a double click.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == docsTable) 
            onDocDoubleClick(e);
        else 
            if (e.getSource() == quotesTable) 
                onQuoteDoubleClick(e);
    }
    
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    
    @Override
    public void mouseExited(MouseEvent e) {
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
    }
    
    @Override
    public void windowActivated(WindowEvent evt) {
    }
    
    @Override
    public void windowClosed(WindowEvent evt) {
    }
    
    /**
     * Only the dialog's own window is registered, so this check always holds for events it
     * receives.
     */
    @Override
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) 
            onClose(evt);
    }
    
    @Override
    public void windowDeactivated(WindowEvent evt) {
    }
    
    @Override
    public void windowDeiconified(WindowEvent evt) {
    }
    
    @Override
    public void windowIconified(WindowEvent evt) {
    }
    
    @Override
    public void windowOpened(WindowEvent evt) {
    }
    
    /**
     * Opens a quotation on a double click. Permission 750 or 754 allows any quotation. Without
     * either, it is allowed only when the logged-in user is a seller looking at their own seller
     * record and holds 760 or 764; otherwise nothing happens.
     */
    private void onQuoteDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) return;

        // can open quotations?

        if (
           (!Permiso.ok(750) &&
            !Permiso.ok(754))
        ) 
        {
            // additional check if quote is own
            if (!(
                AppContext.userIsSeller &&
                seller.employee.id == AppContext.Session.idEmpleado &&
                (Permiso.ok(760) ||
                 Permiso.ok(764)))
            )
            {
                // can't open
                return;
            }
        }

        // The selected row index is used directly as the index into quoteRows, and column 1 there
        // holds the quotation id.
        int row = quotesTable.getSelectedRow();
        int idQuote = (Integer)quoteRows.get(row, 1);

        // The quotation dialog is non-modal, so several can stay open next to this one.
        new QuotationDialog(this, false, idQuote);
    }
    
    /**
     * Opens the employee's own record non-modal, using the id of the employee linked to the
     * current seller.
     */
    private void onViewData(ActionEvent evt) {
        new EmployeeDetailDialog(this, false, seller.employee.id, false);
    }
    
    /**
     * The picker is modal and limited by Employee.SELLER_FILTER. Cancelling leaves seller.employee
     * unchanged; a choice replaces it and refreshes RUT and name, then moves focus to the code
     * field for the next entry.
     */
    private void onSearchEmployee(ActionEvent evt) {
        EmployeeSelectDialog dialog = 
            new EmployeeSelectDialog(this, true, Employee.SELLER_FILTER);
        
        if (dialog.getSelectedEmployee() == null) return;
        
        seller.employee = dialog.getSelectedEmployee();
        
        rutField.setText(seller.employee.rut);
        nameField.setText(seller.employee.name);
        codeField.requestFocus();
    }
    
    /**
     * Reads the document id from column 2 and the "Tipo" and "IdCliente" extras of the same row,
     * then opens the matching record non-modal through InvoiceHelper.
     */
    private void onDocDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        
        int row = docsTable.getSelectedRow();
        int invoiceId = (Integer)docRows.get(row, 2);
        int type = (Integer)docRows.getExtra(row, "Tipo");
        int clientId = (Integer)docRows.getExtra(row, "IdCliente");
        
        InvoiceHelper.openRecordDialogWithIndex(
                this,
                false,
                invoiceId,
                type,
                clientId
        );
    }
    
    /**
     * After a choice, the seller is reloaded by employee id, so the fields and both tables come
     * from a fresh getSellerDetail and not only from the selection list.
     */
    private void onSearch(ActionEvent evt) {
        SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
        
        if (dialog.getSelected() == null) return;
        
        // Assigning first keeps the chosen seller in place if the reload throws, since loadSeller
        // then leaves seller untouched; mode still becomes 2.
        seller = (Seller)dialog.getSelected();
        loadSeller(seller.employee.id);
        mode = 2;
        updateButtonStates();
    }
    
    /**
     * Starts an insert. The discounts default to "0,00" with a decimal comma, which save turns
     * into a dot before validating. The employee picker opens at once.
     */
    private void onNew(ActionEvent evt) {
        loadSeller(-1);
        
        cashDiscountField.setText("0,00");
        creditDiscountField.setText("0,00");
        
        mode = 3;
        updateButtonStates();
        
        onSearchEmployee(null);
    }
    
    /**
     * Only the mode changes. The fields keep the loaded values, and onCancel restores them by
     * reloading from the server.
     */
    private void onEdit(ActionEvent evt) {
        mode = 4;
        updateButtonStates();
    }
    
    /**
     * After confirmation, deletes by employee id. On failure the seller stays on screen in mode 2;
     * on success the form is cleared and the mode becomes 1.
     */
    private void onDelete(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }
        
        try {
            AppContext.CatalogService.deleteSeller(
                AppContext.Session, seller.employee.id);        
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        loadSeller(-1);
        mode = 1;
        updateButtonStates();
    }
    
    /**
     * Cancelling an edit reloads the stored seller and drops the typed changes; cancelling an add
     * clears the form.
     */
    private void onCancel(ActionEvent evt) {
        if (mode == 4) 
            loadSeller(seller.employee.id);
        else 
            loadSeller(-1);
        
        // mode still holds the value from before the cancel here: 4 becomes 2, and 3 becomes 1.
        mode = mode == 4 ? 2 : 1;
        updateButtonStates();
    }
    
    private void onSaveClicked(ActionEvent evt) {
        save();
    }
    
    /**
     * This guard matters because save is also reached by pressing Enter in the commission percent
     * field, which fires in any mode. In modes 1 and 2 the save button is disabled, so nothing
     * happens.
     */
    private void save() {
        if (!saveButton.isEnabled()) return;
        
        // Pending edits are committed before any field text is read.
        UtilI.commitEdits(this);
        
        // The comma is replaced inside the field itself, so "12,5" becomes "12.5" and stays shown
        // that way even when a later check fails.
        cashDiscountField.setText(
            cashDiscountField.getText().replace(',', '.')
        );
        creditDiscountField.setText(
            creditDiscountField.getText().replace(',', '.')
        );

        // The employee is required, and it is checked through the seller object, which only the
        // employee picker or a load fills.
        if (seller.employee.rut.length() == 0) {
            UtilI.showWarning(this, "Debe indicar el empleado");
            return;
        }
        if (codeField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar el código");
            return;
        }
        
        // Both discounts are required and must pass esPorcentaje with at most 2 decimals. Each one
        // is written to seller as soon as it passes, before the remaining checks run.
        String tmp = cashDiscountField.getText();
        if (tmp.length() == 0) {
            UtilI.showWarning(this, "Debe indicar el porcentaje de máx. descuento contado.");
            return;
        }
        else if (!Validador.esPorcentaje(tmp, 2, true, true)) {
            UtilI.showWarning(this, "Ingrese un porcentaje de máx. descuento contado correcto. Máximo 2 decimales.");
            return;
        }
        else {
            seller.maxCashDiscount = Util.toBigDecimal(tmp);
        }
        
        tmp = creditDiscountField.getText();
        if (tmp.length() == 0) {
            UtilI.showWarning(this, "Debe indicar el porcentaje de máx. descuento crédito.");
            return;
        }
        else if (!Validador.esPorcentaje(tmp, 2, true, true)) {
            UtilI.showWarning(this, "Ingrese un porcentaje de máx. descuento crédito correcto. Máximo 2 decimales.");
            return;
        }
        else {
            seller.maxCreditDiscount = Util.toBigDecimal(tmp);
        }
        
        // A blank money field is written back as "0" before validation, so an empty base salary is
        // saved as 0.
        if (baseSalaryField.getText().length() == 0) {
            baseSalaryField.setText("0");
        }
        // The Integer.parseInt calls further down depend on each of these four esInt checks having
        // passed.
        if (!Validador.esInt(baseSalaryField.getText(), 0)) {
            UtilI.showMessage(this, "Ingrese un válido sueldo base");
            return;
        }
        
        if (transportBonusField.getText().length() == 0) {
            transportBonusField.setText("0");
        }
        if (!Validador.esInt(transportBonusField.getText(), 0)) {
            UtilI.showMessage(this, "Ingrese un correcto bono de transporte");
            return;
        }
        
        if (colationBonusField.getText().length() == 0) {
            colationBonusField.setText("0");
        }
        if (!Validador.esInt(colationBonusField.getText(), 0)) {
            UtilI.showMessage(this, "Ingrese un correcto bono de colación");
            return;
        }
        
        if (otherBonusField.getText().length() == 0) {
            otherBonusField.setText("0");
        }
        if (!Validador.esInt(otherBonusField.getText(), 0)) {
            UtilI.showMessage(this, "Ingrese un correcto bono otros");
            return;
        }
        
        // The percent is reset to zero first, so an empty field stores zero. A filled one is
        // checked with a different last argument to esPorcentaje than the discount checks use.
        seller.commissionPercent = BigDecimal.ZERO;   
        tmp = commissionPercentField.getText();
        if (tmp.length() != 0) {
            if (!Validador.esPorcentaje(tmp, 2, true, false)) {
                UtilI.showWarning(this, "Ingrese un porcentaje de comisión correcto. Máximo 2 decimales.");
                return;
            }
            else {
                seller.commissionPercent = Util.toBigDecimal(tmp);
            }
        }
        
        // The remaining fields are copied into seller only after every check has passed.
        seller.code = codeField.getText();
        seller.observations = Util.formatear(
                observationsArea.getText()
        );
        
        seller.baseSalary = Integer.parseInt(baseSalaryField.getText());
        seller.transportBonus = Integer.parseInt(transportBonusField.getText());
        seller.colationBonus = Integer.parseInt(colationBonusField.getText());
        seller.otherBonus = Integer.parseInt(otherBonusField.getText());
        
        seller.signatureRole = signatureRoleField.getText();
        
        SaveResult res = null;
        
        // Only insertSeller returns a SaveResult. After an update res stays null, and that decides
        // whether the commission refresh below runs.
        try {
            if (mode == 3) {
                res = AppContext.CatalogService.insertSeller(AppContext.Session, seller);
            }
            else {
                AppContext.CatalogService.updateSeller(AppContext.Session, seller);
            }
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        result = seller;
        
        // In readOnly mode, this updateButtonStates call is what closes the dialog once an insert
        // succeeds.
        mode = 2;
        updateButtonStates();
        
        // After an insert, the stored seller is read back for its commissionListId, and that
        // list's name is shown. The buttons are refreshed again so the clear-commission button
        // follows the new id.
        if (res != null) {
            // update commission info on screen
            String listName;

            try {
                seller.commissionListId = AppContext.CatalogService.getSeller(AppContext.Session, seller.employee.id).commissionListId;
                listName = AppContext.DataAccess.getCommissionListName(
                        AppContext.Session, seller.commissionListId);
            }
            catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            commissionListField.setText(listName);
            updateButtonStates();
        }
    }
    
    /**
     * Returns the saved seller, or null when nothing was saved while the dialog was open.
     */
    public Object getResult() {
        return result;
    }
    
    /**
     * Hides and then disposes the dialog; getResult still returns the saved seller afterwards.
     */
    private void onClose(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /**
     * The chosen list is written to the service at once, for a one-element vector holding this
     * employee's id, without going through save. This button is enabled only in mode 2, where the
     * seller already exists. The screen and seller are updated only after the service call
     * succeeds.
     */
    private void onCommissionList(ActionEvent evt) {
        CommissionListDialog2 dialog = 
            new CommissionListDialog2(this, true);
        
        if (dialog.getResult() == null) return;
        
        CommissionItem item = 
            (CommissionItem)dialog.getResult();
        
        // set on db
        
        try {
            AppContext.CatalogService.setCommissionList(
                AppContext.Session, 
                Util.vector(seller.employee.id),
                item.id
            );
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        
        // update screen
        
        seller.commissionListId = item.id;
        commissionListField.setText(item.name);
        
        /*** PERMISSIONS/CONTROLS ***/
        
        updateButtonStates();
    }
    
    /**
     * Removes the list assignment from the service at once for this employee. On success it sets
     * commissionListId to 0, so updateButtonStates disables this button again.
     */
    private void onClearCommission(ActionEvent evt) {
        // set on db

        try {
            AppContext.CatalogService.clearCommissionList(
                AppContext.Session, 
                Util.vector(seller.employee.id)
            );
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // update screen

        seller.commissionListId = 0;
        commissionListField.setText("");

        /*** PERMISSIONS/CONTROLS ***/

        updateButtonStates();
    }
    
    /**
     * Enter in the commission percent field runs the same save as the save button, with the same
     * enabled guard.
     */
    private void onCommissionFieldAction(ActionEvent evt) {
        save();
    }
    
    /**
     * Widgets created in initComponents; their enabled and editable state is set only by
     * updateButtonStates, apart from the fixed read-only fields.
     */
    private JButton addButton;
    private JLabel baseSalaryCurrencyLabel;
    private JTextField baseSalaryField;
    private JLabel baseSalaryLabel;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JTextField cashDiscountField;
    private JLabel cashLabel;
    private JLabel cashPercentSignLabel;
    private JButton clearCommissionButton;
    private JLabel codeLabel;
    private JTextField codeField;
    private JPanel compensationPanel;
    private JPanel contentPanel;
    private JTextField colationBonusField;
    private JLabel colationBonusLabel;
    private JLabel colationCurrencyLabel;
    private JLabel commissionNoteLabel;
    private JTextField commissionListField;
    private JButton commissionListButton;
    private JLabel commissionListLabel;
    private JTextField commissionPercentField;
    private JLabel commissionPercentLabel;
    private JLabel commissionPercentSignLabel;
    private JTextField creditDiscountField;
    private JLabel creditLabel;
    private JLabel creditPercentSignLabel;
    private JTable docsTable;
    private JScrollPane docsScroll;
    private JPanel docsPanel;
    private JButton deleteButton;
    private JButton editButton;
    private JLabel fixedComponentLabel;
    private JTextField otherBonusField;
    private JLabel otherBonusLabel;
    private JLabel otherCurrencyLabel;
    private JPanel otherPanel;
    private JLabel maxDiscountLabel;
    private JPanel employeePanel;
    private JTabbedPane tabbedPane;
    private JTable quotesTable;
    private JScrollPane quotesScroll;
    private JPanel quotesPanel;
    private JLabel signatureRoleLabel;
    private JTextField signatureRoleField;
    private JTextArea observationsArea;
    private JLabel observationsLabel;
    private JLabel onlyOwnQuotesNoteLabel;
    private JScrollPane observationsScroll;
    private JButton searchButton;
    private JButton searchEmployeeButton;
    private JLabel nameLabel;
    private JTextField nameField;
    private JLabel transportBonusLabel;
    private JTextField transportBonusField;
    private JLabel transportCurrencyLabel;
    private JTextField rutField;
    private JLabel rutLabel;
    private JButton saveButton;
    private JButton viewDataButton;
    private JPanel mainTabPanel;
    private JPanel sellerDataPanel;
    private JLabel percentNoteLabel;
    private JLabel roleNoteLabel1;
    private JLabel roleNoteLabel2;
}
