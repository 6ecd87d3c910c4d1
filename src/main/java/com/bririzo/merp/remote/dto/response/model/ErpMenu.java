package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One node of the ir.ui.menu tree from load_menus; the root holds the top-level menus as children.
 * iconModule is not sent by the server: it is filled from ir.model.data afterwards.
 */
public class ErpMenu implements Serializable {

    private ErpId id;
    private String name;
    private int sequence;
    @SerializedName("action")
    private Object actionId;
    private List<ErpMenu> children;
    private String iconModule;

    public ErpId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSequence() {
        return sequence;
    }

    public Object getActionId() {
        return actionId;
    }

    public List<ErpMenu> getChildren() {
        return children;
    }

    public String getIconModule() {
        return iconModule;
    }

    public void setIconModule(String iconModule) {
        this.iconModule = iconModule;
    }
}
