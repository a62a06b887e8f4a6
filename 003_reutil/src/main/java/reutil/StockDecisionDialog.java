/*
 * Dialog showing two Informe tables stacked in equal halves, above a question and three buttons.
 * UtilI.fillTable fills each table with its column widths, and each table is framed with its
 * title. Each button sets opcion from its source and disposes the window; the caller reads
 * getOpcion afterwards.
 */
package reutil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Muestra dos informes (p.ej. los detalles de un documento y el movimiento de stock que ya hizo), cada uno con
 * su título, y pregunta si se mueve stock. getOpcion() da MOVER, NO_MOVER o CANCELAR; cerrar la ventana cuenta
 * como cancelar.
 */
public class StockDecisionDialog extends JDialog implements ActionListener {
	public static final int CANCELAR = 0;
	public static final int MOVER = 1;
	public static final int NO_MOVER = 2;
	/**
	 * Starts as CANCELAR, so closing the window without pressing a button keeps that value.
	 */
	private int opcion = CANCELAR;
	private JButton btnMover = new JButton("Mover stock");
	private JButton btnNoMover = new JButton("No mover stock");
	private JButton btnCancelar = new JButton("Cancelar");

	public StockDecisionDialog(Component padre, boolean modal, String mensaje, String titulo1, String titulo2,
			String pregunta, Informe inf1, Informe inf2, int[] anchos1, int[] anchos2) {
		// The owner is padre when it is a window; otherwise it is the window that contains padre.
		super(padre instanceof Window ? (Window) padre : SwingUtilities.getWindowAncestor(padre),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setTitle(mensaje);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel tablas = new JPanel(new GridLayout(2, 1));
		tablas.add(tabla(titulo1, inf1, anchos1));
		tablas.add(tabla(titulo2, inf2, anchos2));
		// Two rows of equal height: the question above, the buttons below.
		JPanel abajo = new JPanel(new GridLayout(2, 1));
		JPanel pPregunta = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pPregunta.add(new JLabel(pregunta));
		JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.CENTER, 16, 5));
		pBotones.add(btnMover);
		pBotones.add(btnNoMover);
		pBotones.add(btnCancelar);
		abajo.add(pPregunta);
		abajo.add(pBotones);
		btnMover.addActionListener(this);
		btnNoMover.addActionListener(this);
		btnCancelar.addActionListener(this);
		// mensaje is used both as the window title and as the heading label.
		getContentPane().add(new JLabel(mensaje), BorderLayout.NORTH);
		getContentPane().add(tablas, BorderLayout.CENTER);
		getContentPane().add(abajo, BorderLayout.SOUTH);
		pack();
		UtilI.showWindow(this);
	}

	private JScrollPane tabla(String titulo, Informe inf, int[] anchos) {
		JTable tabla = new JTable();
		UtilI.fillTable(tabla, anchos, inf);
		JScrollPane sp = new JScrollPane(tabla);
		sp.setBorder(BorderFactory.createTitledBorder(titulo));
		return sp;
	}

	public void actionPerformed(ActionEvent evt) {
		// Any source other than the two stock buttons maps to CANCELAR; here that can only be
		// Cancelar.
		opcion = evt.getSource() == btnMover ? MOVER : evt.getSource() == btnNoMover ? NO_MOVER : CANCELAR;
		dispose();
	}

	public int getOpcion() {
		return opcion;
	}
}
