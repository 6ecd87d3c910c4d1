/*
 * Keeps a wave, its pickings and its pack operations in three static maps keyed by the wave id and
 * shared across the whole process. Each store replaces any earlier entry for that id, getters
 * return null when nothing is stored, and removeBatchData drops all three entries at once. Entries
 * stay until removed.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchPickingCache {

	private static final Map<ErpId, StockPickingWave> cachedWave = new HashMap<ErpId, StockPickingWave>();

	private static final Map<ErpId, List<StockPicking>> cachedPickings = new HashMap<ErpId, List<StockPicking>>();

	private static final Map<ErpId, List<PackOperation>> cachedPackOperations = new HashMap<ErpId, List<PackOperation>>();

	public static void storeWave(ErpId waveId, StockPickingWave wave){
		BatchPickingCache.cachedWave.put(waveId, wave);
	}

	public static StockPickingWave getWave(ErpId waveId){
		return BatchPickingCache.cachedWave.get(waveId);
	}

	/**
	 * The map holds the caller's list object itself, so later changes to that list show through
	 * getPickings.
	 */
	public static void storePickings(ErpId waveId, List<StockPicking> pickings){
		BatchPickingCache.cachedPickings.put(waveId, pickings);
	}
	
	public static List<StockPicking> getPickings(ErpId waveId){
		return BatchPickingCache.cachedPickings.get(waveId);
	}

	public static void storePackOperations(ErpId waveId, List<PackOperation> pickings){
		BatchPickingCache.cachedPackOperations.put(waveId, pickings);
	}

	public static List<PackOperation> getPackOperations(ErpId waveId){
		return BatchPickingCache.cachedPackOperations.get(waveId);
	}

	/**
	 * An id that was never stored leaves all three maps unchanged.
	 */
	public static void removeBatchData(ErpId bathId){
		BatchPickingCache.cachedWave.remove(bathId);
		BatchPickingCache.cachedPickings.remove(bathId);
		BatchPickingCache.cachedPackOperations.remove(bathId);
	}

}
