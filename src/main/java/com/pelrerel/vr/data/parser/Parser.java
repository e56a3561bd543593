/*
 * Builds a list of MakePictureChoiceData from a Firebase snapshot whose children are maps keyed by
 * id. parseDataList walks the children and hands each key and map to parseData, which builds the
 * object.
 */
package com.pelrerel.vr.data.parser;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.pelrerel.vr.data.MakePictureChoiceData;

import java.util.ArrayList;
import java.util.HashMap;

public class Parser {

    public static ArrayList parseDataList(DataSnapshot dataSnapshot) {
        // Stays null when the snapshot or its getValue() is null, so callers must null-check.
        ArrayList arrayList = null;

        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
            MakePictureChoiceData data = null;
            arrayList = new ArrayList();
            HashMap<String, Object> entries = (HashMap<String, Object>) dataSnapshot.getValue(true);
            if (entries != null) {
                // Order follows HashMap key iteration, not the snapshot's order, so callers should
                // not rely on list order.
                for (String key : entries.keySet()) {
                    data = parseData(key, (HashMap<String, Object>) entries.get(key));
                    if (data != null)
                        arrayList.add(data);
                }
            }
        }
        return arrayList;
    }

    public static MakePictureChoiceData parseData(String key, HashMap<String, Object> hashMap) {
        // A null map or an empty key gives null, and parseDataList then skips that entry instead
        // of adding null.
        if (hashMap == null || TextUtils.isEmpty(key)) return null;
        MakePictureChoiceData data = new MakePictureChoiceData(key);
        data.fillFromMap(hashMap);
        return data;
    }
}
