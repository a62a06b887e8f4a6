/*
 * Modal prompt that resolves an invoice number and type to a single document. The typed number and
 * ticked type go to findDocumentsByNumber. No match is reported, and one match is taken directly.
 * Several matches open a supplier picker, whose chosen id becomes the serie passed to
 * findDocumentId to fetch the document's code. Results are read through the getters or
 * getComprobante, and stay -1, or null, when the user cancels, closes or a lookup fails.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Supplier2;
import reutil.UtilI;

public class FacturaDialog extends JDialog implements ActionListener, ItemListener, WindowListener
{
	/**
	 * These stay -1 until aceptar resolves a document. tipo, numero and serie are reset to -1 if
	 * the final code lookup throws.
	 */
	private int tipo;
	private long numero;
	/**
	 * Holds either the matched record's serie or, when several invoices share the number, the id
	 * of the chosen supplier.
	 */
	private int serie;
	private int codigo;

	public FacturaDialog(JDialog parent, boolean modal)
	{
		super(parent,modal);

		this.tipo = -1;
		this.numero = -1;
		this.serie = -1;
		this.codigo = -1;

		construirComponentes();
		this.campoNumero.requestFocus();
		UtilI.showWindow(this);
	}

	/** Este método es llamado desde el constructor. */
	private void construirComponentes()
	{//GEN-BEGIN:initComponents
		grupoTipo = new javax.swing.ButtonGroup();
		panel = new javax.swing.JPanel();
		etiquetaTipo = new javax.swing.JLabel();
		botonAceptar = new javax.swing.JButton();
		etiquetaNumero = new javax.swing.JLabel();
		botonCancelar = new javax.swing.JButton();
		radioConIva = new javax.swing.JRadioButton();
		radioExenta = new javax.swing.JRadioButton();
		campoNumero = new javax.swing.JTextField();
		radioConIvaElec = new javax.swing.JRadioButton();
		radioExentaElec = new javax.swing.JRadioButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Ingrese N\u00b0 de la Factura");
		addWindowListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		panel.setPreferredSize(new java.awt.Dimension(180, 200));
		panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		etiquetaTipo.setText("TIPO de documento :");
		etiquetaTipo.setVerticalAlignment(1);
		etiquetaTipo.setVerticalTextPosition(1);
		panel.add(etiquetaTipo, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

		botonAceptar.setText("Aceptar");
		botonAceptar.addActionListener(this);

		panel.add(botonAceptar, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 171, -1, -1));

		etiquetaNumero.setText("N\u00famero :");
		panel.add(etiquetaNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

		botonCancelar.setText("Cancelar");
		botonCancelar.addActionListener(this);

		panel.add(botonCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 171, -1, -1));

		grupoTipo.add(radioConIva);
		radioConIva.setText("CON IVA");
		radioConIva.addItemListener(this);

		panel.add(radioConIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 54, -1, -1));

		grupoTipo.add(radioExenta);
		radioExenta.setText("EXENTA");
		radioExenta.addItemListener(this);

		panel.add(radioExenta, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 81, -1, -1));

		campoNumero.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		campoNumero.addActionListener(this);

		panel.add(campoNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 135, 81, -1));

		grupoTipo.add(radioConIvaElec);
		// radioConIvaElec starts ticked, so an untouched dialog searches for facturaConIvaElec.
		radioConIvaElec.setSelected(true);
		radioConIvaElec.setText("CON IVA Electr\u00f3nica");
		radioConIvaElec.addItemListener(this);

		panel.add(radioConIvaElec, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, -1, -1));

		grupoTipo.add(radioExentaElec);
		radioExentaElec.setText("EXENTA Electr\u00f3nica");
		radioExentaElec.addItemListener(this);

		panel.add(radioExentaElec, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 81, -1, -1));

		getContentPane().add(panel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 279, 207));

		pack();
	}//GEN-END:initComponents

	/**
	 * Invocado cuando se produce un evento de accion
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Enter in campoNumero goes through enviar to the same aceptar path as the Aceptar button.
		if (evt.getSource() == botonAceptar)
			aceptar(evt);
		else if (evt.getSource() == botonCancelar)
			cancelar(evt);
		else if (evt.getSource() == campoNumero)
			enviar(evt);
	}

	/**
	 * Invocado cuando se rechequea un item
	 */
	public void itemStateChanged(ItemEvent evt)
	{
		// Each radio moves focus back to the number field only when it becomes selected.
		if (evt.getSource() == radioConIva)
			enfocarSiConIva(evt);
		else if (evt.getSource() == radioExenta)
			enfocarSiExenta(evt);
		else if (evt.getSource() == radioConIvaElec)
			enfocarSiConIvaElec(evt);
		else if (evt.getSource() == radioExentaElec)
			enfocarSiExentaElec(evt);
	}

	/**
	 * WindowListener
	 */
	public void windowActivated(WindowEvent evt){}

	public void windowClosed(WindowEvent evt){}

	public void windowClosing(WindowEvent evt)
	{
		if (evt.getSource() == this)
			alCerrar(evt);
	}

	public void windowDeactivated(WindowEvent evt){}

	public void windowDeiconified(WindowEvent evt){}

	public void windowIconified(WindowEvent evt){}

	public void windowOpened(WindowEvent evt){}

	private void enfocarSiExentaElec(ItemEvent evt)
	{
		if (radioExentaElec.isSelected())
			campoNumero.requestFocus();
	}

	private void enfocarSiConIvaElec(ItemEvent evt)
	{
		if (radioConIvaElec.isSelected())
			campoNumero.requestFocus();
	}

	private void enfocarSiExenta(ItemEvent evt)
	{
		if (radioExenta.isSelected())
			campoNumero.requestFocus();
	}

	private void enfocarSiConIva(ItemEvent evt)
	{
		if (radioConIva.isSelected())
			campoNumero.requestFocus();
	}

	private void enviar(ActionEvent evt)
	{
		aceptar((ActionEvent)null);
	}

	/**
	 * Commits pending edits, rejects empty text, maps the ticked radio to a type and searches by
	 * number. The result count picks the branch: zero warns, one is accepted directly, and more
	 * opens the supplier picker. Every failure returns with the dialog open.
	 */
	private void aceptar(ActionEvent evt)
	{
		UtilI.commitEdits(this);
		if (campoNumero.getText().length()==0)
		{
			UtilI.showWarning(this,"Ingrese el n\u00famero de factura");
			campoNumero.requestFocus();
			return;
		}

		// The number stays a String for the search. It is parsed only later, in the multi-match
		// branch.
		String numero = campoNumero.getText();
		// facturaConIva is the fallback when none of the other three radios is ticked, which means
		// radioConIva is.
		int tipo = DocumentTypes.facturaConIva;
		if(radioExenta.isSelected()) tipo = DocumentTypes.facturaExenta;
		else if(radioConIvaElec.isSelected()) tipo = DocumentTypes.facturaConIvaElec;
		else if(radioExentaElec.isSelected()) tipo = DocumentTypes.facturaExentaElec;

		Vector l;

		try
		{
			l = AppContext.DataAccess.findDocumentsByNumber(AppContext.Session, numero, tipo);
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}

		// An empty Vector means no invoice of this type has that number.
		if (l.size()==0)
		{
			UtilI.showWarning(this,"No existe "+DocumentTypes.getNombre(tipo)+" "+numero);
			return;
		}
        
		// With exactly one match, numero, serie and codigo come from the record, and tipo comes
		// from the radios.
		if (l.size()==1)
		{
			this.numero = ((CreditNote)l.get(0)).numero;
			this.tipo = tipo;
			this.serie = ((CreditNote)l.get(0)).serie;
			this.codigo = ((CreditNote)l.get(0)).codigo;
			setVisible(false);
			dispose();
			return;
		}

		// Two or more matches need a supplier to tell them apart, for example two suppliers each
		// with invoice 100. getSelected is read once the constructor returns, and null sends the
		// user back to the number field.
		SupplierSelectDialog supplierDialog = new SupplierSelectDialog(this,true);
		if (supplierDialog.getSelected()==null)
		{
			this.campoNumero.requestFocus();
			return;
		}

		// numero, tipo and serie are assigned before the code lookup, which is why the catch block
		// below has to undo them.
		this.numero = Long.parseLong(numero);
		this.tipo = tipo;
		this.serie = ((Supplier2)supplierDialog.getSelected()).id;

		try
		{
			// codigo receives the value returned by findDocumentId.
			codigo = AppContext.DataAccess.findDocumentId(AppContext.Session, this.numero, serie, this.tipo);
		}
		catch(Exception ex)
		{
			UtilI.showError(this,ex);
			// The reset matters because getComprobante checks only numero. Without it, a failed
			// lookup would still yield a non-null result with an unresolved codigo.
			this.serie = -1;
			this.tipo = -1;
			this.numero = -1;
			return;
		}

		setVisible(false);
		dispose();
	}

	private void cancelar(ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}

	public int getTipo()
	{
		return this.tipo;
	}

	public long getNumero()
	{
		return this.numero;
	}

	public int getSerie()
	{
		return this.serie;
	}

	public int getCodigo()
	{
		return this.codigo;
	}

	/**
	 * Returns null when numero is -1, meaning no selection. Otherwise it builds a new CreditNote
	 * from the stored fields. For example, numero 100, tipo facturaExentaElec and serie 7 give a
	 * note carrying those values plus codigo.
	 */
	public CreditNote getComprobante()
	{
		if(this.numero==-1) return null;
		CreditNote c = new CreditNote(this.codigo,this.numero,this.tipo);
		c.codigo = this.codigo;
		c.serie = this.serie;
		return c;
	}

	/**
	 * A title-bar close disposes the dialog without touching the fields, so the getters return -1
	 * and getComprobante returns null, unless a document was already resolved.
	 */
	private void alCerrar(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}


//GEN-BEGIN:variables
	// Variables declaration - do not modify
	private javax.swing.JButton botonAceptar;
	private javax.swing.JButton botonCancelar;
	private javax.swing.ButtonGroup grupoTipo;
	private javax.swing.JLabel etiquetaTipo;
	private javax.swing.JLabel etiquetaNumero;
	private javax.swing.JPanel panel;
	private javax.swing.JRadioButton radioConIva;
	private javax.swing.JRadioButton radioConIvaElec;
	private javax.swing.JRadioButton radioExenta;
	private javax.swing.JRadioButton radioExentaElec;
	private javax.swing.JTextField campoNumero;
	// End of variables declaration//GEN-END:variables
}
