package com.galtelix.android.stockalarm;

import java.util.ArrayList;
import java.util.List;

public final class StockWatchItem {

	public String code;
	public String name;
	public float price;
	public float changePercent;
	public List priceAbove = new ArrayList();
	public List priceBelow = new ArrayList();
	public List changeAbove = new ArrayList();
	public List changeBelow = new ArrayList();
	public float lowerGrid = -11;
	public float upperGrid = 11;
	public float step;


}
