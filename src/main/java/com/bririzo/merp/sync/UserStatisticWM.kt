package com.bririzo.merp.sync

/**
 * Work is matched by this exact string, so it must stay unchanged.
 */
const val USER_STATISTIC_WORKER_TAG = "com.bririzo.merp.sync.UserStatisticWorkerTag"
