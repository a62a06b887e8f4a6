package reutil;

import java.io.File;
import java.util.Vector;

public class CacheArchivos {

	// Grupo de caché.
	public int idGrupo;
	
	public String dirBase;

	public long pesoActual;
	public int megasMax;

	// Dada la posición i, el archivo correspondiente se guarda con nombre arch_[idGrupo]_[ids[i]]_[hashes[i]]_.[extensiones[i]].
	public Vector<Integer> ids=new Vector<Integer>();
	public Vector<String> hashes=new Vector<String>();
	// Extensiones en minusculas y sin punto.
	public Vector<String> extensiones=new Vector<String>();
	public Vector<Long> pesos=new Vector<Long>();

	public CacheArchivos() {}
	
	public CacheArchivos(int idGrupo, String dirBase, int megasMax) {
		
		this.idGrupo=idGrupo; this.dirBase=dirBase; this.megasMax=megasMax;
		
	}
	
	public void init() {

		new File(dirBase).mkdirs();
		
		File[] files=new File(dirBase).listFiles();
		
		for(int i=0; i<files.length; i++) {
			
			File f=files[i];
			
			String nombre=f.getName();

			if(nombre.startsWith("arch_")) {
				
				String[] partes=nombre.split("_");

				// partes[0] - "arch"
				
				if(partes.length==5 && partes[1].equals(""+idGrupo) && Validador.esInt(partes[2],1)) {
					
					int id=Integer.parseInt(partes[2]);
					String hash=partes[3];
					String ext=partes[4].substring(1); // para quitarle el punto
					
					long peso=f.length();
					
					ids.add(id);
					hashes.add(hash);
					extensiones.add(ext);
					pesos.add(peso);
					pesoActual+=peso;
				
				}
				
			}
			
		}
		
		System.out.println(ids.size()+" imágenes en caché");
		
	}
	
	// Si no existe en caché, devuelve null.
	public String getHash(int id) {
		
		for(int i=0; i<ids.size(); i++) if(id==ids.get(i)) return hashes.get(i);
		
		return null;
				
	}
	
	// Si no existe en caché, devuelve null.
	public synchronized ParString getHashYExt(int id) {
		
		for(int i=0; i<ids.size(); i++) if(id==ids.get(i)) return new ParString(hashes.get(i),extensiones.get(i));
		
		return null;
				
	}

	private void eliminar(int id) {
		
		for(int i=0; i<ids.size(); i++) if(id==ids.get(i)) { eliminarPorPos(i); return; }
		
	}
	
	// Si no pudo guardar el archivo en disco, no lo agrega a la caché.
	public synchronized void agregar(int id, Archivo archivo) {
		
		eliminar(id);
		
		String hash=archivo.getHash();
		
		archivo.nombre="arch_"+idGrupo+"_"+id+"_"+hash+"_."+archivo.getExtension();
		
		try { archivo.guardarEn(dirBase); }
		
		catch(Exception e) { System.out.println("no se pudo guardar "+archivo.nombre); return; }
		
		ids.add(id);
		hashes.add(hash);
		extensiones.add(archivo.getExtension());
		long peso=archivo.getPorteBytes();
		pesos.add(peso);
		pesoActual+=peso;
		
		eliminarArchivosSiHayMuchos(60);
		
	}

	// Si hay más de tres veces "cuantos" archivos y el peso actual excede megasMax, elimina "cuantos" archivos a partir de una posición al azar.
	public void eliminarArchivosSiHayMuchos(int cuantos) {
		
		if(ids.size()>cuantos*3 && pesoActual>(long)megasMax*1024*1024) {
			
			int dondeIni=(int)(Math.random()*(ids.size()-(cuantos+1)));
			
			for(int i=dondeIni, cv=0; cv<cuantos; cv++) eliminarPorPos(i);
			
		}
		
	}

	private void eliminarPorPos(int i) {
		
		int id=ids.get(i);
		String hash=hashes.get(i);
		String ext=extensiones.get(i);
		
		String ruta=dirBase+"arch_"+idGrupo+"_"+id+"_"+hash+"_."+ext;
		
		if(new File(ruta).delete()) {
			pesoActual-=pesos.get(i);
			ids.remove(i);
			hashes.remove(i);
			extensiones.remove(i);
			pesos.remove(i);
		}
		
	}
	
	// Carga de disco el archivo en caché según su hash y extensión. Si no hay hash o no se pudo cargar, entrega null.
	public Archivo get(int id, ParString hashYExt) {
		
		if(hashYExt==null || hashYExt.s1==null) return null;
		
		Archivo archivo=new Archivo();
		
		try { archivo.cargar(new File(dirBase+"arch_"+idGrupo+"_"+id+"_"+hashYExt.s1+"_."+hashYExt.s2)); return archivo; }
		
		catch(Exception e) { System.out.println("no se pudo cargar "+archivo.nombre); return null; }
		
	}
	
	public Vector<String> getHashes(Vector<Integer> ids) {
		
		Vector<String> resp=new Vector<String>();
		
		for(int i=0; i<ids.size(); i++) { int id=ids.get(i); resp.add(getHash(id)); }
		
		return resp;
		
	}
	
	public Vector<ParString> getHashesYExts(Vector<Integer> ids) {
		
		Vector<ParString> resp=new Vector<ParString>();
		
		for(int i=0; i<ids.size(); i++) { int id=ids.get(i); resp.add(getHashYExt(id)); }
		
		System.out.println(Util.getCuantosNoNull(resp)+" hits");
		
		return resp;
		
	}
	
}
