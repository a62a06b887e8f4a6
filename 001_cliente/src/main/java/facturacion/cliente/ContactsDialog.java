/*
 * A dialog that lists contacts on demand: the Consultar button fetches a report from the report
 * service into the listing field, fills the main and side tables from it, and only then enables
 * export and the e-mail list. Export and e-mail copy both read that listing and run only once it
 * is set, because refreshButtons keeps their buttons disabled while it is null. Double-clicking a
 * row opens that contact in a separate dialog, using an id carried in the listing's extra data.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.Informe;
import reutil.UtilI;

public class ContactsDialog extends
                JDialog
                implements
                ActionListener,
                KeyListener,
                MouseListener
{

				public ContactsDialog(JFrame jframe, boolean flag)
				{
								// The flag goes straight to JDialog as its modality. The
								// components must exist before refreshButtons touches them, and
								// the window is shown last, with the buttons already in their
								// initial state.
								super(jframe, flag);
								buildComponents();
								refreshButtons();
								UtilI.showWindow(this);
				}

				/**
				 * Export and e-mail copy read listing without a null check, so this is what keeps
				 * them from running before the first successful query.
				 */
				private void refreshButtons()
				{
								exportButton.setEnabled(listing != null);
								emailButton.setEnabled(listing != null);
				}

				private void buildComponents()
				{
								mainPanel = new JPanel();
								optionsPanel = new JPanel();
								sideScroll = new JScrollPane();
								sideTable = new JTable();
								westPanel = new JPanel();
								buttonPanel = new JPanel();
								consultButton = new JButton();
								exportButton = new JButton();
								emailButton = new JButton();
								includeInactiveCheck = new JCheckBox();
								contactsPanel = new JPanel();
								contactsScroll = new JScrollPane();
								contactsTable = new JTable();
								setDefaultCloseOperation(2);
								setTitle("Listado de Contactos");
								mainPanel.setPreferredSize(new Dimension(770, 510));
								mainPanel.setLayout(new BorderLayout());
								optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
								optionsPanel.setPreferredSize(new Dimension(484, 151));
								optionsPanel.setLayout(new BorderLayout());
								sideScroll.setPreferredSize(new Dimension(235, 402));
								sideTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
								sideScroll.setViewportView(sideTable);
								optionsPanel.add(sideScroll, "East");
								westPanel.setLayout(new AbsoluteLayout());
								buttonPanel.setLayout(new FlowLayout(0, 5, 4));
								consultButton.setText("Consultar");
								consultButton.addActionListener(this);
								buttonPanel.add(consultButton);
								exportButton.setText("Exportar");
								exportButton.addActionListener(this);
								buttonPanel.add(exportButton);
								emailButton.setText("Lista de E-Mails...");
								emailButton.addActionListener(this);
								buttonPanel.add(emailButton);
								westPanel.add(buttonPanel, new AbsoluteConstraints(0, 90, 468, 27));
								includeInactiveCheck.setText("Incluir Inactivos");
								westPanel.add(includeInactiveCheck, new AbsoluteConstraints(9, 36, -1, -1));
								optionsPanel.add(westPanel, "West");
								mainPanel.add(optionsPanel, "North");
								contactsPanel.setBorder(BorderFactory.createTitledBorder(null, "Contactos", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
								contactsPanel.setLayout(new BorderLayout());
								contactsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
								// The key and mouse listeners go on the contacts table only, and
								// the handlers below check the event source against it.
								contactsTable.addKeyListener(this);
								contactsTable.addMouseListener(this);
								contactsScroll.setViewportView(contactsTable);
								contactsPanel.add(contactsScroll, "Center");
								mainPanel.add(contactsPanel, "Center");
								getContentPane().add(mainPanel, "Center");
								pack();
				}

				public void actionPerformed(ActionEvent actionevent)
				{
								if(actionevent.getSource() == consultButton)
												queryContacts(actionevent);
								else
								if(actionevent.getSource() == exportButton)
												exportReport(actionevent);
								else
								if(actionevent.getSource() == emailButton)
												copyEmails(actionevent);
				}

				public void keyPressed(KeyEvent keyevent)
				{
				}

				public void keyReleased(KeyEvent keyevent)
				{
								// Releasing a key in the table just re-evaluates the button state,
								// which depends only on whether a listing is loaded.
								if(keyevent.getSource() == contactsTable)
												refreshOnKey(keyevent);
				}

				public void keyTyped(KeyEvent keyevent)
				{
				}

				public void mouseClicked(MouseEvent mouseevent)
				{
								if(mouseevent.getSource() == contactsTable)
												openContactOnDoubleClick(mouseevent);
				}

				public void mouseEntered(MouseEvent mouseevent)
				{
				}

				public void mouseExited(MouseEvent mouseevent)
				{
				}

				public void mousePressed(MouseEvent mouseevent)
				{
				}

				public void mouseReleased(MouseEvent mouseevent)
				{
				}

				private void copyEmails(ActionEvent actionevent)
				{
								// Builds a comma-separated string from column 4 of every listing
								// row, skipping empty cells so no doubled separators appear; for
								// example, cells "A", "", "B" give "A, B". With no rows, or none
								// filled, an empty string is copied.
								String s = "";
								for(int i = 0; i < listing.size(); i++)
								{
												String s1 = "" + listing.get(i, 4);
												if(s1.length() == 0)
																continue;
												if(s.length() == 0)
																s += s1;
												else
																s = s + ", " + s1;
								}

								try
								{
												UtilI.copyToClipboard(s);
								}
								catch(Exception exception)
								{
												// clipboard unavailable: show the list so it can be copied by hand
												UtilI.showTextDialog(this, "E-mails de Contactos", s);
												// Returning here skips the success message, since
												// nothing reached the clipboard.
												return;
								}
								UtilI.showMessage(this, "Los e-mails han sido copiados al portapapeles.");
				}

				private void openContactOnDoubleClick(MouseEvent mouseevent)
				{
								// Only an exact double click opens a contact; single and triple
								// clicks fall through.
								if(mouseevent.getClickCount() != 2)
												return;
								int i = contactsTable.getSelectedRow();
								if(i == -1)
								{
												return;
								} else
								{
												// The selected table row index is used directly as
												// the listing row, so the table rows must stay in
												// listing order; the extra "id" value is cast to
												// Integer.
												new ContactDialog(this, false, ((Integer)listing.getExtra(i, "id")).intValue(), false);
												return;
								}
				}

				private void refreshOnKey(KeyEvent keyevent)
				{
								refreshButtons();
				}

				private void exportReport(ActionEvent actionevent)
				{
								try
								{
												// Reached only when listing is set; exportar
												// receives this dialog as its parent and a fixed
												// file name.
												listing.exportar(this, "Informe_ListadoContactos.html");
								}
								catch(Exception exception)
								{
												UtilI.showError(this, exception);
												return;
								}
				}

				private void queryContacts(ActionEvent actionevent)
				{
								try
								{
												// If the call throws, listing keeps its previous
												// value and the tables stay as they were, so an
												// earlier result can still be exported.
												listing = AppContext.ReportService.listContacts(AppContext.Session, 0, includeInactiveCheck.isSelected());
								}
								catch(Exception exception1)
								{
												UtilI.showError(this, exception1);
												return;
								}
								// One int per column of the contacts listing is handed to
								// fillTable with it; the side table gets two values for the totals
								// report.
								int ai[] = {50, 11, 11, 11, 17};
								UtilI.fillTable(contactsTable, ai, listing);
								int ai1[] = {60, 40};
								UtilI.fillTable(sideTable, ai1, listing.getInfTotales());
								refreshButtons();
				}

				/**
				 * Set only by queryContacts; null until the first query succeeds.
				 */
				private Informe listing;
				private JButton consultButton;
				private JButton exportButton;
				private JButton emailButton;
				private JCheckBox includeInactiveCheck;
				private JPanel mainPanel;
				private JPanel optionsPanel;
				private JPanel contactsPanel;
				private JPanel westPanel;
				private JPanel buttonPanel;
				private JScrollPane sideScroll;
				private JScrollPane contactsScroll;
				private JTable contactsTable;
				private JTable sideTable;
}
