/*
 * Renders grouped city data in a RecyclerView. refresh takes a letter-to-cities map, usually the
 * one from groupCityByAlpha. Each bind sets a row's letter and builds one item_city view per city
 * through bindCity, which CitySearchResultAdapter shares.
 */
package cn.calsaza.nativeui.city;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.nativeui.server.resp.SiteCityResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 城市列表: a row per letter with its cities, so a letter's index is its adapter position. */
public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnClickCityListener {
        /**
         * In this adapter, position is the group's row, not the city's place within it; in
         * CitySearchResultAdapter it is the result row.
         */
        void onClickCity(View itemView, int position, SiteCityResp cityBean);
    }

    private final LayoutInflater mInflater;
    private final List<Map.Entry<String, List<SiteCityResp>>> mGroups = new ArrayList<>();
    private OnClickCityListener mListener;

    public CityAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnClickCityListener(OnClickCityListener listener) {
        mListener = listener;
    }

    public void refresh(Map<String, List<SiteCityResp>> groups) {
        mGroups.clear();
        // Rows follow the map's iteration order, so a sorted map such as a TreeMap keeps the
        // letters in order and in step with CityAlphaBar.
        mGroups.addAll(groups.entrySet());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_city_group, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map.Entry<String, List<SiteCityResp>> group = mGroups.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_alpha)).setText(group.getKey());
        LinearLayout cityLayout = holder.itemView.findViewById(R.id.layout_cities);
        // A recycled holder still has the previous group's city views, so they are cleared before
        // this group's are added.
        cityLayout.removeAllViews();
        for (SiteCityResp city : group.getValue()) {
            View cityView = mInflater.inflate(R.layout.item_city, cityLayout, false);
            bindCity(cityView, position, city, mListener);
            cityLayout.addView(cityView);
        }
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    /** Shows the city's Chinese name in an item_city view and hands a tap on it to the listener. */
    static void bindCity(View cityView, int position, SiteCityResp city, OnClickCityListener listener) {
        ((TextView) cityView).setText(city.getChineseName());
        // The listener is captured at bind time, so setOnClickCityListener must come before rows
        // bind, or bound rows keep the old value.
        cityView.setOnClickListener(v -> listener.onClickCity(v, position, city));
    }
}
