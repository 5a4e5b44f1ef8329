/*
 * Shows the Ponto records kept in offline storage as a three-column grid and opens a detail screen
 * for the one tapped. Each getData call reads every stored record from OfflineManager, copies them
 * into a fresh records list and installs a new PontoAdapter over that same list, so the grid and
 * the tap handler index one list. The data is reloaded when the view is created, on each resume,
 * and when the fragment becomes visible while already resumed.
 */
package talvito.schoolofnet.com.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import io.realm.RealmList;

import java.util.ArrayList;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.PontoDetail;
import talvito.schoolofnet.com.adapters.PontoAdapter;
import talvito.schoolofnet.com.utils.OfflineManager;
import talvito.schoolofnet.com.utils.RecyclerTouchListener;

public class Ponto extends Fragment {
    PontoAdapter adapter;
    ArrayList<talvito.schoolofnet.com.models.Ponto> records;

    @BindView(R.id.list)
    RecyclerView list;
    /**
     * On a tap, the record at the tapped position is turned into JSON and sent to PontoDetail
     * under the "ponto" extra, with "offline" set to true; long presses do nothing.
     */
    RecyclerTouchListener touchListener = new RecyclerTouchListener(getActivity(),
            list, new RecyclerTouchListener.ClickListener() {
        @Override
        public void onClick(View view, final int position) {
            Intent intent = new Intent(getActivity(), PontoDetail.class);
            intent.putExtra("ponto", new Gson().toJson(records.get(position)));
            intent.putExtra("offline", true);
            getActivity().startActivity(intent);
        }

        @Override
        public void onLongClick(View view, int position) {
        }
    });

    public Ponto() {
    }

    public static Ponto newInstance(boolean offline) {
        return new Ponto();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only for a resumed fragment; a fragment that becomes visible earlier is loaded
        // by onResume instead.
        if (isVisibleToUser) {
            if (isResumed()) {
                getData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ponto, container, false);
        ButterKnife.bind(this, view);
        list.setLayoutManager(new GridLayoutManager(this.getActivity(), 3));
        list.addOnItemTouchListener(touchListener);
        getData();

        return view;
    }

    /**
     * Needs list bound by onCreateView first. An empty store gives an empty grid, not an error.
     */
    void getData() {
        RealmList<talvito.schoolofnet.com.models.Ponto> points = OfflineManager.instance.getAllPontos();
        records = new ArrayList<>();
        records.addAll(points);
        adapter = new PontoAdapter(getActivity(), records);
        list.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Drops the tap listener reference as the fragment is destroyed.
        this.touchListener = null;
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
