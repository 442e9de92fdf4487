/*
 * Factory that builds a new FilterProcessor on each create call.
 */
package com.torrorex.filter.edit.effect;

public class FilterProcessors {

	public static EffectProcessor create() {
		return new FilterProcessor();
	}
}
