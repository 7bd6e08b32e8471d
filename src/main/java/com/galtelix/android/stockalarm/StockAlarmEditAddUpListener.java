package com.galtelix.android.stockalarm;

import android.view.View;

final class StockAlarmEditAddUpListener implements View.OnClickListener {

	private StockAlarmEdit edit;
	
	StockAlarmEditAddUpListener(StockAlarmEdit edit) {
		this.edit = edit;
	}
	
    @Override
	public void onClick(View v) {
		
	    int price = edit.priceSpinner.getSelectedItemPosition();
        edit.dbHelper.deleteAlarm(edit.stockRowId, price, true);
        StockDataFetcher.setDataReady();
        edit.priceEdit.setText("");
	}
	
};
