/*
 * Declares storage of the ERP menu tree: importing a server menu, finding items by id or by
 * parent, creating one item, and deleting one or all items.
 */
package com.bririzo.merp.orm.dao;

import com.bririzo.merp.orm.entity.MenuEntity;
import com.bririzo.merp.remote.dto.response.model.ErpMenu;

import java.sql.SQLException;
import java.util.List;

public interface MenuDao {
    List<MenuEntity> importMenu(List<? extends ErpMenu> menuItems);

    MenuEntity getMenuItem(int id);

    MenuEntity createMenuItem(MenuEntity menuItem) throws SQLException;

    List<MenuEntity> getRootItems();

    List<MenuEntity> getSubMenuItems(int parentId);

    void removeAll();

    void removeMenuItem(MenuEntity menuItem);
}
