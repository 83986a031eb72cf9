/*
 * Lists search results as one item_city row per city. Each row is bound through
 * CityAdapter.bindCity, so taps reach the same kind of listener as in the grouped list. refresh
 * replaces the whole list and redraws every row.
 */
package cn.calsaza.nativeui.city;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.calsaza.R;
import cn.calsaza.nativeui.server.resp.SiteCityResp;

import java.util.ArrayList;
import java.util.List;

/** 搜索结果: a row per matching city. */
public class CitySearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Extends CityAdapter's listener so that it can be handed to bindCity; here, position is the
     * result row.
     */
    public interface OnClickCityListener extends CityAdapter.OnClickCityListener {
    }

    private final LayoutInflater mInflater;
    private final List<SiteCityResp> mCityList = new ArrayList<>();
    private OnClickCityListener mListener;

    public CitySearchResultAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnClickCityListener(OnClickCityListener listener) {
        mListener = listener;
    }

    public void refresh(List<SiteCityResp> cityList) {
        mCityList.clear();
        mCityList.addAll(cityList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row's root is the item_city view itself, which bindCity casts to TextView.
        return new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_city, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityAdapter.bindCity(holder.itemView, position, mCityList.get(position), mListener);
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }
}
