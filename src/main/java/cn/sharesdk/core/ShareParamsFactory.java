/*
 * Turns an entity object into a map of share parameters by reflection. Each declared field of the
 * object's own class is made accessible, and if it carries ShareProperty, its String value is
 * stored under the key for that property. A single eagerly built instance holds one map, which
 * each call clears, refills and returns. A caller that needs a result after another call must copy
 * it first. Fields whose value is null or empty are logged and left out.
 */
package cn.sharesdk.core;

import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.annotation.ShareProperty;
import cn.sharesdk.annotation.ShareType;
import cn.sharesdk.eunm.Property;
import cn.sharesdk.eunm.Type;
import cn.sharesdk.framework.Platform;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ShareParamsFactory {

    /**
     * Shared result map; generateParams returns this same object, so the next call overwrites what
     * an earlier caller holds.
     */
    private HashMap<String, Object> data;
    private static volatile ShareParamsFactory instance = new ShareParamsFactory();

    private ShareParamsFactory() {
        data = new HashMap<>();
    }

    public static ShareParamsFactory getInstance() {
        return instance;
    }

    /**
     * 传入带有@ShareProperty注解的实体类，生成分享所需的参数表
     */
    public HashMap generateParams(Object o) {
        data.clear();
        // getDeclaredFields covers only the concrete class, so annotated fields declared in a
        // superclass are not read.
        Field[] fields = o.getClass().getDeclaredFields();
        //先获得所有属性，这里不用考虑分享的类型
        if (fields != null && fields.length > 0) {
            //遍历所有属性并设置参数
            for (Field f : fields) {
                // A failure on one field, such as a non-String value failing the cast in
                // setProperty, is printed and the loop moves on to the next field.
                try {
                    f.setAccessible(true);
                    setProperty(o, f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    private void setType(Object o, Platform.ShareParams params) {
        ShareType st = o.getClass().getAnnotation(ShareType.class);
        if (st != null) {
            Type type = st.type();
            Log.d("mainLibs", type.name());
            if (type == Type.TEXT) {
                params.setShareType(1);
            } else if (type == Type.IMAGE) {
                params.setShareType(2);
            } else if (type == Type.MUSIC) {
                params.setShareType(5);
            } else if (type == Type.VIDEO) {
                params.setShareType(6);
            } else if (type == Type.WEB) {
                params.setShareType(4);
            }
        }
    }

    private void setProperty(Object o, Field f) throws IllegalAccessException {
        ShareProperty sp = f.getAnnotation(ShareProperty.class);
        if (sp != null) {
            Property property = sp.property();
            String s = (String) f.get(o);
            Log.d(property.name(), s);
            // Null and empty strings both count as missing, so the key is absent from the map
            // rather than mapped to an empty value.
            if (TextUtils.isEmpty(s)) {
                Log.e("share error", property.name() + "为空");
            } else {
                // Only these six properties produce entries; others such as IMAGE_PATH or
                // TITLE_URL add nothing to the map.
                if (property == Property.TITLE) {
                    data.put("title", s);
                } else if (property == Property.TEXT) {
                    data.put("text", s);
                } else if (property == Property.IMAGE_URL) {
                    data.put("imageUrl", s);
                } else if (property == Property.MUSIC_URL) {
                    data.put("musicUrl", s);
                } else if (property == Property.SITE_URL) {
                    data.put("siteUrl", s);
                } else if (property == Property.URL) {
                    data.put("url", s);
                }
            }
        }
    }
}
