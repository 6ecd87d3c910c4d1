/*
 * Holds per-reader state for the RFID API and checks changes to it. That state covers trigger
 * defaults, reader capabilities, per-antenna RF configs, singulation settings, prefilters and the
 * access-operation sequence. The validating methods check a request against readerCapabilities
 * (antenna count, prefilter and access-operation limits, state-aware singulation support) and
 * return an RFIDResults code rather than throwing. Per-antenna lists are indexed by antenna id
 * minus one, and in the singulation and prefilter methods an antenna id of 0 means every antenna.
 * Prefilters and access operations take their keys from the one counter in GenerateUniqueID, and
 * the constructor creates the collections those methods read.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.common.UserNVM;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RfidGlobalData {


    /**
     * Receives the map entry found by GetAntennaRfConfig. When no entry exists it receives the
     * caller's own config instead, because that method reports its result through this field.
     */
    ANTENNA_RF_CONFIG rfidGlobalDataAntennaRFConfig;
    public Antennas.SingulationControl rfidGlobalDataSingulationControl;
    /**
     * Per-antenna RF settings keyed by antenna number. The constructor creates the map, Deinit
     * nulls it, and addAntennaRfConfig or AddAntennaRfConfig recreate it on demand.
     */
    TreeMap<Short,ANTENNA_RF_CONFIG> antennaRfConfigList ;
    /**
     * Supplies the antenna count, the prefilter and access-operation limits and the state-aware
     * singulation flag that the validating methods compare against.
     */
    ReaderCapabilities readerCapabilities;

    CommunicationStandardInfo activeCommunicationStandardInfo;
    ActiveRegionInfo activeRegionInfo;
    public List<GPI> gpiPorts;
    protected short AntennaOlioMap[];

    /**
     * Public, so it can be assigned directly without passing through the null check in
     * setUserDutyCycle.
     */
    public ENUM_DUTY_CYCLE duty_cycle = ENUM_DUTY_CYCLE.MAX;

    TreeMap<Short, com.zebra.rfid.api3.common.ANTENNA_EVENT_TYPE> AntennaState;

    TreeMap<Short,ANTENNA_EVENT_TYPE> antennaState = new TreeMap<>();

    private int ALL_ANTENNA_CONFIG = 0x0000;

    protected HANDHELD_TRIGGER_TYPE handheld_trigger_type;
    protected HANDHELD_TRIGGER_EVENT_DATA handheld_trigger_event_data;
    protected BATTERY_EVENT battery_event;

    /**
     * Last ID handed out by GenerateUniqueID; it starts at 0, so the first ID issued is 1.
     */
    private int msgIDCounter;
    private TriggerInfo triggerInfo;

    protected int debounceTime;
    boolean IsBrandIDCheckEnable;


    // Field to  Add Pre filter to a Antenna from Filter
    List<TreeMap<Integer,PRE_FILTER>> preFilterList;
    // List to add Filter actions into List

    List<FILTER_ACTION> m_UserPreFilterAction;


    // Field to Hold all Singulation Control Parameters
    List<SingulationControlInfo> singulationInfoArray;
    protected UpdateStatus FirmwareUpdateStatus = new UpdateStatus();
    private UserNVM userNVM, userNVM2;
    ReportFilterRssi reportFilterRssi;
    TagStorageSettings tagStorageSettings;



    // List to add filter Actions
    List<FILTER_ACTION> userPreFilterAction;
    // Class to Hold All the Params of Access operation
    AccessOperationParams currentAccessOpInfo;
    /**
     * Pending access operations keyed by the ID from GenerateUniqueID, so iteration runs in
     * ascending ID order. AddOperationToAccessSequence caps its size.
     */
    protected TreeMap<Integer, TagAccess.Sequence.Operation> OpSequence;
    /**
     * Records the operation and index from the latest AddOperationToAccessSequence call, whether
     * or not it succeeded. The method's int parameter is passed by value, so it cannot carry the
     * new index back to the caller.
     */
    TagAccess.Sequence.Operation AddOperationToAccessSequence_operation;
    int AddOperationToAccessSequence_operationIndex;

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger(RfidGlobalData.class.toString());

    public TreeMap<Integer, TagAccess.Sequence.Operation> getOpSequence(){
        return this.OpSequence;
    }



    /**
     * Replaces the stored access sequence with the given map. The map is stored by reference, so
     * later changes made by either side are shared.
     */
    public void getOpSequence(TreeMap<Integer, TagAccess.Sequence.Operation> OpSequence){
        this.OpSequence = OpSequence;
    }

    public ReaderCapabilities getReaderCapabilities() {
        return readerCapabilities;
    }

    public void setReaderCapabilities(ReaderCapabilities readerCapabilities) {
        this.readerCapabilities = readerCapabilities;
    }

    public UserNVM getUserNVM() {
        return userNVM;
    }

    public void setUserNVM(UserNVM userNVM) {
        this.userNVM = userNVM;
    }

    public UserNVM getUserNVM2() {
        return userNVM2;
    }

    public void setUserNVM2(UserNVM userNVM2) {
        this.userNVM2 = userNVM2;
    }

    public short[] getAntennaOlioMap() {
        return AntennaOlioMap;
    }

    public boolean isBrandIDCheckEnable() {
        return IsBrandIDCheckEnable;
    }

    public void setBrandIDCheckEnable(boolean brandIDCheckEnable) {
        IsBrandIDCheckEnable = brandIDCheckEnable;
    }

    public void setAntennaOlioMap(short[] antennaOlioMap) {
        AntennaOlioMap = antennaOlioMap;
    }

    public int getDebounceTime() {
        return debounceTime;
    }

    public void setDebounceTime(int debounceTime) {
        this.debounceTime = debounceTime;
    }

    public TreeMap<Short, ANTENNA_EVENT_TYPE> getAntennaState() {
        return antennaState;
    }

    public CommunicationStandardInfo getActiveCommunicationStandardInfo() {
        return activeCommunicationStandardInfo;
    }

    public void setActiveCommunicationStandardInfo(CommunicationStandardInfo activeCommunicationStandardInfo) {
        this.activeCommunicationStandardInfo = activeCommunicationStandardInfo;
    }

    public ActiveRegionInfo getActiveRegionInfo() {
        return activeRegionInfo;
    }

    public void setActiveRegionInfo(ActiveRegionInfo activeRegionInfo) {
        this.activeRegionInfo = activeRegionInfo;
    }

    public void setAntennaState(TreeMap<Short, ANTENNA_EVENT_TYPE> antennaState) {
        this.antennaState = antennaState;
    }

    public List<SingulationControlInfo> getSingulationInfoArray() {
        return singulationInfoArray;
    }

    /**
     * The replacement list should hold one entry per antenna in antenna-id order, because
     * setSingulationControl and getSingulationControl index it by antenna id minus one.
     */
    public void setSingulationInfoArray(List<SingulationControlInfo> singulationInfoArray) {
        this.singulationInfoArray = singulationInfoArray;
    }

    public List<TreeMap<Integer,PRE_FILTER>> getPreFilterList() {
        return preFilterList;
    }

    /**
     * Before AddPrefilter is used, the list needs one slot per antenna; slots may be null.
     * InsertPrefilter reads and sets slot antennaId - 1 and never grows the list.
     */
    public void setPreFilterList(List<TreeMap<Integer,PRE_FILTER>> preFilterList) {
        this.preFilterList = preFilterList;
    }

    public List<FILTER_ACTION> getUserPreFilterAction() {
        return userPreFilterAction;
    }

    public void setUserPreFilterAction(List<FILTER_ACTION> userPreFilterAction) {
        this.userPreFilterAction = userPreFilterAction;
    }

    /**
     * Starts with immediate start and stop triggers, fresh capabilities, zero debounce, and empty
     * antenna-state, singulation, prefilter-action and access collections. preFilterList and
     * m_UserPreFilterAction stay null until their setters run.
     */
    public RfidGlobalData(){

        triggerInfo = new TriggerInfo();
        triggerInfo.StartTrigger = new StartTrigger();
        triggerInfo.StopTrigger = new StopTrigger();

        triggerInfo.StartTrigger.setTriggerType( START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);
        triggerInfo.StopTrigger.setTriggerType( STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
        antennaRfConfigList = new TreeMap<Short, ANTENNA_RF_CONFIG>();
        readerCapabilities = new ReaderCapabilities();

        antennaState = new TreeMap<Short, ANTENNA_EVENT_TYPE>();
        singulationInfoArray= new ArrayList<SingulationControlInfo>();
        userPreFilterAction = new ArrayList<FILTER_ACTION>();
        debounceTime=0;

        currentAccessOpInfo = new AccessOperationParams();
        OpSequence = new TreeMap<>();

    }

    /**
     * Drops the RF config map and the capabilities. addAntennaRfConfig can rebuild the map, but
     * methods that read readerCapabilities need setReaderCapabilities to run first.
     */
    void Deinit(){

        antennaRfConfigList = null;
        readerCapabilities = null;

    }

    public ReportFilterRssi getReportFilterRssi() {
        return reportFilterRssi;
    }

    public void setReportFilterRssi(ReportFilterRssi reportFilterRssi) {
        this.reportFilterRssi = reportFilterRssi;
    }

    /**
     * Rejects the operation when the sequence already holds the reader's maximum number of
     * operations. Otherwise it stamps the operation with a fresh ID and stores it under that key.
     * On success the incoming index is overwritten; on failure it is only recorded. Example: with
     * a maximum of 8 and 8 stored, the result is RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED and the map
     * is unchanged.
     */
    protected RFIDResults AddOperationToAccessSequence(TagAccess.Sequence.Operation operation, int m_nOperationIndex){

        RFIDResults result= RFIDResults.RFID_API_SUCCESS;

        if(OpSequence.size() >= readerCapabilities.getMaxNumOperationsInAccessSequence()){
            result = RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED;
        }

        else{
            m_nOperationIndex= GenerateUniqueID();
            operation.m_nOperationIndex = m_nOperationIndex;
            TreeMap<Integer , TagAccess.Sequence.Operation > newSequence = new TreeMap<>();

            OpSequence.put(m_nOperationIndex,operation);
        }
        AddOperationToAccessSequence_operation = operation;
        AddOperationToAccessSequence_operationIndex = m_nOperationIndex;
        return result;

    }

    /**
     * Index 0 empties the whole sequence by putting a new map in place of the old one. Any other
     * index removes just that operation. An index not present gives RFID_API_PARAM_ERROR and
     * leaves the map untouched.
     */
    protected RFIDResults DeleteOperationFromAccessSequence(int operationIndex){

        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if(operationIndex == 0){
            OpSequence = new TreeMap<>();
            return result;
        }

        if(OpSequence.remove(operationIndex) != null){
            System.out.println("Deleted access sequence " + operationIndex);
            return result;
        }

        result = RFIDResults.RFID_API_PARAM_ERROR;
        System.out.println("Invalid Index:" + operationIndex);

        return result;

    }


    /**
     * Antenna 0 applies the setting to every supported antenna, and creates one entry per antenna
     * when the list is empty. Any other id updates entry antennaID - 1, which must already exist.
     * Each touched entry stops using reader defaults, and every entry stores the same object, so
     * later changes to it show on all antennas.
     */
    public RFIDResults setSingulationControl(short antennaID, Antennas.SingulationControl singulationControl){
        RFIDResults results;
        results = RFIDResults.RFID_API_SUCCESS;
        boolean isStateAwareSingulationNXP = readerCapabilities.isTagInventoryStateAwareSingulationSupported();

        // A state-aware singulation action is refused before anything is stored when the reader
        // reports no state-aware support.
        if(singulationControl.Action.isPerformStateAwareSingulationActionSet() && isStateAwareSingulationNXP == false){
            results = RFIDResults.RFID_API_PARAM_ERROR;
            return results;
        }
        List<SingulationControlInfo> singulationControlInfo= singulationInfoArray;

        if(antennaID == 0){
            if(singulationControlInfo != null && singulationControlInfo.size() > 0){
                // Overwrites entries in place rather than appending, so the existing list must
                // hold at least one entry per supported antenna.
                for (int singulationIndex = 0; singulationIndex < readerCapabilities.getNumAntennaSupported(); singulationIndex++) {
                    singulationInfoArray.get(singulationIndex).readerDefaults = false;
                    singulationInfoArray.get(singulationIndex).singulationControl = singulationControl;
                }
            }
            else {
                // Fills an empty list with one new entry per antenna, at positions 0 to count - 1.
                for (int singulationIndex = 0; singulationIndex < readerCapabilities.getNumAntennaSupported(); singulationIndex++) {
                    singulationInfoArray.add(singulationIndex, new SingulationControlInfo());
                    singulationInfoArray.get(singulationIndex).readerDefaults = false;
                    singulationInfoArray.get(singulationIndex).singulationControl =  singulationControl;
                }
            }
        }

        else{
            singulationInfoArray.get(antennaID - 1).readerDefaults = false;
            singulationInfoArray.get(antennaID - 1).singulationControl =  singulationControl;

        }
        return results;
    }

    /**
     * Copies the stored settings for antennaId into the caller's object one field at a time, after
     * giving it a new Action. The caller's object therefore shares no Action with the stored
     * entry. Returns RFID_API_UNKNOWN_ERROR when no control was stored for that antenna.
     */
    RFIDResults getSingulationControl(short antennaId, Antennas.SingulationControl singulationControl){

        RFIDResults results = RFIDResults.RFID_API_SUCCESS;



        if(singulationInfoArray == null || singulationInfoArray.size() == 0 || singulationInfoArray.get(antennaId-1).singulationControl == null){
            // not been set using set Singulation control
            results= RFIDResults.RFID_API_UNKNOWN_ERROR;
            return results;
        }
        Antennas antenna = new Antennas(0, readerCapabilities.m_nNumAntennaSupported);


            singulationControl.Action = new Antennas.SingulationControl().Action;
            singulationControl.Action.setInventoryState( singulationInfoArray.get(antennaId-1).singulationControl.Action.getInventoryState());
            singulationControl.Action.setPerformStateAwareSingulationAction(singulationInfoArray.get(antennaId-1).singulationControl.Action.isPerformStateAwareSingulationActionSet());

            singulationControl.Action.setSLFlag(singulationInfoArray.get(antennaId-1).singulationControl.Action.getSLFlag());


            singulationControl.setSession(singulationInfoArray.get(antennaId-1).singulationControl.getSession());
            singulationControl.setTagPopulation(singulationInfoArray.get(antennaId-1).singulationControl.getTagPopulation());
            singulationControl.setTagTransitTime(singulationInfoArray.get(antennaId-1).singulationControl.getTagTransitTime());

        return results;
    }



    /**
     * Sums the map sizes over all antennas and skips null slots. A filter added with antenna 0 is
     * counted once for each antenna it was inserted into, since each slot holds its own entry.
     */
    private int GetTotalPreFilterCount()
    {
        int totalPreFilters = 0;

        if (null != preFilterList && preFilterList.size() > 0)
        {

            for (int antenna = 0;antenna<preFilterList.size();antenna++)
            {
                if (null != preFilterList.get(antenna))
                {

                    totalPreFilters += preFilterList.get(antenna).size();
                }
            }
        }
        return totalPreFilters;
    }

    /**
     * Returns IDs from 1 to 9999 and then wraps around. Example: a counter of 9998 returns 9999;
     * the next call sees 9999, resets to 0 and returns 1. Access operations and prefilters draw
     * from this same counter.
     */
    private int GenerateUniqueID()
    {
        int uniqueID = msgIDCounter;

        if(uniqueID == 9999)
        {
            uniqueID = msgIDCounter =  0;
        }

        msgIDCounter = uniqueID + 1;

        return msgIDCounter;
    }

    /**
     * Checks the antenna range (0 means all), then the memory bank, the filter action and finally
     * the capacity. The action switch runs even after an earlier failure, but it can only replace
     * a result with an error, never with success.
     */
    public RFIDResults AddPrefilter(short antennaId, PRE_FILTER prefilter)
    {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        if(0 <= antennaId && antennaId <=readerCapabilities.m_nNumAntennaSupported)
        {
            // A filter on the reserved memory bank is rejected with RFID_API_PARAM_ERROR.
            if(MEMORY_BANK.MEMORY_BANK_RESERVED == prefilter.memoryBank) {
                // setting error result for invalid memory bank
                result = RFIDResults.RFID_API_PARAM_ERROR;
            }
        }
        else{
            result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
        }

        /* Action 1 needs state aware singulation support in the reader */
        boolean isStateAwareSupported = readerCapabilities.m_bIsTagInventoryStateAwareSingulationSupported;

        // Action values 0 and 2 pass, 1 passes only when state-aware singulation is supported, and
        // any other value is a parameter error.
        switch(prefilter.filterAction.getValue())
        {
            case 0:
                break;
            case 1:
                if (!isStateAwareSupported) {
                    result =  RFIDResults.RFID_API_PARAM_ERROR;
                }
                break;
            case 2:
                break;
            default:
                result =  RFIDResults.RFID_API_PARAM_ERROR;
        }


        if (RFIDResults.RFID_API_SUCCESS == result)
        {

            int m_nMaxNumPreFilters = readerCapabilities.m_nMaxNumPreFilters;

            // For all antennas the loop fails once total + antennaIndex reaches the maximum, so it
            // needs total + antennaCount <= maximum. Example: with a maximum of 32 and 4 antennas,
            // a total of 29 fails at index 3 (29 + 3 = 32), while a total of 28 passes.
            if(antennaId == 0){
                for (int antennaIndex = 0; antennaIndex < readerCapabilities.m_nNumAntennaSupported; antennaIndex++){

                    if( GetTotalPreFilterCount() + antennaIndex >= m_nMaxNumPreFilters)
                    {
                        result =  RFIDResults.RFID_FILTER_MAX_FILTERS_EXCEEDED;
                        break;
                    }
                }
            }
            else if( GetTotalPreFilterCount() >= m_nMaxNumPreFilters)
            {
                result =  RFIDResults.RFID_FILTER_MAX_FILTERS_EXCEEDED;
            }


        }

        /* The new filter index is shared by all antennas */

        if (RFIDResults.RFID_API_SUCCESS == result)
        {

            // The index is shared by all antennas and is a fresh ID from GenerateUniqueID, so a
            // second filter on one antenna gets its own key instead of replacing the first.
            int newFilterIndex = GenerateUniqueID();

            // The index is stamped on the filter object itself, so with antenna 0 the same object
            // and index go into every antenna's map.
            prefilter.m_nFilterIndex = newFilterIndex;

            if(antennaId != 0)
            {
               result = InsertPrefilter(antennaId, newFilterIndex, prefilter);

            }
            else {

                // Antenna ids are 1-based
                for (int antennaIndex = 1; antennaIndex <= readerCapabilities.m_nNumAntennaSupported && RFIDResults.RFID_API_SUCCESS == result; antennaIndex++) {
                    // Stops at the first antenna whose insert fails, and antennas already
                    // processed keep the filter.
                    result = InsertPrefilter((short) antennaIndex, newFilterIndex, prefilter);
                }
            }

        }
        return result;

    }


    /**
     * The first filter on an antenna sets that antenna's action in m_UserPreFilterAction. Later
     * filters must use the same action or get RFID_API_PARAM_ERROR. preFilterList and
     * m_UserPreFilterAction must both have a slot at antennaId - 1.
     */
    private RFIDResults InsertPrefilter(short antennaId, int newFilterIndex, PRE_FILTER prefilter)
    {



        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

            if ((preFilterList != null) && (preFilterList.get(antennaId-1) != null) && (preFilterList.get(antennaId-1).size() > 0))  {


                // Set the antenna action with the first filter, if it is the first filter(default case)
                if (FILTER_ACTION.FILTER_ACTION_DEFAULT == m_UserPreFilterAction.get(antennaId-1)) {

                    m_UserPreFilterAction.set(antennaId-1, prefilter.filterAction);
                }


                // Verify if all the filters have same action for a combined antenna or antenna sequence.
                else if (m_UserPreFilterAction.get(antennaId-1) != prefilter.filterAction) {
                    result = RFIDResults.RFID_API_PARAM_ERROR;
                }
            }

            // Set the mode in global user values.
             else {
                m_UserPreFilterAction.set(antennaId-1, prefilter.filterAction);

            }



        // Add the newly added filter details to our list.
        if (RFIDResults.RFID_API_SUCCESS == result) {

            PreFilters preFilters = new PreFilters();
            PreFilters.PreFilter filter = preFilters.new PreFilter();



            // A null slot gets a new map holding only this filter; otherwise the filter joins the
            // existing map under its index.
            if (preFilterList.get(antennaId-1) == null) {

                TreeMap<Integer,PRE_FILTER> map = new TreeMap<Integer, PRE_FILTER>();

                map.put(newFilterIndex,prefilter);
                preFilterList.set(antennaId-1, map);
            }
            else {
                preFilterList.get(antennaId-1).put(newFilterIndex,prefilter);
            }

            System.out.println("Added newFilterIndex " + newFilterIndex + " to Antenna " + antennaId);
        }

        return result;
    }

    /**
     * Removes one filter, or a whole antenna's filters when filterIndex is 0. Antenna 0 removes
     * the index from every antenna. Returns RFID_FILTER_NO_FILTER when the list is unset, the
     * named antenna has no filters, or no antenna held the index, and RFID_API_PARAM_OUT_OF_RANGE
     * for an antenna id past the supported count.
     */
    protected RFIDResults DeletePrefilters(short antennaId, int filterIndex)
    {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        if(preFilterList !=null) {

            if (0 != antennaId) {

                if (0 > antennaId || (antennaId > readerCapabilities.getNumAntennaSupported())) {
                    result = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
                }
            }

            if (RFIDResults.RFID_API_SUCCESS == result && antennaId != 0) {
                if ((preFilterList.get(antennaId-1) == null || preFilterList.get(antennaId-1).size() == 0)) {
                    result = RFIDResults.RFID_FILTER_NO_FILTER;
                }
            }
            if (RFIDResults.RFID_API_SUCCESS == result) {

                if(0 != antennaId) {


                    // Index 0 clears the whole prefilter list of the antenna
                    if (filterIndex == 0) {
                        if ((preFilterList.get(antennaId-1) != null && preFilterList.get(antennaId-1).size() > 0)) {
                            preFilterList.set(antennaId-1, null);
                            return result;
                        }
                    }

                    if (preFilterList.get(antennaId-1).containsKey(filterIndex)) {

                        preFilterList.get(antennaId-1).remove(filterIndex);
                    } else {
                        result = RFIDResults.RFID_FILTER_INVALID_INDEX;

                    }
                }

                else {
                    boolean checkFilterIndex = false;


                    // When a slot holds only the target filter, the slot is set to null rather
                    // than left as an empty map. Example with two antennas where only antenna 2
                    // holds index 5: antenna 1 sets RFID_FILTER_INVALID_INDEX, then antenna 2
                    // deletes the filter, and the result stays RFID_FILTER_INVALID_INDEX.
                    for (int antennaIndex = 0; antennaIndex < readerCapabilities.getNumAntennaSupported(); antennaIndex++) {
                        //Delete all Filters with the particular filter index

                        if ((preFilterList.get(antennaIndex) != null) && (preFilterList.get(antennaIndex).size() == 1) && preFilterList.get(antennaIndex).containsKey(filterIndex))
                        //Remove the whole list if only this filter is present.
                        {
                            preFilterList.set(antennaIndex, null);
                            checkFilterIndex = true;

                        } else {
                            if (preFilterList.get(antennaIndex) != null && preFilterList.get(antennaIndex).containsKey(filterIndex)) {
                                preFilterList.get(antennaIndex).remove(filterIndex);
                                checkFilterIndex = true;
                            } else {
                                result = RFIDResults.RFID_FILTER_INVALID_INDEX;
                            }

                        }
                    }
                    if (checkFilterIndex == false) {
                        result = RFIDResults.RFID_FILTER_NO_FILTER;
                    }

                }
            }

        }

        else{
            result = RFIDResults.RFID_FILTER_NO_FILTER;
        }
        return result;


    }

    /**
     * Stores or replaces the config for antennaNumber, creating the map first if Deinit left it
     * null. Every branch returns success, and AddAntennaRfConfig below behaves the same way.
     */
    RFIDResults addAntennaRfConfig(short antennaNumber, ANTENNA_RF_CONFIG configSettings){
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;


        if(antennaRfConfigList != null && antennaRfConfigList.size()>0){
            if(antennaRfConfigList.containsKey(antennaNumber)){
                antennaRfConfigList.put(antennaNumber,configSettings);
                return results;
            }
            else{
                antennaRfConfigList.put(antennaNumber,configSettings);
                return results;
            }
        }
        else{
            if(antennaRfConfigList==null){
                antennaRfConfigList = new TreeMap<>();
            }
            antennaRfConfigList.put(antennaNumber,configSettings);
            return results;
        }
    }

    /**
     * Java passes the config reference by value, so the found entry is published through
     * rfidGlobalDataAntennaRFConfig and not through the parameter. A missing map or antenna gives
     * RFID_CONFIG_GET_FAILED.
     */
    RFIDResults GetAntennaRfConfig(short antennaId, ANTENNA_RF_CONFIG config)
    {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        if (null != antennaRfConfigList && antennaRfConfigList.size() > 0 && antennaRfConfigList.containsKey((antennaId)))
        {
            config = antennaRfConfigList.get(antennaId);
        }
        else
        {
            result = RFIDResults.RFID_CONFIG_GET_FAILED;
        }

        this.rfidGlobalDataAntennaRFConfig = config;
        return result;
    }


    /**
     * Returns the per-antenna action list that InsertPrefilter reads and updates, which is a
     * separate list from userPreFilterAction.
     */
    public List<FILTER_ACTION> getM_UserPreFilterActionction() {
        return m_UserPreFilterAction;
    }

    public void setM_UserPreFilterActionction(List<FILTER_ACTION> m_UserPreFilterActionction) {
        this.m_UserPreFilterAction = m_UserPreFilterActionction;
    }

    RFIDResults AddAntennaRfConfig(short antennaNumber, ANTENNA_RF_CONFIG configSettings){
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;


        if(antennaRfConfigList != null && antennaRfConfigList.size()>0){
            if(antennaRfConfigList.containsKey(antennaNumber)){
                antennaRfConfigList.put(antennaNumber,configSettings);
                return results;
            }
            else{
                antennaRfConfigList.put(antennaNumber,configSettings);
                return results;
            }
        }
        else{
            if(antennaRfConfigList==null){
                antennaRfConfigList = new TreeMap<>();
            }
            antennaRfConfigList.put(antennaNumber,configSettings);
            return results;
        }
    }

    public List<GPI> getGpiPorts() {
        return gpiPorts;
    }

    public void setGpiPorts(List<GPI> gpiPorts) {
        this.gpiPorts = gpiPorts;
    }


    public TagStorageSettings GetTagStorageSettings()
    {
        return tagStorageSettings;
    }



    public void SetTagStorageSettings(TagStorageSettings tagStorageSettings)
    {
        this.tagStorageSettings = tagStorageSettings;
    }


    public TriggerInfo getTriggerInfo() {
        return triggerInfo;
    }

    public void setTriggerInfo(TriggerInfo triggerInfo) {
        this.triggerInfo = triggerInfo;
    }

    public ENUM_DUTY_CYCLE getUserDutyCycle(){
        return this.duty_cycle;
    }

    /**
     * A null cycle is rejected with RFID_API_PARAM_ERROR and leaves the current value, which
     * starts at MAX.
     */
    public RFIDResults setUserDutyCycle(ENUM_DUTY_CYCLE dutyCycle){
        RFIDResults results = null;
        if(dutyCycle != null){
            this.duty_cycle = dutyCycle;
            results = RFIDResults.RFID_API_SUCCESS;
        }
        else{
            results = RFIDResults.RFID_API_PARAM_ERROR;
        }
        return results;
    }
    /**
     * Returns a fixed library version string held in code, not one read from the reader.
     */
    public String getVersionInfo(){
        return "2.0.4.192";
    }


}
