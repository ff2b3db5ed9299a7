/*
 * Two genders, each pairing a lowercase storage code with a Chinese display label.
 */
package me.thisone.app.model;

public enum Gender {
	MALE("male","男"),
	FEMALE("female","女");
	
	private String storeStr;
	private String displayStr;
	
	Gender(String storeStr, String displayStr){
		this.storeStr = storeStr;
		this.displayStr = displayStr;
	}
	
	public String getStoreStr(){
		return this.storeStr;
	}
	
	public String getDisplayStr(){
		return this.displayStr;
	}
	
}
