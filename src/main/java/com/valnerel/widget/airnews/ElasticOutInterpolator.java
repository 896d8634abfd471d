/*
 * Elastic ease-out curve for animations: 0 at t=0, 1 for t≥1, and 1 + 2^(-10t)·sin((t −
 * 0.075)·2π/0.3) in between, overshooting and settling.
 */
package com.valnerel.widget.airnews;

import android.view.animation.Interpolator;

public class ElasticOutInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float t) {
		// elastic ease-out: overshoots and settles at 1
		float f = 0.0F;
		if (t != 0.0F) {
			if (t >= 1.0F) {
				f = 1.0F;
			} else {
				float p = 0.3F;
				// s = p/4 shifts the sine so the formula also starts at 0: at t=0 it gives 1 +
				// sin(−π/2) = 0.
				float s = p / 4.0F;
				f = (float) Math.pow(2.0, -10.0F * t) * (float) Math.sin((t - s) * 6.2831855F / p) + 1.0F;
			}
		}
		return f;
	}

}
