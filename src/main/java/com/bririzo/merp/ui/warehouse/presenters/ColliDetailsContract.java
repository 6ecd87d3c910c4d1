/*
 * Declares the view and presenter contract for packaging (colli) details. The view receives a list
 * of PackagingDetails. The presenter loads, saves, updates and deletes entries, reporting each
 * outcome through success and error Runnables.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;

import java.util.List;

public interface ColliDetailsContract {

    interface View {
        void setColliDetails(List<PackagingDetails> details);
    }

    interface Presenter {

        void loadColliDetails(Runnable onSuccess, Runnable onError);

        void saveColliDetails(ErpRecord record, Runnable onSuccess, Runnable onError);

        void updateColliDetails(ErpRecord record, Runnable onSuccess, Runnable onError);

        void deleteColliDetails(ErpId id, Runnable onSuccess, Runnable onError);
    }

}
