/*
 * The contract an inventory adjustment screen implements on top of BaseListView. Its commands give
 * scan feedback, show dialogs, open other screens and refresh lists. Its Boolean queries expose
 * settings that change counting behaviour, such as fast count, starting from zero and lot
 * scanning. Dialog methods take Consumer or Runnable callbacks, so the user's answer goes back to
 * the caller asynchronously, not as a return value.
 */
package com.bririzo.merp.ui.warehouse

import com.annimon.stream.function.Consumer
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.analytics.ScanInput
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem
import com.bririzo.merp.ui.warehouse.views.InventoryFilter

interface ListViewInventoryAdjustmentOdoo15 : BaseListView {

    fun focusSoundAndVibration()

    fun refreshBannerViewState(isVisible: Boolean)

    fun setScannedFilter(record: ErpRecord)

    fun moreThanPlannedScan()

    fun openInventoryDetailsScreen(item: StockQuantity)

    /**
     * args are the format arguments for the string resource resId.
     */
    fun showWrongScan(resId: Int, vararg args: Any)

    fun refreshRFIDSearch()

    fun updateUnknownItems(items: List<UnknownTagItem>)

    fun showUnknownTagsDialog(unknownTagItems: List<UnknownTagItem>)

    /**
     * qtyConsumer receives the quantity entered by the user as a String; isDecimal tells whether
     * fractional quantities apply.
     */
    fun showCreateNewItemDialog(
        quant: StockQuantity,
        isDecimal: Boolean,
        qtyConsumer: Consumer<String>
    )

    fun setSearchThreadBusy(isBusy: Boolean)

    fun isIncrementByLotScanning(): Boolean

    fun isHideApplyButton(): Boolean

    fun isFastCount(): Boolean

    fun isApplyAllLinesAutomatically(): Boolean

    /**
     * onApply receives the reason as a String.
     */
    fun showInventoryReasonDialog(
        reason: String,
        noQtySet: Boolean,
        onApply: Consumer<String>
    )

    fun openInventoryHistory(
        mProduct: ErpRecord,
        companyId: ErpId,
        locationId: ErpId,
        lotId: ErpIdPair?
    )

    fun openQuickInfo(productId: ErpId)

    fun isHideProductQuantity(): Boolean

    fun openFilter(filter: InventoryFilter, isRFIDInventory: Boolean)

    fun scrollToTop()

    fun isProprietaryNomenclatureSupport(): Boolean

    fun isEanNomenclatureSupport(): Boolean

    fun setInventoryProfiles()

    fun isStartCountFromZero(): Boolean

    fun getScanInput(): ScanInput

    /**
     * Each of the three actions is paired with its own button title resource, and any action may
     * be null.
     */
    fun showCustomConfirmDialog(
        resIdTitle: Int,
        message: String,
        firstActionTitleResId: Int,
        firstAction: Runnable?,
        secondActionTitleResId: Int,
        secondAction: Runnable?,
        negativeActionTitleId: Int,
        negativeAction: Runnable?
    )

    fun showConfirmDialog(
        resIdTitle: Int,
        message: String?,
        positiveAction: Runnable?,
        negativeAction: Runnable?
    )

}
