/*
 * Reads the text in StockAddEdit's stockInput, stores a code and a name into that activity's
 * fields, and then asks it to show the code.
 */
package com.galtelix.android.stockalarm;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
		/** 所属的activity */
		private StockAddEdit edit;

		/** 构造函数 */
		ConfirmClickListener(StockAddEdit start) {
			this.edit = start;
		}

		/** 从输入中取出股票代码和名称 */
		@Override
		public final void onClick(View view) {
			try {
				String entry = edit.stockInput.getText().toString();
				// Input shorter than 6 characters is ignored, and the first 6 characters become
				// the code. Above 13 characters the name is indices 8 to 11, trimmed; for a
				// 14-character entry, substring(8, 12) takes four characters. Otherwise the name
				// repeats the code.
				if (entry != null && entry.length()>=6) {
					edit.stockCode=entry.substring(0,6);
					if (entry.length()>13)
					{
						edit.stockName=entry.substring(8, 12).trim();
					}
					else
					{
						edit.stockName=edit.stockCode;
					}
					edit.showStockCode();
				}
			} catch (Exception e) {
				// 忽略错误
			}
		}
	}
