/*
 * Stores the ERP menu as a tree of MenuEntity rows, each pointing to its parent row. importMenu
 * walks the server menu depth first inside one ORMLite batch, saving each parent before its
 * children so they can refer to it. Reads select either rows without a parent or the rows under
 * one parent. Failures are logged and turned into empty lists, null or no effect, so no method
 * except createMenuItem throws to its caller.
 */
package com.bririzo.merp.orm.dao;

import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bririzo.merp.orm.entity.MenuEntity;
import com.bririzo.merp.remote.dto.response.model.ErpMenu;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.GsonHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MenuDaoImpl extends BaseDaoImpl<MenuEntity, Integer> implements MenuDao {
    private ConnectionSource mConnectionSource;

    private Gson mGson;

    public MenuDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MenuEntity.class);
        mConnectionSource = connectionSource;

        mGson = GsonHelper.getGson();
    }

    @Override
    public List<MenuEntity> importMenu(final List<? extends ErpMenu> children) {
        try {
            // ORMLite runs the callable as one batch, so the whole tree is written in a single
            // call; an exception at any node stops the walk and is logged here.
            callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    createMenuItemRecord(null, children);
                    return null;
                }
            });
        } catch (java.sql.SQLException e) {
            AnalyticsUtil.shared().logError("MenuDao.importMenu", e);
        }
        // The result is null both on success and on failure.
        return null;
    }

    /**
     * The walk saves each node before its children: for A with children B (which has child D) and
     * C, the order is A, B, D, C.
     */
    private void createMenuItemRecord(MenuEntity parent, List<? extends ErpMenu> children) throws SQLException {
        for (ErpMenu menuItem : children) {
            // The action id is kept as its JSON text, whatever its type.
            String rawActionId = mGson.toJson(menuItem.getActionId());
            MenuEntity menuItemEntity = new MenuEntity(parent, menuItem.getName(), menuItem.getSequence(), rawActionId
                    , menuItem.getId().getData().toString(), menuItem.getIconModule(), null);
            // Saving first lets the recursive call below use this saved entity as the parent of
            // each child.
            menuItemEntity = createMenuItem(menuItemEntity);
            if (menuItem.getChildren().size() > 0) {
                createMenuItemRecord(menuItemEntity, menuItem.getChildren());
            }
        }
    }

    @Override
    public MenuEntity getMenuItem(int entityId) {
        try {
            queryBuilder();
            // Returns null when no row has this id or the lookup throws.
            return queryForId(entityId);
        } catch (Exception e) {
            AnalyticsUtil.shared().logError("MenuDao.getMenuItem", e);
            return null;
        }
    }

    @Override
    public MenuEntity createMenuItem(MenuEntity menuItem) throws SQLException {
        // Inserts when no row has the entity's id, otherwise updates that row; the same object is
        // handed back.
        createOrUpdate(menuItem);
        return menuItem;
    }

    @Override
    public List<MenuEntity> getRootItems() {
        List<MenuEntity> menuItems = new ArrayList<>();
        try {
            QueryBuilder<MenuEntity, Integer> qb = queryBuilder();
            // Root items are the rows whose parent column is null.
            qb.where().isNull("parent");
            List<MenuEntity> items = query(qb.prepare());
            menuItems.addAll(items);
        } catch (Exception e) {
            AnalyticsUtil.shared().logError("MenuDao.getRootItems", e);
        }
        // Never null: an error leaves the list empty.
        return menuItems;
    }

    @Override
    public List<MenuEntity> getSubMenuItems(int parentId) {
        List<MenuEntity> menuItems = new ArrayList<>();
        try {
            QueryBuilder<MenuEntity, Integer> qb = queryBuilder();
            // Only direct children match; deeper levels are reached through each item's submenu
            // list.
            qb.where().eq("parent", parentId);
            menuItems.addAll(query(qb.prepare()));
            for (MenuEntity item : menuItems) {
                // If this walk throws, the rows already added are still returned.
                initLazySubMenu(item);
            }
        } catch (Exception e) {
            AnalyticsUtil.shared().logError("MenuDao.getSubMenuItems", e);
        }
        return menuItems;
    }

    /**
     * Recursively iterates the submenu list of the item and of every descendant, stopping at null
     * items and empty lists; nothing is returned.
     */
    private void initLazySubMenu(MenuEntity item) {
        if (item == null) return;
        if (item.getSubmenuList().isEmpty()) return;
        for (MenuEntity menuEntity : item.getSubmenuList()) {
            initLazySubMenu(menuEntity);
        }
    }

    @Override
    public void removeAll() {
        Log.e("mERP", "MenuDao.removeAll()");
        try {
            // Deletes every row but keeps the table itself.
            TableUtils.clearTable(getConnectionSource(), MenuEntity.class);
        } catch (Exception e) {
            AnalyticsUtil.shared().logError("MenuDao.removeAll", e);
        }
    }

    @Override
    public void removeMenuItem(MenuEntity menuItem) {
        try {
            // A failure is logged only; the caller is not told.
            delete(menuItem);
        } catch (Exception e) {
            AnalyticsUtil.shared().logError("MenuDao.removeItem", e);
        }
    }
}
