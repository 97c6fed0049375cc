package com.quatano.common.android.bridge;

import com.quatano.common.android.MekBaseActivity;

import java.util.List;

/**
 * A native bridge: MekBaseJSInterface hands it each page action that it lists.
 */
public interface IBridge {

    /**
     * Each method is for one bridge.
     */
    void setActivity(MekBaseActivity mainActivity);

    MekBaseActivity getActivity();

    List<String> getActionNames();

    /**
     * Returns the page's answer. The bridges here give "" when there is nothing to answer.
     */
    String doAction(String actionName, String[] arguments);

    String getBridgeName();
}
