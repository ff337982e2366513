package com.taldatra.app.hampclientwrappers;

/**
 * A longitude range with southwest greater than northeast is treated as crossing the ±180° line.
 */
public final class MyLatLngBounds {
	
	public final int southwestlate6;
	public final int southwestlone6;
	public final int northeastlate6;
	public final int northeastlone6;

	MyLatLngBounds(int swlate6, int swlone6, int nelate6, int nelone6) {
		this.southwestlate6 = swlate6;
		this.southwestlone6 = swlone6;
		this.northeastlate6 = nelate6;
		this.northeastlone6 = nelone6;
	}

	/**
	 * Builder for LatLngBounds.
	 */
	public static final class Builder {

		private int latmin;
		private int latmax;
		private int lonsw;
		private int lonne;

		/**
		 * Creates a LatLngBounds.Builder to build a LatLngBounds.
		 */
		public Builder() {
			// Sentinels: building with no points gives southwest lat Integer.MAX_VALUE and
			// northeast lat Integer.MIN_VALUE, an inverted box.
			this.latmin = Integer.MAX_VALUE;
			this.latmax = Integer.MIN_VALUE;
			this.lonsw = Integer.MAX_VALUE;
			this.lonne = Integer.MIN_VALUE;
		}

		/**
		 * Includes a LatLng in the current bounds.
		 */
		public final Builder include( int late6, int lone6 ) {

			this.latmin = Math.min( this.latmin, late6 );
			this.latmax = Math.max( this.latmax, late6 );
			
			// lonsw still at MAX_VALUE means no point yet. A point whose longitude equals
			// MAX_VALUE leaves it there, so the next point starts over.
			if ( Integer.MAX_VALUE == this.lonsw ) {
				// first point: both longitude edges start here
				this.lonsw = lone6;
				this.lonne = lone6;
			}
			else if ( ( ( this.lonsw <= this.lonne ) && ( ( this.lonsw <= lone6 ) && ( lone6 <= this.lonne ) ) ) || ( ( this.lonsw > this.lonne ) && ( ( this.lonsw <= lone6 ) || ( lone6 <= this.lonne ) ) )) {
				return this;
			}
			else if ( this.lonsw <= this.lonne ) {
				if ( lone6 < this.lonsw ) {
					this.lonsw = lone6;
				}
				else {
					this.lonne = lone6;
				}
			}
			else {
				if ( lone6 < this.lonsw ) {
					this.lonsw = lone6;
				}
				else {
					this.lonne = lone6;
				}
			}
			return this;
		}

		/**
		 * Creates the bounds described by this builder. Must include at least
		 * one point.
		 */
		public final MyLatLngBounds build() {
			return new MyLatLngBounds( this.latmin, this.lonsw, this.latmax, this.lonne );
		}
	}
}
