/*
 * Waits on a background thread for a non-modal CreditShortageDialog over a guide. The dialog is
 * published in panel.contenedor and polled every 200 ms, after a 300 ms pause, until hidden; then
 * the preview is hidden and the outcome decides whether the panel advances.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.DispatchGuide;
import reutil.Util;

class LoadWaitWorker extends SwingWorker {

    /**
     * Creates a new instance of LoadWaitWorker
     */
    LoadWaitWorker(DocumentDialog parent, DocumentDialog panel,
	    DispatchGuide guide, boolean avance) {
	this.parent = parent;
	this.panel = panel;
	this.guide = guide;
	this.reload = avance;
    }

    @Override
    public Object doInBackground() {
	dialog = new CreditShortageDialog(panel, false, guide);
	panel.contenedor = dialog;

	Util.pausa(300);

	do {
	    Util.pausa(200);
	} while (dialog.isVisible());

	parent.hidePreview();
	if (dialog.isAuthorized()) {
	    panel.contenedor = null;
	    parent.idUltimo = dialog.getAuthorizedAmount();
	    // An authorized amount below the guide total, such as 800 against 1000, returns here
	    // without advancing and without clearing contenedor.
	    if (parent.idUltimo < guide.totals.total.longValue()) {
		return null;
	    }

	    panel.avanzarPaso(reload, true);
	}
	panel.contenedor = null;
	return null;
    }

    final DocumentDialog parent;

    DocumentDialog panel;

    DispatchGuide guide;

    CreditShortageDialog dialog;

    boolean reload;
}
