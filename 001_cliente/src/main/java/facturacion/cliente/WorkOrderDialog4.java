/*
 * Shows one work order in a Swing dialog and lets the user search, view, edit, save, annul,
 * delete, renumber, preview and print it through AppContext.CatalogService. The shared state is
 * the current WorkOrder4 in order and the integer mode. Each handler changes order or calls the
 * service, then sets mode and calls updateControls, so buttons and editable fields follow the
 * mode, the annulled flag and the user's permissions. Loading runs loadOrder, fillFields,
 * clearFields and then refreshItemsTable. Saving goes the other way: save validates the field text
 * and copies it into order before the service call. Listener callbacks arrive in actionPerformed,
 * itemStateChanged and the mouse methods, which dispatch by event source.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Branch;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentCondition;
import facturacion.ent.WorkOrder4;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Orden de trabajo.
 */
public class WorkOrderDialog4
    extends JDialog implements ActionListener, ItemListener, MouseListener {

    // 1 = nuevo, 2 = viendo, 4 = modificando
    private int mode;
    /**
     * The order being shown or edited. loadOrder and delete replace it whole, while the status,
     * date, payment-condition and line handlers write into it directly during editing. The object
     * can therefore differ from the stored copy until save sends it or cancelEdit reloads it.
     */
    private WorkOrder4 order;
    /**
     * True only while clearFields resets the widgets. It makes immediateChanged ignore the item
     * event fired when immediateCheck is unselected, so the reset neither touches
     * order.deliveryDate nor calls updateControls halfway through.
     */
    private boolean loading = false;

    private JButton annulButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton paymentConditionButton;
    private JButton deleteButton;
    private JButton statusButton;
    private JButton issueDateButton;
    private JButton deliveryDateButton;
    private JButton saveButton;
    private JButton printButton;
    /**
     * Unlike the other buttons, it is wired through mousePressed, so the popup menu can be shown
     * at the press location relative to the button.
     */
    private JButton popupButton;
    private JButton editButton;
    private JButton previewButton;
    private JButton clearDeliveryButton;
    private JButton viewDataButton;
    private JCheckBox firstRowTitleCheck;
    private JCheckBox immediateCheck;
    private JLabel numberLabel;
    private JLabel issueDateLabel;
    private JLabel statusLabel;
    private JLabel validDaysLabel;
    private JLabel netLabel;
    private JLabel taxLabel;
    private JLabel totalLabel;
    private JPanel mainPanel;
    private JPanel totalsPanel;
    private JPanel contentPanel;
    private JPanel itemsPanel;
    private JPanel notesPanel;
    private JScrollPane notesScroll;
    private JTabbedPane mainTabs;
    private JTabbedPane detailTabs;
    private JLabel contactLabel;
    private JLabel deliveryDateLabel;
    private JLabel deliveryTermsLabel;
    private JLabel emailLabel;
    private JLabel deliveryPlaceLabel;
    private JLabel referenceLabel;
    private JLabel phoneLabel;
    private JLabel paymentCondLabel;
    private JLabel clientLabel;
    private JMenuItem correctNumberItem;
    private JMenuItem viewAddressItem;
    private JPanel contactPanel;
    private JPanel deliveryTermsPanel;
    private JPanel emailPanel;
    private JPanel deliveryDatePanel;
    private JPanel datesPanel;
    private JPanel phonePanel;
    private JPanel placePanel;
    private JPanel moreDataPanel;
    private JPanel moreDataTabPanel;
    private JPanel referencePanel;
    private JPopupMenu popupMenu;
    private JScrollPane itemsScroll;
    private JTable itemsTable;
    private JTextField clientField;
    private JTextArea notesArea;
    private JTextField deliveryTermsField;
    private JTextField paymentCondField;
    private JTextField contactField;
    private JTextField validDaysField;
    private JTextField emailField;
    private JTextField statusField;
    private JTextField issueDateField;
    private JTextField deliveryDateField;
    private JTextField phoneField;
    private JTextField ivaField;
    private JTextField deliveryPlaceField;
    /**
     * Pressing Enter in this field fires an ActionEvent that recomputes IVA and total from the
     * typed net. ivaField and totalField have no listener, so direct edits to them are only
     * checked in save.
     */
    private JTextField netField;
    private JTextField numberField;
    private JTextField referenceField;
    private JTextField totalField;

    /**
     * Opens the dialog for a new order and at once prompts for an order number to search. The
     * value -1 passed on is the marker initialize uses to take that path.
     */
    public WorkOrderDialog4(JFrame frame, boolean modal) {
        super(frame, modal);
        initialize(-1);
    }

    /**
     * Opens the dialog on an order number supplied by the owning dialog; the order is loaded
     * before the dialog is shown.
     */
    public WorkOrderDialog4(JDialog owner, boolean modal, int orderNumber) {
        super(owner, modal);
        initialize(orderNumber);
    }

    /**
     * Components are built first, because every later step reads the fields and the error paths
     * call dispose on an already built dialog. Then come the permission check, the document type
     * catalog load, and either the new-order path or loading the given number. The window is shown
     * last, once mode and controls are settled.
     */
    private void initialize(int orderNumber) {
        initComponents();

        // Holding either permission code 740 or 744 is enough to open the dialog. updateControls
        // additionally requires 740 for edit, delete, annul and number correction.
        if (!Permiso.ok(740)
            && !Permiso.ok(744)) {
            UtilI.showError(this, "No tiene permiso para consultar este documento");
            dispose();
            return;
        }

        // moreDataTabPanel uses a null layout, so moreDataPanel is positioned only by explicit
        // bounds. This call runs after initComponents, when both panels exist.
        UtilI.centerPanel(moreDataPanel, moreDataTabPanel);

        try {
            // The result goes into the static DocumentTypes.catalog, so it is visible to every
            // reader of that field. If this load fails, the dialog closes before any order is
            // shown.
            DocumentTypes.catalog =
                AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }


        // -1 comes only from the JFrame constructor. An empty WorkOrder4 is created in new mode so
        // updateControls has an order to read, then the search prompt opens. If the prompt is
        // cancelled, the dialog stays open on that empty order.
        if (orderNumber == -1) {
            order = new WorkOrder4();
            mode = 1;
            updateControls();

            searchOrder(null);
        }
        else {
            // Builds flagged as evaluation versions cannot open an existing order by number; the
            // same check guards searchOrder.
            if (UtilI.versionEvaluacion) {
                UtilI.showWarning(this, "En versión de evaluación no puede revisar este documento");
                dispose();
                return;
            }

            // loadOrder has already shown any error, so only the mode is decided here.
            if (loadOrder(orderNumber)) {
                mode = 2;
            }
            else {
                mode = 1;
            }

            updateControls();
        }

        // Called after updateControls, so the first view already has buttons enabled or disabled
        // according to the mode.
        UtilI.showWindow(this);
    }

    /**
     * Enablement is computed in three layers, and the second and third can only switch controls
     * off. The first layer uses mode alone. The second turns off status, edit, preview, print and
     * annul for an annulled order. The third turns off edit, delete, annul and number correction
     * without permission 740. Example: an annulled order in mode 2, viewed by a user holding 740,
     * keeps Search, Delete and the popup button, but Edit, Preview, Print and Annul are off.
     */
    private void updateControls() {
        cancelButton.setEnabled(mode == 4);
        searchButton.setEnabled(mode == 2 || mode == 1);
        previewButton.setEnabled(mode == 2);
        printButton.setEnabled(mode == 2);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 4);
        deleteButton.setEnabled(mode == 2);
        annulButton.setEnabled(mode == 2);
        issueDateButton.setEnabled(mode == 4);
        validDaysField.setEditable(mode == 4);
        netField.setEditable(mode == 4);
        ivaField.setEditable(mode == 4);
        totalField.setEditable(mode == 4);
        popupButton.setEnabled(mode == 2);
        correctNumberItem.setEnabled(mode == 2);
        // The address item needs a non-annulled order. The data button needs clientId above 1, so
        // a client id of 0 or 1 never opens ClientDialog.
        viewAddressItem.setEnabled(mode == 2 && order.annulled == 0);
        viewDataButton.setEnabled(mode == 2 && order.clientId > 1);
        statusButton.setEnabled(mode == 4);
        paymentConditionButton.setEnabled(mode == 4);
        deliveryDateButton.setEnabled(mode == 4);
        // The clear button is live only while editing and only when a delivery date is set. For
        // this reason each date choice, clear or INMEDIATA toggle calls updateControls again.
        clearDeliveryButton.setEnabled(mode == 4 && order.deliveryDate != null);
        immediateCheck.setEnabled(mode == 4);
        contactField.setEditable(mode == 4);
        emailField.setEditable(mode == 4);
        phoneField.setEditable(mode == 4);
        notesArea.setEditable(mode == 4);
        firstRowTitleCheck.setEnabled(mode == 4);
        deliveryTermsField.setEditable(mode == 4);
        deliveryPlaceField.setEditable(mode == 4);
        referenceField.setEditable(mode == 4);

        if (order != null && order.annulled == 1) {
            statusButton.setEnabled(false);
            editButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            annulButton.setEnabled(false);
        }

        // Without 740, editButton is never enabled, so mode 4 cannot be reached. The user is
        // limited to searching and to the view, preview and print actions.
        if (!Permiso.ok(740)) {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            annulButton.setEnabled(false);
            correctNumberItem.setEnabled(false);
        }
    }

    /**
     * Builds the widget tree with absolute positions. A tabbed pane holds the main data and a More
     * Data tab. The main data covers number, client, status, dates, totals and a nested
     * Details/Notes tab; More Data holds the contact and delivery rows. A row of action buttons
     * sits below. The dialog registers itself as the listener on every interactive widget, so
     * handlers are chosen by event source. It must run before any other method, since it assigns
     * every widget field.
     */
    private void initComponents() {

        popupMenu = new JPopupMenu();
        viewAddressItem = new JMenuItem();
        correctNumberItem = new JMenuItem();
        contentPanel = new JPanel();
        mainTabs = new JTabbedPane();
        mainPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        clientLabel = new JLabel();
        clientField = new JTextField();
        datesPanel = new JPanel();
        issueDateLabel = new JLabel();
        issueDateField = new JTextField();
        issueDateButton = new JButton();
        paymentConditionButton = new JButton();
        paymentCondField = new JTextField();
        paymentCondLabel = new JLabel();
        validDaysLabel = new JLabel();
        validDaysField = new JTextField();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        taxLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        ivaField = new JTextField();
        totalField = new JTextField();
        viewDataButton = new JButton();
        statusLabel = new JLabel();
        statusField = new JTextField();
        statusButton = new JButton();
        detailTabs = new JTabbedPane();
        itemsPanel = new JPanel();
        itemsScroll = new JScrollPane();
        itemsTable = new JTable();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        firstRowTitleCheck = new JCheckBox();
        moreDataTabPanel = new JPanel();
        moreDataPanel = new JPanel();
        contactPanel = new JPanel();
        contactLabel = new JLabel();
        contactField = new JTextField();
        emailPanel = new JPanel();
        emailLabel = new JLabel();
        emailField = new JTextField();
        phonePanel = new JPanel();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        deliveryTermsPanel = new JPanel();
        deliveryTermsLabel = new JLabel();
        deliveryTermsField = new JTextField();
        deliveryDatePanel = new JPanel();
        deliveryDateLabel = new JLabel();
        deliveryDateField = new JTextField();
        deliveryDateButton = new JButton();
        clearDeliveryButton = new JButton();
        immediateCheck = new JCheckBox();
        placePanel = new JPanel();
        deliveryPlaceLabel = new JLabel();
        deliveryPlaceField = new JTextField();
        referencePanel = new JPanel();
        referenceLabel = new JLabel();
        referenceField = new JTextField();
        popupButton = new JButton();
        saveButton = new JButton();
        printButton = new JButton();
        cancelButton = new JButton();
        editButton = new JButton();
        previewButton = new JButton();
        deleteButton = new JButton();
        annulButton = new JButton();
        searchButton = new JButton();

        //======== popupMenu ========
        {

            //---- viewAddressItem ----
            viewAddressItem.setText("Ver la Direcci\u00f3n en el Documento");
            viewAddressItem.addActionListener(this);
            popupMenu.add(viewAddressItem);

            //---- correctNumberItem ----
            correctNumberItem.setText("Corregir el N\u00famero del Documento");
            correctNumberItem.addActionListener(this);
            popupMenu.add(correctNumberItem);
        }

        // Closing from the window frame disposes the dialog, the same outcome as the dispose calls
        // on the error paths in initialize.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Orden de Trabajo");
        getContentPane().setLayout(new AbsoluteLayout());

        //======== contentPanel ========
        {
            contentPanel.setLayout(new AbsoluteLayout());

            //======== mainTabs ========
            {

                //======== mainPanel ========
                {
                    mainPanel.setLayout(new AbsoluteLayout());

                    //---- numberLabel ----
                    numberLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
                    numberLabel.setText("N\u00famero");
                    mainPanel.add(numberLabel, new AbsoluteConstraints(27, 9, -1, -1));

                    //---- numberField ----
                    numberField.setEditable(false);
                    // Never editable. The number changes only through loading or the popup's
                    // number-correction item.
                    mainPanel.add(numberField, new AbsoluteConstraints(27, 27, 70, -1));

                    //---- clientLabel ----
                    clientLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
                    clientLabel.setText("Cliente");
                    mainPanel.add(clientLabel, new AbsoluteConstraints(117, 9, -1, -1));

                    //---- clientField ----
                    clientField.setEditable(false);
                    mainPanel.add(clientField, new AbsoluteConstraints(117, 27, 297, -1));

                    //======== datesPanel ========
                    {
                        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
                        datesPanel.setLayout(new AbsoluteLayout());

                        //---- issueDateLabel ----
                        issueDateLabel.setText("Emisi\u00f3n");
                        datesPanel.add(issueDateLabel, new AbsoluteConstraints(27, 27, -1, -1));

                        //---- issueDateField ----
                        issueDateField.setEditable(false);
                        datesPanel.add(issueDateField, new AbsoluteConstraints(108, 27, 108, -1));

                        //---- issueDateButton ----
                        issueDateButton.setText("...");
                        issueDateButton.addActionListener(this);
                        datesPanel.add(issueDateButton, new AbsoluteConstraints(216, 27, -1, -1));

                        //---- paymentConditionButton ----
                        paymentConditionButton.setText("...");
                        paymentConditionButton.addActionListener(this);
                        datesPanel.add(paymentConditionButton, new AbsoluteConstraints(216, 81, -1, -1));

                        //---- paymentCondField ----
                        paymentCondField.setEditable(false);
                        // Read-only. The text comes only from selectPaymentCondition or
                        // fillFields, and save copies it back into order.paymentCondition.
                        paymentCondField.setToolTipText("En d\u00edas. Cada vez que lo modifica, la condici\u00f3n de pago de la factura es modificada autom\u00e1ticamente.");
                        datesPanel.add(paymentCondField, new AbsoluteConstraints(108, 81, 108, -1));

                        //---- paymentCondLabel ----
                        paymentCondLabel.setText("Cond. Pago");
                        datesPanel.add(paymentCondLabel, new AbsoluteConstraints(27, 81, -1, -1));

                        //---- validDaysLabel ----
                        validDaysLabel.setText("D\u00edas Validez");
                        datesPanel.add(validDaysLabel, new AbsoluteConstraints(27, 54, -1, -1));
                        // The only field in the dates panel not made read-only here.
                        // updateControls makes it editable in mode 4, and save parses it as the
                        // number of valid days.
                        datesPanel.add(validDaysField, new AbsoluteConstraints(108, 54, 45, -1));
                    }
                    mainPanel.add(datesPanel, new AbsoluteConstraints(21, 60, 279, 117));

                    //======== totalsPanel ========
                    {
                        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
                        totalsPanel.setLayout(new AbsoluteLayout());

                        //---- netLabel ----
                        netLabel.setText("Neto");
                        totalsPanel.add(netLabel, new AbsoluteConstraints(216, 54, -1, -1));

                        //---- taxLabel ----
                        taxLabel.setText("IVA");
                        totalsPanel.add(taxLabel, new AbsoluteConstraints(216, 81, -1, -1));

                        //---- totalLabel ----
                        totalLabel.setText("Total");
                        totalsPanel.add(totalLabel, new AbsoluteConstraints(216, 108, -1, -1));

                        //---- netField ----
                        netField.setEditable(false);
                        netField.setHorizontalAlignment(SwingConstants.RIGHT);
                        // The Enter key in this field triggers onNetChanged, which recalculates
                        // IVA and total.
                        netField.addActionListener(this);
                        totalsPanel.add(netField, new AbsoluteConstraints(279, 54, 80, -1));

                        //---- ivaField ----
                        ivaField.setEditable(false);
                        ivaField.setHorizontalAlignment(SwingConstants.RIGHT);
                        totalsPanel.add(ivaField, new AbsoluteConstraints(279, 81, 80, -1));

                        //---- totalField ----
                        totalField.setEditable(false);
                        totalField.setHorizontalAlignment(SwingConstants.RIGHT);
                        totalsPanel.add(totalField, new AbsoluteConstraints(279, 108, 80, -1));
                    }
                    mainPanel.add(totalsPanel, new AbsoluteConstraints(310, 60, 396, 150));

                    //---- viewDataButton ----
                    viewDataButton.setText("ver datos");
                    viewDataButton.addActionListener(this);
                    mainPanel.add(viewDataButton, new AbsoluteConstraints(414, 27, -1, -1));

                    //---- statusLabel ----
                    statusLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
                    statusLabel.setText("Estado");
                    mainPanel.add(statusLabel, new AbsoluteConstraints(504, 9, -1, -1));

                    //---- statusField ----
                    statusField.setEditable(false);
                    mainPanel.add(statusField, new AbsoluteConstraints(504, 27, 162, -1));

                    //---- statusButton ----
                    statusButton.setText("...");
                    statusButton.addActionListener(this);
                    mainPanel.add(statusButton, new AbsoluteConstraints(666, 27, -1, -1));

                    //======== detailTabs ========
                    {

                        //======== itemsPanel ========
                        {
                            itemsPanel.setLayout(new BorderLayout());

                            //---- itemsTable ----
                            itemsTable.setModel(new DefaultTableModel(
                                new Object[][] {
                                },
                                new String[] {
                                }
                            ));
                            // Every click on the table reaches mouseClicked; editItem then keeps
                            // only double clicks.
                            itemsTable.addMouseListener(this);
                            itemsScroll.setViewportView(itemsTable);
                            itemsPanel.add(itemsScroll, BorderLayout.CENTER);
                        }
                        detailTabs.addTab("Detalles", itemsPanel);

                        //======== notesPanel ========
                        {
                            notesPanel.setLayout(new BorderLayout());

                            //---- notesArea ----
                            notesArea.setColumns(20);
                            notesArea.setRows(5);
                            notesScroll.setViewportView(notesArea);
                            notesPanel.add(notesScroll, BorderLayout.CENTER);

                            //---- firstRowTitleCheck ----
                            firstRowTitleCheck.setText("Primera fila del texto es T\u00edtulo");
                            notesPanel.add(firstRowTitleCheck, BorderLayout.SOUTH);
                        }
                        detailTabs.addTab("Notas", notesPanel);
                    }
                    mainPanel.add(detailTabs, new AbsoluteConstraints(18, 216, 693, 207));
                }
                mainTabs.addTab("Datos Principales", mainPanel);

                //======== moreDataTabPanel ========
                {
                    // A null layout means moreDataPanel keeps the bounds given by setBounds below
                    // and later placement.
                    moreDataTabPanel.setLayout(null);

                    //======== moreDataPanel ========
                    {
                        moreDataPanel.setBorder(BorderFactory.createTitledBorder("M\u00e1s Datos"));
                        // The vertical BoxLayout stacks the seven row panels top to bottom in the
                        // order they are added below.
                        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

                        //======== contactPanel ========
                        {
                            contactPanel.setLayout(new AbsoluteLayout());

                            //---- contactLabel ----
                            contactLabel.setText("Atenci\u00f3n (contacto)");
                            contactPanel.add(contactLabel, new AbsoluteConstraints(18, 9, -1, -1));
                            contactPanel.add(contactField, new AbsoluteConstraints(153, 9, 315, -1));
                        }
                        moreDataPanel.add(contactPanel);

                        //======== emailPanel ========
                        {
                            emailPanel.setLayout(new AbsoluteLayout());

                            //---- emailLabel ----
                            emailLabel.setText("E-mail Contacto");
                            emailPanel.add(emailLabel, new AbsoluteConstraints(36, 9, -1, -1));
                            emailPanel.add(emailField, new AbsoluteConstraints(153, 9, 315, -1));
                        }
                        moreDataPanel.add(emailPanel);

                        //======== phonePanel ========
                        {
                            phonePanel.setLayout(new AbsoluteLayout());

                            //---- phoneLabel ----
                            phoneLabel.setText("Fono Contacto");
                            phonePanel.add(phoneLabel, new AbsoluteConstraints(36, 9, -1, -1));
                            phonePanel.add(phoneField, new AbsoluteConstraints(153, 9, 315, -1));
                        }
                        moreDataPanel.add(phonePanel);

                        //======== deliveryTermsPanel ========
                        {
                            deliveryTermsPanel.setLayout(new AbsoluteLayout());

                            //---- deliveryTermsLabel ----
                            deliveryTermsLabel.setText("Cond. de Entrega");
                            deliveryTermsPanel.add(deliveryTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));
                            deliveryTermsPanel.add(deliveryTermsField, new AbsoluteConstraints(153, 9, 315, -1));
                        }
                        moreDataPanel.add(deliveryTermsPanel);

                        //======== deliveryDatePanel ========
                        {
                            deliveryDatePanel.setLayout(new AbsoluteLayout());

                            //---- deliveryDateLabel ----
                            deliveryDateLabel.setText("Fecha de Entrega");
                            deliveryDatePanel.add(deliveryDateLabel, new AbsoluteConstraints(18, 9, -1, -1));

                            //---- deliveryDateField ----
                            deliveryDateField.setEditable(false);
                            deliveryDatePanel.add(deliveryDateField, new AbsoluteConstraints(153, 9, 108, -1));

                            //---- deliveryDateButton ----
                            deliveryDateButton.setText("...");
                            deliveryDateButton.addActionListener(this);
                            deliveryDatePanel.add(deliveryDateButton, new AbsoluteConstraints(261, 9, -1, -1));

                            //---- clearDeliveryButton ----
                            clearDeliveryButton.setText("x");
                            clearDeliveryButton.addActionListener(this);
                            deliveryDatePanel.add(clearDeliveryButton, new AbsoluteConstraints(315, 9, -1, -1));

                            //---- immediateCheck ----
                            immediateCheck.setText("INMEDIATA");
                            immediateCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                            immediateCheck.setMargin(new Insets(0, 0, 0, 0));
                            // An ItemListener also fires on programmatic setSelected calls that
                            // change the state. This is why clearFields raises loading before
                            // unticking the box.
                            immediateCheck.addItemListener(this);
                            deliveryDatePanel.add(immediateCheck, new AbsoluteConstraints(369, 11, -1, -1));
                        }
                        moreDataPanel.add(deliveryDatePanel);

                        //======== placePanel ========
                        {
                            placePanel.setLayout(new AbsoluteLayout());

                            //---- deliveryPlaceLabel ----
                            deliveryPlaceLabel.setText("Lugar de Entrega");
                            placePanel.add(deliveryPlaceLabel, new AbsoluteConstraints(18, 9, -1, -1));
                            placePanel.add(deliveryPlaceField, new AbsoluteConstraints(153, 9, 315, -1));
                        }
                        moreDataPanel.add(placePanel);

                        //======== referencePanel ========
                        {
                            referencePanel.setLayout(new AbsoluteLayout());

                            //---- referenceLabel ----
                            referenceLabel.setText("Referencia");
                            referencePanel.add(referenceLabel, new AbsoluteConstraints(18, 9, -1, -1));
                            referencePanel.add(referenceField, new AbsoluteConstraints(153, 9, 315, -1));
                        }
                        moreDataPanel.add(referencePanel);
                    }
                    moreDataTabPanel.add(moreDataPanel);
                    moreDataPanel.setBounds(117, 75, 480, 243);
                }
                mainTabs.addTab("M\u00e1s Datos", moreDataTabPanel);
            }
            contentPanel.add(mainTabs, new AbsoluteConstraints(5, 5, 740, 470));

            //---- deleteButton ----
            deleteButton.setText("Eliminar");
            deleteButton.addActionListener(this);
            contentPanel.add(deleteButton, new AbsoluteConstraints(100, 480, -1, -1));

            //---- searchButton ----
            searchButton.setText("Buscar");
            searchButton.addActionListener(this);
            contentPanel.add(searchButton, new AbsoluteConstraints(20, 480, -1, -1));

            //---- editButton ----
            editButton.setText("Modificar");
            editButton.addActionListener(this);
            contentPanel.add(editButton, new AbsoluteConstraints(260, 480, -1, -1));

            //---- saveButton ----
            saveButton.setText("Guardar");
            saveButton.addActionListener(this);
            contentPanel.add(saveButton, new AbsoluteConstraints(350, 480, -1, -1));

            //---- cancelButton ----
            cancelButton.setText("Cancelar");
            cancelButton.addActionListener(this);
            contentPanel.add(cancelButton, new AbsoluteConstraints(440, 480, -1, -1));

            //---- annulButton ----
            annulButton.setText("Anular");
            annulButton.addActionListener(this);
            contentPanel.add(annulButton, new AbsoluteConstraints(180, 480, -1, -1));

            //---- previewButton ----
            previewButton.setText("Preview");
            previewButton.addActionListener(this);
            contentPanel.add(previewButton, new AbsoluteConstraints(530, 480, -1, -1));

            //---- printButton ----
            printButton.setText("Imprimir");
            printButton.addActionListener(this);
            contentPanel.add(printButton, new AbsoluteConstraints(610, 480, -1, -1));

            //---- popupButton ----
            popupButton.setText("...");
            // Uses a mouse listener rather than an action listener, so showPopup gets press
            // coordinates to place the menu.
            popupButton.addMouseListener(this);
            contentPanel.add(popupButton, new AbsoluteConstraints(690, 480, -1, -1));
        }
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 750, 510));

        // Sizes the dialog to its preferred size, which comes from the 750 by 510 constraints on
        // contentPanel.
        pack();
    }

    /**
     * Dispatches on the identity of the event source. The first matching branch wins, and events
     * from any other source are ignored. netField is the only text field handled here, reached
     * when Enter is pressed in it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == issueDateButton) {
            selectIssueDate(e);
        }
        else if (e.getSource() == paymentConditionButton) {
            selectPaymentCondition(e);
        }
        else if (e.getSource() == netField) {
            onNetChanged(e);
        }
        else if (e.getSource() == viewDataButton) {
            openDataView(e);
        }
        else if (e.getSource() == statusButton) {
            selectStatus(e);
        }
        else if (e.getSource() == deliveryDateButton) {
            selectDeliveryDate(e);
        }
        else if (e.getSource() == clearDeliveryButton) {
            clearDeliveryDate(e);
        }
        else if (e.getSource() == deleteButton) {
            delete(e);
        }
        else if (e.getSource() == searchButton) {
            searchOrder(e);
        }
        else if (e.getSource() == editButton) {
            startEdit(e);
        }
        else if (e.getSource() == saveButton) {
            save(e);
        }
        else if (e.getSource() == cancelButton) {
            cancelEdit(e);
        }
        else if (e.getSource() == annulButton) {
            annul(e);
        }
        else if (e.getSource() == previewButton) {
            openPreview(e);
        }
        else if (e.getSource() == printButton) {
            print(e);
        }
        else if (e.getSource() == viewAddressItem) {
            openOrderDetails(e);
        }
        else if (e.getSource() == correctNumberItem) {
            changeNumber(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // immediateCheck is the only component registered as an item listener.
        if (e.getSource() == immediateCheck) {
            immediateChanged(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Any click on the items table is passed on; editItem filters for a double click itself.
        if (e.getSource() == itemsTable) {
            editItem(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Reacts on press rather than click, so the menu opens as soon as the button goes down.
        if (e.getSource() == popupButton) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Ticking INMEDIATA drops any delivery date from both the order and the field. Unticking does
     * not bring a date back, so the user has to choose a new one. order.immediateDelivery is not
     * written here; save takes it from the checkbox.
     */
    private void immediateChanged(ItemEvent e) {
        if (loading) {
            return;
        }

        // Runs during fillFields too, because that method selects the box after loading was reset.
        // A loaded order with immediate delivery therefore has its deliveryDate cleared here.
        if (immediateCheck.isSelected()) {
            order.deliveryDate = null;
            deliveryDateField.setText("");
        }

        updateControls();
    }

    /**
     * Leaves the INMEDIATA box as it is. updateControls then disables the clear button because
     * deliveryDate is now null.
     */
    private void clearDeliveryDate(ActionEvent e) {
        order.deliveryDate = null;
        deliveryDateField.setText("");
        updateControls();
    }

    /**
     * VObtFecha opens with the current delivery date as its starting value. A null from get()
     * means no date was chosen, and the order is left unchanged.
     */
    private void selectDeliveryDate(ActionEvent e) {
        VObtFecha dateDialog =
            new VObtFecha(this, true, order.deliveryDate);
        if (dateDialog.get() == null) {
            return;
        }

        order.deliveryDate = dateDialog.get();
        // A chosen date unticks INMEDIATA. That fires immediateChanged, which sees an unselected
        // box and only refreshes controls, so the new date stays.
        order.immediateDelivery = 0;
        immediateCheck.setSelected(false);
        deliveryDateField.setText("" + order.deliveryDate);
        updateControls();
    }

    /**
     * The selected index becomes order.status and also indexes WorkOrder4.STATUS_NAMES, so the
     * status dialog's list order must match that array. An index of -1 means nothing was chosen.
     */
    private void selectStatus(ActionEvent e) {
        EstadoSelectDialog statusDialog =
            new EstadoSelectDialog(this, true);
        if (statusDialog.getSelectedIndex() == -1) {
            return;
        }

        order.status = statusDialog.getSelectedIndex();
        statusField.setText(WorkOrder4.STATUS_NAMES[order.status]);
    }

    /**
     * Opened non-modal, so this dialog stays usable. The button is enabled only in view mode with
     * clientId above 1.
     */
    private void openDataView(ActionEvent e) {
        new ClientDialog(this, false, order.clientId, false);
    }

    /**
     * Receives the whole order object. The menu item that leads here is disabled for annulled
     * orders.
     */
    private void openOrderDetails(ActionEvent e) {
        new AddressDialog(this, true, order);
    }

    /**
     * Asks for a new number and checks it with Validador.esInt, so Integer.parseInt only runs on
     * accepted text. After a confirmation, the service receives the new and the old number, in
     * that order. Cancelling the prompt or the confirmation changes nothing.
     */
    private void changeNumber(ActionEvent e) {
        String nextNumber =
            JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
        if (nextNumber == null) {
            return;
        }

        if (!Validador.esInt(nextNumber, 0)) {
            UtilI.showWarning(this, "Ingrese un _número_ para el documento");
            return;
        }

        int numberValue = Integer.parseInt(nextNumber);

        if (!UtilI.confirm(this, "Está seguro de modificar el número del documento a " + numberValue + "?")) {
            return;
        }

        try {
            AppContext.CatalogService.changeWorkOrderNumber(
                AppContext.Session, numberValue, order.number);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }

        // The field and order.number change only after the service accepts the new number, so a
        // failure leaves the old number on screen and in memory.
        numberField.setText("" + numberValue);
        order.number = numberValue;
    }

    private void showPopup(MouseEvent e) {
        // Coordinates are relative to the pressed component, so the menu appears at the mouse
        // position over the button.
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * A fresh WorkOrder4 printer is built for the in-memory order. Preview is enabled only in mode
     * 2, where that order is the one last loaded or saved.
     */
    private void openPreview(ActionEvent e) {
        WorkOrderPrinter5 printer = new WorkOrderPrinter5(this, null);
        printer.setWorkOrder(order);
        printer.showPreview(true);
    }

    /**
     * Asks for confirmation, then annuls through the service using the order number. The order is
     * reloaded afterwards so annulled becomes 1 and updateControls turns off the actions barred
     * for annulled orders.
     */
    private void annul(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de ANULAR este documento?")) {
            return;
        }

        try {
            AppContext.CatalogService.annulWorkOrder(AppContext.Session, order.number);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }

        // If the reload fails, the annulment has still happened on the service side. The dialog
        // drops to new mode and says so, instead of showing the stale non-annulled order.
        if (!loadOrder(order.number)) {
            UtilI.showError(this, "El documento se anuló, pero no se pudo volver a recuperar.");
            mode = 1;
            updateControls();
            return;
        }

        mode = 2;
        updateControls();
    }

    /**
     * Only double clicks with a selected row proceed. The row index is used as an index into
     * order.lines, while the rows were built from order.getDetails(), so both must list the lines
     * in the same order. WeightLineDialog receives the current mode.
     */
    private void editItem(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }

        int itemIndex = itemsTable.getSelectedRow();
        if (itemIndex == -1) {
            return;
        }

        DocumentLine detail =
            (DocumentLine) order.lines.get(itemIndex);

        WeightLineDialog detailDialog =
            new WeightLineDialog(this, true, detail, mode);

        // A null result means the line dialog was left without a result, and nothing changes.
        if (detailDialog.getResult() == null) {
            return;
        }

        // In view mode the result is ignored. In new or edit mode the line is replaced at the same
        // index, then the totals fields and the table are redrawn from order.
        if (mode != 2) {
            DocumentLine item = (DocumentLine) detailDialog.getResult();
            order.setLine(item, itemIndex);
            refreshTotals();
        }

        updateControls();
    }

    /**
     * Builds one row per detail. The row holds a 1-based item number, the quantity, the weight and
     * the description. The weight is blank when compareTo finds it equal to zero, so 0.00 also
     * shows as blank. Columns 1 and 2 (quantity and weight) are passed to formatearCifras. The
     * widths 7, 11, 11 and 71 sum to 100.
     */
    private void refreshItemsTable() {
        Vector details = order.getDetails();
        Informe data = new Informe();
        for (int i = 0; i < details.size(); i++) {
            DocumentLine detail = (DocumentLine) details.get(i);
            Object values[] = new Object[4];
            values[0] = i + 1;
            values[1] = detail.quantity;
            if (detail.weight.compareTo(BigDecimal.ZERO) != 0) {
                values[2] = detail.weight;
            }
            else {
                values[2] = "";
            }
            values[3] = detail.description;

            // Buscar producto en catalogo
            String detailName = "";
            // The catalog is queried once per line, by productCode. If any lookup fails, an error
            // is shown and the method returns before fillTable, so the table keeps its previous
            // contents.
            try {
                detailName = AppContext.CatalogService.getProductName(
                    AppContext.Session, detail.productCode);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            // el nombre difiere del catálogo
            if (!detailName.equals(detail.description)) {
                values[3] = "(*)" + detail.description;
            }

            data.agregarFila(Util.toVector(values));
        }

        data.setTitulosColumnas(new String[] {"\u00cdtem", "Cantidad", "Kilos", "Descripci\u00f3n"});
        data.formatearCifras(new int []{1,2});
        int[] widths = {7, 11, 11, 71};
        UtilI.fillTable(itemsTable, widths, data);
    }

    /**
     * Returns true only when the service returns a non-null order and the user holds 740 or 744.
     * On every false return an error has already been shown and the previous order and fields are
     * untouched, so callers only need to choose the mode. The permission check is repeated because
     * search, annul and cancel also reach this method.
     */
    private boolean loadOrder(long number) {
        WorkOrder4 loadedOrder = null;
        try {
            loadedOrder =
                AppContext.CatalogService.loadWorkOrder(AppContext.Session, number);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        if (loadedOrder == null) {
            UtilI.showError(this, "No existe Orden de Trabajo " + number);
            return false;
        }

        if (!Permiso.ok(740)
            && !Permiso.ok(744)) {
            UtilI.showError(this, "No tiene permiso para consultar esta orden de trabajo");
            return false;
        }

        // order is replaced before fillFields, since fillFields reads everything it shows from
        // order.
        order = loadedOrder;

        fillFields();

        return true;
    }

    /**
     * Blanks every field and checkbox while loading is raised, so the immediateCheck listener does
     * nothing. The items table is then rebuilt from whatever order currently holds.
     */
    private void clearFields() {
        loading = true;

        numberField.setText("");
        clientField.setText("");
        issueDateField.setText("");
        paymentCondField.setText("");
        statusField.setText("");
        validDaysField.setText("");
        netField.setText("");
        ivaField.setText("");
        totalField.setText("");
        notesArea.setText("");
        firstRowTitleCheck.setSelected(false);
        contactField.setText("");
        emailField.setText("");
        phoneField.setText("");
        deliveryTermsField.setText("");
        deliveryDateField.setText("");
        immediateCheck.setSelected(false);
        deliveryPlaceField.setText("");
        referenceField.setText("");

        loading = false;

        refreshItemsTable();
    }

    /**
     * Always clears first, then stops early in three cases. Number 0 leaves everything blank. An
     * annulled order shows only its number, its issue date and the NULA marker in the client
     * field. A failed client name lookup leaves all later fields blank.
     */
    private void fillFields() {
        clearFields();

        if (order.number == 0) {
            return;
        }

        numberField.setText("" + order.number);
        issueDateField.setText("" + order.issueDate);

        if (order.annulled == 1) {
            clientField.setText("***  N U L A  ***");
            return;
        }

        // cliente
        try {
            String nombreCliente =
                AppContext.DataAccess.getClientName(AppContext.Session, order.clientId);
            clientField.setText("" + nombreCliente);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Zero valid days shows as an empty field. This matches save, which stores 0 when the
        // field is empty.
        if (order.validDays != 0) {
            validDaysField.setText("" + order.validDays);
        }

        // order.status is used directly as the array index, as in selectStatus.
        statusField.setText(WorkOrder4.STATUS_NAMES[order.status]);
        netField.setText("" + order.totals.net);
        ivaField.setText("" + order.totals.tax);
        totalField.setText("" + order.totals.total);
        contactField.setText(order.contact.name);
        emailField.setText(order.contact.email);
        phoneField.setText(order.contact.phone);
        // Notes go through Util.toDisplayText for display, while save stores the area's text
        // through Util.formatear.
        notesArea.setText(Util.toDisplayText(order.notes));
        firstRowTitleCheck.setSelected(order.firstRowTitle == 1);
        deliveryTermsField.setText(order.deliveryTerms);
        paymentCondField.setText(order.paymentCondition);

        if (order.deliveryDate != null) {
            deliveryDateField.setText("" + order.deliveryDate);
        }
        deliveryPlaceField.setText(order.deliveryPlace);
        // Selecting the box here runs immediateChanged, which clears the delivery date just set
        // above when immediateDelivery is 1.
        immediateCheck.setSelected(order.immediateDelivery == 1);
        referenceField.setText(order.reference);
    }

    /**
     * Shows order.totals as stored, without summing the lines here, then rebuilds the items table.
     */
    private void refreshTotals() {
        netField.setText("" + order.totals.net);
        ivaField.setText("" + order.totals.tax);
        totalField.setText("" + order.totals.total);
        refreshItemsTable();
    }

    /**
     * Asks for confirmation, then picks the service call by the annulled flag. On success the
     * dialog moves to a blank WorkOrder4 in mode 1, where Search is the only action button left
     * enabled.
     */
    private void delete(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta orden de trabajo?")) {
            return;
        }

        try {
            if (order.annulled == 0) {
                AppContext.CatalogService.deleteWorkOrder(AppContext.Session, order.number);
            }
            else {
                AppContext.CatalogService.deleteAnnulledWorkOrder(AppContext.Session, order.number);
            }

        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }

        // nuevo
        order = new WorkOrder4();
        fillFields();
        mode = 1;
        updateControls();
    }


    /**
     * A null result means no condition was picked. Otherwise the branch is fetched by
     * cond.branchId and passed with the condition to order.setPaymentCondition. If the branch
     * lookup fails, the order keeps its previous condition. The field shows cond.description,
     * which save later copies into order.paymentCondition as plain text.
     */
    private void selectPaymentCondition(ActionEvent e) {
        PaymentTermSearchDialog pdialog =
            new PaymentTermSearchDialog(this, true);
        if (pdialog.getResult() == null) {
            return;
        }

        PaymentCondition cond = (PaymentCondition) pdialog.getResult();
        Branch branch = null;
        try {
            branch =
                AppContext.CatalogService.getBranch(
                    AppContext.Session, cond.branchId);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }

        order.setPaymentCondition(cond, branch);
        paymentCondField.setText(cond.description);
    }

    private void setDocIndex(int docIndex) {
        order.docIndex = docIndex;
    }

    /**
     * Same pattern as selectDeliveryDate. The current issue date seeds VObtFecha, a null get()
     * leaves the order unchanged, and a chosen date is written straight into order.
     */
    private void selectIssueDate(ActionEvent e) {
        VObtFecha dateDialog = new VObtFecha(
            this, true, order.issueDate);
        if (dateDialog.get() == null) {
            return;
        }

        order.issueDate = dateDialog.get();
        issueDateField.setText("" + order.issueDate);
        setDocIndex(order.docIndex);
    }

    /**
     * Validates in the order shown and stops at the first failure with a message, leaving mode 4
     * so the user can correct it. Anything already written into order before a failing check stays
     * there in memory: validDays, or the three totals when the e-mail check fails. The service is
     * called only after every check passes, and success returns to mode 2.
     */
    private void save(ActionEvent e) {
        UtilI.commitEdits(this);

        // Reset to 0 first so that an empty field stores 0, which fillFields shows as blank again.
        order.validDays = 0;
        if (validDaysField.getText().length() != 0) {
            if (!Validador.esInt(validDaysField.getText(), 1)) {
                UtilI.showWarning(this, "Ingrese una correcta cantidad"
                            + " de días de validez");
                return;
            }

            order.validDays = Integer.parseInt(validDaysField.getText());
        }

        // The net and total text must pass Validador.esLong with 1L, while IVA uses 0L. Each
        // parseLong below runs only on text that passed its check.
        if (!Validador.esLong(netField.getText(), 1L)) {
            UtilI.showError(this, "Ingrese un correcto valor NETO");
            return;
        }

        if (!Validador.esLong(ivaField.getText(), 0L)) {
            UtilI.showError(this, "Ingrese un correcto valor de IVA");
            return;
        }

        if (!Validador.esLong(totalField.getText(), 1L)) {
            UtilI.showError(this, "Ingrese un correcto monto total");
            return;
        }

        // new BigDecimal(long) gives scale-0 values, so totals saved from this dialog have no
        // decimal part.
        order.totals.net =
            new BigDecimal(Long.parseLong(netField.getText()));

        order.totals.tax =
            new BigDecimal(Long.parseLong(ivaField.getText()));

        order.totals.total =
            new BigDecimal(Long.parseLong(totalField.getText()));


        //
        // Datos más adicionales (contacto, condición de entrega, etc)
        //

        if (emailField.getText().length() != 0
            && !Validador.esEmail(emailField.getText())) {
            UtilI.showWarning(this, "El e-mail no es correcto");
            return;
        }

        // Email or phone without a contact name is rejected. For example, a phone with an empty
        // contact fails, while all three empty passes.
        if (emailField.getText().length() +
            phoneField.getText().length() > 0) {
            if (contactField.getText().length() == 0) {
                UtilI.showError(this,
                    "Si indicará email o fono del contacto, indique el contacto");
                return;
            }
        }

        order.contact.name = contactField.getText();
        order.contact.email = emailField.getText();
        order.contact.phone = phoneField.getText();
        order.notes = Util.formatear(notesArea.getText());
        // Flags are stored as 0 or 1. Each is set to 0 first and raised only when its checkbox is
        // ticked.
        order.firstRowTitle = 0;
        if (firstRowTitleCheck.isSelected()) {
            order.firstRowTitle = 1;
        }
        order.deliveryTerms = deliveryTermsField.getText();
        order.paymentCondition = paymentCondField.getText();

        order.deliveryPlace = deliveryPlaceField.getText();

        order.immediateDelivery = 0;
        if (immediateCheck.isSelected()) {
            order.immediateDelivery = 1;
        }

        order.reference = referenceField.getText();

        // The whole in-memory order is sent. If the service fails, the dialog stays in mode 4 with
        // every field as typed.
        try {
            AppContext.CatalogService.saveWorkOrder(AppContext.Session, order);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }

        mode = 2;
        updateControls();
    }

    /**
     * Discards edits by reloading from the service rather than restoring field values, because the
     * handlers already wrote into order. Mode 2 is set whatever loadOrder returns.
     */
    private void cancelEdit(ActionEvent e) {
        loadOrder(order.number);
        mode = 2;
        updateControls();
    }

    /**
     * Changes only the mode. The fields already show the order as last loaded or saved.
     */
    private void startEdit(ActionEvent e) {
        mode = 4;
        updateControls();
    }

    private void print(ActionEvent e) {
        // Same construction as openPreview, but printDocument is called instead of showPreview.
        WorkOrderPrinter5 printer = new WorkOrderPrinter5(this, null);
        printer.setWorkOrder(order);
        printer.printDocument();
    }

    /**
     * Evaluation builds cannot search at all. Cancelling the prompt, text rejected by
     * Validador.esInt, or a failed load all keep the current order and mode. The parsed int is
     * widened to long for loadOrder.
     */
    private void searchOrder(ActionEvent e) {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning(this, "En versión de evaluación no puede revisar este documento");
            return;
        }

        String number =
            JOptionPane.showInputDialog(
                this, "Ingrese el número de orden de trabajo:");
        if (number == null) {
            return;
        }

        if (!Validador.esInt(number, 1)) {
            UtilI.showError(this, "Ingrese un número correcto.");
            return;
        }

        if (!loadOrder(Integer.parseInt(number))) {
            return;
        }

        mode = 2;
        updateControls();
    }

    /**
     * El monto neto fue modificado.
     */
    private void onNetChanged(ActionEvent e) {
        // Invalid net text leaves IVA and total as they were, and order is not touched.
        if (!Validador.esLong(netField.getText(), 1L)) {
            UtilI.showWarning(this, "Ingrese neto correcto");
            return;
        }

        computeTaxes();
    }

    /**
     * IVA comes from Util.percentOf applied to the typed net and order.totals.taxRate, and total
     * is net plus IVA. For example, net 1000 with a rate for which percentOf returns 190 gives IVA
     * 190 and total 1190. Only the fields change; order.totals is updated when save parses them.
     */
    private void computeTaxes() {
        long netAmount = Long.parseLong(netField.getText());
        long taxAmount = Util.percentOf(netAmount, order.totals.taxRate);

        ivaField.setText("" + taxAmount);
        totalField.setText("" + (netAmount + taxAmount));
    }
}
