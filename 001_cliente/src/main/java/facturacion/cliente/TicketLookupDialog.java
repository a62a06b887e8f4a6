/*
 * Dialog that turns a sales ticket into a receipt or an invoice. The user types a ticket number or
 * double-clicks a row in the recent-ticket list and picks BOLETA, FACTURA or "según Ticket";
 * lookupTicket then fetches the ticket and opens the matching document dialog. A background thread
 * started by the constructor reloads the list about every 4 seconds. It fetches the data off the
 * event thread and hands the result to the event thread to fill the table. Closing the window sets
 * the volatile closeRequested flag; the worker sees it between pauses, then hides and disposes the
 * dialog and ends.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.NotaVenta;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class TicketLookupDialog extends JDialog implements ActionListener, ItemListener, MouseListener, WindowListener, Runnable {
  public TicketLookupDialog(javax.swing.JFrame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    // The reload thread starts before the window is shown, so the list begins loading at once.
    new Thread(this).start();
    ticketNumberField.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * Each cycle reloads the list and then waits 8 pauses of 500 ms, about 4 seconds in all,
   * checking closeRequested before each pause. A reload that is already running delays that check
   * until it returns.
   */
  public void run() {
    while(true) {
      // RECARGAR DATOS

      reloadTickets();

      ////////

      // ESPERAR UN TIEMPO EN CICLOS DE 0.5 SEG

      for(int i=0; i<8; i++) {
        // COMPROBAR PEDIDO DE CIERRE

        if(closeRequested) {
          this.setVisible(false);
          this.dispose();
          return;
        }

        /////////

        Util.pausa(500);
      }
    }
  }

  /////////////////

  public void reloadTickets() {
    // Runs on the worker thread. The query is made here, and only the table update is posted to
    // the event thread.
    final Informe loadedModel;

    try {
      loadedModel =
        AppContext.DataAccess.listRecentTickets(AppContext.Session, LAST_TICKETS);
    }
    catch(Exception e) {
      // On failure the error is shown and the table keeps its last contents. run tries again on
      // the next cycle, so a lasting failure reports an error about every 4 seconds.
      UtilI.showError(this, e);
      return;
    }

    ////////

    final int[] columnWidths = new int[] {WIDTH_TICKET_NUMBER, WIDTH_CUSTOMER_NAME, WIDTH_TICKET_DATE};

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // ticketTableModel is swapped in on the event thread together with the table fill, so a
        // double-click reads from the same rows that are on screen.
        ticketTableModel = loadedModel;
        UtilI.fillTable(ticketTable, columnWidths, loadedModel);
      }
    });
  }

  /**
   * Places the widgets at absolute positions. The placeholder table model is shown only until the
   * first reload fills the table.
   */
  private void initComponents() {
	  typeGroup = new ButtonGroup();
	  mainPanel = new JPanel();
	  listLabel = new JLabel();
	  documentLabel = new JLabel();
	  ticketNumberField = new JTextField();
	  ticketLabel = new JLabel();
	  ticketScrollPane = new JScrollPane();
	  ticketTable = new JTable();
	  typeOptionsPanel = new JPanel();
	  boletaRadio = new JRadioButton();
	  facturaRadio = new JRadioButton();
	  segunTicketRadio = new JRadioButton();
	  setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	  setTitle("Ingrese N° de Ticket");
	  addWindowListener(this);
	  getContentPane().setLayout(new AbsoluteLayout());

	  mainPanel.setPreferredSize(new Dimension(180, 200));
	  mainPanel.setLayout(new AbsoluteLayout());

	  listLabel.setFont(new Font("Tahoma", 1, 11));
	  listLabel.setText("Documento a emitir :");
	  listLabel.setVerticalAlignment(SwingConstants.TOP);
	  listLabel.setVerticalTextPosition(SwingConstants.TOP);
	  mainPanel.add(listLabel, new AbsoluteConstraints(18, 18, -1, -1));

	  documentLabel.setFont(new Font("Tahoma", 1, 11));
	  documentLabel.setText("Indique N° Ticket :");
	  mainPanel.add(documentLabel, new AbsoluteConstraints(18, 108, -1, -1));

	  ticketNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
	  ticketNumberField.addActionListener(this);
	  mainPanel.add(ticketNumberField, new AbsoluteConstraints(117, 135, 81, -1));

	  ticketLabel.setFont(new Font("Tahoma", 1, 11));
	  ticketLabel.setText("o seleccione de la lista:");
	  mainPanel.add(ticketLabel, new AbsoluteConstraints(18, 171, -1, -1));

	  ticketTable.setModel(new DefaultTableModel(
	      new Object [][] {
	          {null, null, null, null},
	          {null, null, null, null},
	          {null, null, null, null},
	          {null, null, null, null}
	      },
	      new String [] {
	          "Title 1", "Title 2", "Title 3", "Title 4"
	      }
	  ));
	  ticketTable.addMouseListener(this);
	  ticketScrollPane.setViewportView(ticketTable);

	  mainPanel.add(ticketScrollPane, new AbsoluteConstraints(18, 189, 351, 180));

	  typeGroup.add(boletaRadio);
	  boletaRadio.setText("BOLETA");
	  boletaRadio.addItemListener(this);
	  typeOptionsPanel.add(boletaRadio);

	  typeGroup.add(facturaRadio);
	  facturaRadio.setText("FACTURA");
	  facturaRadio.addItemListener(this);
	  typeOptionsPanel.add(facturaRadio);

	  typeGroup.add(segunTicketRadio);
	  segunTicketRadio.setSelected(true);
	  segunTicketRadio.setText("según Ticket");
	  segunTicketRadio.addItemListener(this);
	  typeOptionsPanel.add(segunTicketRadio);

	  mainPanel.add(typeOptionsPanel, new AbsoluteConstraints(9, 54, 360, 36));

	  getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 387, 387));

	  pack();
	}

  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == ticketNumberField) this.onTicketEntered(e);
  }

  public void itemStateChanged(ItemEvent e) {
	  if(e.getSource() == boletaRadio) this.onBoletaSelected(e);
	  else if(e.getSource() == facturaRadio) this.onFacturaSelected(e);
	  else if(e.getSource() == segunTicketRadio) this.onSegunTicketSelected(e);
  }

  public void mouseClicked(MouseEvent e) {
    if(e.getSource() == ticketTable) this.onTicketRowClicked(e);
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
    // Both windowClosing and windowClosed set the flag. It is raised whether the window is closed
    // from its frame or disposed some other way.
    if(e.getSource() == this) this.onWindowClosing(e);
  }

  public void windowClosed(WindowEvent e) {
    if(e.getSource() == this) this.onWindowClosing(e);
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  /////////////////////////

  private void onTicketEntered(ActionEvent e) {
    lookupTicket();
  }

  /**
   * Shared by pressing Enter in the number field and by double-clicking a row.
   */
  private void lookupTicket() {
  	// VALIDAR TICKET

    if(!Validador.esInt(ticketNumberField.getText(), 1)) {
      UtilI.showWarning(this, "Ingrese el N° de Ticket");
      ticketNumberField.requestFocus();
      return;
    }

    int ticketNumber = Integer.parseInt(ticketNumberField.getText());

    /////

    NotaVenta ticket;

    try {
      // Fetched as a TICKET; a null result means no such ticket exists.
      ticket = AppContext.DataAccess.getSalesNote(AppContext.Session, ticketNumber, DocumentTypes.TICKET);
    }
    catch(Exception e) {
      UtilI.showError(this, e);
      return;
    }

    ////////

    if(ticket == null) {
      UtilI.showWarning(this, "NO EXISTE Ticket N°" + ticketNumber);
      return;
    }

    /////

    int emitType;

    // An explicit BOLETA or FACTURA choice overrides the ticket. With "según Ticket" the ticket's
    // own documentType is used; a value of 0 there means it was left unset, so the user must
    // choose.
    if(boletaRadio.isSelected())
      emitType = DocumentTypes.BOLETA;
    else if(facturaRadio.isSelected())
      emitType = DocumentTypes.FACTURA;
    else {
      if(ticket.documentType == 0) {
        UtilI.showMessage(this, "El Ticket NO DICE si se tiene que hacer BOLETA o FACTURA.\nConsulte y marque usted." );
        return;
      }

      emitType = ticket.documentType;
    }

    ///////

    segunTicketRadio.setSelected(true);
    // The form is reset to "según Ticket" with an empty number before the document dialog opens,
    // so each lookup starts from the defaults.
    ticketNumberField.setText("");

    ///////

    if(emitType == DocumentTypes.BOLETA)
      new ReceiptDialog(this, false, emitType, ticket);
    else {
      // Any type other than BOLETA opens InvoiceDialog3 with a new CreditNote built from the
      // ticket number and the TICKET type, not with the fetched ticket. For example, ticket 1234
      // with FACTURA chosen gives CreditNote(1234, TICKET). Both document dialogs open non-modal.
      CreditNote emptyCreditNote = new CreditNote(ticketNumber, DocumentTypes.TICKET);
      new InvoiceDialog3(this, false, emptyCreditNote);
    }
  }

  private void onWindowClosing(WindowEvent e) {
    // Set on the event thread and read by the run loop; volatile makes the write visible to the
    // worker thread.
    this.closeRequested = true;
  }

  private void onBoletaSelected(ItemEvent e) {
    // Item events also fire on deselection, so focus moves only for the radio that became
    // selected.
    if(boletaRadio.isSelected()) ticketNumberField.requestFocus();
  }

  private void onSegunTicketSelected(ItemEvent e) {
    if(segunTicketRadio.isSelected()) ticketNumberField.requestFocus();
  }

  private void onFacturaSelected(ItemEvent e) {
    if(facturaRadio.isSelected()) ticketNumberField.requestFocus();
  }

  private void onTicketRowClicked(MouseEvent e) {
    int selectedIndex = ticketTable.getSelectedRow();

    if(selectedIndex == -1) return;

    ///////

    if(e.getClickCount() == 2) {
      // Single clicks only select a row. A double-click copies column 0 of that row into the
      // number field and runs the same lookup as typing the number. The model stays null until the
      // first reload is posted, so early double-clicks do nothing.
      if(ticketTableModel == null) return;

      long ticketNumber = ticketTableModel.getLong(selectedIndex, 0);

      ticketNumberField.setText("" + ticketNumber);

      lookupTicket();
      return;
    }
  }

  ///////////////

  public volatile boolean closeRequested = false;

  ///////////////

  private Informe ticketTableModel;

  ///////////////

  private ButtonGroup typeGroup;
  private JLabel listLabel;
  private JLabel documentLabel;
  private JLabel ticketLabel;
  private JPanel typeOptionsPanel;
  private JPanel mainPanel;
  private JRadioButton boletaRadio;
  private JRadioButton facturaRadio;
  private JRadioButton segunTicketRadio;
  private JScrollPane ticketScrollPane;
  private JTable ticketTable;
  private JTextField ticketNumberField;

  ///////////////

  private static final int LAST_TICKETS = 40;

  /**
   * Column sizes for the three ticket columns passed to UtilI.fillTable; the three values add up
   * to 100.
   */
  private static final int WIDTH_TICKET_NUMBER = 20;
  private static final int WIDTH_CUSTOMER_NAME = 21;
  private static final int WIDTH_TICKET_DATE = 59;
}
