/*
 * Loads the province/city tree from the JSON asset "cities" with Gson, caches it in a static list,
 * and turns an area id into a display name. getProvList fills the cache on first use. getCityList
 * reads only that cache and returns an empty list until a load has succeeded, so getProvCity calls
 * getProvList before it.
 */
package com.pelnevex.kdzj4android.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevex.kdzj4android.model.ChooseCities;

import java.io.InputStream;
import java.util.ArrayList;

public class ChooseCitiesUtil {

    /**
     * Null or empty means not loaded; a parse that yields an empty list is loaded again on the
     * next call.
     */
    private static ArrayList<ChooseCities> provList;

    /**
     * 获取所有省
     */
    public static ArrayList<ChooseCities> getProvList(Context context) {
        if (provList != null && provList.size() > 0) {
            Log.v("provList", "provList not null");
            return provList;
        } else {
            try {
                InputStream is = context.getResources().getAssets().open("cities");
                // The whole asset is read in one read call into a buffer sized by available(),
                // then decoded as UTF-8 before Gson parses it.
                int size = is.available();

                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String text = new String(buffer, "utf-8");
                provList = new Gson().fromJson(text, new TypeToken<ArrayList<ChooseCities>>() {
                }.getType());
                return provList;
            } catch (Exception e) {
                // On a read or parse failure the cache is left unchanged and the fresh empty list
                // below is returned.
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * 根据省份索引获取市级
     */
    public static ArrayList<ChooseCities> getCityList(int index) {
        ArrayList<ChooseCities> nodes = new ArrayList<>();
        if (provList != null && provList.size() > 0) {
            // index is a position in the province list as returned by getProvList, the same i that
            // getProvCity passes.
            ChooseCities prov = provList.get(index);
            try {
                nodes = prov.getChildArea();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return nodes;
    }

    public static String getProvCity(Context context, int areaId) {
        long startTime = System.currentTimeMillis();
        Log.d("getProvCity", "startTime:" + startTime);
        String provCity = "";
        // An id of 0 returns "" without touching the asset. A province id gives its name; a city
        // id gives "Province - City", e.g. city B under province A gives "A - B". The scan does
        // not stop at a match, so a later match overwrites an earlier one, and an id found nowhere
        // gives "".
        if (areaId != 0) {
            ArrayList<ChooseCities> provList = getProvList(context);
            for (int i = 0; i < provList.size(); i++) {
                ChooseCities prov = provList.get(i);
                if (prov.getID() == areaId) {
                    provCity = prov.getName();
                } else {
                    ArrayList<ChooseCities> cityList = getCityList(i);
                    for (ChooseCities city : cityList) {
                        if (city.getID() == areaId) {
                            provCity = prov.getName() + " - " + city.getName();
                        }
                    }
                }
            }
            Long endTime = System.currentTimeMillis();
            Log.d("getProvCity", "endTime:" + endTime);
            Log.d("getProvCity", "sumTime:" + (endTime - startTime));
        }
        return provCity;
    }

}
