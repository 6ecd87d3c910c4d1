/*
 * Turns each frame's detected barcodes into colored, labeled overlay items and caches an
 * asynchronous lookup result for each code. processBarcodes normalizes every code and recovers
 * codes that lack a raw value from the previous frame's item at a similar position. It then colors
 * each item by its cached state: white while pending or not yet requested, and red or green after
 * the lookup ends, decided by the optional expected-result filter. Lookups run on the given scope
 * and store their results in scanSearchResults, indexed by record key in keysToBarcodes, so that a
 * change to the location or lot config drops only the affected results. clear and
 * resetScanSearchResult remove entries, so the next frame that shows those codes requests them
 * again.
 */
package com.bririzo.merp.ui.warehouse.camera

import android.graphics.Color
import com.google.mlkit.vision.barcode.common.Barcode
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.domain.GetScanSearchResultUseCase
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult
import com.bririzo.merp.ui.warehouse.views.BarcodeItem
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import kotlin.math.abs
import kotlin.math.min
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraBarcodeItemProcessor(
    private val scope: CoroutineScope,
    private val gs1Enabled: Boolean,
    expectedScanSearchResultFilter: ExpectedScanSearchResultFilter? = null,
    scanSearchRecordsConfig: ScanSearchRecordsConfig,
    private val getScanSearchResultUseCase: GetScanSearchResultUseCase,
) {

    /**
     * Items returned by the last processBarcodes call, used to match barcodes that lack a raw
     * value by box position; null before the first call and after clear.
     */
    private var currentBarcodeItems: List<BarcodeItem>? = null

    /**
     * Lookup state for each trimmed code; any entry, including Loading or Error, stops a new
     * lookup for that code.
     */
    private val scanSearchResults = hashMapOf<String, UiState<ScanSearchResult>>()

    /**
     * Reverse index from a record key to the codes whose results contain that key; for GS1 results
     * each set also holds the keys of the GS1 result map.
     */
    private val keysToBarcodes = hashMapOf<ScanRecordResult.Key<*>, HashSet<String>>()

    /**
     * When the location or lot config changes, drops the cached results of every code indexed
     * under that key, so those codes are looked up again with the new config the next time they
     * are seen.
     */
    var scanSearchRecordsConfig: ScanSearchRecordsConfig
            by Delegates.observable(scanSearchRecordsConfig) { _, oldConfig, newConfig ->
                if (oldConfig.locationConfig != newConfig.locationConfig) {
                    keysToBarcodes.remove(ScanRecordResult.Location.Key)
                        ?.let { scanSearchResults.keys.removeAll(it) }
                }
                if (oldConfig.lotConfig != newConfig.lotConfig) {
                    keysToBarcodes.remove(ScanRecordResult.Lot.Key)
                        ?.let { scanSearchResults.keys.removeAll(it) }
                }
            }

    /**
     * Read on every processBarcodes call; while null, every finished lookup is shown green.
     */
    var expectedScanSearchResultFilter = expectedScanSearchResultFilter

    fun getScanSearchResult(barcode: String): UiState<ScanSearchResult>? =
        scanSearchResults[barcode]

    /**
     * Returns whether an entry in any state existed; the code is also removed from each key set
     * its result was indexed under.
     */
    fun resetScanSearchResult(barcode: String): Boolean {
        val removed = scanSearchResults.remove(barcode)
        removed?.getOrNull()?.let {
            if (it is ScanSearchResult.GS1) {
                it.results.values.forEach { v ->
                    keysToBarcodes[v.key]?.remove(barcode)
                }
            } else {
                // Results are assumed to be either GS1 or RecordResults; anything else makes this
                // cast throw.
                it as ScanSearchResult.RecordResults
                it.results.keys.forEach { k ->
                    keysToBarcodes[k]?.remove(barcode)
                }
            }
        }
        return removed != null
    }

    fun processBarcodes(
        barcodes: List<Barcode>,
        imageWidth: Int,
        imageHeight: Int
    ): List<BarcodeItem> {
        // A fifteenth of the shorter image side, e.g. 1080x1920 gives 72 px; all four box edges
        // must lie within it to count as the same barcode.
        val tolerance = min(imageWidth, imageHeight) / 15
        val currentBarcodeItems = currentBarcodeItems

        val newBarcodeItems = barcodes.mapNotNull { barcode ->
            val displayValue = barcode.displayValue?.trim()?.takeIf { it.isNotEmpty() }
            // Trimmed with the GS1 prefix and trailing separator removed; a blank result counts as
            // missing.
            val rawValue = barcode.rawValue?.let { trimCode(it) }?.takeIf { it.isNotEmpty() }
            // Barcodes without a bounding box are dropped from the output.
            val boundingBox = barcode.boundingBox ?: return@mapNotNull null
            val (code, text) = if (rawValue == null) {
                // Without a usable raw value, reuse the code of a previously recognized
                // item whose box is close to the current one; skip if there is none.
                val nearestBarcodeItem = currentBarcodeItems?.find { barcodeItem ->
                    abs(barcodeItem.boundingBox.top - boundingBox.top) < tolerance
                            && abs(barcodeItem.boundingBox.left - boundingBox.left) < tolerance
                            && abs(barcodeItem.boundingBox.right - boundingBox.right) < tolerance
                            && abs(barcodeItem.boundingBox.bottom - boundingBox.bottom) < tolerance
                } ?: return@mapNotNull null
                nearestBarcodeItem.barcode to nearestBarcodeItem.displayValue
            } else {
                // The shown text falls back to the raw value when there is no display value.
                rawValue to (displayValue ?: rawValue)
            }
            when (val res = scanSearchResults[code]) {
                is UiState.Error -> BarcodeItem(
                    barcode = code,
                    displayValue = text,
                    boundingBox = boundingBox,
                    format = barcode.format,
                    color = if (expectedScanSearchResultFilter?.filterUnknown(code) == true) {
                        // A code whose lookup failed is still green when the filter accepts it as
                        // an unknown code.
                        Color.GREEN
                    } else {
                        Color.RED
                    }
                )
                is UiState.Loading -> BarcodeItem(
                    barcode = code,
                    displayValue = text,
                    boundingBox = boundingBox,
                    format = barcode.format,
                    color = Color.WHITE
                )
                is UiState.Success -> {
                    val color: Int
                    val newDisplayValue: String
                    // With a filter, the color follows whether the filter matches; without one,
                    // every successful result is green.
                    if (expectedScanSearchResultFilter != null) {
                        val searchResult = res.value
                        if (searchResult is ScanSearchResult.GS1) {
                            color = if (expectedScanSearchResultFilter?.filterGS1(searchResult) == true) {
                                Color.GREEN
                            } else {
                                Color.RED
                            }
                            newDisplayValue = searchResult.displayValue
                        } else {
                            searchResult as ScanSearchResult.RecordResults
                            val expectedRecord = expectedScanSearchResultFilter?.filterRecordResults(
                                barcode = code,
                                recordResults = searchResult
                            )
                            if (expectedRecord == null) {
                                // No expected record matched, so the result's own label is shown,
                                // or the code when it has none.
                                newDisplayValue = searchResult.displayValue ?: code
                                color = Color.RED
                            } else {
                                newDisplayValue = expectedRecord.displayValue ?: code
                                color = Color.GREEN
                            }
                        }
                    } else {
                        newDisplayValue = res.value.displayValue ?: code
                        color = Color.GREEN
                    }
                    BarcodeItem(
                        barcode = code,
                        displayValue = newDisplayValue,
                        boundingBox = boundingBox,
                        format = barcode.format,
                        color = color
                    )
                }
                // First sighting: show the item white and start the lookup; the Loading entry
                // stored by the lookup keeps later frames from requesting it again.
                null -> BarcodeItem(
                    barcode = code,
                    displayValue = text,
                    boundingBox = boundingBox,
                    format = barcode.format,
                    color = Color.WHITE
                ).also {
                    loadScanSearchResult(code)
                }
            }
        }
        // Kept so the next frame can match barcodes without raw values by position.
        this.currentBarcodeItems = newBarcodeItems
        return newBarcodeItems
    }

    /**
     * Lookups still running after this call store their results in the emptied maps when they
     * finish.
     */
    fun clear() {
        currentBarcodeItems = null
        scanSearchResults.clear()
        keysToBarcodes.clear()
    }

    /**
     * Strips the "]C1" symbology prefix and one trailing group separator, e.g. "]C1010123"
     * followed by a separator becomes "010123".
     */
    private fun trimCode(code: String): String {
        val c = code.trim()
        val start = if (c.startsWith("]C1")) 3 else 0
        val end = if (c.endsWith("\u001d")) {
            c.lastIndexOf("\u001d")
        } else {
            c.length
        }
        return c.substring(start, end)
    }

    private fun loadScanSearchResult(barcode: String) {
        // Starts a lookup only when the code has no entry in any state.
        if (!scanSearchResults.contains(barcode)) {
            scanSearchResults[barcode] = UiState.Loading
            scope.launch {
                // The use case runs on the IO dispatcher; the maps are updated after control
                // returns to the scope's context.
                when (val result = withContext(Dispatchers.IO) {
                    getScanSearchResultUseCase(barcode, gs1Enabled, scanSearchRecordsConfig)
                }) {
                    is Try.Success -> {
                        scanSearchResults[barcode] = UiState.Success(result.value)
                        if (result.value is ScanSearchResult.GS1) {
                            val v = result.value as ScanSearchResult.GS1
                            // For GS1, each entry's record key indexes both the entry's map key
                            // and the scanned code.
                            v.results.forEach { (k, v) ->
                                keysToBarcodes.getOrPut(v.key) { hashSetOf() }.apply {
                                    add(k)
                                    add(barcode)
                                }
                            }
                        } else {
                            result.value as ScanSearchResult.RecordResults
                            result.value.results.forEach { (k, _) ->
                                keysToBarcodes.getOrPut(k) { hashSetOf() }.add(barcode)
                            }
                        }
                    }
                    is Try.Error -> scanSearchResults[barcode] = UiState.Error
                }
            }
        }
    }
}
