/*
 * Posts a report as a comment on a record and holds a message for display. onClickValidateBtn
 * builds the body, shows loading and sends it through the data service. It runs onSuccess only
 * when the post succeeds, and hides loading in the finish callback. saveMessage must be called
 * before getOdooVersionMessageView, which reads the stored text.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.SendReportView;
import com.bririzo.merp.ui.warehouse.util.OrderRecheckSettings;

public class SendReportPresenter {

    private String message;

    private final SendReportView mView;

    private final OrderRecheckSettings orderRecheckSettings;

    public SendReportPresenter(SendReportView mView, OrderRecheckSettings orderRecheckSettings) {
        this.mView = mView;
        this.orderRecheckSettings = orderRecheckSettings;
    }

    public void onClickValidateBtn(String model, ErpId orderId, String baseMessage, String comment, Runnable onSuccess) {
        baseMessage = getMessageBody(baseMessage, comment);
        mView.showLoading();
        ErpService.getInstance().getDataService().postComment(orderId, model, baseMessage, new JsonResponseHandler<ErpGenericResponse<ErpId>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpId> response) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    /**
     * comment must be non-null. An empty comment leaves the base unchanged; otherwise the
     * localized comment label and the comment are appended, so 'Done' with 'box damaged' becomes
     * 'Done', the label, then 'box damaged'.
     */
    private String getMessageBody(String baseMessage, String comment) {
        if (comment.isEmpty())
            return baseMessage;
        else
            return baseMessage.concat(mView.getString(R.string.comment)).concat(comment);
    }

    public String getOdooVersionMessageView() {
        // Newlines become <br/> so the text can be shown as HTML.
        return this.message.replace("\n", "<br/>");
    }

    public void saveMessage(String message) {
        this.message = message;
    }

    public boolean isBlindRecheck() {
        return orderRecheckSettings.isBlindRecheck();
    }
}
