/*
 * Dialog that marks an invoice as null in one of two ways, chosen with the Nueva/Existente radios.
 * For an existing invoice, registerInvoice looks it up by number and selected document type and
 * refuses if it is missing, already annulled, not permitted, or paid together with other
 * documents; otherwise it asks for confirmation and annuls it. For a new invoice it records a null
 * invoice using the issue date and branch from the extra-data panel. The constructor builds the
 * form, preselects the catalog's default document type and shows the window. Every radio and
 * button event goes through two dispatcher methods to small handlers.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Payment;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialogo que permite al usuario registrar una factura como nula (anulada).
 */
public class NullInvoiceDialog extends JDialog implements ActionListener, ItemListener
{
	/** Fecha de emisión del documento. */
	private Fecha issueDate = null;
	/** Sucursal en donde se emitió el documento. */
	private Sucursal branch = null;
	private JButton issueDateButton;
	private ButtonGroup existenceGroup;
	private ButtonGroup typeGroup;
	private JButton registerButton;
	private JButton branchButton;
	private JLabel invoiceNumberLabel;
	private JLabel issueDateLabel;
	private JLabel typeLabel;
	private JLabel branchLabel;
	private JLabel existenceStepLabel;
	private JLabel identifyStepLabel;
	private JLabel extraDataLabel;
	/**
	 * Holds the issue date and branch controls; updateLayout shows it only while Nueva is
	 * selected.
	 */
	private JPanel extraDataPanel;
	private JPanel mainPanel;
	private JRadioButton withIvaRadio;
	private JRadioButton electronicIvaRadio;
	private JRadioButton exemptRadio;
	private JRadioButton electronicExemptRadio;
	private JRadioButton existingRadio;
	private JRadioButton exportRadio;
	private JRadioButton electronicExportRadio;
	private JRadioButton newRadio;
	private JTextField issueDateField;
	private JTextField invoiceNumberField;
	private JTextField branchField;
	
	/** Creates new form NullInvoiceDialog */
	public NullInvoiceDialog(java.awt.Frame parent, boolean modal)
	{
		super(parent, modal);
		
		buildUi();
		
		// The export radios stay in the type group but are hidden when export is disabled in the
		// application context.
		if(!AppContext.exportEnabled)
		{
			exportRadio.setVisible(false);
			electronicExportRadio.setVisible(false);
		}
		
		// Defaults used only by the new-invoice path: a freshly built Fecha and the default
		// branch, both changeable through the "..." buttons.
		issueDate = new Fecha();
		issueDateField.setText("" + issueDate);
		branch = DocumentTypes.defaultBranch;
		branchField.setText(branch.nombre);
		
		// Fallback that the catalog lookup overwrites; if the lookup fails, the dialog is disposed
		// before it is shown, so this value never reaches the radios.
		int tipoFactura = DocumentTypes.INVOICE_IVA;
		
		try
		{
			tipoFactura = AppContext.CatalogService.getDefaultDocumentType(AppContext.Session);
		}
		
		catch(Exception e)
		{
			UtilI.showError(NullInvoiceDialog.this, e);
			this.dispose();
			return;
		}
		
		// Maps the default type to a radio; any value not matched by the first five checks selects
		// the electronic export radio.
		if(tipoFactura == DocumentTypes.INVOICE_IVA)
			withIvaRadio.setSelected(true);
		
		else
			if(tipoFactura == DocumentTypes.INVOICE_EXEMPT)
				exemptRadio.setSelected(true);
			
			else
				if(tipoFactura == DocumentTypes.INVOICE_IVA_ELECTRONIC)
					electronicIvaRadio.setSelected(true);
				
				else
					if(tipoFactura == DocumentTypes.INVOICE_EXEMPT_ELECTRONIC)
						electronicExemptRadio.setSelected(true);
					
					else
						if(tipoFactura == DocumentTypes.INVOICE_EXPORT)
							exportRadio.setSelected(true);
						
						else
							electronicExportRadio.setSelected(true);
		
		// Needed because buildUi leaves the register button at the Nueva position while Existente
		// is preselected; this call hides the extra panel and shrinks the dialog.
		updateLayout();
		invoiceNumberField.requestFocus();
		UtilI.showWindow(this);
	}
	
	/** Recoloca los componentes del formulario según si la factura es nueva o existente. */
	private void updateLayout()
	{
		// The two button positions differ by 126, the same as the two heights (378 − 252 = 450 −
		// 324), so the button keeps its distance from the bottom edge. At y 378 it sits below the
		// extra panel, which spans y 261 to 360.
		extraDataPanel.setVisible(newRadio.isSelected());
		
		if(newRadio.isSelected())
		{
			// Under AbsoluteLayout the position comes from the constraints given to add, so
			// re-adding with new constraints is what moves the button.
			mainPanel.remove(registerButton);
			mainPanel.add(registerButton, new AbsoluteConstraints(153, 378, -1, -1));
			setSize(getWidth(), 450);
		}
		
		else
		{
			mainPanel.remove(registerButton);
			mainPanel.add(registerButton, new AbsoluteConstraints(153, 252, -1, -1));
			setSize(getWidth(), 324);
		}
	}
	
	/**
	 * Creates every control at fixed AbsoluteLayout coordinates and registers the dialog itself as
	 * action and item listener. The selections made here (Con IVA, Existente) are provisional: the
	 * constructor replaces the type and then calls updateLayout.
	 */
	private void buildUi()
	{
		typeGroup = new ButtonGroup();
		existenceGroup = new ButtonGroup();
		mainPanel = new JPanel();
		invoiceNumberLabel = new JLabel();
		invoiceNumberField = new JTextField();
		registerButton = new JButton();
		typeLabel = new JLabel();
		withIvaRadio = new JRadioButton();
		exemptRadio = new JRadioButton();
		electronicIvaRadio = new JRadioButton();
		electronicExemptRadio = new JRadioButton();
		identifyStepLabel = new JLabel();
		existenceStepLabel = new JLabel();
		newRadio = new JRadioButton();
		existingRadio = new JRadioButton();
		extraDataPanel = new JPanel();
		branchLabel = new JLabel();
		branchField = new JTextField();
		branchButton = new JButton();
		issueDateButton = new JButton();
		issueDateField = new JTextField();
		issueDateLabel = new JLabel();
		extraDataLabel = new JLabel();
		electronicExportRadio = new JRadioButton();
		exportRadio = new JRadioButton();
		
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Registro de Factura Nula");
		getContentPane().setLayout(new AbsoluteLayout());
		mainPanel.setLayout(new AbsoluteLayout());
		invoiceNumberLabel.setText("Número Factura");
		mainPanel.add(invoiceNumberLabel, new AbsoluteConstraints(45, 225, -1, -1));
		
		invoiceNumberField.setHorizontalAlignment(JTextField.RIGHT);
		// Pressing Enter in the number field fires an action event that actionPerformed routes to
		// onNumberEntered.
		invoiceNumberField.addActionListener(this);
		mainPanel.add(invoiceNumberField, new AbsoluteConstraints(144, 225, 90, -1));
		registerButton.setText("Registrar");
		registerButton.addActionListener(this);
		mainPanel.add(registerButton, new AbsoluteConstraints(153, 378, -1, -1));
		typeLabel.setText("Tipo Documento");
		mainPanel.add(typeLabel, new AbsoluteConstraints(45, 108, -1, -1));
		typeGroup.add(withIvaRadio);
		withIvaRadio.setSelected(true);
		withIvaRadio.setText("Con IVA");
		withIvaRadio.addItemListener(this);
		mainPanel.add(withIvaRadio, new AbsoluteConstraints(72, 135, -1, -1));
		typeGroup.add(exemptRadio);
		exemptRadio.setText("Exenta");
		exemptRadio.addItemListener(this);
		mainPanel.add(exemptRadio, new AbsoluteConstraints(207, 135, -1, -1));
		typeGroup.add(electronicIvaRadio);
		electronicIvaRadio.setText("Con IVA Elect.");
		electronicIvaRadio.addItemListener(this);
		mainPanel.add(electronicIvaRadio, new AbsoluteConstraints(81, 162, -1, -1));
		typeGroup.add(electronicExemptRadio);
		electronicExemptRadio.setText("Exenta Elect.");
		electronicExemptRadio.addItemListener(this);
		mainPanel.add(electronicExemptRadio, new AbsoluteConstraints(216, 162, -1, -1));
		identifyStepLabel.setForeground(new java.awt.Color(0, 0, 255));
		identifyStepLabel.setText("2.- IDENTIFÍQUELA:");
		mainPanel.add(identifyStepLabel, new AbsoluteConstraints(18, 81, -1, -1));
		existenceStepLabel.setForeground(new java.awt.Color(0, 0, 255));
		existenceStepLabel.setText("1.- Es NUEVA o EXISTENTE?");
		mainPanel.add(existenceStepLabel, new AbsoluteConstraints(18, 18, -1, -1));
		existenceGroup.add(newRadio);
		newRadio.setText("Nueva");
		newRadio.addItemListener(this);
		mainPanel.add(newRadio, new AbsoluteConstraints(108, 45, -1, -1));
		existenceGroup.add(existingRadio);
		existingRadio.setSelected(true);
		existingRadio.setText("Existente");
		existingRadio.addItemListener(this);
		mainPanel.add(existingRadio, new AbsoluteConstraints(180, 45, -1, -1));
		extraDataPanel.setLayout(new AbsoluteLayout());
		branchLabel.setText("Sucursal");
		extraDataPanel.add(branchLabel, new AbsoluteConstraints(36, 63, -1, -1));
		
		// Read-only: the branch changes only through its "..." button, which keeps the text and
		// the branch field in step.
		branchField.setEditable(false);
		extraDataPanel.add(branchField, new AbsoluteConstraints(135, 63, 162, -1));
		branchButton.setText("...");
		branchButton.addActionListener(this);
		extraDataPanel.add(branchButton, new AbsoluteConstraints(297, 63, -1, -1));
		issueDateButton.setText("...");
		issueDateButton.addActionListener(this);
		extraDataPanel.add(issueDateButton, new AbsoluteConstraints(225, 36, -1, -1));
		
		// Read-only for the same reason: issueDate changes only through the date picker.
		issueDateField.setEditable(false);
		issueDateField.setHorizontalAlignment(JTextField.RIGHT);
		extraDataPanel.add(issueDateField, new AbsoluteConstraints(135, 36, 90, -1));
		issueDateLabel.setText("Fecha Emisión");
		extraDataPanel.add(issueDateLabel, new AbsoluteConstraints(36, 36, -1, -1));
		extraDataLabel.setForeground(new java.awt.Color(0, 0, 255));
		extraDataLabel.setText("3.- INDIQUE MÁS DATOS");
		extraDataPanel.add(extraDataLabel, new AbsoluteConstraints(9, 0, -1, -1));
		mainPanel.add(extraDataPanel, new AbsoluteConstraints(9, 261, 351, 99));
		typeGroup.add(exportRadio);
		exportRadio.setText("Exportación");
		exportRadio.addItemListener(this);
		mainPanel.add(exportRadio, new AbsoluteConstraints(90, 189, -1, -1));
		typeGroup.add(electronicExportRadio);
		electronicExportRadio.setText("Exportación Elect.");
		electronicExportRadio.addItemListener(this);
		mainPanel.add(electronicExportRadio, new AbsoluteConstraints(225, 189, -1, -1));
		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 387, 414));
		
		pack();
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		// Dispatches by event source; an event from any other source does nothing.
		if(evt.getSource() == invoiceNumberField)
			onNumberEntered(evt);
		
		else
			if(evt.getSource() == registerButton)
				onRegisterClicked(evt);
			
			else
				if(evt.getSource() == branchButton)
					chooseBranch(evt);
				
				else
					if(evt.getSource() == issueDateButton)
						chooseIssueDate(evt);
	}
	
	/**
	 * Switching a radio in a group fires one event for the button deselected and one for the
	 * button selected, which is why each handler checks isSelected before acting.
	 */
	public void itemStateChanged(ItemEvent evt)
	{
		if(evt.getSource() == withIvaRadio)
			onWithIvaItem(evt);
		
		else
			if(evt.getSource() == exemptRadio)
				onExemptItem(evt);
			
			else
				if(evt.getSource() == electronicIvaRadio)
					onElectronicIvaItem(evt);
				
				else
					if(evt.getSource() == electronicExemptRadio)
						onElectronicExemptItem(evt);
					
					else
						if(evt.getSource() == newRadio)
							onNewSelected(evt);
						
						else
							if(evt.getSource() == existingRadio)
								onExistingSelected(evt);
							
							else
								if(evt.getSource() == exportRadio)
									onExportItem(evt);
								
								else
									if(evt.getSource() == electronicExportRadio)
										onElectronicExportItem(evt);
	}
	
	private void onExemptItem(ItemEvent arg)
	{
		if(exemptRadio.isSelected())
			invoiceNumberField.requestFocus();
	}
	
	private void onWithIvaItem(ItemEvent arg)
	{
		if(withIvaRadio.isSelected())
			invoiceNumberField.requestFocus();
	}
	
	/**
	 * For a new invoice, Enter continues to the issue date picker instead of registering;
	 * chooseIssueDate then moves focus to Registrar. The argument is unused, hence the null.
	 */
	private void onNumberEntered(ActionEvent arg)
	{
		if(newRadio.isSelected())
			chooseIssueDate((ActionEvent)null);
		
		else
			registerInvoice();
	}
	
	private void onRegisterClicked(ActionEvent arg)
	{
		registerInvoice();
	}
	
	/**
	 * Validates the number, derives the document type from the type radios, and then either annuls
	 * an existing invoice or records a new null one. Every failure shows a message and returns, so
	 * the success message at the end is reached only after the data call completes without an
	 * exception.
	 */
	private void registerInvoice()
	{
		if(invoiceNumberField.getText().length() == 0)
		{
			UtilI.showWarning(this, "Ingrese el NÚMERO de la factura.");
			invoiceNumberField.requestFocus();
			return;
		}
		
		// Input that Validador.esInt rejects gets a warning here rather than being passed to
		// parseInt.
		if(!Validador.esInt(invoiceNumberField.getText(), 1))
		{
			UtilI.showWarning(this, "Ingrese el NÚMERO correcto de la factura.");
			invoiceNumberField.requestFocus();
			return;
		}
		
		int invoiceNumber = Integer.parseInt(invoiceNumberField.getText());
		// Con IVA has no branch of its own: it is the value kept when none of the other five
		// radios is selected.
		int documentType = DocumentTypes.INVOICE_IVA;
		
		if(exemptRadio.isSelected())
			documentType = DocumentTypes.INVOICE_EXEMPT;
		
		else if(electronicIvaRadio.isSelected())
			documentType = DocumentTypes.INVOICE_IVA_ELECTRONIC;
		
		else if(electronicExemptRadio.isSelected())
			documentType = DocumentTypes.INVOICE_EXEMPT_ELECTRONIC;
		
		else if(exportRadio.isSelected())
			documentType = DocumentTypes.INVOICE_EXPORT;
		
		else if(electronicExportRadio.isSelected())
			documentType = DocumentTypes.INVOICE_EXPORT_ELECTRONIC;
		
		if(!newRadio.isSelected())
		{
			// Keeps its initial -1 when the invoice has no positive paidAmount, because the status
			// lookup below runs only in that case.
			int paymentType = -1;
			
			try
			{
				// The number is widened to long for the lookup; a null result means no invoice
				// with that number and type exists.
				Invoice invoice = AppContext.DataAccess.findInvoice(AppContext.Session, (long)invoiceNumber, documentType);
				
				if(invoice == null)
				{
					UtilI.showWarning(this, "NO EXISTE " +DocumentTypes.getName(documentType) + " N°" + invoiceNumber + " registrada.");
					return;
				}
				
				// anulada equal to 1 marks an invoice that is already annulled, and annulling it
				// again is refused.
				if(invoice.anulada == 1)
				{
					UtilI.showWarning(this, "La " +DocumentTypes.getName(documentType) + " N° " + invoiceNumber + " YA está ANULADA.");
					return;
				}
				
				// Permission 100 alone is enough. Otherwise 101 is required and the invoice's date
				// must be today.
				if(!Permiso.ok(100) && !(Permiso.ok(101) && invoice.date.esHoy()))
				{
					UtilI.showWarning(this, "No tiene permiso para anular la " +DocumentTypes.getName(documentType) + " N° " + invoiceNumber);
					return;
				}
				
				//Se verifica si la factura tiene pagos asociados...
				if(invoice.paidAmount.compareTo(BigDecimal.ZERO) > 0)
				
					try
					{
						// Has its own try/catch: a failed status query shows the error and stops
						// the annulment without reaching the outer handler.
						paymentType = AppContext.CatalogService.getPaymentStatus(AppContext.Session, invoice.id);
					}
					
					catch(Exception e)
					{
						UtilI.showError(NullInvoiceDialog.this, e);
						return;
					}
				
				// An invoice whose payment also covers other documents cannot be annulled from
				// this dialog.
				if(paymentType == Payment.MULTI_DOCUMENT_PAYMENT)
				{
					UtilI.showWarning(this, "No se puede anular la factura porque registra un PAGO que también abarca otros documentos.");
					return;
				}
				
				// The client name is fetched only for the confirmation text.
				String clientName = AppContext.DataAccess.getClientName(AppContext.Session, invoice.clientId);
				
				// With a single-document payment the confirmation warns that those payments are
				// deleted as well; otherwise a plain confirmation is shown. Both show type,
				// formatted number, date, total and client, and answering no returns with nothing
				// changed.
				if(paymentType == Payment.SINGLE_DOCUMENT_PAYMENT)
				{
					if(!UtilI.confirm(this, "Está seguro de ANULAR esta factura?\n\nLa factura REGISTRA PAGOS y éstos también se eliminarán!\n\nConfirme también que haya seleccionado la factura correcta:\n\n" +
													DocumentTypes.getName(documentType) + " N° " + Util.getCifraConPuntos((long)invoiceNumber) + "\n" +
													"Fecha  : " + invoice.date + "\n" +
													"Monto  : $ " + Util.getCifraConPuntos(invoice.totals.total) + "\n" +
													"Cliente : " + clientName))
						return;
				}
				
				else
					if(!UtilI.confirm(this, 	"Está seguro de ANULAR esta factura?\n\n" +
										"Confirme también que haya seleccionado la factura correcta:\n\n" +
										DocumentTypes.getName(documentType) + " N° " + Util.getCifraConPuntos((long)invoiceNumber) + "\n" +
										"Fecha  : " + invoice.date + "\n" +
										"Monto  : $ " + Util.getCifraConPuntos(invoice.totals.total) + "\n" +
										"Cliente : " + clientName))
						return;
				
				//Se anula la factura y se elimina los pagos del mismo grupo.
				AppContext.DataAccess.annulInvoice(AppContext.Session, invoiceNumber, documentType, -1);
			}
			
			catch(Exception e)
			{
				// Any exception from the lookups or the annulment ends the attempt here, without
				// the success message.
				UtilI.showError(NullInvoiceDialog.this, e);
				return;
			}
		}
		
		else
			try
			{
				// No lookup or permission check is made on this path; the number and type are sent
				// along with the chosen issue date and branch id.
				AppContext.DataAccess.registerNullInvoice(AppContext.Session, invoiceNumber, documentType, issueDate, branch.id, -1);
			}
			
			catch(Exception e)
			{
				UtilI.showError(NullInvoiceDialog.this, e);
				return;
			}
		
		// Clearing and refocusing the number field lets the next invoice be entered without
		// reopening the dialog.
		UtilI.showMessage(this, "Se ha registrado la " +DocumentTypes.getName(documentType) + " N°" + invoiceNumber + " como NULA.");
		invoiceNumberField.setText("");
		invoiceNumberField.requestFocus();
	}
	
	private void onElectronicIvaItem(ItemEvent arg)
	{
		if(electronicIvaRadio.isSelected())
			invoiceNumberField.requestFocus();
	}
	
	private void onElectronicExemptItem(ItemEvent arg)
	{
		if(electronicExemptRadio.isSelected())
			invoiceNumberField.requestFocus();
	}
	
	/**
	 * Only the newly selected existence radio reorganizes the form; the deselection event for the
	 * other radio does nothing.
	 */
	private void onNewSelected(ItemEvent arg)
	{
		if(newRadio.isSelected())
		{
			updateLayout();
			invoiceNumberField.requestFocus();
		}
	}
	
	private void onExistingSelected(ItemEvent arg)
	{
		if(existingRadio.isSelected())
		{
			updateLayout();
			invoiceNumberField.requestFocus();
		}
	}
	
	private void chooseBranch(ActionEvent arg)
	{
		// The branch dialog is modal, so when it returns the choice is already made; null means
		// cancelled, and the previous branch is kept.
		SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
		
		if(dialog.obtenerSucursal() == null)
			return;
		
		branch = (Sucursal)dialog.obtenerSucursal();
		branchField.setText(branch.nombre);
	}
	
	private void chooseIssueDate(ActionEvent arg)
	{
		// Seeded with the current issue date; a null result means the picker was cancelled, and
		// the date stays as it was.
		VObtFecha dialog = new VObtFecha(this, true, issueDate);
		
		if(dialog.get() == null)
			return;
		
		issueDate = dialog.get();
		issueDateField.setText("" + issueDate);
		// Focus moves to Registrar because the date is the last input needed before registering a
		// new invoice.
		registerButton.requestFocus();
	}
	
	private void onExportItem(ItemEvent arg)
	{
		if(exportRadio.isSelected())
			invoiceNumberField.requestFocus();
	}
	
	private void onElectronicExportItem(ItemEvent arg)
	{
		if(electronicExportRadio.isSelected())
			invoiceNumberField.requestFocus();
	}
}
