/*
 * Holds two values of independent types in public, reassignable fields.
 */
package com.tormerix.thinclusivo.core.thidatamanager.thidatamodel;

public class THIGenericPair<A , B> {
	public A f;
	public B s;
	
	public THIGenericPair(A f, B s){
		this.f = f;
		this.s = s;
	}

}
