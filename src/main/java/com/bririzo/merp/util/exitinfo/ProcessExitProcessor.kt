package com.bririzo.merp.util.exitinfo

const val REASON_MEMORY_LIMITER = 17
const val REASON_ANOMALY = 18

/**
 * Decides which historical exit events to log and report.
 *
 * On first run (nothing stored yet) all records are only logged and the
 * newest timestamp is stored, so older history is never reported.
 *
 * Every record newer than the stored mark is passed to [log].
 * [report] is only called for the main process and only for records that
 * map to a [ProcessExitCategory].
 */
class ProcessExitProcessor(
    private val store: LastProcessedExitStore,
    private val mainProcessName: String,
    private val log: (ProcessExitRecord) -> Unit,
    private val report: (ProcessExitRecord, ProcessExitCategory) -> Unit,
) {
    fun process(records: List<ProcessExitRecord>) {
        val lastProcessed = store.get()
        val isFirstRun = lastProcessed == null

        // Strict greater-than: a record whose timestamp equals the mark is skipped, never handled
        // twice.
        val fresh = records
            .filter { lastProcessed == null || it.timestamp > lastProcessed }
            .sortedBy { it.timestamp }

        // A first run goes on even with no records, so a mark is always stored and the next run is
        // not treated as first.
        if (!isFirstRun && fresh.isEmpty()) return

        // Saved before any log or report call, so a failure there never causes a repeat. Example:
        // mark 150, timestamps 300, 100, 200 give fresh 200, 300 and store 300.
        store.set(fresh.lastOrNull()?.timestamp ?: 0L)

        for (record in fresh) {
            log(record)
            if (!isFirstRun && record.processName == mainProcessName) {
                ProcessExitCategory.of(record)?.let { report(record, it) }
            }
        }
    }
}
