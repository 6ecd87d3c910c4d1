/*
 * A menu item stored by ORMLite in the menu_entity table, forming a tree in which each row keeps
 * its parent's id in the parent column. A node's children are the rows whose parent points back at
 * it, and they are reached through a lazily loaded foreign collection. The string constants are
 * the column names the annotations use. removeSubItem removes a child from both the in-memory
 * collection and the stored rows.
 */
package com.bririzo.merp.orm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.bririzo.merp.orm.DatabaseTools;

import java.util.Collection;

@DatabaseTable(tableName = "menu_entity")
public class MenuEntity extends BaseEntity {
    public static final String NAME = "name";

    public final static String ERP_ID = "erp_id";

    public static final String ORDER = "order";

    public static final String ICON_MODULE = "icon_module";

    public static final String ICON_ID = "id_icon";

    public static final String PARENT = "parent";

    public static final String SUBMENU_ITEMS_LIST = "submenu_list";

    @DatabaseField(columnName = ERP_ID)
    private String erpId;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = ORDER)
    private int order;

    @DatabaseField(columnName = ICON_MODULE)
    private String iconModule;

    @DatabaseField(columnName = ICON_ID)
    private String iconId;

    /**
     * Only the parent's id is kept in this column, and a loaded parent object has just its id
     * filled in unless it is refreshed.
     */
    @DatabaseField(columnName = PARENT, foreign = true)
    private MenuEntity parent;

    /**
     * Not a column of its own: ORMLite fills it with the rows whose foreign parent field refers to
     * this item, and with eager false it reads them from the database when the collection is
     * iterated.
     */
    @ForeignCollectionField(columnName = SUBMENU_ITEMS_LIST, eager = false)
    Collection<MenuEntity> submenuList;

    public MenuEntity() {
    }

    public MenuEntity(MenuEntity parent, String name, int order, String erpId, String iconId, String iconModule,
                      Collection<MenuEntity> submenuList) {
        this.parent = parent;
        this.name = name;
        this.order = order;
        this.erpId = erpId;
        this.iconId = iconId;
        this.iconModule = iconModule;

        this.submenuList = submenuList;
    }

    /**
     * Removes from the collection first, then deletes through the menu DAO; throws
     * NullPointerException if no child collection was set or loaded.
     */
    public void removeSubItem(MenuEntity item) {
        getSubmenuList().remove(item);
        DatabaseTools.getHelper().getMenuDao().removeMenuItem(item);
    }

    public String getErpId() {
        return erpId;
    }

    public String getIconId() {
        return iconId;
    }

    public String getIconModule() {
        return iconModule;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public MenuEntity getParent() {
        return parent;
    }

    public Collection<MenuEntity> getSubmenuList() {
        return submenuList;
    }

    public void setErpId(String erpId) {
        this.erpId = erpId;
    }

    public void setIconModule(String iconModule) {
        this.iconModule = iconModule;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParent(MenuEntity parent) {
        this.parent = parent;
    }

    public void setSubmenuItemsList(Collection<MenuEntity> submenuList) {
        this.submenuList = submenuList;
    }

}
