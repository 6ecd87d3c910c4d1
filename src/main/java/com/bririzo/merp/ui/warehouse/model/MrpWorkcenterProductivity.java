/*
 * Wraps one work-center time-log record. It exposes start and end both as raw strings and as Date
 * values, along with the duration and the user. converter adapts generic ErpRecord results to this
 * type, and compareTo sorts entries by ascending id.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;

public class MrpWorkcenterProductivity  extends ErpRecord implements Comparable {

    public static final String MODEL = "mrp.workcenter.productivity";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_DATE_END = "date_end";
    public static final String FIELD_WORKCENTER_ID = "workcenter_id";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_WORKORDER_ID = "workorder_id";
    public static final String FIELD_PRODUCTION_ID = "production_id";
    public static final String FIELD_DATE_START = "date_start";
    public static final String[] FIELDS = {"id", FIELD_DESCRIPTION, FIELD_DATE_END, FIELD_WORKCENTER_ID, FIELD_USER_ID,
            FIELD_WORKORDER_ID, FIELD_DURATION, FIELD_PRODUCTION_ID, FIELD_DATE_START };

    public MrpWorkcenterProductivity(ErpRecord param) {
        super(param);
    }

    /**
     * The String getters return the raw field value, while getDateStartDate and getDateEndDate
     * return what getDateValue produces from the same keys.
     */
    public String getDateEnd(){
        return getStringValue(FIELD_DATE_END);
    }
    public String getDateStart(){
        return getStringValue(FIELD_DATE_START);
    }

    public Date getDateStartDate(){
        return getDateValue(FIELD_DATE_START);
    }

    public Date getDateEndDate(){
        return getDateValue(FIELD_DATE_END);
    }

    public float getDuration(){
        return getFloatValue(FIELD_DURATION);
    }

    public ErpIdPair getUserId(){
        return getErpIdPair(FIELD_USER_ID);
    }

    /**
     * Anonymous-class form of the converter. Each convert call wraps the given record in a new
     * instance.
     */
    public static ValueHelper.ErpRecordConverter<MrpWorkcenterProductivity> converter() {
        return new ValueHelper.ErpRecordConverter<MrpWorkcenterProductivity>() {
            @Override
            public MrpWorkcenterProductivity convert(ErpRecord param) {
                return new MrpWorkcenterProductivity(param);
            }
        };
    }

    /**
     * Ascending id order. An argument of another type fails the cast with ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        MrpWorkcenterProductivity temp = (MrpWorkcenterProductivity) o;
        if(getId().longValue() == temp.getId().longValue()) {
            return 0;
        } else if(getId().longValue() > temp.getId().longValue()) {
            return 1;
        }
        return -1;
    }
}
