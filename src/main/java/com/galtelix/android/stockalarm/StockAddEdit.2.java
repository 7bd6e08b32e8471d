package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

public class StockAddEdit extends Activity
{
   AutoCompleteTextView stockInput;
   String stockName;
   String stockCode;
   Long rowId;       
   AlarmDatabase dbHelper;

   
     @Override
    protected void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        Log.v("log:", "onCreate noteedit");
        
        dbHelper =new AlarmDatabase(this);
        // The helper is opened here for the lifetime of the screen; onDestroy does not close it.
        dbHelper.open();
        setContentView(R.layout.stock_edit);
        stockInput=(AutoCompleteTextView) findViewById(R.id.autocomplete_stocks) ;

        setTitle(R.string.edit_note);          

        Button confirmButton = (Button) findViewById(R.id.confirm);
      
        // A saved instance state takes precedence over the launching intent, so a recreated screen
        // keeps the row id it had.
        rowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("_id");
        
        if (rowId == null) {
            Bundle extras = getIntent().getExtras();            
            // getLong returns 0 when the extra is absent, so any extras bundle yields a non-null
            // rowId, possibly 0.
            rowId = (extras != null) ? Long.valueOf(extras.getLong("_id"))
  : null;
        }

        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        
        // stockEntries supplies the autocomplete suggestions; stockName and stockCode are expected
        // to be filled from the user's choice before saveStock runs.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this ,R.layout.list_item_autocomplete , stockEntries);
        stockInput.setAdapter(adapter);
    }
     
     /**
      * Shows a one-button informational dialog; the button has no listener, so it only dismisses.
      */
     static void showAlert(Activity parent, String title, String message){
  	   AlertDialog.Builder b=new AlertDialog.Builder(parent);
  		b.setIcon(R.drawable.infoicon);
  		b.setTitle(title);
  		b.setMessage(message);
  		b.setPositiveButton(R.string.Ensure, null);
  		b.show();
  }

    // Saves the chosen stock unless the account level's stock limit is reached,
    // then hands it to the alarm service and closes the screen.
    static void saveStock(StockAddEdit edit) {
        // Nothing happens until both name and code have been set; a click before a stock is chosen
        // is silently ignored.
        if (edit.stockName != null && edit.stockCode != null) {
            // Limits are checked by exact level value: -2 allows 5 stocks, -1 and 1 allow 6, 0
            // allows 2; any other level falls through to the insert with no cap.
            if (UserAccount.level == -2 && UserAccount.stockCount >= 5) {
                showAlert(edit, "\u8b66\u544a",
                        "\u60a8\u7684\u80a1\u7cbe\u7075\u7248\u672c\u4e3a\u514d\u8d39\u7248\u672c\uff0c\u6700\u591a\u6dfb\u52a05\u53ea\u9884\u8b66\u80a1\u7968\uff0c\u9884\u8b66\u80a1\u7968\u592a\u591a\u4f1a\u5bfc\u81f4\u6d41\u91cf\u589e\u52a0\uff0c\u8bf7\u9009\u62e9\u6700\u9700\u8981\u7684\u80a1\u7968\u6dfb\u52a0\u3002");
            } else if (UserAccount.level == -1 && UserAccount.stockCount >= 6) {
                showAlert(edit, "\u8b66\u544a",
                        "\u76ee\u524d\u60a8\u7684\u8bd5\u7528\u671f\u8d26\u6237\u9650\u5236\u6dfb\u52a06\u53ea\u9884\u8b66\u80a1\u7968\uff0c\u9884\u8b66\u80a1\u7968\u592a\u591a\u4f1a\u5bfc\u81f4\u6d41\u91cf\u5927\u5927\u589e\u52a0\uff0c\u8bf7\u614e\u91cd\u3002");
            } else if (UserAccount.level == 0 && UserAccount.stockCount >= 2) {
                showAlert(edit, "\u7528\u6237\u7ea7\u522b\u4e0d\u8db3\u8b66\u544a",
                        "\u60a8\u7684\u8d26\u6237\u4e24\u5468\u8bd5\u7528\u671f\u5df2\u8fc7\uff0c\u60a8\u7684\u8d26\u6237\u4ece\u8bd5\u7528\u8d26\u6237\u8f6c\u4e3a\u514d\u8d39\u521d\u7ea7\u8d26\u6237\uff0c\u53ea\u80fd\u6dfb\u52a02\u53ea\u9884\u8b66\u80a1\u7968\uff0c\u8bf7\u67e5\u770b\u8d26\u6237\uff0c\u5e76\u5145\u503c\u6210\u4e3a\u6b63\u5f0f\u8d26\u6237\uff0c\u5c06\u5177\u6709\u6dfb\u52a0\u66f4\u591a\u9884\u8b66\u80a1\u7968\u7684\u6743\u9650\u3002");
            } else if (UserAccount.level == 1 && UserAccount.stockCount >= 6) {
                showAlert(edit, "\u7528\u6237\u7ea7\u522b\u4e0d\u8db3\u8b66\u544a",
                        "\u60a8\u7684\u8d26\u6237\u4e3a\u4e2d\u7ea7\u8d26\u6237\uff0c\u53ea\u80fd\u6dfb\u52a06\u53ea\u9884\u8b66\u80a1\u7968\uff0c\u8bf7\u67e5\u770b\u8d26\u6237\uff0c\u5e76\u5145\u503c\u6210\u4e3a\u9ad8\u7ea7\u8d26\u6237\uff0c\u5c06\u6ca1\u6709\u6dfb\u52a0\u80a1\u7968\u6570\u91cf\u7684\u9650\u5236\u3002");
            } else {
                // The count is only bumped after a positive row id, so a failed insert leaves
                // UserAccount.stockCount unchanged and the screen stays open.
                long newRowId = edit.dbHelper.insertStock(edit.stockCode, edit.stockName);
                if (newRowId > 0L) {
                    edit.rowId = newRowId;
                    UserAccount.stockCount++;
                    Intent intent = new Intent();
                    intent.putExtra("mStockCode", edit.stockCode);
                    intent.putExtra("mStockName", edit.stockName);
                    // rowid goes in as a boxed Long, so the service reads it as a long or
                    // serializable extra.
                    intent.putExtra("rowid", edit.rowId);
                    intent.setClass(edit, AlarmService.class);
                    intent.setAction("com.galtelix.android.stockalarm.action.addstock");
                    edit.startService(intent);
                    // -1 is the value of Activity.RESULT_OK, telling the caller the stock was
                    // added.
                    edit.setResult(-1);
                    edit.finish();
                }
            }
        }
    }
  
   @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    
    
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.v("log:", "onPause noteEdit");
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("log:", "onRestart noteedit");
    }
    
    
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.v("log:", "onResume noteedit");        
    }
     
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written as serializable so onCreate can read it back with getSerializable and tell a
        // missing id (null) from a real one.
        outState.putSerializable("_id", rowId);
   }

    
    @Override
    protected void onStart() {
        super.onStart();
        Log.v("log:", "onStart noteedit");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("log:", "onStop noteedit");
    }
    
}
