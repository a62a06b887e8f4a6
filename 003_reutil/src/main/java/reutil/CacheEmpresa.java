/*
 * Keeps an in-memory, per-company copy of chosen columns of lookup tables, so clients can fetch
 * only the records added since their last counter. init loads every table in Cacheado.cacheados
 * into detalles, picks a random run number and sets the counter to 1. agregarDetalle1 converts
 * field pairs and passes them to agregarDetalle2, which appends the record, bumps nAct and folds
 * in any older entry with the same table and id. Between iniTrans and finTrans, records are
 * buffered in detallesTemp and replayed at finTrans, or dropped by cancelarTrans. detalles and
 * nAct are shared with getCosasNuevasCache under semafAct.
 */
package reutil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class CacheEmpresa {
	public String id;
	/**
	 * Records in insertion order, newest last; getCosasNuevasCache relies on this to take the last
	 * entries.
	 */
	public Vector<DetalleCache> detalles = new Vector<DetalleCache>();
	public Vector<DetalleCache> detallesTemp = new Vector<DetalleCache>(); //Sólo se usa cuando hay transacción en curso
	/**
	 * Random number set by init; a client whose run number differs gets the whole list.
	 */
	public int nCorrida = 0;
	/**
	 * Counts records added after init; init's bulk load leaves it at 1.
	 */
	public long nAct = 0;
	public boolean cacheListo = false; 
	
	// ====================================================================================
	// Init
	// ====================================================================================
	private Semaphore semafAct = new Semaphore(1, true);
	
	public void init(Usuario ID) throws SQLException {
		this.id = ID.idEmpresa;
		detalles = new Vector<DetalleCache>();
		detallesTemp = new Vector<DetalleCache>();
		Cacheado.init();
		for (int i = 0; i < Cacheado.cacheados.size(); i++) {
			Cacheado c = Cacheado.cacheados.get(i);
			initClase(ID, c);
		}
		nCorrida = (int) (Math.random() * 1000000000);
		nAct = 1;
		cacheListo = true;
	}
	
	public void initClase(Usuario ID, Cacheado c) throws SQLException {
		String sCampos = Util.getSConComas(c.nombresCampos);
		// For Bodega this builds "SELECT Id, CODIGO, NOMBRE FROM BODEGA ORDER BY Id", so column 0
		// is the id and field j is column j+1.
		Informe inf = SCon.get(ID, "SELECT Id, " + sCampos+" FROM " + c.nombreTabla + " ORDER BY Id");
		for (int i = 0; i < inf.size(); i++) {
			DetalleCache d = new DetalleCache();
			d.idTabla = c.idTabla;
			d.id = (Integer) inf.get(i, 0);
			for (int j = 0; j < c.nombresCampos.size(); j++) {
				String nombreCampo = c.nombresCampos.get(j);
				SubDetalleCache d2 = new SubDetalleCache();
				d2.idCampo = Cacheado.getIdPorNombreCampo(nombreCampo);
				// String concatenation stores every column as text; a null column becomes the text
				// null.
				d2.setValor("" + inf.get(i, j + 1));	
				d.campos.add(d2);
			}
			detalles.add(d);
		}
	}

	// ====================================================================================
	// AGREGAR DETALLE 1: con IntString
	// ====================================================================================
	public void agregarDetalle1(Usuario ID, int idTabla, int id, Vector<IntString> dets) {
		ArrayList<SubDetalleCache> dets2 = new ArrayList<SubDetalleCache>(dets.size());
		for (int i = 0; i < dets.size(); i++) {
			IntString d = dets.get(i);
			SubDetalleCache d2 = new SubDetalleCache();
			d2.idCampo = d.id;
			d2.setValor(d.valor);
			dets2.add(d2);
		}
		agregarDetalle2(idTabla, id, dets2);
	}

	
	// ====================================================================================
	// AGREGAR DETALLE 2: con ArrayList
	// ====================================================================================
	private void agregarDetalle2(int idTabla, int id, ArrayList<SubDetalleCache> dets) {
		DetalleCache d = new DetalleCache();
		d.idTabla = idTabla;
		d.id = id;
		d.campos = dets;
		// During a transaction the record is only buffered, without the lock and without counting
		// it in nAct.
		if (enTransaccion) {
			detallesTemp.add(d);
			return;
		}
		try {
			semafAct.acquire();
			detalles.add(d);
			nAct++;
			// The loop stops before the last element, the record just added, so it cannot match
			// itself. Example: the old entry holds codigo (1) and nombre (2) and the new one holds
			// only nombre. The new entry then gains the old codigo, and the old entry is removed.
			for (int i = 0; i < detalles.size() - 1; i++) {
				DetalleCache d2 = detalles.get(i);
				if (d.idTabla == d2.idTabla && d.id == d2.id) {
					// Copiar a d los campos de d2 que no estén en d
					for (int j = 0; j < d2.campos.size(); j++) {
						int idTipoCampoViejo = d2.campos.get(j).idCampo;
						boolean yaEstaba = false;
						for (int k = 0; k < d.campos.size(); k++) {
							int idTipoCampoNuevo = d.campos.get(k).idCampo;
							if (idTipoCampoViejo == idTipoCampoNuevo) {
								yaEstaba = true;
								break;
							}
						}
						if (!yaEstaba) {
							d.campos.add(d2.campos.get(j));
						}
					}
					// Borrar d2, porque ya se agregó d a la lista
					detalles.removeElementAt(i);
					// Only the first older match is merged and removed.
					break;
				}
			}
			semafAct.release();
		} catch (InterruptedException e) {
		}
		d.printDetalles();
	}

	// ====================================================================================
	// TRANSACCIONES
	// ====================================================================================
	private boolean enTransaccion = false;
	public void iniTrans(Usuario ID) {
		enTransaccion = true;
		detallesTemp.clear();
	}
	public void finTrans(Usuario ID) {
		// The flag is cleared before the replay so that agregarDetalle2 takes the locked path
		// instead of appending again to the detallesTemp being iterated.
		enTransaccion = false;
		for (int i = 0; i < detallesTemp.size(); i++) {
			DetalleCache d = detallesTemp.get(i);
			agregarDetalle2(d.idTabla, d.id, d.campos);
		}
		detallesTemp.clear();
	}

	public void cancelarTrans(Usuario ID) {
		enTransaccion = false;
		detallesTemp.clear();
	}
	
	
	// ====================================================================================
	// getCosasNuevasCache
	// ====================================================================================
	public CosasNuevasCache getCosasNuevasCache(int nCorrida, long nAct) {
		CosasNuevasCache resp = new CosasNuevasCache();
		try {
			semafAct.acquire();
			resp.nAct = this.nAct;
			resp.nCorrida = this.nCorrida;
			if (nAct > 0 && nCorrida == this.nCorrida) {
				// No se devuelve todo, sino sólo lo más reciente
				long cuantas = this.nAct - nAct;
				// The i >= 0 bound stops the loop when cuantas exceeds the list size.
				for (int i = detalles.size() - 1; i >= detalles.size() - cuantas && i >= 0; i--) {
					resp.detalles.add(detalles.get(i));
				}
			} else {
				// Se devuelve todo, ya que no hay caché coincidente (distinta corrida)
				for (int i = 0; i < detalles.size(); i++) {
					resp.detalles.add(detalles.get(i));
				}
			}
			semafAct.release();
		} catch (InterruptedException e) {
		}
		if (resp.detalles.size() > 0) {
			System.out.println("Se devuelven " + resp.detalles.size() + " registros de caché");
		}
		return resp;
	}
	
	public Informe infLP = null;
	public void cargarInformeLP(Usuario ID) throws SQLException {
	}
}
