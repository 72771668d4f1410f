/*
 * Runs a barcode scan screen by handing a DecoratedBarcodeView to a CaptureManager. The manager
 * reads its options from the launching intent and starts decoding once in onCreate. Each activity
 * lifecycle callback and key event is forwarded to it, and a back button closes the screen.
 */
package com.qh.qh2298;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.qh.widget.MyActivity;

public class ScanerActivity extends MyActivity {
	private DecoratedBarcodeView mDBV;
	private CaptureManager captureManager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner);
        ((ImageButton) findViewById(R.id.btnScanBack))
        .setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDBV = (DecoratedBarcodeView)findViewById(R.id.dbv);
        captureManager = new CaptureManager(this,mDBV);
        // Scan options come from the launching intent, and a non-null savedInstanceState restores
        // the state saved below. decode() then starts a single scan.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The capture manager is released after the activity's own teardown.
        captureManager.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key event first. Keys it does not consume fall through to the
        // default handling.
        return (mDBV.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Both save overloads forward to the same manager call, so restore in onCreate works
        // whichever one the system invokes.
        captureManager.onSaveInstanceState(outState);
    }
}
