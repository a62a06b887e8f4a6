/*
 * Pair of longs used as a point or a range, with a text form and a linear search for a pair in a
 * Vector.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public final class ParLong implements Serializable{
	public long x;
	public long y;

	public ParLong(){
		reset();
	}
	public ParLong(long x,long y){
		reset();
		this.x=x;
		this.y=y;
	}
	public void reset(){
		x=y=0;
	}
	
	public String getSRango(){
		// A single-value range prints as one number, so (5,5) gives "5" and (5,9) gives "5-9".
		if(x==y)return x+"";
		return x+"-"+y;
	}

	/**
	 * Compares by value, not identity; an empty vector gives false.
	 */
	public static boolean yaEsta(long x,long y,Vector<ParLong> donde){
		for(int i=0;i<donde.size();i++){
			ParLong cual=donde.get(i);
			if(cual.x==x&&cual.y==y){
				return true;
			}
		}
		return false;
	}
	
	public String toString(){
		return "("+x+","+y+")";
	}
	public void validar(){
	}
}
