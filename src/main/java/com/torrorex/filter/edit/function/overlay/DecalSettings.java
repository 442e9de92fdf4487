/*
 * Holds the user's overlay choices for one decal, which OverlayRenderer reads field by field: fill
 * and border color, opacity, and the shadow's color, distance, opacity, angle and blur, with
 * opacities as percentages. The shadow color, opacity, angle and blur setters apply a default
 * distance of 50 on the first such change and report that through their return value.
 */
package com.torrorex.filter.edit.function.overlay;

import android.graphics.Color;

public class DecalSettings {
    DecalLibrary.DecalItem decal;
	/**
	 * No alpha byte; setDecal replaces it with the decal's detected color, e.g. 0x00FFFFFF for
	 * white.
	 */
	public int color = 0xFFFFFF;
	int borderColor = Color.WHITE;
	int opacity = 100;
	
	boolean defaultApplied = false;
	int shadowColor = Color.BLACK;
	int shadowDistance = 0;
	int shadowOpacity = 100;
	int shadowAngle = 0;
	int blurAmount = 50;
		
	public void setDecal(DecalLibrary.DecalItem decal) {
		this.decal = decal;
		this.color = decal.getColorInt();
	}
	
	public DecalLibrary.DecalItem getDecal() {
		return decal;
	}
	
	public int getBorderColor() {
		return borderColor;
	}
	
	public void setBorderColor(int color) {
		this.borderColor = color;
	}
	
	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}
	public int getOpacity() {
		return opacity;
	}
	public int getShadowColor() {
		return shadowColor;
	}
	public boolean setShadowColor(int color) {
		this.shadowColor = color;
		return applyDefaultShadowDistance();
	}
	public int getShadowDistance() {
		return shadowDistance;
	}
	public void setShadowDistance(int distance) {
		// Marks the default as used, so any explicit distance, even 0, is kept by later shadow
		// changes.
		defaultApplied = true;
		this.shadowDistance = distance;
	}
	// the first shadow change sets a default distance so the shadow becomes visible
	private boolean applyDefaultShadowDistance() {
		boolean appliedNow = false;
		if (!defaultApplied) {
			setShadowDistance(50);
			appliedNow = true;
		}
		return appliedNow;
	}
	public int getShadowOpacity() {
		return shadowOpacity;
	}
	public boolean setShadowOpacity(int opacity) {
		this.shadowOpacity = opacity;
		return applyDefaultShadowDistance();
	}
	public int getShadowAngle() {
		return shadowAngle;
	}
	public boolean setShadowAngle(int angle) {
		this.shadowAngle = angle;
		return applyDefaultShadowDistance();
	}
	public int getBlurAmount() {
		return blurAmount;
	}
	public boolean setBlurAmount(int amount) {
		this.blurAmount = amount;
		return applyDefaultShadowDistance();
	}	
}
