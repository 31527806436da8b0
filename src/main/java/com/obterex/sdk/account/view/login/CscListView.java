/*
 * Keeps its own copy of the countries, which the private CscAdapter reads, so setData swaps the
 * copy and tells the adapter to redraw. getView builds or reuses a single-line TextView for each
 * row. The row's click handler calls performItemClick, so the caller's OnItemClickListener
 * receives the tapped position.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.view.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * The country calling-code picker: one row "+csc name" per country, in the order given, so an item
 * position indexes the caller's list. A tap on a row is an item click.
 */
public class CscListView extends ListView {
    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
    /**
     * This is a copy, so a list that the caller changes later shows only after setData is called
     * again.
     */
    private final List<FPConfig.CscCountry> countries = new ArrayList<>();

    public CscListView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(funSizeAdapter.realSize(15));
        background.setColor(Color.parseColor(Constant.color.COLOR_WHITE));
        background.setStroke(1, Color.parseColor(Constant.color.COLOR_LINE));
        setBackground(background);
        setDivider(new ColorDrawable(Color.parseColor(Constant.color.COLOR_LINE)));
        setDividerHeight(1);
        setAdapter(new CscAdapter());
    }

    /**
     * Shows these countries; null shows none.
     */
    public void setData(List<FPConfig.CscCountry> cscCountries) {
        // Cleared first, so null or an empty list leaves no rows instead of the previous
        // countries.
        countries.clear();
        if (cscCountries != null) {
            countries.addAll(cscCountries);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    private class CscAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so the listener's position and id are equal.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused row keeps its old settings, so every property is set again below.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            FPConfig.CscCountry country = countries.get(position);
            // For example, a country with csc 33 and name France shows "+33 France".
            row.setText("+" + country.csc + " " + country.name);
            row.setSingleLine();
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(28));
            row.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
            row.setMinHeight(funSizeAdapter.realSize(80));
            // A row with its own click listener takes the tap, so the list's item click would not
            // fire by itself. This forwards the tap with the position as both position and id, and
            // it is bound again on every getView call.
            row.setOnClickListener(v -> performItemClick(v, position, position));
            return row;
        }
    }
}
