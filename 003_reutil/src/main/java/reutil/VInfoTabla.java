/*
 * Shows the rows of an Informe in a read-only table inside a dialog, with an optional bold message
 * above and below it. Both constructors delegate to construir, which builds the components first,
 * then fills in the title, messages and table, and shows the window last. Aceptar and closing the
 * window both hide and dispose the dialog. Exportar passes the stored report back to its own
 * exportar method and shows any exception in an error dialog.
 */
package reutil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Objeto java que oficia de diálogo que muestra los datos de un informe
 */
public class VInfoTabla extends javax.swing.JDialog implements ActionListener, WindowListener {

    /**
     * Report kept after construction so that the Exportar handler can reach it later.
     */
    private Informe inf = null;

    /**
     * Leaves the bottom message left-aligned by passing false for aLaDerecha.
     */
    public VInfoTabla(JDialog padre, boolean modal, String titulo, String mensajeArriba, String mensajeAbajo, Informe inf, int[] anchos) {
        super(padre, modal);
        construir(titulo, mensajeArriba, mensajeAbajo, false, inf, anchos);
    }

    public VInfoTabla(JDialog padre, boolean modal, String titulo, String mensajeArriba, String mensajeAbajo, boolean aLaDerecha, Informe inf, int[] anchos) {
        super(padre, modal);
        construir(titulo, mensajeArriba, mensajeAbajo, aLaDerecha, inf, anchos);
    }

    /**
     * initComponents must run first because every later step uses the labels, table and panel it
     * creates, and showWindow comes last so the dialog is already filled when it appears.
     */
    private void construir(String titulo, String mensajeArriba, String mensajeAbajo, boolean aLaDerecha, Informe inf, int[] anchos) {
        initComponents();

        this.inf = inf;

        if (titulo != null) {
            setTitle(titulo);
        }

        // Cleared first so the "..." placeholder from initComponents never shows when no message
        // is given.
        lblMensajeArriba.setText("");
        if (mensajeArriba != null) {
            lblMensajeArriba.setText(mensajeArriba);
        }

        lblMensajeAbajo.setText("");
        if (mensajeAbajo != null) {
            lblMensajeAbajo.setText(mensajeAbajo);
        }

        // Table contents and column widths come from UtilI.fillTable; initComponents only installs
        // a four-row model with no columns.
        UtilI.fillTable(tablaLista, anchos, inf);

        // The cast holds because initComponents gives panelMensajeAbajo a FlowLayout; giving it
        // another layout there would make this line throw ClassCastException.
        if (aLaDerecha) {
            ((FlowLayout) panelMensajeAbajo.getLayout()).setAlignment(FlowLayout.RIGHT);
        }

        UtilI.showWindow(this);
    }

    /**
     * Lays out fixed pixel positions inside a 738 by 324 area; a width or height of -1 in
     * AbsoluteConstraints means the component's preferred size.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        lblMensajeArriba = new JLabel();
        jPanel2 = new JPanel();
        btnAceptar = new JButton();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        tablaLista = new JTable();
        panelMensajeAbajo = new JPanel();
        lblMensajeAbajo = new JLabel();
        btnExportar = new JButton();

        setTitle("...");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        jPanel1.setLayout(new AbsoluteLayout());

        // Style 1 is Font.BOLD.
        lblMensajeArriba.setFont(new Font("Tahoma", 1, 12));
        lblMensajeArriba.setText("...");
        jPanel1.add(lblMensajeArriba, new AbsoluteConstraints(27, 18, -1, -1));

        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 12, 5));

        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(this);
        jPanel2.add(btnAceptar);

        jPanel1.add(jPanel2, new AbsoluteConstraints(495, 288, 243, 36));

        jPanel3.setLayout(new BorderLayout());

        tablaLista.setModel(new DefaultTableModel(
                new Object[][]{
                    {},
                    {},
                    {},
                    {}
                },
                new String[]{}));
        jScrollPane1.setViewportView(tablaLista);

        jPanel3.add(jScrollPane1, BorderLayout.CENTER);

        jPanel1.add(jPanel3, new AbsoluteConstraints(27, 36, 684, 207));

        panelMensajeAbajo.setLayout(new FlowLayout(FlowLayout.LEFT));

        lblMensajeAbajo.setFont(new Font("Tahoma", 1, 12));
        lblMensajeAbajo.setText("...");
        panelMensajeAbajo.add(lblMensajeAbajo);

        jPanel1.add(panelMensajeAbajo, new AbsoluteConstraints(27, 244, 684, 27));

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        jPanel1.add(btnExportar, new AbsoluteConstraints(27, 288, -1, -1));

        getContentPane().add(jPanel1, new AbsoluteConstraints(0, 0, 738, 324));
        pack();
    }

    /**
     * The dialog itself is the single listener for both buttons, so the event source picks the
     * handler.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == btnAceptar) {
            btnAceptarActionPerformed(evt);
        } else if (evt.getSource() == btnExportar) {
            btnExportarActionPerformed(evt);
        }
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    /**
     * Closing from the window frame takes the same hide-and-dispose path as Aceptar.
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

    private void btnAceptarActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * The output name is always "informe.html"; a failure is reported in a dialog and leaves this
     * dialog open.
     */
    private void btnExportarActionPerformed(ActionEvent evt) {
        try {
            inf.exportar(this, "informe.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    private JButton btnAceptar;
    private JButton btnExportar;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JLabel lblMensajeAbajo;
    private JLabel lblMensajeArriba;
    private JPanel panelMensajeAbajo;
    private JTable tablaLista;
}
