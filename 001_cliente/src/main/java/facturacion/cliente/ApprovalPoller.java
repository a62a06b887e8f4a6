/*
 * Polls the server on its own thread for a saved sales note's approval status, while blinking a
 * waiting label in the owner dialog. Label, note and button changes are queued with
 * EventQueue.invokeLater. Polling ends when the note is no longer saved, the dialog hides, a query
 * fails, or the status comes back approved or rejected.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DocumentKind;
import reutil.Util;
import reutil.UtilI;

class ApprovalPoller extends Thread {
    JDialog dialog = null;
    final SalesNoteDialog owner;


    public ApprovalPoller(SalesNoteDialog owner, JDialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        long lastCheck = System.currentTimeMillis();
        while (owner.saved && dialog.isVisible()) {
            long now = System.currentTimeMillis();
            // Blink the label while waiting. The window and the note change on the event thread
            // only.
            EventQueue.invokeLater(() -> {
            owner.awaitingApprovalLabel.setForeground(Color.red);
            owner.awaitingApprovalLabel.setText("Esperando Aprobación");
            // The label toggles every 900 ms: at now=1800 the quotient is 2 and the label shows;
            // at now=2700 it is 3 and the label hides.
            owner.awaitingApprovalLabel.setVisible((now / 900) % 2 == 0);
            });
            Util.pausa(45);
            // Ask the server for the approval status every five seconds
            if (now > lastCheck + 5000) {
                DocumentKind status = null;
                try {
                    status = AppContext.DataAccess.getApprovalStatus(AppContext.Session, owner.salesNote.series, owner.salesNote.number);
                } catch (Exception ex) {
                    UtilI.showError(dialog, ex);
                    // A failed query shows the error and ends polling for good, leaving the label
                    // as it was last set.
                    return;
                }
                // A null or PENDING answer falls through to the timer reset below and keeps
                // waiting.
                if (status != null && status.status != DocumentKind.PENDING) {
                    // The final copy lets the queued lambda capture the answer.
                    final DocumentKind answer = status;
                    EventQueue.invokeLater(() -> {
                    owner.salesNote.approvalStatus = answer.status;
                    owner.salesNote.reviewer = answer.reviewer;
                    owner.salesNote.reviewedAt = answer.reviewedAt;
                    });
                    if (status.status == DocumentKind.APPROVED) {
                        try {
                            // A beep failure is swallowed so the label and buttons still update.
                            Toolkit.getDefaultToolkit().beep();
                        } catch (Exception ex2) {
                        }
                        EventQueue.invokeLater(() -> {
                        owner.awaitingApprovalLabel.setForeground(Color.green);
                        owner.awaitingApprovalLabel.setText("APROBADA");
                        owner.pagePreview.layoutPages();
                        owner.updateButtons();
                        });
                        return;
                    } else if (status.status == DocumentKind.REJECTED) {
                        if (status.observation.length() > 0) {
                            UtilI.showMessage((Window) dialog, "Nota de Venta RECHAZADA.\n\nObservación del revisador:\n\n" + status.observation);
                        } else {
                            UtilI.showMessage((Window) dialog, "Nota de Venta RECHAZADA.");
                        }
                        EventQueue.invokeLater(() -> {
                        owner.pagePreview.layoutPages();
                        owner.updateButtons();
                        });
                        return;
                    } else {
                        // Any other non-pending status keeps polling, so the timer is reset here
                        // because continue skips the reset further down.
                        lastCheck = now;
                        EventQueue.invokeLater(owner::updateButtons);
                        continue;
                    }
                }
                lastCheck = now;
            }
        }
    }
}
