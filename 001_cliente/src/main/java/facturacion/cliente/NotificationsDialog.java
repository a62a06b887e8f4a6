/*
 * A Swing dialog that fetches the session's messages through AppContext.DataAccess and shows them
 * as rows. Each sender name is looked up through AppContext.AuthService. The notifications vector
 * and the table rows share the same index order, and the double-click handler depends on that to
 * find the Mensaje behind a row. Depending on the message code, a double-click opens a record
 * dialog, a secondary dialog or a MensajeDialog. Buttons reload the list or open the send and list
 * dialogs. If the first load fails, the dialog is disposed without being shown.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import reutil.Mensaje;
import reutil.UtilI;

public class NotificationsDialog extends JDialog
                         implements  ActionListener, MouseListener,
                                     WindowListener {
    /**
     * Mensaje objects in table-row order: row i shows element i. It is replaced on each successful
     * reload.
     */
    public Vector notifications;
    /**
     * Frame passed to the constructor, used as parent for SendMessageDialog instead of this
     * dialog.
     */
    public JFrame owner;

    /** Creates new form NotificationsDialog */
    public NotificationsDialog(JFrame f, boolean modal) {
        super(f, modal);
        initComponents();
        owner = f;
        // loadNotifications has already reported the error, so the dialog is discarded before
        // showWindow and never appears.
        if (!loadNotifications()) {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    private boolean loadNotifications() {
        // Saved so that a failed sender lookup can put back the list the table still shows. If
        // getNotifications itself throws, notifications is never reassigned.
        Vector previous = notifications;
        try {
            notifications = AppContext.DataAccess.getNotifications(AppContext.Session);
        }
        catch(Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        reutil.Informe msgs = new reutil.Informe("Mensajes");
        for (int i=0; i < notifications.size(); i++) {
            Mensaje msg =
                    (Mensaje) notifications.get(i);
            // Builds one HTML cell: "<html><b>", a blue "n" marker when fechaVisto is null (not
            // yet seen), the date and time, "</b>: ", the text, and ".</html>".
            String content = "<html><b>";
            if (msg.fechaVisto == null)
                content += "<font color=\"blue\">n</font> ";
            // date must not be null. A message from today shows only the time in the bold prefix.
            if (msg.fecha.esHoy())
                content += msg.hora + "</b>: " + msg.mensaje + ".</html>";
            else
                content += msg.fecha + " " + msg.hora + "</b>: " + msg.mensaje + ".</html>";
            // Messages with no idUsuarioOrig show "Sistema". Every other message costs one
            // AuthService lookup, and any failure in one of them aborts the whole reload.
            String sender = "Sistema";
            if (msg.idUsuarioOrig != null) {
                try {
                    sender = AppContext.AuthService.getNombrePorId(AppContext.Session, msg.idUsuarioOrig);
                }
                catch(Exception e) {
                    // Puts back the old vector, because the table has not been refilled yet and
                    // its rows still match the old list.
                    notifications = previous;
                    UtilI.showError(this, e);
                    return false;
                }
            }

            // Column order (sender, subject, content) matches the titles set just below.
            msgs.agregarComoFila(new Object[] { sender, msg.tema, content });
        }
        msgs.setTitulosColumnas(new String[] { "Remitente", "Asunto", "Mensaje" });
        // One width entry per column; the three entries sum to 100.
        UtilI.fillTable(messagesTable, new int[] { 18, 15, 67 }, msgs);
        return true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        contentPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        notificationsPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        messagesTable = new javax.swing.JTable();
        bottomPanel = new javax.swing.JPanel();
        leftButtonPanel = new javax.swing.JPanel();
        sendMessageButton = new javax.swing.JButton();
        rightButtonPanel = new javax.swing.JPanel();
        listButton = new javax.swing.JButton();
        refreshButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Notificaciones y Mensajes");
        addWindowListener(this);

        contentPanel.setPreferredSize(new java.awt.Dimension(660, 300));
        contentPanel.setLayout(new java.awt.BorderLayout());

        notificationsPanel.setLayout(new java.awt.BorderLayout());

        // Sample content set at design time; the constructor fills the table through
        // loadNotifications before the dialog is shown.
        messagesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"<html><b><bold>12-10-2013</bold></b>: bla bla bla"},
                {null},
                {null},
                {null}
            },
            new String [] {
                "Title 1"
            }
        ));
        // Mouse clicks on the table drive opening a message.
        messagesTable.addMouseListener(this);
        scrollPane.setViewportView(messagesTable);

        notificationsPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        tabbedPane.addTab("Notificaciones y Mensajes", notificationsPanel);

        contentPanel.add(tabbedPane, java.awt.BorderLayout.CENTER);

        bottomPanel.setLayout(new java.awt.BorderLayout());

        sendMessageButton.setText("Dejar Mensaje a...");
        sendMessageButton.addActionListener(this);
        leftButtonPanel.add(sendMessageButton);

        bottomPanel.add(leftButtonPanel, java.awt.BorderLayout.WEST);

        listButton.setText("Listar Mensajes enviados/recibidos");
        listButton.addActionListener(this);
        rightButtonPanel.add(listButton);

        refreshButton.setText("Actualizar");
        refreshButton.addActionListener(this);
        rightButtonPanel.add(refreshButton);

        bottomPanel.add(rightButtonPanel, java.awt.BorderLayout.EAST);

        contentPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == sendMessageButton)
            onSendMessage(ae);
        else if (ae.getSource() == refreshButton)
            onRefresh(ae);
        else if (ae.getSource() == listButton)
            onListMessages(ae);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == messagesTable)
            openSelectedMessage(me);
    }

    @Override
    public void mouseEntered(MouseEvent me) { }
    @Override
    public void mouseExited(MouseEvent me) { }
    @Override
    public void mousePressed(MouseEvent me) { }
    @Override
    public void mouseReleased(MouseEvent me) { }

    @Override
    public void windowActivated(WindowEvent we) { }
    @Override
    public void windowClosed(WindowEvent we) { }

    @Override
    public void windowClosing(WindowEvent we) {
        if (we.getSource() == this)
            closeWindow(we);
    }

    @Override
    public void windowDeactivated(WindowEvent we) { }
    @Override
    public void windowDeiconified(WindowEvent we) { }
    @Override
    public void windowIconified(WindowEvent we) { }
    @Override
    public void windowOpened(WindowEvent we) { }

    private void closeWindow(WindowEvent we) {
        this.setVisible(false);
        this.dispose();
    }

    private void openSelectedMessage(MouseEvent me) {
        int selectedRow = messagesTable.getSelectedRow();
        // Needs a selected row and exactly two clicks. The first click of a double-click arrives
        // with count 1 and returns here.
        if (selectedRow == -1 || me.getClickCount() != 2)
            return;

        // The table row index is used directly as the vector index, which holds because rows were
        // added in vector order.
        Mensaje msg =
                (Mensaje) notifications.get(selectedRow);
        // Code 1 and code 2 pass param2, param1 narrowed to int, and param3 to the matching
        // InvoiceHelper opener. Every other code opens the message itself in a MensajeDialog.
        if (msg.codigo == 1) {
            InvoiceHelper.openRecordDialogWithIndex(this, false, msg.param2, (int) msg.param1, msg.param3);
        }
        else if (msg.codigo == 2) {
            InvoiceHelper.openSecondaryDialogWithIndex(this, false, msg.param2, (int) msg.param1, msg.param3);
        }
        else {
            new MensajeDialog(this, false, msg);
        }
    }

    private void onRefresh(ActionEvent ae) {
        // The boolean result is ignored. On failure the error has been shown, and the table and
        // vector still match each other.
        loadNotifications();
    }

    private void onSendMessage(ActionEvent ae) {
        // Non-modal and owned by the main frame.
        new SendMessageDialog(owner, false);
    }

    private void onListMessages(ActionEvent ae) {
        // Non-modal and owned by this dialog.
        new MessageListDialog(this, false);
    }

    // Variables declaration
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel leftButtonPanel;
    private javax.swing.JButton listButton;
    private javax.swing.JTable messagesTable;
    private javax.swing.JPanel notificationsPanel;
    private javax.swing.JButton refreshButton;
    private javax.swing.JPanel rightButtonPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JButton sendMessageButton;
    private javax.swing.JTabbedPane tabbedPane;
    // End of variables declaration

}
