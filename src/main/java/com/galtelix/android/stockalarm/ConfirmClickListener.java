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
				String es = edit.stockInput.getText().toString();
				if (es != null && es.length()>=6) {
					edit.stockCode=es.substring(0,6);
					if (es.length()>13)
					{
						edit.stockName=es.substring(8, 12).trim();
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
