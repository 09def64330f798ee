package com.ixderia.gsyncloud;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The capture screen that RegisterDeviceActivity hands to IntentIntegrator. The library's screen
 * scans and returns the serial number as the scan result.
 */
public class CustomScannerActivity extends CaptureActivity {
}
