package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.Mandante;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog showing the pending debt of one mandante. Mode 1 means no mandante is chosen yet, and
 * mode 2 means one is loaded. The detail button needs mode 2 plus permission 802 or 804, and
 * printing needs loaded debt data.
 */
public class DeudaConsultaDialog2 extends JDialog implements ActionListener, WindowListener {

    // 1 = sin mandante, 2 = consulta
    private int mode = 1;
    private Mandante client;
    private Informe debt = null;
    private javax.swing.JButton selectButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton viewButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JLabel dueLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JScrollPane debtScroll;
    private javax.swing.JTable debtTable;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField totalField;
    /**
     * construye y muestra el dialogo de la deuda de un mandante
     * @param parent ventana padre
     * @param modal si es TRUE debe cerrarse esta ventana para volver al padre
     * @param clientId identificador del mandante, o -1 para elegirlo despues
     */
    public DeudaConsultaDialog2(JDialog parent, boolean modal, int clientId) {
        super(parent, modal);
        initComponents();
        clientLabel.setText("1.- SELECCIONE MANDANTE");

        // carga los datos
        if (clientId != -1) {
            // If the lookup throws or returns null, the constructor returns before showWindow, so
            // the dialog is never displayed.
            try {
                client = AppContext.DataAccess.getMandante(AppContext.Session, clientId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (client == null) return;

            clientField.setText(client.name);
            // loadDebt calls updateButtons while mode is still 1. The call below, after mode = 2,
            // is what enables the detail button.
            loadDebt();

            mode = 2;
        }
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * activa o desactiva los botones de acuerdo al modo en q esta la transaccion
     */
    private void updateButtons() {
        // Always true for the two modes used, so a mandante can be chosen or changed at any time.
        selectButton.setEnabled(mode == 2 || mode == 1);
        viewButton.setEnabled(mode == 2);
        // Printing depends only on having debt data, not on the mode.
        printButton.setEnabled(debt != null);

        // requiere alguno de los permisos 802 o 804
        if (!Permiso.ok(802))
            if (!Permiso.ok(804))
                viewButton.setEnabled(false);

    }

    /**
     * crea los controles del formulario y los posiciona
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        clientField = new javax.swing.JTextField();
        debtScroll = new javax.swing.JScrollPane();
        debtTable = new javax.swing.JTable();
        dueLabel = new javax.swing.JLabel();
        selectButton = new javax.swing.JButton();
        clientLabel = new javax.swing.JLabel();
        viewButton = new javax.swing.JButton();
        totalLabel = new javax.swing.JLabel();
        currencyLabel = new javax.swing.JLabel();
        totalField = new javax.swing.JTextField();
        printButton = new javax.swing.JButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Deuda");
        addWindowListener(this);

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        clientField.setEditable(false);
        contentPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 45, 378, -1));

        debtScroll.setViewportView(debtTable);

        contentPanel.add(debtScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 140, 710, 280));

        dueLabel.setForeground(new java.awt.Color(0, 0, 255));
        dueLabel.setText("-> POR PAGAR :");
        contentPanel.add(dueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 110, -1, -1));

        selectButton.setText("...");
        selectButton.addActionListener(this);

        contentPanel.add(selectButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 45, -1, -1));

        clientLabel.setBackground(new java.awt.Color(255, 0, 102));
        clientLabel.setForeground(new java.awt.Color(0, 0, 255));
        clientLabel.setText("Cliente");
        contentPanel.add(clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        viewButton.setText("ver datos");
        viewButton.addActionListener(this);

        contentPanel.add(viewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 45, -1, -1));

        totalLabel.setText("Total Deuda :");
        contentPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(530, 110, -1, -1));

        currencyLabel.setText("$");
        contentPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(620, 110, -1, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(630, 110, 110, -1));

        printButton.setText("Generar Página para Impresión");
        printButton.addActionListener(this);

        contentPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 430, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 760, 470));

        pack();
    }//GEN-END:initComponents


    /**
     * PUBLIC
     * el usuario ha elegido uno de los comandos del menu, o ha presionado un boton
     * @param evt evento que representa el click
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == selectButton) this.onSelectClient(evt);
        else if (evt.getSource() == viewButton) this.onViewDetails(evt);
        else if (evt.getSource() == printButton) this.onPrint(evt);
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }
    /**
     * PUBLIC cierra la ventana cuando el usuario la cierra
     */
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }

    /**
     * el usuario ha hecho click en el boton imprimir
     * @param evt evento que representa el click
     */
    private void onPrint(ActionEvent evt) {
        try {
            // Reachable only while debt is non-null, since the print button is enabled only then.
            debt.exportar(this, "informe_deudaConMandante.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    /**
     * el usuario ha hecho click en el boton de ver detalles
     * @param evt evento que representa el click
     */
    private void onViewDetails(ActionEvent evt) {
        // abre la ventana del mandante
        new MandanteDialog(this, false, client.id, false);
    }

    /**
     * el usuario ha hecho click en el boton seleccionar mandante
     * @param evt evento que representa el click
     */
    private void onSelectClient(ActionEvent evt) {
        // elige el mandante
        MandanteSelectDialog clientDlg = new MandanteSelectDialog(this, true);
        // A null selection keeps the current mandante, debt and mode.
        if (clientDlg.getResult() == null)
            return;
        client = (Mandante) clientDlg.getResult();
        clientField.setText(client.name);

        // obtiene los datos de la deuda
        loadDebt();


        // Buttons are refreshed again after the mode change so the detail button can become
        // enabled.
        mode = 2;
        updateButtons();
    }

    /**
     * carga la deuda del mandante
     */
    private void loadDebt() {
        try {
            // On failure this clears debt, the total and the table, then returns early.
            debt = AppContext.ReportService.getDeudaMandante(AppContext.Session, client.id);
        } catch (Exception e) {
            debt = null;
            totalField.setText("");
            debtTable.setModel(new javax.swing.table.DefaultTableModel());
            updateButtons();
            UtilI.showError(this, e);
            return;
        }

        // colocar los totales
        totalField.setText(Util.getCifraConPuntos(((Long)debt.getTotal(0)).longValue()));
        
        // muestra la deuda
        int[] alignment =  new int[] {16,16,16,17,17,18};
        // There are six alignment values, one per report column. The total above reads column 0 of
        // the report, which must hold a Long.
        UtilI.fillTable(debtTable, alignment, debt);
        
        updateButtons();
    }

    
    /**
     * cierra la ventana
     */
    private void closeDialog(WindowEvent evt) {
        // Hides and then releases the window.
        this.setVisible(false);
        this.dispose();
    }


}
