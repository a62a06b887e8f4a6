/*
 * Shows the current user's preferences in a tabbed dialog where they can be viewed, edited and
 * saved through the application's catalog service. The constructor builds the controls, then
 * loadSettings fetches the stored preferences together with the display names of the referenced
 * cost center, expense type and authorizer; the dialog is shown only if that load succeeds and is
 * disposed otherwise. The editMode field switches between read-only (2) and editing (4), and
 * updateEnabledState must run after every change to it or to a referenced id so the controls
 * follow. Every button click goes through actionPerformed: pick and clear handlers write ids
 * straight into the shared settings object, and save copies the remaining controls into it before
 * storing it.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.UtilI;

public class UserOptionsDialog extends JDialog implements ActionListener
{
    // 2 = solo lectura, 4 = editando
    private int editMode = 1;
    /**
     * Holds the preferences being shown and edited. It is replaced on each successful load, and
     * the pick, clear and save handlers write into it, so unsaved edits live here until saved or
     * until a cancel reloads it.
     */
    private facturacion.ent.UserPreferences settings = new facturacion.ent.UserPreferences();

    /**
     * Building the controls must come before loadSettings, which fills them. If the load fails,
     * the error has already been shown and the dialog is disposed without ever being displayed.
     */
    public UserOptionsDialog(JFrame frame, boolean modal)
    {
        super(frame, modal);
        buildUi();
        if (!loadSettings())
            dispose();
        else
            UtilI.showWindow(this);
    }

    /**
     * Returns false after showing the error when the preferences or any of the three name lookups
     * fail. The result goes into a local variable and reaches settings only after all lookups
     * succeed, so a failure leaves the previous settings and fields untouched.
     */
    private boolean loadSettings()
    {
        String costCenterDesc = "";
        String expenseTypeDesc = "";
        String authorizerDesc = "";
        facturacion.ent.UserPreferences loaded;
        try
        {
            loaded = facturacion.app.AppContext.CatalogService.loadUserOptions(facturacion.app.AppContext.Session);
            // An id of 0 or less means nothing is chosen; the lookup is skipped and the matching
            // text field is set to empty.
            if (loaded.costCenterId > 0)
                costCenterDesc = facturacion.app.AppContext.DataAccess.getCostCenterName(facturacion.app.AppContext.Session, loaded.costCenterId);
            if (loaded.expenseTypeId > 0)
                expenseTypeDesc = facturacion.app.AppContext.CatalogService.getExpenseTypeName(facturacion.app.AppContext.Session, loaded.expenseTypeId);
            if (loaded.authorizerId > 0)
                authorizerDesc = facturacion.app.AppContext.DataAccess.getEmployeeName(facturacion.app.AppContext.Session, loaded.authorizerId);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return false;
        }
        settings = loaded;
        // Enables every component first; updateEnabledState below then disables the editable ones
        // again because editMode becomes 2. Reversing the order would leave all controls editable
        // in read-only mode.
        UtilI.enableComponents(this, true);
        costCenterField.setText(costCenterDesc);
        expenseTypeField.setText(expenseTypeDesc);
        authorizerField.setText(authorizerDesc);
        // Stored codes map to the radio buttons as 0 = "No", 1 = all, 2 = only own seller; any
        // other value, including 3, selects "no seller". saveSettings writes the same codes back.
        if (settings.followUpNotice == 0)
            noneRadio.setSelected(true);
        else if (settings.followUpNotice == 1)
            allSellersRadio.setSelected(true);
        else if (settings.followUpNotice == 2)
            ownSellerRadio.setSelected(true);
        else
            noSellerRadio.setSelected(true);
        lowStockAlarmCheck.setSelected(settings.lowStockAlarm == 1);
        lowPriceSalesCheck.setSelected(settings.lowPriceSalesAuth == 1);
        creditFreeSalesCheck.setSelected(settings.noCreditSalesAuth == 1);
        saleNoteApprovalCheck.setSelected(settings.saleNoteApprovalAuth == 1);
        creditNoteCheck.setSelected(settings.creditNoteNotice == 1);
        creditNoteApprovedCheck.setSelected(settings.creditNoteApprovedNotice == 1);
        creditNoteApprovedByYouCheck.setSelected(settings.ownCreditNoteApprovedNotice == 1);
        saleNoteApprovedCheck.setSelected(settings.saleNoteApprovedNotice == 1);
        newQuoteCheck.setSelected(settings.newQuoteNotice == 1);
        newUnapprovedPurchaseOrderCheck.setSelected(settings.newPurchaseOrderNotice == 1);
        purchaseOrderApprovedCheck.setSelected(settings.purchaseOrderApprovedNotice == 1);
        purchaseOrderApprovedByYouCheck.setSelected(settings.ownPurchaseOrderApprovedNotice == 1);
        if (settings.openMailClient == 1)
            emailYesRadio.setSelected(true);
        else
            emailNoRadio.setSelected(true);
        showCostCheck.setSelected(settings.showCost == 1);
        // Stored zoom values map to combo rows as (value − 100) / 20, e.g. 160 gives row 3, which
        // is labelled "80%". The combo has rows 0 to 5, and saveSettings uses the inverse formula.
        printZoomCombo.setSelectedIndex((settings.previewZoom - 100) / 20);
        // Each successful load, including the one run by Cancel, ends in read-only mode.
        editMode = 2;
        updateEnabledState();
        return true;
    }

    /**
     * Editable controls and the Save and Cancel buttons are enabled only in editing mode (4);
     * Modify is enabled only in read-only mode (2). Each "x" clear button also needs its id to be
     * above 0, which is why the pick and clear handlers call this again after changing an id. With
     * the starting value 1, every control listed here would be disabled.
     */
    private void updateEnabledState()
    {
        noneRadio.setEnabled(editMode == 4);
        allSellersRadio.setEnabled(editMode == 4);
        ownSellerRadio.setEnabled(editMode == 4);
        noSellerRadio.setEnabled(editMode == 4);
        lowStockAlarmCheck.setEnabled(editMode == 4);
        lowPriceSalesCheck.setEnabled(editMode == 4);
        creditFreeSalesCheck.setEnabled(editMode == 4);
        saleNoteApprovalCheck.setEnabled(editMode == 4);
        creditNoteCheck.setEnabled(editMode == 4);
        creditNoteApprovedCheck.setEnabled(editMode == 4);
        creditNoteApprovedByYouCheck.setEnabled(editMode == 4);
        saleNoteApprovedCheck.setEnabled(editMode == 4);
        newQuoteCheck.setEnabled(editMode == 4);
        newUnapprovedPurchaseOrderCheck.setEnabled(editMode == 4);
        purchaseOrderApprovedCheck.setEnabled(editMode == 4);
        purchaseOrderApprovedByYouCheck.setEnabled(editMode == 4);
        emailYesRadio.setEnabled(editMode == 4);
        emailNoRadio.setEnabled(editMode == 4);
        costCenterButton.setEnabled(editMode == 4);
        expenseTypeButton.setEnabled(editMode == 4);
        authorizerButton.setEnabled(editMode == 4);
        clearCostCenterButton.setEnabled(editMode == 4 && settings.costCenterId > 0);
        clearExpenseTypeButton.setEnabled(editMode == 4 && settings.expenseTypeId > 0);
        clearAuthorizerButton.setEnabled(editMode == 4 && settings.authorizerId > 0);
        showCostCheck.setEnabled(editMode == 4);
        printZoomCombo.setEnabled(editMode == 4);
        editButton.setEnabled(editMode == 2);
        saveButton.setEnabled(editMode == 4);
        cancelButton.setEnabled(editMode == 4);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void buildUi()
    {

        // Creates every control before any layout code uses it; the fields are declared at the end
        // of the class.
        sellerGroup = new ButtonGroup();
        emailGroup = new ButtonGroup();
        contentPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        clientsTabPanel = new JPanel();
        notifyStartupLabel = new JLabel();
        nextContactLabel = new JLabel();
        ownSellerRadio = new JRadioButton();
        noSellerRadio = new JRadioButton();
        allSellersRadio = new JRadioButton();
        noneRadio = new JRadioButton();
        customerActivityLabel = new JLabel();
        permissionNoteLabel = new JLabel();
        stockPanel = new JPanel();
        lowStockAlarmCheck = new JCheckBox();
        stockPermissionLabel = new JLabel();
        onlineAuthPanel = new JPanel();
        lowPriceSalesCheck = new JCheckBox();
        creditFreeSalesCheck = new JCheckBox();
        startupTabLabel = new JLabel();
        onlineAuthPermissionLabel = new JLabel();
        saleNoteApprovalCheck = new JCheckBox();
        alertsPanel = new JPanel();
        creditNoteCheck = new JCheckBox();
        creditNoteApprovedCheck = new JCheckBox();
        creditNoteApprovedByYouCheck = new JCheckBox();
        alertsHeaderLabel = new JLabel();
        alertsNoteLabel1 = new JLabel();
        alertsNoteLabel2 = new JLabel();
        saleNoteApprovedCheck = new JCheckBox();
        newQuoteCheck = new JCheckBox();
        moreAlertsPanel = new JPanel();
        newUnapprovedPurchaseOrderCheck = new JCheckBox();
        moreAlertsHeaderLabel = new JLabel();
        moreAlertsNoteLabel1 = new JLabel();
        moreAlertsNoteLabel2 = new JLabel();
        purchaseOrderApprovedCheck = new JCheckBox();
        purchaseOrderApprovedByYouCheck = new JCheckBox();
        emailPanel = new JPanel();
        emailLabel1 = new JLabel();
        emailLabel2 = new JLabel();
        emailDefaultLabel = new JLabel();
        emailYesRadio = new JRadioButton();
        emailNoRadio = new JRadioButton();
        emailNoteLabel1 = new JLabel();
        emailNoteLabel2 = new JLabel();
        expensesPanel = new JPanel();
        expensesLabel1 = new JLabel();
        expensesLabel2 = new JLabel();
        expenseTypeLabel = new JLabel();
        costCenterLabel = new JLabel();
        authorizerLabel = new JLabel();
        costCenterField = new JTextField();
        expenseTypeField = new JTextField();
        authorizerField = new JTextField();
        costCenterButton = new JButton();
        expenseTypeButton = new JButton();
        authorizerButton = new JButton();
        clearCostCenterButton = new JButton();
        clearExpenseTypeButton = new JButton();
        clearAuthorizerButton = new JButton();
        morePanel = new JPanel();
        showCostCheck = new JCheckBox();
        showCostPermissionLabel = new JLabel();
        showCostNoteLabel1 = new JLabel();
        showCostNoteLabel2 = new JLabel();
        printZoomCombo = new JComboBox<>();
        printPreviewLabel = new JLabel();
        printPreviewNoteLabel = new JLabel();
        buttonPanel = new JPanel();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes the dialog without saving; unsaved edits in settings are
        // lost.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Opciones de Usuario");
        // Absolute layout places every control at fixed pixel positions; the constraints give x,
        // y, width and height, where -1 means the component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        clientsTabPanel.setLayout(new AbsoluteLayout());

        notifyStartupLabel.setText("Desea usted ser notificado, al prender el programa,");
        clientsTabPanel.add(notifyStartupLabel, new AbsoluteConstraints(27, 18, -1, -1));

        nextContactLabel.setText("como \"fecha de próximo contacto\" la fecha del día?");
        clientsTabPanel.add(nextContactLabel, new AbsoluteConstraints(27, 54, -1, -1));

        // The group makes the four follow-up radios mutually exclusive. On screen they run top to
        // bottom as No, all, own seller, no seller, which matches codes 0 to 3.
        sellerGroup.add(ownSellerRadio);
        ownSellerRadio.setText("Sólo las que me tienen a mí como vendedor");
        clientsTabPanel.add(ownSellerRadio, new AbsoluteConstraints(45, 135, -1, -1));

        sellerGroup.add(noSellerRadio);
        noSellerRadio.setText("Sólo las que no tengan vendedor marcado");
        clientsTabPanel.add(noSellerRadio, new AbsoluteConstraints(45, 162, -1, -1));

        sellerGroup.add(allSellersRadio);
        allSellersRadio.setText("Sí, todas");
        clientsTabPanel.add(allSellersRadio, new AbsoluteConstraints(45, 108, -1, -1));

        sellerGroup.add(noneRadio);
        noneRadio.setText("No");
        clientsTabPanel.add(noneRadio, new AbsoluteConstraints(45, 81, -1, -1));

        customerActivityLabel.setText(" de gestiones c/cliente (menú \"G.Clientes\") que tengan");
        clientsTabPanel.add(customerActivityLabel, new AbsoluteConstraints(27, 36, -1, -1));

        permissionNoteLabel.setText("(sólo si dispone de permisos que correspondan)");
        clientsTabPanel.add(permissionNoteLabel, new AbsoluteConstraints(9, 216, -1, -1));

        tabbedPane.addTab("G.Clientes", clientsTabPanel);

        stockPanel.setLayout(new AbsoluteLayout());

        lowStockAlarmCheck.setText("Iniciar con alarma de stock bajo activada");
        stockPanel.add(lowStockAlarmCheck, new AbsoluteConstraints(27, 54, -1, -1));

        stockPermissionLabel.setText("(sólo si dispone de permisos que correspondan)");
        stockPanel.add(stockPermissionLabel, new AbsoluteConstraints(9, 216, -1, -1));

        tabbedPane.addTab("Stock", stockPanel);

        onlineAuthPanel.setLayout(new AbsoluteLayout());

        lowPriceSalesCheck.setText("Solicitudes de venta a precios bajos");
        onlineAuthPanel.add(lowPriceSalesCheck, new AbsoluteConstraints(45, 72, -1, -1));

        creditFreeSalesCheck.setText("Solicitudes de venta sin crédito");
        onlineAuthPanel.add(creditFreeSalesCheck, new AbsoluteConstraints(45, 99, -1, -1));

        startupTabLabel.setText("Al iniciar el programa partir atendiendo:");
        onlineAuthPanel.add(startupTabLabel, new AbsoluteConstraints(18, 36, -1, -1));

        onlineAuthPermissionLabel.setText("(sólo si dispone de permisos que correspondan)");
        onlineAuthPanel.add(onlineAuthPermissionLabel, new AbsoluteConstraints(9, 216, -1, -1));

        saleNoteApprovalCheck.setText("Solicitudes de aprobación de Nota Venta");
        onlineAuthPanel.add(saleNoteApprovalCheck, new AbsoluteConstraints(45, 126, -1, -1));

        tabbedPane.addTab("Aut. en Línea", onlineAuthPanel);

        alertsPanel.setLayout(new AbsoluteLayout());

        creditNoteCheck.setText("Solicitud de Nota Crédito");
        alertsPanel.add(creditNoteCheck, new AbsoluteConstraints(18, 45, -1, -1));

        creditNoteApprovedCheck.setText("Solicitud de Nota Crédito Aprobada");
        alertsPanel.add(creditNoteApprovedCheck, new AbsoluteConstraints(18, 72, -1, -1));

        creditNoteApprovedByYouCheck.setText("Solicitud de Nota Crédito Aprobada emitida por usted");
        alertsPanel.add(creditNoteApprovedByYouCheck, new AbsoluteConstraints(18, 99, -1, -1));

        alertsHeaderLabel.setText("Mostrar Aviso mediante mensaje sobre:");
        alertsPanel.add(alertsHeaderLabel, new AbsoluteConstraints(18, 18, -1, -1));

        alertsNoteLabel1.setText("(Sólo aplicará si usuario tiene el permiso. Algunos avisos");
        alertsPanel.add(alertsNoteLabel1, new AbsoluteConstraints(18, 189, -1, -1));

        saleNoteApprovedCheck.setText("Nota de Venta Aprobada");
        alertsPanel.add(saleNoteApprovedCheck, new AbsoluteConstraints(18, 126, -1, -1));

        alertsNoteLabel2.setText("pueden ser forzados aunque usted los desactive.");
        alertsPanel.add(alertsNoteLabel2, new AbsoluteConstraints(18, 207, -1, -1));

        newQuoteCheck.setText("Cotización nueva");
        alertsPanel.add(newQuoteCheck, new AbsoluteConstraints(18, 153, -1, -1));

        tabbedPane.addTab("Avisos", alertsPanel);

        moreAlertsPanel.setLayout(new AbsoluteLayout());

        newUnapprovedPurchaseOrderCheck.setText("Orden de Compra nueva sin Aprobar");
        moreAlertsPanel.add(newUnapprovedPurchaseOrderCheck, new AbsoluteConstraints(18, 45, -1, -1));

        moreAlertsHeaderLabel.setText("Mostrar Aviso mediante mensaje sobre:");
        moreAlertsPanel.add(moreAlertsHeaderLabel, new AbsoluteConstraints(18, 18, -1, -1));

        moreAlertsNoteLabel1.setText("(Sólo aplicará si usuario tiene el permiso. Algunos avisos");
        moreAlertsPanel.add(moreAlertsNoteLabel1, new AbsoluteConstraints(18, 189, -1, -1));

        moreAlertsNoteLabel2.setText("pueden ser forzados aunque usted los desactive.");
        moreAlertsPanel.add(moreAlertsNoteLabel2, new AbsoluteConstraints(18, 207, -1, -1));

        purchaseOrderApprovedCheck.setText("Orden de Compra Aprobada");
        moreAlertsPanel.add(purchaseOrderApprovedCheck, new AbsoluteConstraints(18, 72, -1, -1));

        purchaseOrderApprovedByYouCheck.setText("Orden de Compra Aprobada emitida por usted");
        moreAlertsPanel.add(purchaseOrderApprovedByYouCheck, new AbsoluteConstraints(18, 99, -1, -1));

        tabbedPane.addTab("Más Avisos", moreAlertsPanel);

        emailPanel.setLayout(new AbsoluteLayout());

        emailLabel1.setText("Al generar archivo para enviar por e-mail,");
        emailPanel.add(emailLabel1, new AbsoluteConstraints(45, 45, -1, -1));

        emailLabel2.setText("desea que el programa intente ejecutar el");
        emailPanel.add(emailLabel2, new AbsoluteConstraints(45, 63, -1, -1));

        emailDefaultLabel.setText("programa predeterminado de correo?");
        emailPanel.add(emailDefaultLabel, new AbsoluteConstraints(45, 81, -1, -1));

        emailGroup.add(emailYesRadio);
        emailYesRadio.setText("Sí");
        emailPanel.add(emailYesRadio, new AbsoluteConstraints(108, 117, -1, -1));

        emailGroup.add(emailNoRadio);
        emailNoRadio.setText("No");
        emailPanel.add(emailNoRadio, new AbsoluteConstraints(153, 117, -1, -1));

        emailNoteLabel1.setText("(Si usted usa un programa de correo no web,");
        emailPanel.add(emailNoteLabel1, new AbsoluteConstraints(45, 162, -1, -1));

        emailNoteLabel2.setText("como Microsoft Outlook)");
        emailPanel.add(emailNoteLabel2, new AbsoluteConstraints(45, 180, -1, -1));

        tabbedPane.addTab("E-mail", emailPanel);

        expensesPanel.setLayout(new AbsoluteLayout());

        expensesLabel1.setText("Al registrar gastos puede indicar si desea");
        expensesPanel.add(expensesLabel1, new AbsoluteConstraints(36, 27, -1, -1));

        expensesLabel2.setText("que alguna información se ponga por defecto:");
        expensesPanel.add(expensesLabel2, new AbsoluteConstraints(36, 45, -1, -1));

        expenseTypeLabel.setText("Tipo de Gasto");
        expensesPanel.add(expenseTypeLabel, new AbsoluteConstraints(27, 126, -1, -1));

        costCenterLabel.setText("Centro de Costo");
        expensesPanel.add(costCenterLabel, new AbsoluteConstraints(27, 81, -1, -1));

        authorizerLabel.setText("Quien Autoriza");
        expensesPanel.add(authorizerLabel, new AbsoluteConstraints(27, 171, -1, -1));

        // The three text fields only display names. Their contents change only through the "..."
        // pickers and the "x" clear buttons, which also update the ids in settings.
        costCenterField.setEditable(false);
        expensesPanel.add(costCenterField, new AbsoluteConstraints(27, 99, 234, -1));

        expenseTypeField.setEditable(false);
        expensesPanel.add(expenseTypeField, new AbsoluteConstraints(27, 144, 234, -1));

        authorizerField.setEditable(false);
        expensesPanel.add(authorizerField, new AbsoluteConstraints(27, 189, 234, -1));

        // Every button registers this dialog as its listener; actionPerformed then tells the
        // buttons apart by event source.
        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        expensesPanel.add(costCenterButton, new AbsoluteConstraints(261, 99, -1, -1));

        expenseTypeButton.setText("...");
        expenseTypeButton.addActionListener(this);
        expensesPanel.add(expenseTypeButton, new AbsoluteConstraints(261, 144, -1, -1));

        authorizerButton.setText("...");
        authorizerButton.addActionListener(this);
        expensesPanel.add(authorizerButton, new AbsoluteConstraints(261, 189, -1, -1));

        clearCostCenterButton.setText("x");
        clearCostCenterButton.addActionListener(this);
        expensesPanel.add(clearCostCenterButton, new AbsoluteConstraints(315, 99, -1, -1));

        clearExpenseTypeButton.setText("x");
        clearExpenseTypeButton.addActionListener(this);
        expensesPanel.add(clearExpenseTypeButton, new AbsoluteConstraints(315, 144, -1, -1));

        clearAuthorizerButton.setText("x");
        clearAuthorizerButton.addActionListener(this);
        expensesPanel.add(clearAuthorizerButton, new AbsoluteConstraints(315, 189, -1, -1));

        tabbedPane.addTab("Gastos", expensesPanel);

        morePanel.setLayout(new AbsoluteLayout());

        showCostCheck.setText("ver costo al registrar documentos de venta");
        morePanel.add(showCostCheck, new AbsoluteConstraints(27, 45, -1, -1));

        showCostPermissionLabel.setText("(sólo si tiene permiso)");
        morePanel.add(showCostPermissionLabel, new AbsoluteConstraints(36, 72, -1, -1));

        showCostNoteLabel1.setText("Al emitir documento, puede hacer doble click");
        morePanel.add(showCostNoteLabel1, new AbsoluteConstraints(36, 90, -1, -1));

        showCostNoteLabel2.setText("y aparece/reaparece el dato de todas formas.");
        morePanel.add(showCostNoteLabel2, new AbsoluteConstraints(36, 108, -1, -1));

        // The row order matters: saveSettings and loadSettings turn the row index into a stored
        // zoom value and back, so inserting or reordering entries changes what is stored.
        printZoomCombo.setModel(new DefaultComboBoxModel<>(new String[] { "50%", "60%", "70%", "80%", "90%", "100%" }));
        morePanel.add(printZoomCombo, new AbsoluteConstraints(27, 171, 72, -1));

        printPreviewLabel.setText("Porte preview impresión al click izquierdo: (facturas y otros)");
        morePanel.add(printPreviewLabel, new AbsoluteConstraints(27, 153, -1, -1));

        printPreviewNoteLabel.setText("100% ya es mismo porte que con click derecho.");
        morePanel.add(printPreviewNoteLabel, new AbsoluteConstraints(27, 198, -1, -1));

        tabbedPane.addTab("Más", morePanel);

        contentPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 387, 279));

        // Alignment 1 is FlowLayout.CENTER, with 12 px horizontal and 5 px vertical gaps between
        // the three buttons.
        buttonPanel.setLayout(new FlowLayout(1, 12, 5));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new AbsoluteConstraints(0, 288, 387, 30));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 387, 333));

        // Sizes the dialog from the fixed content size (387 by 333) set in the absolute
        // constraints.
        pack();
    }
    // </editor-fold>//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Dispatches by comparing the event source with each button reference. A button not listed
        // here would do nothing even though it registers this listener.
        if (evt.getSource() == costCenterButton)
            pickCostCenter(evt);
        else if (evt.getSource() == expenseTypeButton)
            pickExpenseType(evt);
        else if (evt.getSource() == authorizerButton)
            pickAuthorizer(evt);
        else if (evt.getSource() == clearCostCenterButton)
            clearCostCenter(evt);
        else if (evt.getSource() == clearExpenseTypeButton)
            clearExpenseType(evt);
        else if (evt.getSource() == clearAuthorizerButton)
            clearAuthorizer(evt);
        else if (evt.getSource() == editButton)
            onModify(evt);
        else if (evt.getSource() == saveButton)
            saveSettings(evt);
        else if (evt.getSource() == cancelButton)
            onCancel(evt);
    }

    /**
     * Throws away unsaved edits, including picked or cleared ids, by reloading from the service.
     * If the reload fails, the error is shown and editMode stays 4, so the dialog keeps its edited
     * values in editing mode.
     */
    private void onCancel(ActionEvent evt)
    {
        loadSettings();
    }

    /**
     * Copies the checkboxes and radios into settings as 1/0 flags. The three expense ids were
     * already written by the pick and clear handlers, so they are saved as they stand.
     */
    private void saveSettings(ActionEvent evt)
    {
        settings.lowStockAlarm = lowStockAlarmCheck.isSelected() ? 1 : 0;
        // Same codes loadSettings reads: 0 = No, 1 = all, 2 = own seller. Code 3 covers the "no
        // seller" radio and also the case where no radio is selected.
        if (noneRadio.isSelected())
            settings.followUpNotice = 0;
        else if (allSellersRadio.isSelected())
            settings.followUpNotice = 1;
        else if (ownSellerRadio.isSelected())
            settings.followUpNotice = 2;
        else
            settings.followUpNotice = 3;
        settings.lowPriceSalesAuth = lowPriceSalesCheck.isSelected() ? 1 : 0;
        settings.noCreditSalesAuth = creditFreeSalesCheck.isSelected() ? 1 : 0;
        settings.saleNoteApprovalAuth = saleNoteApprovalCheck.isSelected() ? 1 : 0;
        settings.openMailClient = emailYesRadio.isSelected() ? 1 : 0;
        settings.creditNoteNotice = creditNoteCheck.isSelected() ? 1 : 0;
        settings.creditNoteApprovedNotice = creditNoteApprovedCheck.isSelected() ? 1 : 0;
        settings.ownCreditNoteApprovedNotice = creditNoteApprovedByYouCheck.isSelected() ? 1 : 0;
        settings.saleNoteApprovedNotice = saleNoteApprovedCheck.isSelected() ? 1 : 0;
        settings.newQuoteNotice = newQuoteCheck.isSelected() ? 1 : 0;
        settings.newPurchaseOrderNotice = newUnapprovedPurchaseOrderCheck.isSelected() ? 1 : 0;
        settings.purchaseOrderApprovedNotice = purchaseOrderApprovedCheck.isSelected() ? 1 : 0;
        settings.ownPurchaseOrderApprovedNotice = purchaseOrderApprovedByYouCheck.isSelected() ? 1 : 0;
        settings.showCost = showCostCheck.isSelected() ? 1 : 0;
        // Inverse of the load mapping: row 3 ("80%") gives 100 + 3 × 20 = 160, and row 5 ("100%")
        // gives 200.
        settings.previewZoom = 100 + printZoomCombo.getSelectedIndex() * 20;
        try
        {
            facturacion.app.AppContext.CatalogService.saveUserOptions(facturacion.app.AppContext.Session, settings);
        }
        catch (Exception ex)
        {
            // On failure the dialog stays in editing mode with the user's edits still in place, so
            // Save can be retried or Cancel used to reload.
            UtilI.showError(this, ex);
            return;
        }
        // Only after a successful save does the global preview zoom take the new value; other
        // windows that read DocumentTypes.previewZoom see it from then on.
        facturacion.ent.DocumentTypes.previewZoom = settings.previewZoom;
        editMode = 2;
        updateEnabledState();
    }

    /**
     * Switches to editing mode. No data is fetched, so the controls keep the values from the last
     * load or save.
     */
    private void onModify(ActionEvent evt)
    {
        editMode = 4;
        updateEnabledState();
    }

    /**
     * Opens the cost-center chooser; a null result leaves the current choice alone. On a pick, the
     * id goes into settings and the field shows "code - name", then the clear button is re-enabled
     * through updateEnabledState.
     */
    private void pickCostCenter(ActionEvent evt)
    {
        CostCenterDialog dlg = new CostCenterDialog(this, true, -1, true);
        if (dlg.getResult() == null)
            return;
        facturacion.ent.CostCenter cc = (facturacion.ent.CostCenter) dlg.getResult();
        settings.costCenterId = cc.id;
        costCenterField.setText(cc.code + " - " + cc.name);
        updateEnabledState();
    }

    /**
     * Same flow as pickCostCenter, but for expense types, with only the name shown in the field.
     */
    private void pickExpenseType(ActionEvent evt)
    {
        ExpenseTypeDialog dlg = new ExpenseTypeDialog(this, true, -1, false);
        if (dlg.getResult() == null)
            return;
        facturacion.ent.ExpenseType expenseType = (facturacion.ent.ExpenseType) dlg.getResult();
        settings.expenseTypeId = expenseType.id;
        expenseTypeField.setText(expenseType.name);
        updateEnabledState();
    }

    /**
     * Same flow as the other pickers, but through the employee selection dialog, which returns its
     * choice from getSelectedEmployee rather than getResult.
     */
    private void pickAuthorizer(ActionEvent evt)
    {
        EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
        if (dlg.getSelectedEmployee() == null)
            return;
        facturacion.ent.Employee employee = dlg.getSelectedEmployee();
        settings.authorizerId = employee.id;
        authorizerField.setText(employee.name);
        updateEnabledState();
    }

    /**
     * An id of 0 is the "nothing chosen" value that loadSettings skips and updateEnabledState uses
     * to disable the clear button again; the change is stored only when Save succeeds.
     */
    private void clearCostCenter(ActionEvent evt)
    {
        settings.costCenterId = 0;
        costCenterField.setText("");
        updateEnabledState();
    }

    /**
     * Resets the default expense type to 0 and empties its field; as with the other clear
     * handlers, only Save stores it.
     */
    private void clearExpenseType(ActionEvent evt)
    {
        settings.expenseTypeId = 0;
        expenseTypeField.setText("");
        updateEnabledState();
    }

    /**
     * Resets the default authorizer to 0 and empties its field; updateEnabledState then disables
     * this clear button.
     */
    private void clearAuthorizer(ActionEvent evt)
    {
        settings.authorizerId = 0;
        authorizerField.setText("");
        updateEnabledState();
    }


    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:variables
    private JButton costCenterButton;
    private JButton cancelButton;
    private JButton saveButton;
    private JButton editButton;
    private JButton authorizerButton;
    private JButton clearCostCenterButton;
    private JButton clearAuthorizerButton;
    private JButton clearExpenseTypeButton;
    private JButton expenseTypeButton;
    /**
     * Row index 0–5 encodes the stored preview zoom as 100 + index × 20.
     */
    private JComboBox<String> printZoomCombo;
    private JCheckBox saleNoteApprovalCheck;
    private JCheckBox lowPriceSalesCheck;
    private JCheckBox creditFreeSalesCheck;
    private JCheckBox lowStockAlarmCheck;
    private JCheckBox newQuoteCheck;
    private JCheckBox saleNoteApprovedCheck;
    private JCheckBox purchaseOrderApprovedCheck;
    private JCheckBox purchaseOrderApprovedByYouCheck;
    private JCheckBox newUnapprovedPurchaseOrderCheck;
    private JCheckBox creditNoteCheck;
    private JCheckBox creditNoteApprovedCheck;
    private JCheckBox creditNoteApprovedByYouCheck;
    private JCheckBox showCostCheck;
    private JLabel startupTabLabel;
    private JLabel emailDefaultLabel;
    private JLabel emailNoteLabel1;
    private JLabel emailNoteLabel2;
    private JLabel alertsHeaderLabel;
    private JLabel alertsNoteLabel1;
    private JLabel alertsNoteLabel2;
    private JLabel moreAlertsHeaderLabel;
    private JLabel moreAlertsNoteLabel1;
    private JLabel moreAlertsNoteLabel2;
    private JLabel expensesLabel1;
    private JLabel permissionNoteLabel;
    private JLabel expensesLabel2;
    private JLabel expenseTypeLabel;
    private JLabel costCenterLabel;
    private JLabel authorizerLabel;
    private JLabel printPreviewLabel;
    private JLabel showCostPermissionLabel;
    private JLabel showCostNoteLabel1;
    private JLabel showCostNoteLabel2;
    private JLabel printPreviewNoteLabel;
    private JLabel notifyStartupLabel;
    private JLabel customerActivityLabel;
    private JLabel stockPermissionLabel;
    private JLabel onlineAuthPermissionLabel;
    private JLabel emailLabel1;
    private JLabel emailLabel2;
    private JLabel nextContactLabel;
    private JPanel clientsTabPanel;
    private JPanel morePanel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JPanel stockPanel;
    private JPanel onlineAuthPanel;
    private JPanel emailPanel;
    private JPanel alertsPanel;
    private JPanel moreAlertsPanel;
    private JPanel expensesPanel;
    private JTabbedPane tabbedPane;
    /**
     * Holds the four follow-up radios, whose selection encodes settings.followUpNotice.
     */
    private ButtonGroup sellerGroup;
    /**
     * Holds the Yes/No e-mail radios; only Yes is read on save, so any other state stores 0.
     */
    private ButtonGroup emailGroup;
    private JRadioButton emailNoRadio;
    private JRadioButton emailYesRadio;
    private JRadioButton noneRadio;
    private JRadioButton allSellersRadio;
    private JRadioButton noSellerRadio;
    private JRadioButton ownSellerRadio;
    /**
     * Display only; the matching id lives in settings.costCenterId.
     */
    private JTextField costCenterField;
    /**
     * Display only; the matching id lives in settings.authorizerId.
     */
    private JTextField authorizerField;
    /**
     * Display only; the matching id lives in settings.expenseTypeId.
     */
    private JTextField expenseTypeField;
    // End of variables declaration//GEN-END:variables
}
