package com.cf.driverstudent.db;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.cf.driverstudent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with three wheels, province, city and district, read from the city database.
 * Turning an upper wheel reloads the wheels below it. Confirm hands "省 市 区" (the subtitles
 * joined with spaces) to backWithString, or "" when a level has no entries.
 */
public abstract class CitySelectDialog extends Dialog {

    private WheelVerticalView provinceWv, cityWv, districtWv;
    private final CityDao cityDao;
    private List<AreaBean> provinces = new ArrayList<>();
    private List<AreaBean> cities = new ArrayList<>();
    private List<AreaBean> districts = new ArrayList<>();
    /** Set while the city wheel is refilled, so its own change does not reload the districts twice. */
    private boolean reloadingCities;

    public CitySelectDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        cityDao = new CityDao(context.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        provinceWv = (WheelVerticalView) findViewById(R.id.wv1);
        cityWv = (WheelVerticalView) findViewById(R.id.wv2);
        districtWv = (WheelVerticalView) findViewById(R.id.wv3);

        provinces = cityDao.getAllProvince();
        fill(provinceWv, provinces);
        loadCities();
        provinceWv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelVerticalView wheel, int oldValue, int newValue) {
                loadCities();
            }
        });
        cityWv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelVerticalView wheel, int oldValue, int newValue) {
                if (!reloadingCities) {
                    loadDistricts();
                }
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backWithString(address());
                dismiss();
            }
        });
    }

    public abstract void backWithString(String address);

    /** The cities of the current province, the first one current, then its districts. */
    private void loadCities() {
        AreaBean province = picked(provinceWv, provinces);
        cities = province == null ? new ArrayList<AreaBean>() : cityDao.getAreaWithPid(String.valueOf(province.id));
        reloadingCities = true;
        fill(cityWv, cities);
        reloadingCities = false;
        loadDistricts();
    }

    /** The districts of the current city, the first one current. */
    private void loadDistricts() {
        AreaBean city = picked(cityWv, cities);
        districts = city == null ? new ArrayList<AreaBean>() : cityDao.getAreaWithPid(String.valueOf(city.id));
        fill(districtWv, districts);
    }

    private void fill(WheelVerticalView wheel, List<AreaBean> areas) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).subtitle;
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(getContext(), names);
        adapter.setItemResource(R.layout.wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
    }

    private static AreaBean picked(WheelVerticalView wheel, List<AreaBean> areas) {
        int index = wheel.getCurrentItem();
        return index >= 0 && index < areas.size() ? areas.get(index) : null;
    }

    /** "province city district", or "" when one of the levels has nothing to pick. */
    private String address() {
        AreaBean province = picked(provinceWv, provinces);
        AreaBean city = picked(cityWv, cities);
        AreaBean district = picked(districtWv, districts);
        if (province == null || city == null || district == null) {
            return "";
        }
        return province.subtitle + " " + city.subtitle + " " + district.subtitle;
    }
}
