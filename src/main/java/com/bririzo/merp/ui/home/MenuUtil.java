/*
 * Keeps a local copy of the ERP server's menu and reads its root items back for the home screen.
 * importMenu asks the server for the menu tree. For older servers it then looks up one external-id
 * record per top-level child and copies each record's "complete_name" onto the matching child as
 * its icon module. It then replaces the stored menu with those children. A shared AtomicResult
 * carries the success flag from the response callbacks back to importMenu's caller.
 */
package com.bririzo.merp.ui.home;

import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.orm.dao.MenuDao;
import com.bririzo.merp.orm.entity.MenuEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpMenu;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ExternalMenuData;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MenuUtil {

    public static List<MenuEntity> loadMenu(){
        MenuDao menuDao = DatabaseTools.getHelper().getMenuDao();
        return menuDao.getRootItems();
    }

    /**
     * Returns whatever the callbacks have set by the time loadMenu returns. The flag starts as
     * false, so if no success callback has run by then, the caller gets false.
     */
    public static boolean importMenu(){
        final AtomicResult<Boolean> result = new AtomicResult<>();
        result.setResult(false);
        ErpService.getInstance().getMenuService().loadMenu(new JsonResponseHandler<ErpGenericResponse<ErpMenu>>(true) {

            @Override
            public void onSuccess(ErpGenericResponse<ErpMenu> response) {
                ErpMenu erpMenu = response.result;

                // On this branch the flag becomes true straight away. No icon lookup runs, and the
                // local menu table is neither cleared nor refilled.
                if(ErpService.getInstance().isV15AndHigher()) {
                    result.setResult(true);
                } else {

                    getExternalIds(erpMenu, result);
                }
            }
        }, false);

        return result.getResult();
    }

    /**
     * Only the direct children's ids are collected, not deeper levels. With no children the list
     * stays empty, and the "in" condition is still sent with no ids.
     */
    private static void getExternalIds(final ErpMenu menu, final AtomicResult<Boolean> result){
        List<Long> ids = new ArrayList<>();

        if(menu.getChildren() != null && menu.getChildren().size() > 0){
            for(ErpMenu item : menu.getChildren()){
                ids.add(item.getId().longValue());
            }
        }

        final ArrayList<ErpDataResponse.ErpData> collectedData = new ArrayList<>();

        Set<String> fields = new HashSet<>();
        fields.add("name");
        fields.add("complete_name");
        fields.add("display_name");
        fields.add("res_id");

        // Selects external-id records whose res_id is one of the child ids and whose model is
        // "ir.ui.menu".
        Object[] domain = new Object[]{OEDomain.in("res_id", ids.toArray()), OEDomain.eq("model", "ir.ui.menu")};

        ErpService.getInstance().getDataService().loadSearchData("ir.model.data", fields, null, domain, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                collectedData.add(response.getResult());
                bindIcons(menu, collectedData, result);
            }
        }, false);
    }

    /**
     * Matches each child against every fetched record. A child with id 42 and a record whose
     * res_id is 42 and complete_name is "x" ends with icon module "x". If several records match,
     * the last one wins.
     */
    private static void bindIcons(ErpMenu menu, ArrayList<ErpDataResponse.ErpData> data, AtomicResult<Boolean> result){
        ArrayList<ExternalMenuData> externalData = new ArrayList<>();

        for(ErpDataResponse.ErpData d : data){

            for(ErpRecord r : d.getRecords()){
                externalData.add(new ExternalMenuData(r));
            }
        }

        if(!ValueHelper.isEmpty(menu.getChildren())) {
            for (ErpMenu menuItem : menu.getChildren()) {

                for (ExternalMenuData e : externalData) {

                    if (menuItem.getId().longValue() == e.getLongValue("res_id")) {
                        menuItem.setIconModule(e.getStringValue("complete_name"));
                    }
                }

            }

            // The table is cleared and refilled only when there are children. An empty menu leaves
            // the old rows in place but still reports true.
            MenuDao menuDao = DatabaseTools.getHelper().getMenuDao();
            menuDao.removeAll();

            menuDao.importMenu(menu.getChildren());
        }
        result.setResult(true);
    }
}
