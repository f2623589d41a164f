/*
 * Holds the content of a single tutorial page in a plain bean, with one getter and setter per
 * field.
 */
package com.sys.battery.model;

/**
 * One tutorial page: its title, description, optional step text and picture resource.
 */
public class Tutorials {
	private String mTitle;
	private String mDescription;
	/**
	 * Stays null for pages without a step.
	 */
	private String mStep;
	/**
	 * Holds a resource id, which stays 0 until it is set.
	 */
	private int mImage;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getStep() {
		return mStep;
	}

	public void setStep(String step) {
		mStep = step;
	}

	public int getImage() {
		return mImage;
	}

	public void setImage(int image) {
		mImage = image;
	}
}
