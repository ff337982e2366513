/*
 * Two mutable ints, both starting at -1, with value equality and a hash derived from both fields.
 */
package com.androidmapsextensions.impl;

public final class MutableIntIntPair {
	
	   public int	first	= -1;

	   public int second	= -1;
	   
	   public MutableIntIntPair() {
		   
	   }

	   private static boolean objectsEqual(Object a, Object b) {
	     return (a == b) || ((a != null) && (a.equals(b)));
	   }

	   
	   @Override
	   public final boolean equals(Object o)
	     {
	       if ((o instanceof MutableIntIntPair))
	       {
	    	   MutableIntIntPair p = (MutableIntIntPair)o;
	         // The ints are boxed, so objectsEqual compares values and not identity.
	         return (objectsEqual(p.first, this.first)) && (objectsEqual(p.second, this.second));
	       }
	       return false;
	     }
	
	   
	   @Override
	   public final int hashCode() {
		   // XOR gives symmetric pairs one hash, e.g. (1,2) and (2,1) both give 3; equal pairs
		   // always hash alike.
		   return this.first ^ this.second;
	   }
	   

}
