/*
 * Order list screen built on the base list template with the common order layout. Every hook is
 * empty, so it sets up no adapter, issues no request of its own and parses no data.
 */
package com.cf.driverstudent.ui.me;

import com.cf.driverstudent.R;
import com.cf.driverstudent.ui.template.BaseListActivity;

import org.json.JSONObject;

public class CoachOrderActivity extends BaseListActivity {
    public CoachOrderActivity(){
        super(R.layout.act_common_order);
    }
    @Override
    public void initViews() {

    }

    @Override
    public void getDatas() {

    }

    @Override
    protected void request(boolean isShow) {

    }

    @Override
    protected void callSuccess(JSONObject o) {

    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {

    }
}
