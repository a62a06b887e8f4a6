/*
 * Modal-or-not dialog that records cash received against a document total and shows the change as
 * the user types. The constructor stores the total, shows it formatted in a read-only field and
 * pre-fills the received field with it. It computes the change once, then attaches a document
 * listener so every later edit reruns recalcularVuelto. Aceptar or Enter runs confirmar, which
 * stores the received amount capped at the total and the change computed before the cap. Cancel or
 * close leaves montoRecibido null and vuelto at zero.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

public class ReceivedAmountDialog extends javax.swing.JDialog
implements ActionListener, WindowListener {

	/**
	 * Document total, assigned before the first recalcularVuelto call, which subtracts it.
	 */
	private BigDecimal total;
	/**
	 * Null until confirmar accepts the input; after that it is never above total.
	 */
	private BigDecimal montoRecibido=null;
	/**
	 * Set by confirmar as received minus total, taken before the cap. 15000 received on a 12000
	 * total gives 3000, and a smaller amount gives a negative value.
	 */
	private BigDecimal vuelto=BigDecimal.ZERO;

	public ReceivedAmountDialog(JDialog parent, boolean modal, BigDecimal totDocto) {
		super(parent, modal);
		initComponents();

		total=totDocto;
		campoMontoDocto.setText(Util.getCifraConPuntos(totDocto));
		campoMontoRecibido.setText(""+totDocto);
		// Called directly once, because the listener is attached only after the initial setText
		// and so did not see it.
		recalcularVuelto();

		// All three callbacks recompute, so typing, deleting and replacing text each refresh the
		// change field.
		campoMontoRecibido.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				recalcularVuelto();
			}
			public void insertUpdate(DocumentEvent e) {
				recalcularVuelto();
			}
			public void removeUpdate(DocumentEvent e) {
				recalcularVuelto();
			}
		});

		campoMontoRecibido.requestFocus();
		campoMontoRecibido.selectAll();

		UtilI.showWindow(this);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		panelPrincipal = new JPanel();
		aceptar = new JButton();
		cancelar = new JButton();
		etiquetaMontoRecibido = new JLabel();
		etiquetaSimbolo1 = new JLabel();
		campoMontoDocto = new JTextField();
		etiquetaMontoDocto = new JLabel();
		etiquetaVuelto = new JLabel();
		etiquetaSimbolo2 = new JLabel();
		campoMontoRecibido = new JTextField();
		campoVuelto = new JTextField();
		
		setTitle("Ingrese Monto Recibido");
		addWindowListener(this);
		
		getContentPane().setLayout(new AbsoluteLayout());
		
		panelPrincipal.setLayout(new AbsoluteLayout());
		
		aceptar.setText("Aceptar");
		aceptar.addActionListener(this);
		
		panelPrincipal.add(aceptar, new AbsoluteConstraints(36, 144, -1, -1));
		
		cancelar.setText("Cancelar");
		cancelar.addActionListener(this);
		
		panelPrincipal.add(cancelar, new AbsoluteConstraints(117, 144, -1, -1));
		
		etiquetaMontoRecibido.setText("Monto Recibido");
		panelPrincipal.add(etiquetaMontoRecibido, new AbsoluteConstraints(27, 54, -1, -1));
		
		etiquetaSimbolo1.setText("$");
		panelPrincipal.add(etiquetaSimbolo1, new AbsoluteConstraints(117, 27, -1, -1));
		
		campoMontoDocto.setEditable(false);
		campoMontoDocto.setFont(new java.awt.Font("Tahoma", 1, 11));
		campoMontoDocto.setHorizontalAlignment(JTextField.RIGHT);
		panelPrincipal.add(campoMontoDocto, new AbsoluteConstraints(126, 27, 90, -1));
		
		etiquetaMontoDocto.setText("Monto Docto");
		panelPrincipal.add(etiquetaMontoDocto, new AbsoluteConstraints(27, 27, -1, -1));
		
		etiquetaVuelto.setText("=>Vuelto :");
		panelPrincipal.add(etiquetaVuelto, new AbsoluteConstraints(27, 81, -1, -1));
		
		etiquetaSimbolo2.setText("$");
		panelPrincipal.add(etiquetaSimbolo2, new AbsoluteConstraints(117, 54, -1, -1));
		
		campoMontoRecibido.setFont(new java.awt.Font("Tahoma", 1, 11));
		campoMontoRecibido.setHorizontalAlignment(JTextField.RIGHT);
		campoMontoRecibido.addActionListener(this);
		
		panelPrincipal.add(campoMontoRecibido, new AbsoluteConstraints(126, 54, 90, -1));
		
		campoVuelto.setEditable(false);
		campoVuelto.setFont(new java.awt.Font("Tahoma", 1, 11));
		campoVuelto.setHorizontalAlignment(JTextField.RIGHT);
		panelPrincipal.add(campoVuelto, new AbsoluteConstraints(126, 81, 90, -1));
		
		getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 243, 180));
		
		pack();
	}//GEN-END:initComponents
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==aceptar) onAceptar(e);
		else
			if (e.getSource()==cancelar) onCancelar(e);
			else
				if (e.getSource()==campoMontoRecibido) onMontoRecibidoAction(e);
	}
	
	public void windowActivated(WindowEvent evt) {
	}
	
	public void windowClosed(WindowEvent evt) {
	}
	
	public void windowClosing(WindowEvent e) {
		if (e.getSource()==this) onCerrar(e);
	}
	
	public void windowDeactivated(WindowEvent evt) {
	}
	
	public void windowDeiconified(WindowEvent evt) {
	}
	
	public void windowIconified(WindowEvent evt) {
	}
	
	public void windowOpened(WindowEvent evt) {
	}
	
	private void onCancelar(ActionEvent e) {
		setVisible(false);
		dispose();
	}
	
	private void onAceptar(ActionEvent e) {
		confirmar();
	}

	/**
	 * Uses a local value; only confirmar writes the vuelto field. The change field is blank for
	 * text rejected by Validador.esLong and for a negative difference. With total 12000, typing
	 * 10000 shows blank, and typing 15000 shows 3000 formatted by Util.getCifraConPuntos.
	 */
	final void recalcularVuelto() {
		// en cada cambio de número
		if (!Validador.esLong(campoMontoRecibido.getText(), 1L)) {
			campoVuelto.setText("");
			return;
		}
		BigDecimal vuelto=UtilI.getDecimal(campoMontoRecibido).subtract(total);
		if (vuelto.compareTo(BigDecimal.ZERO)>=0) {
			campoVuelto.setText(Util.getCifraConPuntos(vuelto));
		} else {
			campoVuelto.setText("");
		}
	}
	
	/**
	 * Rejected text shows a message, returns focus to the field and keeps the dialog open.
	 * Otherwise the change is taken before the cap, so total 12000 with 15000 received gives
	 * getVuelto 3000 and getMontoRecibido 12000.
	 */
	private void confirmar() {
		if (!Validador.esLong(campoMontoRecibido.getText(), 1L)) {
		    UtilI.showMessage(this, "Ingrese un monto correcto.");
		    campoMontoRecibido.requestFocus();
		    return;
		}
		montoRecibido=UtilI.getDecimal(campoMontoRecibido);
		vuelto=montoRecibido.subtract(total);
		if (montoRecibido.compareTo(total)>0) montoRecibido=total;
		setVisible(false);
		dispose();
	}
	
	/**
	 * Null if the dialog was cancelled or closed. Otherwise the accepted amount, capped at the
	 * total.
	 */
	public BigDecimal getMontoRecibido() {
		return montoRecibido;
	}
	
	/**
	 * Zero unless confirmar succeeded; it may be negative when less than the total was received.
	 */
	public BigDecimal getVuelto() {
		return vuelto;
	}
	
	/**
	 * Closing from the title bar behaves like Cancelar and leaves both results at their initial
	 * values.
	 */
	private void onCerrar(WindowEvent e) {
		setVisible(false);
		dispose();
	}
	
	private void onMontoRecibidoAction(ActionEvent e) {
		confirmar();
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton aceptar;
	private JButton cancelar;
	private JLabel etiquetaMontoRecibido;
	private JLabel etiquetaSimbolo1;
	private JLabel etiquetaMontoDocto;
	private JLabel etiquetaVuelto;
	private JLabel etiquetaSimbolo2;
	private JPanel panelPrincipal;
	private JTextField campoMontoDocto;
	private JTextField campoMontoRecibido;
	private JTextField campoVuelto;
	// End of variables declaration//GEN-END:variables
	
}
