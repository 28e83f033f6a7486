/*
 * Reads every city from CityDao once when the screen opens and lists each one's subtitle. A tap
 * sends the city's id through CommonRemoteFunction.changeAddress. Only the success callback copies
 * it into the cached user, sets RESULT_OK and closes the screen. Leaving with back instead gives
 * the default RESULT_CANCELED, so the caller does not reload.
 */
package com.cf.driverstudent.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.BaseListAdapter;
import com.cf.driverstudent.adapter.ViewHolder;
import com.cf.driverstudent.db.AreaBean;
import com.cf.driverstudent.db.CityDao;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.easemob.easeui.domain.User;

import java.util.ArrayList;

/**
 * Lists the cities of the local city table. A tap stores the city as the user's home city on the
 * server and in the cached user, then returns RESULT_OK so the home page reloads for it.
 */
public class SelectLocatedCity extends BaseActivity {
    private ListView lv;
    private BaseListAdapter<AreaBean> adapter;

    public SelectLocatedCity() {
        super(R.layout.act_select_located_city);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("选择城市");
        lv = (ListView) findViewById(R.id.lv);
        // A synchronous query in initView; the list is not refreshed while the screen is open.
        ArrayList<AreaBean> cities = new CityDao(getApplicationContext()).getAllCity();
        adapter = new BaseListAdapter<AreaBean>(cities, this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflated against the parent without attaching, so the row's layout params
                    // apply; a recycled row is reused as is.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.act_select_located_city_item, parent, false);
                }
                TextView cityTv = ViewHolder.get(convertView, R.id.cityTv);
                cityTv.setText(((AreaBean) getItem(position)).subtitle);
                return convertView;
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseCity((AreaBean) adapter.getItem(position));
            }
        });
    }

    private void chooseCity(AreaBean city) {
        // Stored as text because incity is a string field of the user.
        final String cityId = String.valueOf(city.id);
        CommonRemoteFunction.changeAddress(cityId, this, new CommonRemoteFunction.CallBack() {
            @Override
            public void successBackWithString(String json) {
                // The home page reads incity again when it reloads on RESULT_OK.
                User user = ProjectApplication.getUserData();
                user.incity = cityId;
                ProjectApplication.setUserData(user);
                // Set before finish so the result reaches the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
