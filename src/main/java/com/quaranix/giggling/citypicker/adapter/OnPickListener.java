package com.quaranix.giggling.citypicker.adapter;

import com.quaranix.giggling.citypicker.model.City;

/**
 * What the city picker reports. onPick gets the tapped city and its index in the block it was
 * tapped in (the located city 0, a hot city its index among the hot cities, a listed city its
 * index in the list shown); the picker then closes. onLocate asks the host to find the current
 * city and report it with CityPicker.locateComplete. onCancel: closed without a pick.
 */
public interface OnPickListener {
    void onPick(int position, City data);

    void onLocate();

    void onCancel();
}
