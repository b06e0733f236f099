/*
 * Holds one address as plain string fields, filled from a string map and then read or changed
 * through getters and setters.
 */
package ekim.cart.gamecardsvn;

import java.util.Map;

public class Address {
	/**
	 * All nine fields are nullable strings; nothing here validates or trims them.
	 */
	private String addrid;
	private String addrname;
	private String addrstreet;
	private String addrstate;
	private String addrcity;
	private String addrcountry;
	private String addrtype;
	private String addrzipcode;
	private String addrphone;
	
	/**
	 * Copies each value whose key exactly matches a field name; absent keys leave that field null
	 * and other keys are ignored. For example {addrid=12, addrcity=X} gives getAddrid() "12",
	 * getAddrcity() "X" and null for the other seven fields. A present key with a null value also
	 * yields null, and the map itself must not be null.
	 */
	public Address(Map<String,String> addrMap){
		if(addrMap.containsKey("addrid")) this.addrid=addrMap.get("addrid");
		if(addrMap.containsKey("addrname")) this.addrname=addrMap.get("addrname");
		if(addrMap.containsKey("addrstreet")) this.addrstreet=addrMap.get("addrstreet");
		if(addrMap.containsKey("addrstate")) this.addrstate=addrMap.get("addrstate");
		if(addrMap.containsKey("addrcity")) this.addrcity=addrMap.get("addrcity");
		if(addrMap.containsKey("addrcountry")) this.addrcountry=addrMap.get("addrcountry");
		if(addrMap.containsKey("addrtype")) this.addrtype=addrMap.get("addrtype");
		if(addrMap.containsKey("addrzipcode")) this.addrzipcode=addrMap.get("addrzipcode");
		if(addrMap.containsKey("addrphone")) this.addrphone=addrMap.get("addrphone");
	}
	
	public String getAddrid() {
		return addrid;
	}
	public void setAddrid(String addrid) {
		this.addrid = addrid;
	}
	public String getAddrname() {
		return addrname;
	}
	public void setAddrname(String addrname) {
		this.addrname = addrname;
	}
	public String getAddrstreet() {
		return addrstreet;
	}
	public void setAddrstreet(String addrstreet) {
		this.addrstreet = addrstreet;
	}
	public String getAddrstate() {
		return addrstate;
	}
	public void setAddrstate(String addrstate) {
		this.addrstate = addrstate;
	}
	public String getAddrcity() {
		return addrcity;
	}
	public void setAddrcity(String addrcity) {
		this.addrcity = addrcity;
	}
	public String getAddrcountry() {
		return addrcountry;
	}
	public void setAddrcountry(String addrcountry) {
		this.addrcountry = addrcountry;
	}
	public String getAddrtype() {
		return addrtype;
	}
	public void setAddrtype(String addrtype) {
		this.addrtype = addrtype;
	}
	public String getAddrzipcode() {
		return addrzipcode;
	}
	public void setAddrzipcode(String addrzipcode) {
		this.addrzipcode = addrzipcode;
	}
	public String getAddrphone() {
		return addrphone;
	}
	public void setAddrphone(String addrphone) {
		this.addrphone = addrphone;
	}
}
