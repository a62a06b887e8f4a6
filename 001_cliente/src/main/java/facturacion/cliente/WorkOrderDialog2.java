/*
 * Runs a Swing dialog that creates, looks up, edits, annuls, deletes, previews, prints and emails
 * one work order, held in `order`. An integer `mode` records the dialog state: 1 is empty, 2 shows
 * a loaded order read-only, 3 enters a new order and 4 modifies a loaded one. Each handler changes
 * `order` and its text field and then calls refreshButtons, which derives every control's enabled
 * state from `mode`, the order's fields and permissions 1750 and 1751. updateTotals recomputes the
 * hour totals from the stored rules and holiday list when the departure, arrival, rate or date
 * changes. `suppressUpdates` blocks that recomputation while resetView clears the fields.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.WorkOrder;
import facturacion.ent.WorkOrderRules;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.TimePicker;
import reutil.UtilI;

/**
 * The dialog is its own listener. Buttons and menu items come through actionPerformed, the two
 * radio buttons through itemStateChanged, and the "..." popup button through mousePressed. Each
 * listener dispatches by comparing the event source with a component field.
 */
public class WorkOrderDialog2
    extends JDialog
    implements ActionListener, ItemListener, MouseListener
{

    /**
     * openOrder(-1L) builds the controls and starts in mode 1 with a blank order. When create is
     * true the user goes straight into newOrder. Otherwise a number prompt loads an existing
     * order. The window is shown only after that first step has run.
     */
    public WorkOrderDialog2(JFrame parent, boolean modal, boolean create)
    {
        super(parent, modal);
        suppressUpdates = false;
        if (!openOrder(-1L)) {
            dispose();
            return;
        }
        if (create) {
            newOrder(null);
        } else {
            searchOrder(null);
        }
        UtilI.showWindow(this);
    }

    /**
     * Opens a given order directly. A number of -1L starts empty and asks for a number, as the
     * other constructor does when create is false. If openOrder refuses, for example in the
     * evaluation version, the dialog is disposed and never shown.
     */
    public WorkOrderDialog2(JDialog parent, boolean modal, long number)
    {
        super(parent, modal);
        suppressUpdates = false;
        if (!openOrder(number)) {
            dispose();
            return;
        }
        if (number == -1L) {
            searchOrder(null);
        }
        UtilI.showWindow(this);
    }

    /**
     * Shared setup for both constructors. It builds the UI, hides the auto/manual radios and the
     * manual-total button, then picks the starting mode. A -1L number gives a fresh WorkOrder in
     * mode 1. A real number is refused in the evaluation version; otherwise a successful load
     * gives mode 2 and a failed one gives mode 1. Only the evaluation refusal returns false.
     */
    private boolean openOrder(long number)
    {
        buildUi();
        radioAuto.setVisible(false);
        radioManual.setVisible(false);
        btnTotal.setVisible(false);
        if (number == -1L) {
            order = new WorkOrder();
            mode = 1;
            refreshButtons();
            return true;
        }
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning(this, "En versi\u00F3n de evaluaci\u00F3n no puede revisar ese documento");
            dispose();
            return false;
        }
        if (loadOrder(number)) {
            mode = 2;
        } else {
            mode = 1;
        }
        refreshButtons();
        return true;
    }

    /**
     * Recomputes the enabled state of every control; call it after any change to `mode` or to the
     * order fields it reads. Editing controls need mode 3 or 4. View actions (preview, print,
     * modify, delete, annul, popup) need mode 2. The time and rate pickers also need state 0. Each
     * clear ("x") button also needs its value to be present.
     */
    private void refreshButtons()
    {
        btnAdd.setEnabled(mode == 2 || mode == 1);
        btnCancel.setEnabled(mode == 3 || mode == 4);
        btnSearch.setEnabled(mode == 2 || mode == 1);
        btnPreview.setEnabled(mode == 2);
        btnPrint.setEnabled(mode == 2);
        btnModify.setEnabled(mode == 2);
        btnSave.setEnabled(mode == 3 || mode == 4);
        btnDelete.setEnabled(mode == 2);
        btnAnnul.setEnabled(mode == 2);
        btnDate.setEnabled(mode == 3 || mode == 4);
        btnNormalRate.setEnabled((mode == 3 || mode == 4) && order.state == 0);
        btnStartTime.setEnabled((mode == 3 || mode == 4) && order.state == 0);
        btnEndTime.setEnabled((mode == 3 || mode == 4) && order.state == 0);
        btnClearStart.setEnabled((mode == 3 || mode == 4) && order.startTime != null);
        btnClearEnd.setEnabled((mode == 3 || mode == 4) && order.endTime != null);
        btnExitTime.setEnabled((mode == 3 || mode == 4) && order.state == 0);
        btnArrivalDate.setEnabled((mode == 3 || mode == 4) && order.state == 0);
        btnClearArrivalDate.setEnabled((mode == 3 || mode == 4) && order.arrivalDate != null);
        btnArrivalTime.setEnabled((mode == 3 || mode == 4) && order.state == 0);
        btnClearArrival.setEnabled((mode == 3 || mode == 4) && order.arrivalTime != null);
        // The manual-total button follows the manual radio, not the mode, so it reacts as soon as
        // the radio toggles.
        btnTotal.setEnabled(radioManual.isSelected());
        radioAuto.setEnabled(mode == 3 || mode == 4);
        radioManual.setEnabled(mode == 3 || mode == 4);
        txtAddress.setEditable(mode == 3 || mode == 4);
        txtPhone.setEditable(mode == 3 || mode == 4);
        txtReceivedBy.setEditable(mode == 3 || mode == 4);
        btnBranch.setEnabled(mode == 3 || mode == 4);
        btnContact.setEnabled(mode == 3 || mode == 4);
        btnEmployee.setEnabled(mode == 3 || mode == 4);
        btnClearEmployee.setEnabled((mode == 3 || mode == 4) && order.hasEmployee());
        btnPopup.setEnabled(mode == 2);
        menuModify.setEnabled(mode == 2 && order.state == 0);
        menuEmail.setEnabled(mode == 2 && order.state == 0);
        btnViewData.setEnabled(mode == 2 && order.clientId > 0L);
        // The linked-invoice panel is shown only for a loaded order in state 0. Linking and
        // unlinking act on the stored order number, so they stay unavailable while editing.
        panelInvoice.setVisible(mode == 2 && order.state == 0);
        btnInvoice.setEnabled(mode == 2 && order.state == 0);
        btnClearInvoice.setEnabled(mode == 2 && order.invoices.size() > 0);
        // State 1 is the annulled state, which fillFields shows as the NULA marker. These
        // overrides run after the mode rules. Delete stays enabled, and deleteOrder sends annulled
        // orders to a separate delete call.
        if (order != null && order.state == 1)
        {
            btnModify.setEnabled(false);
            btnPreview.setEnabled(false);
            btnPrint.setEnabled(false);
            btnAnnul.setEnabled(false);
        }
        // Sin permiso total, el permiso parcial solo alcanza a ordenes de hoy
        if (!Permiso.ok(1750) && (!Permiso.ok(1751) || mode == 2 && order.date.compareTo(new Fecha()) != 0))
        {
            // This block runs last, so it overrides everything above. Because && binds tighter
            // than ||, an order dated yesterday in mode 2 loses these four controls for a user
            // holding only 1751. In modes 1, 3 and 4 the date part is skipped, so 1751 alone keeps
            // them.
            btnModify.setEnabled(false);
            btnAnnul.setEnabled(false);
            btnDelete.setEnabled(false);
            menuModify.setEnabled(false);
        }
    }

    /**
     * Replaces `order` and the displayed fields, but does not change `mode`; callers set it from
     * the returned flag. -1L clears everything to a blank order and returns true. Otherwise it
     * fetches the order and returns false, with a message, on a lookup error, an unknown number or
     * a missing permission.
     */
    private boolean loadOrder(long number)
    {
        if(number==-1L)
        {
            order=new WorkOrder();
            UtilI.clearFields(this,true);
            return true;
        }
        else
        {
            WorkOrder o;
            try
            {
                o = (WorkOrder) AppContext.CatalogService.findWorkOrder(AppContext.Session,number);
            }
            catch(Exception er)
            {
                UtilI.showError(this,er);
                return false;
            }
            if(o==null)
            {
                UtilI.showMessage(this, "No existe orden de trabajo n\u00FAmero "+number);
                return false;
            }
            else if(!Permiso.ok(1750))
            {
                // Without 1750, permission 1751 allows only orders whose date is today. Any other
                // combination is refused here, before the order is shown.
                if (Permiso.ok(1751) && UtilFechas.esHoy(o.date))
                {
                    // permitido
                }
                else
                {
                    // denegado
                    UtilI.showMessage(this, "No tiene permiso para consultar esta orden de trabajo");
                    return false;
                }
            }
            // The assignment comes after every check, so a failed or denied lookup leaves the
            // previously displayed order and fields in place.
            order=o;
            fillFields();
            return true;
        }
    }

    private void clearView()
    {
    }

    /**
     * Always starts from a cleared view and then fills it from `order`. An order with number 0,
     * which is new or just deleted, stays blank. The client and employee names come from separate
     * lookups by id.
     */
    private void fillFields()
    {
        resetView();
        if(order.number==0)
            return;
        txtNumber.setText(""+order.number);
        txtIssueDate.setText(""+order.date);
        // An annulled order shows only its number, its date and the NULA marker in the client
        // field. Address, times and totals stay blank.
        if(order.state==1)
        {
            txtClient.setText("***  N U L A  ***");
            return;
        }
        String s=null;
        try
        {
            s=AppContext.DataAccess.getClientName(AppContext.Session,order.clientId);
            txtClient.setText(""+s);
            if(order.hasEmployee())
            {
                s=AppContext.DataAccess.getEmployeeName(AppContext.Session,order.employeeId);
                txtEmployee.setText(""+s);
            }
        }
        catch(Exception er)
        {
            UtilI.showError(this,er);
            return;
        }
        txtAddress.setText(order.address);
        txtPhone.setText(order.phone);
        txtNormalRate.setText(""+order.hourRate);
        // Read without a null check, unlike the optional arrival, start and end values below.
        // saveOrder refuses to store an order without a departure time.
        txtExitHour.setText(order.departureTime.toString());
        if(order.arrivalDate!=null)
            txtArrivalDate.setText(""+order.arrivalDate);
        if(order.arrivalTime!=null)
            txtArrivalHour.setText(order.arrivalTime.toString());
        if(order.startTime!=null)
            txtStartHour.setText(order.startTime.toString());
        if(order.endTime!=null)
            txtEndHour.setText(order.endTime.toString());
        txtTotalNormal.setText(""+order.normalTotal);
        txtSurcharge.setText(""+order.surchargeTotal);
        txtTotal.setText(""+order.total);
        txtReceivedBy.setText(order.receivedBy);
        // Only the first linked document is displayed, as its type name followed by its number.
        if(order.invoices.size()>0)
            txtInvoice.setText(DocumentTypes.getName(((CreditNote)order.invoices.get(0)).documentType)+" "+((CreditNote)order.invoices.get(0)).number);
        clearView();
    }

    /**
     * Selecting radioAuto can fire itemStateChanged, whose handlers call updateTotals and
     * refreshButtons. The flag makes updateTotals return at once, so it does not write totals into
     * fields that are being cleared. It is reset before leaving.
     */
    private void resetView()
    {
        suppressUpdates = true;
        radioAuto.setSelected(true);
        UtilI.clearFields(this, true);
        suppressUpdates = false;
        clearView();
    }

    /**
     * Recalculates the three totals only in auto mode while editing (mode 3 or 4) and not during a
     * reset. It needs both departure and arrival times. The rules and holiday list are fetched on
     * every call, then the order computes its own normal, surcharge and overall totals. A lookup
     * error leaves the previous totals untouched.
     */
    private void updateTotals()
    {
        if(suppressUpdates)
            return;
        if(!radioAuto.isSelected())
            return;
        if(mode!=3&&mode!=4)
            return;
        if(order.departureTime!=null&&order.arrivalTime!=null)
        {
            WorkOrderRules rules;
            Vector holidays;
            try
            {
                rules = AppContext.CatalogService.getWorkOrderRules(AppContext.Session);
                holidays = AppContext.DataAccess.listHolidays(AppContext.Session);
            }
            catch(Exception er)
            {
                UtilI.showError(this, er);
                return;
            }
            // The order's own rate replaces the rate from the rules, so a value changed through
            // editNormalRate is the one used, not the default rate.
            rules.hourlyRate=order.hourRate;
            order.calculateTotals(rules, holidays);
            txtTotalNormal.setText(""+order.normalTotal);
            txtSurcharge.setText(""+order.surchargeTotal);
            txtTotal.setText(""+order.total);
            return;
        }
        // Without both times there is nothing to compute, so all three totals return to 0 and
        // their fields are blanked, not left stale.
        order.total=order.surchargeTotal=order.normalTotal=0L;
        txtTotalNormal.setText("");
        txtSurcharge.setText("");
        txtTotal.setText("");
    }

    /**
     * Creates every component, registers this dialog as the listener for each button and menu
     * item, and places them at fixed pixel coordinates with AbsoluteLayout. It must run before any
     * other method, since they all use these fields.
     */
    private void buildUi()
    {
        popupMenu = new JPopupMenu();
        menuModify = new JMenuItem();
        menuEmail = new JMenuItem();
        buttonGroup = new ButtonGroup();
        panelMain = new JPanel();
        lblNumber = new JLabel();
        panelButtons = new JPanel();
        btnCancel = new JButton();
        btnDelete = new JButton();
        btnAnnul = new JButton();
        btnAdd = new JButton();
        btnModify = new JButton();
        btnSave = new JButton();
        btnSearch = new JButton();
        btnPreview = new JButton();
        btnPrint = new JButton();
        btnPopup = new JButton();
        txtNumber = new JTextField();
        lblClient = new JLabel();
        txtClient = new JTextField();
        btnViewData = new JButton();
        panelDates = new JPanel();
        lblIssueDate = new JLabel();
        txtIssueDate = new JTextField();
        btnDate = new JButton();
        lblStartHour = new JLabel();
        txtStartHour = new JTextField();
        btnStartTime = new JButton();
        btnClearStart = new JButton();
        lblEndHour = new JLabel();
        txtEndHour = new JTextField();
        btnEndTime = new JButton();
        btnClearEnd = new JButton();
        lblExitHour = new JLabel();
        txtExitHour = new JTextField();
        lblArrivalHour = new JLabel();
        txtArrivalHour = new JTextField();
        btnExitTime = new JButton();
        btnArrivalTime = new JButton();
        btnClearArrival = new JButton();
        lblNormalHour = new JLabel();
        lblSurcharge = new JLabel();
        lblTotalSign = new JLabel();
        lblSurchargeSign = new JLabel();
        txtTotalNormal = new JTextField();
        txtSurcharge = new JTextField();
        lblTotal = new JLabel();
        lblNormalSign = new JLabel();
        txtTotal = new JTextField();
        btnNormalRate = new JButton();
        btnTotal = new JButton();
        radioAuto = new JRadioButton();
        radioManual = new JRadioButton();
        lblTotalNormal = new JLabel();
        lblNormalSign2 = new JLabel();
        txtArrivalDate = new JTextField();
        lblArrivalDate = new JLabel();
        txtNormalRate = new JTextField();
        btnArrivalDate = new JButton();
        btnClearArrivalDate = new JButton();
        txtAddress = new JTextField();
        txtPhone = new JTextField();
        lblAddress = new JLabel();
        lblPhone = new JLabel();
        btnBranch = new JButton();
        btnClient = new JButton();
        lblReceivedBy = new JLabel();
        txtReceivedBy = new JTextField();
        panelInvoice = new JPanel();
        lblInvoice = new JLabel();
        txtInvoice = new JTextField();
        btnInvoice = new JButton();
        btnClearInvoice = new JButton();
        lblEmployee = new JLabel();
        txtEmployee = new JTextField();
        btnEmployee = new JButton();
        btnContact = new JButton();
        btnClearEmployee = new JButton();
        menuModify.setText("Modificar N\u00FAmero");
        menuModify.addActionListener(this);
        popupMenu.add(menuModify);
        menuEmail.setText("Enviar por E-mail");
        menuEmail.addActionListener(this);
        popupMenu.add(menuEmail);
        // Value 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window releases the dialog.
        setDefaultCloseOperation(2);
        setTitle("Orden de Trabajo");
        getContentPane().setLayout(new AbsoluteLayout());
        panelMain.setLayout(new AbsoluteLayout());
        // Font style 1 is Font.BOLD; style 0, used in the titled borders, is Font.PLAIN.
        lblNumber.setFont(new Font("Tahoma", 1, 12));
        lblNumber.setText("N\u00FAmero");
        panelMain.add(lblNumber, new AbsoluteConstraints(18, 9, -1, -1));
        btnSearch.setText("Buscar");
        btnSearch.addActionListener(this);
        panelButtons.add(btnSearch);
        btnDelete.setText("Eliminar");
        btnDelete.addActionListener(this);
        panelButtons.add(btnDelete);
        btnAnnul.setText("Anular");
        btnAnnul.addActionListener(this);
        panelButtons.add(btnAnnul);
        btnAdd.setText("Agregar");
        btnAdd.addActionListener(this);
        panelButtons.add(btnAdd);
        btnModify.setText("Modificar");
        btnModify.addActionListener(this);
        panelButtons.add(btnModify);
        btnSave.setText("Guardar");
        btnSave.addActionListener(this);
        panelButtons.add(btnSave);
        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        panelButtons.add(btnCancel);
        btnPreview.setText("Preview");
        btnPreview.addActionListener(this);
        panelButtons.add(btnPreview);
        btnPrint.setText("Imprimir");
        btnPrint.addActionListener(this);
        panelButtons.add(btnPrint);
        btnPopup.setText("...");
        // This button gets a mouse listener and no action listener, so the popup opens on mouse
        // press at the pointer position.
        btnPopup.addMouseListener(this);
        panelButtons.add(btnPopup);
        panelMain.add(panelButtons, new AbsoluteConstraints(0, 468, 792, 36));
        txtNumber.setEditable(false);
        panelMain.add(txtNumber, new AbsoluteConstraints(18, 27, 70, -1));
        lblClient.setFont(new Font("Tahoma", 1, 12));
        lblClient.setText("Cliente");
        panelMain.add(lblClient, new AbsoluteConstraints(99, 9, -1, -1));
        txtClient.setEditable(false);
        panelMain.add(txtClient, new AbsoluteConstraints(99, 27, 315, -1));
        btnViewData.setText("ver datos");
        btnViewData.addActionListener(this);
        panelMain.add(btnViewData, new AbsoluteConstraints(468, 27, -1, -1));
        panelDates.setBorder(BorderFactory.createTitledBorder(null, "Fechas y Valores", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelDates.setLayout(new AbsoluteLayout());
        lblIssueDate.setText("F. de Emisi\u00F3n");
        panelDates.add(lblIssueDate, new AbsoluteConstraints(18, 27, -1, -1));
        txtIssueDate.setEditable(false);
        panelDates.add(txtIssueDate, new AbsoluteConstraints(108, 27, 108, -1));
        btnDate.setText("...");
        btnDate.addActionListener(this);
        panelDates.add(btnDate, new AbsoluteConstraints(216, 27, -1, -1));
        lblStartHour.setText("Hora Inicio");
        panelDates.add(lblStartHour, new AbsoluteConstraints(18, 162, -1, -1));
        txtStartHour.setEditable(false);
        panelDates.add(txtStartHour, new AbsoluteConstraints(108, 162, 108, -1));
        btnStartTime.setText("...");
        btnStartTime.addActionListener(this);
        panelDates.add(btnStartTime, new AbsoluteConstraints(216, 162, -1, -1));
        btnClearStart.setText("x");
        btnClearStart.addActionListener(this);
        panelDates.add(btnClearStart, new AbsoluteConstraints(270, 162, -1, -1));
        lblEndHour.setText("Hora T\u00E9rmino");
        panelDates.add(lblEndHour, new AbsoluteConstraints(18, 189, -1, -1));
        txtEndHour.setEditable(false);
        panelDates.add(txtEndHour, new AbsoluteConstraints(108, 189, 108, -1));
        btnEndTime.setText("...");
        btnEndTime.addActionListener(this);
        panelDates.add(btnEndTime, new AbsoluteConstraints(216, 189, -1, -1));
        btnClearEnd.setText("x");
        btnClearEnd.addActionListener(this);
        panelDates.add(btnClearEnd, new AbsoluteConstraints(270, 189, -1, -1));
        lblExitHour.setText("Hora Salida");
        panelDates.add(lblExitHour, new AbsoluteConstraints(18, 81, -1, -1));
        txtExitHour.setEditable(false);
        panelDates.add(txtExitHour, new AbsoluteConstraints(108, 81, 108, -1));
        lblArrivalHour.setText("Hora Llegada");
        panelDates.add(lblArrivalHour, new AbsoluteConstraints(18, 135, -1, -1));
        txtArrivalHour.setEditable(false);
        panelDates.add(txtArrivalHour, new AbsoluteConstraints(108, 135, 108, -1));
        btnArrivalTime.setText("...");
        btnArrivalTime.addActionListener(this);
        panelDates.add(btnArrivalTime, new AbsoluteConstraints(216, 135, -1, -1));
        btnExitTime.setText("...");
        btnExitTime.addActionListener(this);
        panelDates.add(btnExitTime, new AbsoluteConstraints(216, 81, -1, -1));
        btnClearArrival.setText("x");
        btnClearArrival.addActionListener(this);
        panelDates.add(btnClearArrival, new AbsoluteConstraints(270, 135, -1, -1));
        lblNormalHour.setText("Hora Normal");
        panelDates.add(lblNormalHour, new AbsoluteConstraints(18, 54, -1, -1));
        lblSurcharge.setText("Total Recargo");
        panelDates.add(lblSurcharge, new AbsoluteConstraints(18, 243, -1, -1));
        lblTotalSign.setText("$");
        panelDates.add(lblTotalSign, new AbsoluteConstraints(99, 54, -1, -1));
        lblSurchargeSign.setText("$");
        panelDates.add(lblSurchargeSign, new AbsoluteConstraints(99, 243, -1, -1));
        txtNormalRate.setEditable(false);
        panelDates.add(txtNormalRate, new AbsoluteConstraints(108, 54, 108, -1));
        txtSurcharge.setEditable(false);
        panelDates.add(txtSurcharge, new AbsoluteConstraints(108, 243, 108, -1));
        lblTotal.setFont(new Font("Tahoma", 1, 11));
        lblTotal.setText("Total");
        panelDates.add(lblTotal, new AbsoluteConstraints(18, 270, -1, -1));
        lblNormalSign.setFont(new Font("Tahoma", 1, 11));
        lblNormalSign.setText("$");
        panelDates.add(lblNormalSign, new AbsoluteConstraints(99, 270, -1, -1));
        txtTotal.setEditable(false);
        panelDates.add(txtTotal, new AbsoluteConstraints(108, 270, 108, -1));
        btnNormalRate.setText("...");
        btnNormalRate.addActionListener(this);
        panelDates.add(btnNormalRate, new AbsoluteConstraints(216, 54, -1, -1));
        btnTotal.setText("...");
        btnTotal.addActionListener(this);
        panelDates.add(btnTotal, new AbsoluteConstraints(216, 270, -1, -1));
        // The ButtonGroup keeps auto and manual mutually exclusive. radioAuto is selected before
        // its item listener is added, so no listener fires during construction.
        buttonGroup.add(radioAuto);
        radioAuto.setSelected(true);
        radioAuto.setText("auto");
        radioAuto.addItemListener(this);
        panelDates.add(radioAuto, new AbsoluteConstraints(108, 297, -1, -1));
        buttonGroup.add(radioManual);
        radioManual.setText("manual");
        radioManual.addItemListener(this);
        panelDates.add(radioManual, new AbsoluteConstraints(171, 297, -1, -1));
        lblTotalNormal.setText("Total Normal");
        panelDates.add(lblTotalNormal, new AbsoluteConstraints(18, 216, -1, -1));
        lblNormalSign2.setText("$");
        panelDates.add(lblNormalSign2, new AbsoluteConstraints(99, 216, -1, -1));
        txtTotalNormal.setEditable(false);
        panelDates.add(txtTotalNormal, new AbsoluteConstraints(108, 216, 108, -1));
        lblArrivalDate.setText("Fecha Llegada");
        panelDates.add(lblArrivalDate, new AbsoluteConstraints(18, 108, -1, -1));
        txtArrivalDate.setEditable(false);
        panelDates.add(txtArrivalDate, new AbsoluteConstraints(108, 108, 108, -1));
        btnArrivalDate.setText("...");
        btnArrivalDate.addActionListener(this);
        panelDates.add(btnArrivalDate, new AbsoluteConstraints(216, 108, -1, -1));
        btnClearArrivalDate.setText("x");
        btnClearArrivalDate.addActionListener(this);
        panelDates.add(btnClearArrivalDate, new AbsoluteConstraints(270, 108, -1, -1));
        panelMain.add(panelDates, new AbsoluteConstraints(18, 72, 324, 333));
        btnClient.setText("...");
        btnClient.addActionListener(this);
        panelMain.add(btnClient, new AbsoluteConstraints(414, 27, -1, -1));
        panelMain.add(txtAddress, new AbsoluteConstraints(432, 90, 252, -1));
        panelMain.add(txtPhone, new AbsoluteConstraints(432, 117, 135, -1));
        lblAddress.setText("Direcci\u00F3n");
        panelMain.add(lblAddress, new AbsoluteConstraints(360, 90, -1, -1));
        lblPhone.setText("Fono");
        panelMain.add(lblPhone, new AbsoluteConstraints(360, 117, -1, -1));
        btnBranch.setText("suc.");
        btnBranch.addActionListener(this);
        panelMain.add(btnBranch, new AbsoluteConstraints(684, 90, -1, -1));
        btnContact.setText("l.e.");
        btnContact.addActionListener(this);
        panelMain.add(btnContact, new AbsoluteConstraints(738, 90, -1, -1));
        lblReceivedBy.setText("Recibido Por");
        panelMain.add(lblReceivedBy, new AbsoluteConstraints(360, 162, -1, -1));
        panelMain.add(txtReceivedBy, new AbsoluteConstraints(432, 162, 252, -1));
        panelInvoice.setBorder(BorderFactory.createTitledBorder(null, "Factura relacionada", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelInvoice.setLayout(new AbsoluteLayout());
        lblInvoice.setFont(new Font("Tahoma", 1, 11));
        lblInvoice.setText("Factura N\u00B0:");
        panelInvoice.add(lblInvoice, new AbsoluteConstraints(36, 27, -1, -1));
        txtInvoice.setEditable(false);
        txtInvoice.setFont(new Font("Tahoma", 1, 11));
        panelInvoice.add(txtInvoice, new AbsoluteConstraints(117, 27, 117, -1));
        btnInvoice.setText("...");
        btnInvoice.addActionListener(this);
        panelInvoice.add(btnInvoice, new AbsoluteConstraints(234, 27, -1, -1));
        btnClearInvoice.setText("x");
        btnClearInvoice.addActionListener(this);
        panelInvoice.add(btnClearInvoice, new AbsoluteConstraints(279, 27, -1, -1));
        panelMain.add(panelInvoice, new AbsoluteConstraints(405, 261, 342, 72));
        lblEmployee.setText("Empleado");
        panelMain.add(lblEmployee, new AbsoluteConstraints(360, 207, -1, -1));
        txtEmployee.setEditable(false);
        panelMain.add(txtEmployee, new AbsoluteConstraints(432, 207, 252, -1));
        btnEmployee.setText("...");
        btnEmployee.addActionListener(this);
        panelMain.add(btnEmployee, new AbsoluteConstraints(684, 207, -1, -1));
        btnClearEmployee.setText("x");
        btnClearEmployee.addActionListener(this);
        panelMain.add(btnClearEmployee, new AbsoluteConstraints(738, 207, -1, -1));
        getContentPane().add(panelMain, new AbsoluteConstraints(0, 0, -1, -1));
        pack();
    }

    /**
     * Routes each action to its handler by source identity. The first matching branch wins, and an
     * unmatched source does nothing. Each handler gets the event, although none of them reads it.
     */
    public void actionPerformed(ActionEvent ev)
    {
        if(ev.getSource()==btnSearch)
            searchOrder(ev);
        else
        if(ev.getSource()==btnDelete)
            deleteOrder(ev);
        else
        if(ev.getSource()==btnAnnul)
            annulOrder(ev);
        else
        if(ev.getSource()==btnAdd)
            newOrder(ev);
        else
        if(ev.getSource()==btnModify)
            enterModify(ev);
        else
        if(ev.getSource()==btnSave)
            saveOrder(ev);
        else
        if(ev.getSource()==btnCancel)
            cancelEdit(ev);
        else
        if(ev.getSource()==btnPreview)
            previewOrder(ev);
        else
        if(ev.getSource()==btnPrint)
            printOrder(ev);
        else
        if(ev.getSource()==btnViewData)
            viewClientDetails(ev);
        else
        if(ev.getSource()==btnDate)
            pickDate(ev);
        else
        if(ev.getSource()==btnStartTime)
            pickStartTime(ev);
        else
        if(ev.getSource()==btnClearStart)
            clearStartTime(ev);
        else
        if(ev.getSource()==btnEndTime)
            pickEndTime(ev);
        else
        if(ev.getSource()==btnClearEnd)
            clearEndTime(ev);
        else
        if(ev.getSource()==btnArrivalTime)
            pickArrivalTime(ev);
        else
        if(ev.getSource()==btnExitTime)
            pickExitTime(ev);
        else
        if(ev.getSource()==btnClearArrival)
            clearArrivalTime(ev);
        else
        if(ev.getSource()==btnClient)
            pickClient(ev);
        else
        if(ev.getSource()==btnBranch)
            pickBranch(ev);
        else
        if(ev.getSource()==btnContact)
            pickContact(ev);
        else
        if(ev.getSource()==btnInvoice)
            pickInvoice(ev);
        else
        if(ev.getSource()==btnClearInvoice)
            clearInvoice(ev);
        else
        if(ev.getSource()==btnNormalRate)
            editNormalRate(ev);
        else
        if(ev.getSource()==btnTotal)
            editTotal(ev);
        else
        if(ev.getSource()==btnArrivalDate)
            pickArrivalDate(ev);
        else
        if(ev.getSource()==btnClearArrivalDate)
            clearArrivalDate(ev);
        else
        if(ev.getSource()==btnEmployee)
            pickEmployee(ev);
        else
        if(ev.getSource()==btnClearEmployee)
            clearEmployee(ev);
        else
        if(ev.getSource()==menuModify)
            changeNumber(ev);
        else
        if(ev.getSource()==menuEmail)
            emailOrder(ev);
    }

    /**
     * A toggle changes both radios, one deselected and one selected. Each change fires an event,
     * so the recompute-and-refresh step runs twice per switch.
     */
    public void itemStateChanged(ItemEvent ev)
    {
        if(ev.getSource()==radioAuto)
            onAutoModeChanged(ev);
        else
        if(ev.getSource()==radioManual)
            onManualModeChanged(ev);
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    public void mouseExited(MouseEvent mouseevent)
    {
    }

    /**
     * Only the popup button has a use for mouse events; the other mouse callbacks are empty.
     */
    public void mousePressed(MouseEvent ev)
    {
        if(ev.getSource()==btnPopup)
            showPopup(ev);
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    }

    /**
     * Switching to manual makes updateTotals return early, which leaves the current totals in
     * place for editTotal to override. refreshButtons then enables the total button.
     */
    private void onManualModeChanged(ItemEvent ev)
    {
        updateTotals();
        refreshButtons();
    }

    /**
     * Switching back to auto recomputes the totals from the times and rate, replacing any manually
     * entered total.
     */
    private void onAutoModeChanged(ItemEvent ev)
    {
        updateTotals();
        refreshButtons();
    }

    /**
     * The rules are fetched first, so a lookup error leaves the current order and mode untouched.
     * It then clears to a blank order, enters mode 3 and opens the client picker at once. A
     * cancelled client pick abandons the new order through cancelEdit, which returns to mode 1.
     */
    private void newOrder(ActionEvent ev)
    {
        WorkOrderRules rules;
        try
        {
            rules = AppContext.CatalogService.getWorkOrderRules(AppContext.Session);
        }
        catch(Exception er)
        {
            UtilI.showError(this, er);
            return;
        }
        loadOrder(-1L);
        mode = 3;
        refreshButtons();
        pickClient(null);
        // After loadOrder(-1L) reset the fields, pickClient is the only step here that writes the
        // client name. An empty name therefore means no client was chosen.
        if(txtClient.getText().length()==0)
        {
            cancelEdit(null);
            return;
        }
        // A new order is dated the day it is created and starts with the default rate from the
        // rules and no employee.
        order.date = new Fecha();
        txtIssueDate.setText(""+order.date);
        order.hourRate = rules.hourlyRate;
        order.clearEmployee();
        txtNormalRate.setText(""+rules.hourlyRate);
    }

    /**
     * Prompts for a number and loads it into mode 2. A cancelled prompt returns null. An entry
     * rejected by Validador, or a failed load, leaves the mode and the displayed order as they
     * were.
     */
    private void searchOrder(ActionEvent ev)
    {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning(this, "En versi\u00F3n de evaluaci\u00F3n no puede revisar este documento");
            return;
        }
        String s = JOptionPane.showInputDialog(this, "Ingrese el n\u00FAmero de orden de trabajo:");
        if(s==null)
            return;
        if(!Validador.esInt(s, 1))
        {
            UtilI.showMessage(this, "Ingrese un n\u00FAmero correcto.");
            return;
        }
        // The validated text is parsed as an int and widened to long for loadOrder.
        if(!loadOrder(Integer.parseInt(s)))
        {
            return;
        }
        else
        {
            mode = 2;
            refreshButtons();
            return;
        }
    }

    /**
     * After confirmation, the order is deleted by number through the call that matches its state:
     * state 0 uses the normal delete, any other state the annulled-order delete. On success a
     * blank WorkOrder with number 0 makes fillFields clear the view, and the dialog returns to
     * mode 1. A failed delete keeps everything as it was.
     */
    private void deleteOrder(ActionEvent ev)
    {
        if(!UtilI.confirm(this, "Est\u00E1 seguro de ELIMINAR esta orden de trabajo?"))
            return;
        try {
            if (order.state == 0)
                AppContext.CatalogService.deleteWorkOrder(AppContext.Session, order.number);
            else
                AppContext.CatalogService.deleteAnnulledWorkOrder(AppContext.Session, order.number);
        }
        catch(Exception er)
        {
            UtilI.showError(this, er);
            return;
        }
        order = new WorkOrder();
        fillFields();
        mode = 1;
        refreshButtons();
    }

    /**
     * Annuls the order on the server, then reloads it so the display shows the annulled state and
     * refreshButtons disables the actions that no longer apply. If the reload fails the annulment
     * still stands; the user is told and the dialog drops to mode 1.
     */
    private void annulOrder(ActionEvent ev)
    {
        if(!UtilI.confirm(this, "Est\u00E1 seguro de ANULAR este documento?"))
        {
            return;
        }
        else
        {
            try
            {
                AppContext.CatalogService.annulWorkOrder(AppContext.Session,order.number);
            }
            catch(Exception er)
            {
                UtilI.showError(this, er);
                return;
            }
            if(!loadOrder(order.number))
            {
                UtilI.showMessage(this, "La orden de trabajo se anul\u00F3, pero no se pudo volver a recuperar.");
                mode = 1;
                refreshButtons();
                return;
            }
            else
            {
                mode = 2;
                refreshButtons();
                return;
            }
        }
    }

    /**
     * commitEdits runs first so that pending text edits are committed before the checks and copies
     * below. The order needs a departure time, an arrival date not before the order date, and on
     * the same day an arrival time not before departure. For example, departure 18:00 with arrival
     * 08:00 on the order date is rejected, while arrival 08:00 the next day passes.
     */
    private void saveOrder(ActionEvent ev)
    {
        UtilI.commitEdits(this);
        if(order.departureTime==null)
        {
            UtilI.showMessage(this, "Indique hora de SALIDA");
            return;
        }
        if(order.arrivalDate!=null)
        {
            if(order.date.compareTo(order.arrivalDate)>0)
            {
                UtilI.showMessage(this, "Fecha de Llegada no puede ser anterior a fecha de Orden de Trabajo.");
                return;
            }
            if(order.date.compareTo(order.arrivalDate)==0&&order.arrivalTime!=null&&order.arrivalTime.compareTo(order.departureTime)<0)
            {
                UtilI.showMessage(this, "Hora de Llegada no puede ser anterior a Hora de Salida.");
                return;
            }
        }
        // Address, phone and receiver are free-text fields, so they are copied into the order only
        // at save time. The pickers write their values into `order` directly.
        order.address=txtAddress.getText();
        order.phone=txtPhone.getText();
        order.receivedBy=txtReceivedBy.getText();
        try
        {
            // A new order (mode 3) is inserted and takes the number the service returns. A
            // modified order (mode 4) is saved under its existing number. A failure keeps the
            // current mode so the user can correct it and save again.
            if(mode==3)
            {
                order.number=AppContext.CatalogService.insertWorkOrder(AppContext.Session,order);
                txtNumber.setText(""+order.number);
            }
            else
            {
                AppContext.CatalogService.saveWorkOrder(AppContext.Session,order);
            }
        }
        catch(Exception er)
        {
            UtilI.showError(this,er);
            return;
        }
        mode = 2;
        refreshButtons();
    }

    /**
     * Pickers write straight into `order`, so discarding edits means rebuilding it. A new order is
     * dropped back to a blank one in mode 1. A modified one is reloaded by number from the service
     * and shown again in mode 2.
     */
    private void cancelEdit(ActionEvent ev)
    {
        if(mode==3)
        {
            loadOrder(-1L);
            mode = 1;
        }
        else
        {
            loadOrder(order.number);
            mode = 2;
        }
        refreshButtons();
    }

    /**
     * Only switches to mode 4. Later picker changes go straight into `order` until saveOrder
     * stores them or cancelEdit reloads the stored copy.
     */
    private void enterModify(ActionEvent ev)
    {
        mode = 4;
        refreshButtons();
    }

    /**
     * Prints the in-memory order, so it always matches what the dialog shows. The button is
     * enabled only in mode 2 for orders that are not annulled.
     */
    private void printOrder(ActionEvent ev)
    {
        WorkOrderPrinter3 printer = new WorkOrderPrinter3(this, null);
        printer.setOrder(order);
        printer.printWithDialog();
    }

    /**
     * Opens the client details dialog, without blocking this one, for the order's client. The
     * button is enabled only when the client id is positive.
     */
    private void viewClientDetails(ActionEvent ev)
    {
        new ClientDialog(this, false, order.clientId, false);
    }

    /**
     * Places the popup at the press point, relative to the button that received the event.
     */
    private void showPopup(MouseEvent ev)
    {
        popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
    }

    private void previewOrder(ActionEvent ev)
    {
        WorkOrderPrinter3 printer = new WorkOrderPrinter3(this, null);
        printer.setOrder(order);
        printer.showPreview(true);
    }

    /**
     * The date dialog opens on the current order date, and a null result means it was cancelled.
     * The new date goes into the order, then the totals are recomputed and the controls refreshed.
     */
    private void pickDate(ActionEvent ev)
    {
        VObtFecha dialog = new VObtFecha(this, true, order.date);
        if(dialog.get()==null)
            return;
        order.date = dialog.get();
        txtIssueDate.setText(""+order.date);
        updateTotals();
        refreshButtons();
    }

    /**
     * Start and end times are stored and displayed only. Unlike departure and arrival, they do not
     * trigger updateTotals.
     */
    private void pickStartTime(ActionEvent ev)
    {
        TimePicker picker = new TimePicker(this, true, "Hora Inicio?", order.startTime);
        if(picker.getTime()==null)
        {
            return;
        }
        else
        {
            order.startTime = picker.getTime();
            txtStartHour.setText(order.startTime.toString());
            refreshButtons();
            return;
        }
    }

    private void clearStartTime(ActionEvent ev)
    {
        order.startTime = null;
        txtStartHour.setText("");
        refreshButtons();
    }

    /**
     * The departure time is one of the two times updateTotals needs, so setting it can make the
     * totals appear.
     */
    private void pickExitTime(ActionEvent ev)
    {
        TimePicker picker = new TimePicker(this, true, "Hora Salida?", order.departureTime);
        if(picker.getTime()==null)
        {
            return;
        }
        else
        {
            order.departureTime = picker.getTime();
            txtExitHour.setText(order.departureTime.toString());
            refreshButtons();
            updateTotals();
            return;
        }
    }

    /**
     * Stores the arrival time and, when no arrival date is set but the departure is known, infers
     * that date. An arrival at or after departure is placed on the order date; an earlier one on
     * the next day. With departure 22:00, arrival 02:00 falls on the next day and arrival 23:00 on
     * the same day. An existing arrival date is never changed here.
     */
    private void pickArrivalTime(ActionEvent ev)
    {
        TimePicker picker = new TimePicker(this, true, "Hora Llegada?", order.arrivalTime);
        if(picker.getTime()==null)
        {
            return;
        }
        else
        {
            order.arrivalTime = picker.getTime();
            txtArrivalHour.setText(order.arrivalTime.toString());
            if(order.arrivalDate==null&&order.departureTime!=null)
            {
                if(order.arrivalTime.compareTo(order.departureTime)>=0)
                    order.arrivalDate=order.date;
                else
                    order.arrivalDate = UtilFechas.sumarDias(order.date,1);
            }
            if(order.arrivalDate!=null)
                txtArrivalDate.setText(""+order.arrivalDate);
            refreshButtons();
            updateTotals();
            return;
        }
    }

    /**
     * Keeps the arrival date. With the time gone, updateTotals finds a missing time and resets the
     * totals to 0.
     */
    private void clearArrivalTime(ActionEvent ev)
    {
        order.arrivalTime = null;
        txtArrivalHour.setText("");
        refreshButtons();
        updateTotals();
    }

    /**
     * Stores the end time and shows it; the totals are left unchanged.
     */
    private void pickEndTime(ActionEvent ev)
    {
        TimePicker picker = new TimePicker(this, true, "Hora T\u00E9rmino?", order.endTime);
        if(picker.getTime()==null)
        {
            return;
        }
        else
        {
            order.endTime = picker.getTime();
            txtEndHour.setText(order.endTime.toString());
            refreshButtons();
            return;
        }
    }

    private void clearEndTime(ActionEvent ev)
    {
        order.endTime = null;
        txtEndHour.setText("");
        refreshButtons();
    }

    /**
     * The city name is looked up before anything is assigned, so a lookup error leaves the order's
     * client unchanged. A chosen client replaces the client id and overwrites the address and
     * phone fields. The address is written as "address, city".
     */
    private void pickClient(ActionEvent ev)
    {
        ClientSelectDialog dialog = new ClientSelectDialog(this, true);
        if(dialog.getResult()==null)
        {
            return;
        }
        else
        {
            Client client = (Client)dialog.getResult();
            String s=null;
            try
            {
                s = AppContext.DataAccess.getCityName(AppContext.Session,client.cityId);
            }
            catch(Exception er)
            {
                UtilI.showError(this, er);
                return;
            }
            order.clientId = client.id;
            txtClient.setText(client.name);
            txtAddress.setText(client.address+", "+s);
            txtPhone.setText(client.phone);
            refreshButtons();
            return;
        }
    }

    /**
     * Offers only the branches of the current client. It replaces just the address text, as
     * "address, city"; the client and phone stay as they are.
     */
    private void pickBranch(ActionEvent ev)
    {
        SeleccionClienteDialog dialog = new SeleccionClienteDialog(this, true, order.clientId);
        if(dialog.obtenerSucursal()==null)
        {
            return;
        }
        else
        {
            Sucursal branch = dialog.obtenerSucursal();
            String s=null;
            try
            {
                s = AppContext.DataAccess.getCityName(AppContext.Session,branch.idComuna);
            }
            catch(Exception er)
            {
                UtilI.showError(this, er);
                return;
            }
            txtAddress.setText(branch.direccion+", "+s);
            return;
        }
    }

    /**
     * Same pattern as pickBranch, using the client's delivery places. Only the address text
     * changes.
     */
    private void pickContact(ActionEvent ev)
    {
        SelectDeliveryPlaceDialog dialog = new SelectDeliveryPlaceDialog(this, true, order.clientId);
        if(dialog.getResult()==null)
        {
            return;
        }
        else
        {
            DeliveryPlace place = (DeliveryPlace)dialog.getResult();
            String s=null;
            try
            {
                s = AppContext.DataAccess.getCityName(AppContext.Session,place.cityId);
            }
            catch(Exception er)
            {
                UtilI.showError(this, er);
                return;
            }
            txtAddress.setText(place.address+", "+s);
            return;
        }
    }

    /**
     * The prompt starts from the displayed rate, and a null answer means it was cancelled. The new
     * rate feeds straight into updateTotals, which copies it into the rules before computing.
     */
    private void editNormalRate(ActionEvent ev)
    {
        Long d = UtilI.askLong(this, "Valor Hora Normal?", txtNormalRate.getText(), 0L);
        if(d==null)
        {
            return;
        }
        else
        {
            order.hourRate = d;
            txtNormalRate.setText(""+order.hourRate);
            updateTotals();
            refreshButtons();
            return;
        }
    }

    /**
     * Sets only the overall total; the normal and surcharge totals stay as computed. In auto mode
     * the next call to updateTotals would overwrite this value, because it returns early only when
     * manual is selected.
     */
    private void editTotal(ActionEvent ev)
    {
        Long d = UtilI.askLong(this, "Total", txtTotal.getText(), 0L);
        if(d==null)
        {
            return;
        }
        else
        {
            order.total = d;
            txtTotal.setText(""+order.total);
            return;
        }
    }

    /**
     * A nonpositive invoice number means nothing was selected. The link uses the selected
     * document's record id, while the text shows its type name and printed number, in the same
     * form fillFields uses.
     */
    private void pickInvoice(ActionEvent ev)
    {
        SalesInvoiceDialog dialog = new SalesInvoiceDialog(this, true);
        if(dialog.getInvoiceNumber()<=0)
        {
            return;
        }
        else
        {
            int rel_type = dialog.getRecordId();
            try
            {
                AppContext.DataAccess.linkDocument(AppContext.Session,order.number,DocumentTypes.WORK_ORDER,rel_type);
            }
            catch(Exception er)
            {
                UtilI.showError(this,er);
                return;
            }
            txtInvoice.setText(DocumentTypes.getName(dialog.getDocType())+" "+dialog.getInvoiceNumber());
            refreshButtons();
            return;
        }
    }

    /**
     * Unlinks the first linked document by its id. The button is enabled only when the order has
     * at least one linked document, so get(0) has an element.
     */
    private void clearInvoice(ActionEvent ev)
    {
        try
        {
            AppContext.DataAccess.unlinkDocument(AppContext.Session,order.number,DocumentTypes.WORK_ORDER,((CreditNote)order.invoices.get(0)).id);
        }
        catch(Exception er)
        {
            UtilI.showError(this,er);
            return;
        }
        txtInvoice.setText("");
        refreshButtons();
    }

    /**
     * A null selection means the picker was cancelled. Otherwise the employee id goes into the
     * order, and the name into the field, without a further lookup.
     */
    private void pickEmployee(ActionEvent ev)
    {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);
        if(dialog.getSelectedEmployee()==null)
        {
            return;
        }
        else
        {
            Employee employee = dialog.getSelectedEmployee();
            order.employeeId = employee.id;
            txtEmployee.setText(employee.name);
            refreshButtons();
            return;
        }
    }

    private void clearEmployee(ActionEvent ev)
    {
        order.clearEmployee();
        txtEmployee.setText("");
        refreshButtons();
    }

    /**
     * Unlike pickDate, this dialog opens without an initial date. It does not compare the arrival
     * date with the order date; saveOrder does that.
     */
    private void pickArrivalDate(ActionEvent ev)
    {
        VObtFecha dialog = new VObtFecha(this, true);
        if(dialog.get()==null)
            return;
        order.arrivalDate = dialog.get();
        txtArrivalDate.setText(""+order.arrivalDate);
        updateTotals();
        refreshButtons();
    }

    /**
     * Clearing the date also clears the arrival time, because an arrival time is interpreted
     * against its date. The totals then reset, since a time is missing.
     */
    private void clearArrivalDate(ActionEvent ev)
    {
        order.arrivalDate = null;
        order.arrivalTime = null;
        txtArrivalDate.setText("");
        txtArrivalHour.setText("");
        updateTotals();
        refreshButtons();
    }

    /**
     * The service renumbers the stored order first. The displayed and in-memory number change only
     * after it succeeds, so a failure keeps them consistent with the stored order. The parsed int
     * is widened to long for the call.
     */
    private void changeNumber(ActionEvent ev)
    {
        String s = JOptionPane.showInputDialog(this, "Nuevo n\u00FAmero para la orden de trabajo:");
        if(s==null)
            return;
        if(!Validador.esInt(s, 0))
        {
            UtilI.showWarning(this, "Ingrese un _n\u00FAmero_ para la orden de trabajo");
            return;
        }
        int number = Integer.parseInt(s);
        if(!UtilI.confirm(this, "Est\u00E1 seguro de modificar el n\u00FAmero de la orden de trabajo a "+number+"?"))
        {
            return;
        }
        else
        {
            try
            {
                AppContext.CatalogService.changeWorkOrderNumber(AppContext.Session,order.number,(long)number);
            }
            catch(Exception er)
            {
                UtilI.showError(this, er);
                return;
            }
            txtNumber.setText(""+number);
            order.number = number;
            return;
        }
    }

    /**
     * Exports the order as a PDF under the relative temp folder, named after the order number, and
     * opens it in a viewer. It then starts an email to the client with a URL-encoded subject (%20
     * for spaces). A failed export stops everything before the viewer or the email.
     */
    private void emailOrder(ActionEvent ev)
    {
        WorkOrderPrinter3 panel = new WorkOrderPrinter3(this, null);
        panel.setOrder(order);
        try
        {
            panel.exportPdf("temp"+File.separator+"orden_trabajo_"+order.number+".pdf");
        }
        catch(Exception er)
        {
            UtilI.showError(this, er);
            return;
        }
        String s = new File("temp"+File.separator+"orden_trabajo_"+order.number+".pdf").getAbsolutePath();
        // Collapses doubled separators. Each separator becomes '>', each ">>" becomes ">", then
        // '>' turns back into the separator, so "a//b" becomes "a>>b", then "a>b", then "a/b". The
        // result is wrapped in quotes for the viewer.
        s = s.replace(File.separatorChar,'>').replace(">>",">").replace('>',File.separatorChar);
        new PdfViewer(this, false, "\""+s+"\"");
        UtilI.composeEmail(order.client.email, "Orden%20de%20Trabajo,%20No.%20"+order.number, "");
        refreshButtons();
    }

    /**
     * 1 = nothing loaded, 2 = loaded order shown read-only, 3 = new order being entered, 4 =
     * loaded order being modified. Every change is followed by refreshButtons.
     */
    private int mode;
    /**
     * True only inside resetView, where it makes updateTotals return at once.
     */
    private boolean suppressUpdates;
    /**
     * The order on display and being edited. The pickers write into it directly, and it is
     * replaced on load, delete and cancel.
     */
    private WorkOrder order;
    private JButton btnAdd;
    private JButton btnAnnul;
    private JButton btnSearch;
    private JButton btnCancel;
    private JButton btnClient;
    private JButton btnDelete;
    private JButton btnEmployee;
    private JButton btnInvoice;
    private JButton btnDate;
    private JButton btnArrivalDate;
    private JButton btnSave;
    private JButton btnStartTime;
    private JButton btnArrivalTime;
    private JButton btnExitTime;
    private JButton btnEndTime;
    private JButton btnPrint;
    private JButton btnContact;
    private JButton btnPopup;
    private JButton btnModify;
    private JButton btnPreview;
    private JButton btnClearEmployee;
    private JButton btnClearInvoice;
    private JButton btnClearArrivalDate;
    private JButton btnClearStart;
    private JButton btnClearArrival;
    private JButton btnClearEnd;
    private JButton btnBranch;
    /**
     * Hidden in openOrder. When visible, it is enabled whenever manual totals are selected.
     */
    private JButton btnTotal;
    private JButton btnNormalRate;
    private JButton btnViewData;
    private JLabel lblNumber;
    private JLabel lblStartHour;
    private JLabel lblExitHour;
    private JLabel lblTotalSign;
    private JLabel lblAddress;
    private JLabel lblPhone;
    private JLabel lblTotalNormal;
    private JLabel lblNormalSign;
    private JLabel lblReceivedBy;
    private JLabel lblInvoice;
    private JLabel lblEmployee;
    private JLabel lblEndHour;
    private JLabel lblArrivalDate;
    private JLabel lblIssueDate;
    private JLabel lblArrivalHour;
    private JLabel lblNormalHour;
    private JLabel lblSurcharge;
    private JLabel lblNormalSign2;
    private JLabel lblSurchargeSign;
    private JLabel lblTotal;
    private JPanel panelMain;
    private JPanel panelButtons;
    private JLabel lblClient;
    private JMenuItem menuEmail;
    private JMenuItem menuModify;
    /**
     * Shown only for a loaded order in state 0; see refreshButtons.
     */
    private JPanel panelInvoice;
    private JPanel panelDates;
    private JPopupMenu popupMenu;
    private ButtonGroup buttonGroup;
    /**
     * Hidden in openOrder, but auto stays selected by default, and that selection is what lets
     * updateTotals recompute.
     */
    private JRadioButton radioAuto;
    private JRadioButton radioManual;
    private JTextField txtClient;
    private JTextField txtAddress;
    private JTextField txtEmployee;
    private JTextField txtInvoice;
    private JTextField txtIssueDate;
    private JTextField txtArrivalDate;
    private JTextField txtPhone;
    private JTextField txtStartHour;
    private JTextField txtArrivalHour;
    private JTextField txtExitHour;
    private JTextField txtEndHour;
    private JTextField txtNumber;
    private JTextField txtReceivedBy;
    private JTextField txtTotal;
    private JTextField txtTotalNormal;
    private JTextField txtSurcharge;
    private JTextField txtNormalRate;
}
