/*
 * setMutableLiveData first rebuilds the three derived layers from the level1 > level2 > level3
 * tree and only then publishes it, so observers reading a layer in onChanged find it filled.
 * Because it uses setValue, it must run on the main thread. All layers are LinkedHashMaps, so
 * their order follows the input.
 */
package com.emc.mobileapps.elabnavigator.pdfMatrices;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.emc.mobileapps.elabnavigator.model.ListOfPdf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The simple support matrices (level1 > level2 > level3 > PDF files), shared by the fragments of
 * BaseMainActivity, and the layers derived from them:
 * second layer: level1 -> its level2 names; third layer: level2 -> its level3 names;
 * fourth layer: "level2|level3" -> its PDF files.
 */
public class PdfMatricesViewModel extends ViewModel {

    private final MutableLiveData<Map<String, Map<String, Map<String, List<ListOfPdf>>>>> mMutableLiveData = new MutableLiveData<>();
    private final Map<String, ArrayList<String>> mSecondLayer = new LinkedHashMap<>();
    /**
     * Level3 names are merged per level2 name across level1 entries, and the Set drops repeats: if
     * A and B both hold level2 X with level3 P, X maps to {P}.
     */
    private final Map<String, Set<String>> mThirdLayer = new LinkedHashMap<>();
    /**
     * Files with the same "level2|level3" key are concatenated across level1 entries: two files
     * under A/X/P and one under B/X/P give "X|P" three files.
     */
    private final Map<String, ArrayList<ListOfPdf>> mFouthLayer = new LinkedHashMap<>();

    public void setMutableLiveData(Map<String, Map<String, Map<String, List<ListOfPdf>>>> simpleMatrices) {
        // Cleared first so entries of an earlier tree do not linger; a null tree leaves all layers
        // empty and publishes null.
        mSecondLayer.clear();
        mThirdLayer.clear();
        mFouthLayer.clear();
        if (simpleMatrices != null) {
            for (Map.Entry<String, Map<String, Map<String, List<ListOfPdf>>>> level1 : simpleMatrices.entrySet()) {
                ArrayList<String> secondNames = new ArrayList<>();
                for (Map.Entry<String, Map<String, List<ListOfPdf>>> level2 : level1.getValue().entrySet()) {
                    secondNames.add(level2.getKey());
                    Set<String> thirdNames = mThirdLayer.get(level2.getKey());
                    if (thirdNames == null) {
                        thirdNames = new LinkedHashSet<>();
                        mThirdLayer.put(level2.getKey(), thirdNames);
                    }
                    for (Map.Entry<String, List<ListOfPdf>> level3 : level2.getValue().entrySet()) {
                        thirdNames.add(level3.getKey());
                        String key = level2.getKey() + "|" + level3.getKey();
                        ArrayList<ListOfPdf> files = mFouthLayer.get(key);
                        if (files == null) {
                            files = new ArrayList<>();
                            mFouthLayer.put(key, files);
                        }
                        // A null file list still leaves the key in place with an empty list.
                        if (level3.getValue() != null) {
                            files.addAll(level3.getValue());
                        }
                    }
                }
                mSecondLayer.put(level1.getKey(), secondNames);
            }
        }
        // Published last, after all layers are complete.
        mMutableLiveData.setValue(simpleMatrices);
    }

    public LiveData<Map<String, Map<String, Map<String, List<ListOfPdf>>>>> getMutableLiveData() {
        return mMutableLiveData;
    }

    /**
     * Each getter returns the live map, which the next setMutableLiveData clears and refills in
     * place.
     */
    public Map<String, ArrayList<String>> getSecondLayer() {
        return mSecondLayer;
    }

    public Map<String, Set<String>> getThirdLayer() {
        return mThirdLayer;
    }

    public Map<String, ArrayList<ListOfPdf>> getFouthLayer() {
        return mFouthLayer;
    }
}
