package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import reutil.Util;
import reutil.UtilI;

public class ReceiptDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener
{
	private int step=0;
	private int editMode;
	private boolean allowSameCompany=false;
	private boolean loaded=false;
	private facturacion.ent.Client client=new facturacion.ent.Client();
	private reutil.Usuario dataSource;
	facturacion.ent.Invoice document;
	private StockAllocator cart=null;
	private boolean busy=false;
	private boolean cancelled=false;
	private facturacion.ent.Quote charge=null;
	private Vector lines=new Vector();
	private facturacion.ent.WorkOrder5 cashierChoice=null;
	private facturacion.ent.AccountingPeriod currentCatalog=null;
	private int indice=0;
	Vector payments=new Vector();
	private BigDecimal change=BigDecimal.ZERO;
	private facturacion.ent.PaymentCondition customer;
	private facturacion.ent.Branch branch;
	private facturacion.ent.Settings config;
	private boolean confirmed=false;
	private facturacion.ent.Order detailItem=null;
	private CreditSituationDialog creditDialog=null;
	private boolean modoEdicion=false;
	private boolean imprimirPendiente=false;
	private boolean closing=false;
	
	public PriceAuthDialog callback=null;
	
	public CreditShortageDialog controller=null;
	private JButton addButton2;
	private JButton btnCheque2;
	private JButton btnDescuentoPorcentaje;
	private JButton btnBuscarSucursal;
	private JCheckBox channelConfirm;
	private JCheckBox chkCondPagoOpcion;
	private JCheckBox chkEmisionOpcion;
	private JCheckBox chargeCheck;
	private JLabel lblFlechaSucursal;
	private JLabel documentTypeLabel;
	private JLabel errorLabel;
	private JPanel changePanel;
	private JRadioButton cashRadio;
	private JRadioButton checkRadio;
	private JRadioButton cardRadio;
	private JRadioButton debitRadio;
	private JRadioButton radioSinTarjeta;
	JTable paymentTable;
	private JTextField channelField;
	private JTextField paymentTypeField;
	JTextField selectedDetailField;
	private JTextField accountField;
	private JTextField customerField;
	private JTextArea areaObservaciones;
	private JTextField clientNameField;
	private JTextField clientCityField;
	private JTextField clientStateField;
	private JTextField bankNameField;
	private JTextField clientZipField;
	private JTextField givenField;
	private JTextField salesmanField;
	private JTextField cardNumberField;
	private JTextField storeField;
	private JTextField totalField;
	private JTextField cashTotalField;
	private JTextField otherTotalField;
	private JTextField amountField;
	private JTextField remainingField;

		
	private void resetForm(boolean autoAccept)
	{
		step=0;
		loaded=false;
		charge=null;
		lines.clear();
		cashierChoice=null;
		closing=false;
		cart=null;
		confirmed=false;
		reutil.Fecha dateValue;
		// The previous document's date carries over to the new document; a fresh DateValue is used
		// only when there is none.
		if(document!=null && document.date!=null) dateValue=document.date; else dateValue=new reutil.Fecha();
		document=new facturacion.ent.Invoice();
		document.documentType=facturacion.ent.DocumentTypes.defaultType;
		document.state=facturacion.ent.Invoice.initialState;
		document.date=dateValue;
		document.copies=1;
		clearForm();
		if(currentCatalog!=null)
		{
			document.periodId=currentCatalog.id;
			salesmanField.setText(currentCatalog+"");
		}
		document.storeId=facturacion.ent.DocumentTypes.currentStore.id;
		storeField.setText(facturacion.ent.DocumentTypes.currentStore.name);
		btnBuscarSucursal.setEnabled(reutil.Permiso.isAllowed(3));
		applyDate(0);
		// Customer, branch and config must be set before a reset; customer.name is read on the
		// next line.
		document.applyDefaults(customer,branch);
		customerField.setText(customer.name);
		if(config.condPagoOff==1) chkCondPagoOpcion.setSelected(false);
		if(config.channelConfirmOff==1) channelConfirm.setSelected(false);
		document.paymentTypeId=config.defaultPaymentType;
		// A failed name lookup is reported, but the reset carries on with the field left as it
		// was.
		try
		{
			String name=facturacion.app.AppContext.DataAccess.getPaymentTypeName(facturacion.app.AppContext.Session,document.paymentTypeId);
			paymentTypeField.setText(name);
		}
		catch(Exception ex)
		{
			UtilI.showError(ReceiptDialog.this,ex);
		}
		documentTypeLabel.setText("");
		
		cardRadio.setEnabled(true);
		radioSinTarjeta.setEnabled(true);
		cashRadio.setEnabled(true);
		debitRadio.setEnabled(true);
		checkRadio.setEnabled(true);
		
		// Replaces the vector rather than clearing it, so any other holder of the old one keeps
		// its contents.
		payments=new Vector();
		change=BigDecimal.ZERO;
		refreshPayments();
		cancelled=false;
		busy=false;
		editMode=3;
		refreshControls();
		clearEntryFields();
		chkEmisionOpcion.setSelected(false);
		// onAccept runs before the resets below, so anything it sets in detailItem, modoEdicion or
		// imprimirPendiente is cleared again.
		if(indice==1 && autoAccept) onAccept((ActionEvent)null);
		
		detailItem=null;
		if(creditDialog!=null && creditDialog.isVisible())
		{
			creditDialog.setVisible(false);
			creditDialog.dispose();
		}
		
		// Mode 0 shows only addButton2 and mode 1 only the other two; any other value hides all
		// three.
		addButton2.setVisible(config.paymentButtonsMode==0);
		btnDescuentoPorcentaje.setVisible(config.paymentButtonsMode==1);
		btnCheque2.setVisible(config.paymentButtonsMode==1);
		
		modoEdicion=false;
		imprimirPendiente=false;
	}

	private void clearEntryFields()
	{
		client=new facturacion.ent.Client();
		cardNumberField.setText("");
		bankNameField.setText("");
		clientZipField.setText("");
		areaObservaciones.setText("");
		dataSource=null;
		clientNameField.setText("");
		accountField.setText("");
		clientCityField.setText("");
		clientStateField.setText("");
		lblFlechaSucursal.setVisible(false);
		errorLabel.setVisible(false);
		chargeCheck.setSelected(false);
		channelField.setText("");
		refreshControls();
	}
	
	private void refreshPayments()
	{
		BigDecimal cashSum=BigDecimal.ZERO;
		BigDecimal otherSum=BigDecimal.ZERO;
		reutil.Informe report=new reutil.Informe();
		report.setColumns(new String[]{"Tipo","Banco (o Cta destino)","Plaza","Cuenta","N\u00b0Doc.(o N\u00b0Oper.)","Fecha Doc.","Monto"});
		// Column 6 is "Monto", the amount.
		report.setNumericColumns(new int[]{6});
		for(int i=0; i<payments.size(); i++)
		{
			facturacion.ent.Payment payment=(facturacion.ent.Payment)payments.get(i);
			// Only type "EF" counts as cash; every other type goes to the other total. Type must
			// be non-null.
			if(payment.type.equals("EF"))
			{
				cashSum=cashSum.add(payment.amount);
			}
			else
			{
				otherSum=otherSum.add(payment.amount);
			}
			Vector row=new Vector();
			row.add(payment.type);
			if(payment.detail!=null)
			{
				// Card payments (TC, TD) name the bank through their account; other types name it
				// directly from the detail's bankId.
				if(payment.type.equals("TC") || payment.type.equals("TD"))
				{
					facturacion.ent.BankAccount bank;
					String name;
					try
					{
						bank=facturacion.app.AppContext.DataAccess.getBankAccount(facturacion.app.AppContext.Session,payment.detail.accountId);
						name=facturacion.app.AppContext.DataAccess.getBankName(facturacion.app.AppContext.Session,bank.bankId);
					}
					catch(Exception ex)
					{
						UtilI.showError(ReceiptDialog.this,ex);
						// Returning here leaves the table and the totals showing what the last
						// complete refresh put there.
						return;
					}
					row.add(name+" - "+bank.description);
				}
				else
				{
					String name;
					try
					{
						name=facturacion.app.AppContext.DataAccess.getBankName(facturacion.app.AppContext.Session,payment.detail.bankId);
					}
					catch(Exception ex)
					{
						UtilI.showError(ReceiptDialog.this,ex);
						return;
					}
					row.add(name);
				}
				row.add(payment.detail.place);
				row.add(payment.detail.accountNumber);
				row.add(payment.detail.documentNumber);
				// A missing document date becomes an empty cell rather than a null one.
				if(payment.detail.documentDate!=null)
				{
					row.add(payment.detail.documentDate);
				}
				else
				{
					row.add("");
				}
			}
			else
			{
				row.add("");
				row.add("");
				row.add("");
				row.add("");
				row.add("");
			}
			row.add(payment.amount);
			report.addRow(row);
		}
		// One width per column, in header order.
		int widths[]={6,26,13,13,16,13,13};
		UtilI.fillTable(paymentTable,widths,report);
		
		// change is only shown for a single cash payment
		if(change.compareTo(BigDecimal.ZERO)!=0 && (payments.size()!=1 || cashSum.compareTo(BigDecimal.ZERO)==0))
		{
			change=BigDecimal.ZERO;
		}
		if(change.compareTo(BigDecimal.ZERO)!=0)
		{
			changePanel.setVisible(true);
			givenField.setText(Util.format(change));
			// Remaining is change minus the cash total; a change of 100 with 80 in cash shows 20.
			remainingField.setText(Util.format(change.subtract(cashSum)));
		}
		else
		{
			changePanel.setVisible(false);
		}
		cashTotalField.setText(Util.format(cashSum));
		otherTotalField.setText(Util.format(otherSum));
		totalField.setText(Util.format(cashSum.add(otherSum)));
	}
	
	final void showSelectedDetail()
	{
		int i=paymentTable.getSelectedRow();
		if(i==-1)
		{
			selectedDetailField.setText("");
		}
		else
		{
			// Table row i maps to payments element i because refreshPayments adds one row per
			// payment in order.
			selectedDetailField.setText(((facturacion.ent.Payment)payments.get(i)).detailText);
		}
	}
	
}
