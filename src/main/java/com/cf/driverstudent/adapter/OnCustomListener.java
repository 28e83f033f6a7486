/*
 * Callback that receives a clicked view and its row position.
 */
package com.cf.driverstudent.adapter;

import android.view.View;

public interface OnCustomListener {
    void onCustomerListener(View v,int position);
}
