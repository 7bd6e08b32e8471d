/*
 * Per-stock record shared through StockDataFetcher: refreshQuotes writes price and changePercent,
 * and checkAlerts checks them against the four one-shot threshold lists and the step grid.
 */
package com.galtelix.android.stockalarm;

import java.util.ArrayList;
import java.util.List;

public final class StockWatchItem {

	public String code;
	public String name;
	public float price;
	public float changePercent;
	public List<Float> priceAbove = new ArrayList<Float>();
	public List<Float> priceBelow = new ArrayList<Float>();
	public List<Float> changeAbove = new ArrayList<Float>();
	public List<Float> changeBelow = new ArrayList<Float>();
	public float lowerGrid = -11;
	public float upperGrid = 11;
	public float step;


}
