package com.torsatra.chart;

/**
 * The values of one bar line of BarChartView.
 */
public class BarChartData {

	private float[] coordinateY;

	public BarChartData(float[] coordinateY) {
		// The array is kept, not copied, so later writes to it change the chart's values.
		this.coordinateY = coordinateY;
	}

	public float[] getCoordinateY() {
		return coordinateY;
	}
}
