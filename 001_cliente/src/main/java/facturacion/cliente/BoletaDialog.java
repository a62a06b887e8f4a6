/*
 * Modal prompt that asks for a receipt number and type, looks the record up, and on success
 * exposes its number, type, code and state through getters. The constructor builds the controls,
 * ticks the type the catalog service reports as current, and shows the window. If that catalog
 * call throws, the dialog is disposed instead. Aceptar, Enter in the number field, Cancel and the
 * title-bar close all end in aceptar, cancelar or alCerrar. Only a successful aceptar overwrites
 * the -1 values the caller reads afterwards.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.UtilI;

public class BoletaDialog extends JDialog implements ActionListener, ItemListener, WindowListener
{
	/**
	 * Result fields start at -1 and stay there on cancel, close or any rejected attempt, which is
	 * how a caller tells that nothing was chosen.
	 */
	private long numero;
	private int tipo;
	private int codigo;
	/**
	 * Copied from the found record's state; 0 is the value aceptar treats as annulled.
	 */
	private int estado;
	/**
	 * When false, aceptar rejects records whose state is 0. It starts true, so annulled receipts
	 * are accepted unless it is set to false.
	 */
	private boolean permitirAnulada;

	public BoletaDialog(JDialog parent, boolean modal)
	{
		super(parent,modal);
		this.numero = -1;
		this.tipo = -1;
		this.codigo = -1;
		this.estado = -1;
		this.permitirAnulada = true;

		// The components are built inside seleccionarTipoActual, so on failure the dialog is
		// disposed before it is ever shown and every getter keeps returning -1.
		if(seleccionarTipoActual()==false)
		{
			this.dispose();
			return;
		}
		UtilI.showWindow(this);
	}

	/**
	 * Builds the controls, then ticks the radio matching the catalog's current receipt type. A
	 * type without a branch here, boletaConIva included, keeps the default radioConIva ticked. It
	 * returns false only when the service call throws, and it requests focus only on success. The
	 * local tipo shadows the field, which stays -1 until aceptar.
	 */
	private boolean seleccionarTipoActual()
	{
		construirComponentes();
		try
		{
		int tipo = AppContext.CatalogService.getTipoBoleta(AppContext.Session);
		if (tipo == DocumentTypes.boletaConIvaElec)
			this.radioConIvaElec.setSelected(true);
		else if (tipo == DocumentTypes.boletaCompPagoElec)
			this.radioCompPagoElec.setSelected(true);
		else if (tipo == DocumentTypes.boletaExenta)
			this.radioExenta.setSelected(true);
		else if (tipo == DocumentTypes.boletaExentaElec)
			this.radioExentaElec.setSelected(true);
		}
		catch(Exception ex) { return false; }
		this.campoNumero.requestFocus();
		return true;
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
		radioCompPagoElec = new javax.swing.JRadioButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Ingrese N\u00b0 de Boleta");
		addWindowListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		panel.setPreferredSize(new java.awt.Dimension(180, 200));
		panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		etiquetaTipo.setText("TIPO de documento :");
		etiquetaTipo.setVerticalAlignment(1);
		etiquetaTipo.setVerticalTextPosition(1);
		panel.add(etiquetaTipo, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

		botonAceptar.setText("Aceptar");
		botonAceptar.addActionListener(this);

		panel.add(botonAceptar, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 198, -1, -1));

		etiquetaNumero.setText("N\u00famero :");
		panel.add(etiquetaNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

		botonCancelar.setText("Cancelar");
		botonCancelar.addActionListener(this);

		panel.add(botonCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 198, -1, -1));

		// radioConIva starts ticked, so the group always has a selection even when the catalog
		// type matches no branch.
		grupoTipo.add(radioConIva);
		radioConIva.setSelected(true);
		radioConIva.setText("con IVA inc.");
		radioConIva.addItemListener(this);

		panel.add(radioConIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 45, -1, -1));

		grupoTipo.add(radioExenta);
		radioExenta.setText("Exenta");
		radioExenta.addItemListener(this);

		panel.add(radioExenta, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 45, -1, -1));

		campoNumero.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		campoNumero.addActionListener(this);

		panel.add(campoNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 153, 81, -1));

		grupoTipo.add(radioConIvaElec);
		radioConIvaElec.setText("con IVA elec.");
		radioConIvaElec.addItemListener(this);

		panel.add(radioConIvaElec, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 72, -1, -1));

		grupoTipo.add(radioExentaElec);
		radioExentaElec.setText("Exenta elec.");
		radioExentaElec.addItemListener(this);

		panel.add(radioExentaElec, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 72, -1, -1));

		// radioCompPagoElec is the one type radio without an item listener, so choosing it does
		// not move focus to the number field.
		grupoTipo.add(radioCompPagoElec);
		radioCompPagoElec.setText("Comp.Pago elec.");
		panel.add(radioCompPagoElec, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 99, -1, -1));

		getContentPane().add(panel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 261, 234));

		pack();
	}//GEN-END:initComponents

	/**
	 * Invocado cuando se produce un evento de acción
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Enter in campoNumero fires an action event on the text field, which goes through enviar
		// to the same aceptar path as the button.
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
		// Each listened radio moves focus back to the number field only when it becomes selected,
		// because the helpers check isSelected and ignore the deselect event.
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
	public void windowActivated(WindowEvent evt)
	{
	}

	public void windowClosed(WindowEvent evt)
	{
	}

	/**
	 * A title-bar close ends in alCerrar, which hides and disposes without touching the result
	 * fields, so the caller sees -1 just as after Cancel.
	 */
	public void windowClosing(WindowEvent evt)
	{
		if (evt.getSource() == this)
			alCerrar(evt);
	}

	public void windowDeactivated(WindowEvent evt)
	{
	}

	public void windowDeiconified(WindowEvent evt)
	{
	}

	public void windowIconified(WindowEvent evt)
	{
	}

	public void windowOpened(WindowEvent evt)
	{
	}

	private void enfocarSiExenta(ItemEvent evt)
	{
		if(radioExenta.isSelected()) campoNumero.requestFocus();
	}

	private void enfocarSiConIva(ItemEvent evt)
	{
		if(radioConIva.isSelected()) campoNumero.requestFocus();
	}

	/**
	 * aceptar never reads its event argument, so passing null is fine.
	 */
	private void enviar(ActionEvent evt)
	{
		aceptar((ActionEvent)null);
	}

	/**
	 * Validates the text, maps the ticked radio to a document type, and fetches that receipt. Only
	 * a usable hit is copied into the fields before the dialog closes. Every failure shows a
	 * message and returns with the dialog still open, so the user can retry.
	 */
	private void aceptar(ActionEvent evt)
	{
		// Pending edits are committed before campoNumero is read.
		UtilI.commitEdits(this);
		if (campoNumero.getText().length()==0)
		{
			UtilI.showMessage(this,"Indique el N\u00daMERO de la boleta");
			campoNumero.requestFocus();
			return;
		}
		
		// Empty text is caught above so it gets its own message. Anything esInt rejects returns
		// here with focus back in the field.
		if (!Validador.esInt(campoNumero.getText(),1))
		{
			UtilI.showWarning(this,"Ingrese un n\u00famero correcto");
			campoNumero.requestFocus();
			return;
		}

		long numero = Long.parseLong(campoNumero.getText());
		// boletaConIva is the fallback when none of the four radios checked below is ticked, which
		// means radioConIva is. For example, "1234" with Exenta ticked gives
		// findCreditNote(session, 1234, boletaExenta).
		int tipo = DocumentTypes.boletaConIva;
		// setear el tipo:
		if(radioCompPagoElec.isSelected())
			tipo = DocumentTypes.boletaCompPagoElec;
		else if (radioExenta.isSelected())
			tipo = DocumentTypes.boletaExenta;
		else if (radioConIvaElec.isSelected())
			tipo = DocumentTypes.boletaConIvaElec;
		else if (radioExentaElec.isSelected())
			tipo = DocumentTypes.boletaExentaElec;
		
        CreditNote c;
        try
        {
            // A lookup exception is shown, and the fields keep their previous values.
            c = AppContext.DataAccess.findCreditNote(AppContext.Session, numero, tipo);
        }
        catch(Exception ex)
        {
            UtilI.showError(this,ex);
            return;
        }
        
		// A null result means no receipt exists with that number and type.
		if(c==null)
		{
            UtilI.showWarning(this,"NO EXISTE "+DocumentTypes.getNombre(tipo)+" N\u00b0"+numero);
			return;
		}

		if (permitirAnulada==false && c.state==0 )
        {
            UtilI.showWarning(this,"La "+DocumentTypes.getNombre(tipo)+" N\u00b0"+numero+" est\u00e1 ANULADA");
            return;
        }
        
        // The fields are written only after every check passes. numero and tipo come from the
        // input, codigo and estado from the found record.
        this.numero = numero;
        this.tipo = tipo;
        this.codigo = c.codigo;
		this.estado = c.state;
		setVisible(false);
		dispose();
	}

	private void cancelar(ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}

	/**
	 * The getters return -1 until aceptar succeeds.
	 */
	public int getTipo()
	{
		return this.tipo;
	}

	public long getNumero()
	{
		return this.numero;
	}

	public int getCodigo()
	{
		return this.codigo;
	}

	public int getEstado()
	{
		return this.estado;
	}

	private void alCerrar(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}

	private void enfocarSiConIvaElec(ItemEvent evt)
	{
		if(radioConIvaElec.isSelected()) campoNumero.requestFocus();
	}

	private void enfocarSiExentaElec(ItemEvent evt)
	{
		if(radioExentaElec.isSelected()) campoNumero.requestFocus();
	}


//GEN-BEGIN:variables
	// Variables declaration - do not modify
	private javax.swing.JButton botonAceptar;
	private javax.swing.JButton botonCancelar;
	private javax.swing.ButtonGroup grupoTipo;
	private javax.swing.JLabel etiquetaTipo;
	private javax.swing.JLabel etiquetaNumero;
	private javax.swing.JPanel panel;
	private javax.swing.JRadioButton radioCompPagoElec;
	private javax.swing.JRadioButton radioConIva;
	private javax.swing.JRadioButton radioConIvaElec;
	private javax.swing.JRadioButton radioExenta;
	private javax.swing.JRadioButton radioExentaElec;
	private javax.swing.JTextField campoNumero;
	// End of variables declaration//GEN-END:variables
}
