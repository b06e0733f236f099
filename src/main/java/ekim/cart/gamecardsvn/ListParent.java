/*
 * Plain holder pairing a title with a list of child strings; both stay null until their setters
 * are called.
 */
package ekim.cart.gamecardsvn;

import java.util.ArrayList;

public class ListParent {
	private String lTitle;
	private ArrayList<String> lArrayChildren;

	public String getTitle() {
		return lTitle;
	}

	public void setTitle(String lTitle) {
		this.lTitle = lTitle;
	}

	public ArrayList<String> getArrayChildren() {
		return lArrayChildren;
	}

	public void setArrayChildren(ArrayList<String> lArrayChildren) {
		this.lArrayChildren = lArrayChildren;
	}
}
