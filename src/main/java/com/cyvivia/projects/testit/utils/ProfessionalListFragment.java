/*
 * The raw JSON text must reach arrayProfession through setArray before onCreate runs. After
 * recreation, onCreate takes it from the saved bundle under the key array, where
 * onSaveInstanceState put it. Each time the view is built, onViewCreated makes a fresh list and
 * parses the text again: each array element yields an id and title that become one ItemList shown
 * through ProfessionAdapter.
 */
package com.cyvivia.projects.testit.utils;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyvivia.projects.testit.R;
import com.cyvivia.projects.testit.adapter.ProfessionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that lists professions parsed from a JSON array string supplied through setArray.
 */
public class ProfessionalListFragment extends BottomSheetDialogFragment {
    /**
     * Filled in array order by readProfessionArray. onViewCreated replaces it with an empty list
     * first, so a rebuilt view does not show duplicates.
     */
    private List<ItemList> itemsProfession;
    private ListView mListview;
    private ProfessionAdapter adapterProfessional;
    /**
     * Raw JSON text from setArray or the saved state, read only when the view is built.
     */
    private String arrayProfession;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getActivity().getIntent().getExtras();

        // arrayProfession is set through setArray, or restored when the fragment is recreated.
        // Android's Log throws on a null message.
        if (savedInstanceState != null)
            arrayProfession = savedInstanceState.getString("array");
        Log.e("array", arrayProfession);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw string, not the parsed list, so the list is parsed again after recreation.
        outState.putString("array", arrayProfession);
    }

    /**
     * Must be called before the sheet is shown.
     */
    public void setArray(String arrayProfession) {
        this.arrayProfession = arrayProfession;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prof_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both the list and mListview must be ready before parsing, because readProfessionArray
        // adds to one and sets the adapter on the other.
        itemsProfession = new ArrayList<>();
        mListview = view.findViewById(R.id.listview);
        readProfessionArray(arrayProfession);
    }

    private void readProfessionArray(String array) {
        try {
            // A malformed string throws here; the catch logs it and the sheet stays empty. An
            // element missing id or title ends the loop early: for
            // [{"id":3,"title":"Nurse"},{"id":"x"}] the first item is added, then getInt fails and
            // only one row is shown.
            JSONArray jsonArray = new JSONArray(array);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                int idProfession = jsonObj.getInt("id");
                String titleProfession = jsonObj.getString("title");
                itemsProfession.add(new ItemList(idProfession, titleProfession));
                adapterProfessional = new ProfessionAdapter(getActivity(), itemsProfession);
                mListview.setAdapter(adapterProfessional);

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
