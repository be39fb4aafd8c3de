package com.dranoto.sdk.customer_service;

import android.app.Activity;

/**
 * Gives the game's activity that the customer-service menu was opened from.
 */
public interface ActivityProvider {

    Activity getActivity();
}
