/*
 * Holds one instant update or winner as final fields, set through a package-private constructor,
 * so only this package creates it. Each getter returns its field as given. The ids and the created
 * time are boxed Longs, so they can hold null, and the extras map is returned without a copy, so a
 * change to it is seen by every holder.
 */
package com.apptimize;

import java.util.Map;

public class ApptimizeInstantUpdateOrWinnerInfo {
    private final UpdateType type;
    private final Long instantUpdateId;
    private final String instantUpdateName;
    private final Long winnerId;
    private final String winnerName;
    private final Long createdTime;
    private final Map<String, Object> extras;
    private final String customerUserId;
    private final String appKey;

    ApptimizeInstantUpdateOrWinnerInfo(UpdateType type, Long instantUpdateId, String instantUpdateName, Long winnerId,
                                       String winnerName, Long createdTime, Map<String, Object> extras,
                                       String customerUserId, String appKey) {
        this.type = type;
        this.instantUpdateId = instantUpdateId;
        this.instantUpdateName = instantUpdateName;
        this.winnerId = winnerId;
        this.winnerName = winnerName;
        this.createdTime = createdTime;
        this.extras = extras;
        this.customerUserId = customerUserId;
        this.appKey = appKey;
    }

    public UpdateType getType() {
        return type;
    }

    public Long getInstantUpdateId() {
        return instantUpdateId;
    }

    public String getInstantUpdateName() {
        return instantUpdateName;
    }

    public Long getWinnerId() {
        return winnerId;
    }

    public String getWinnerName() {
        return winnerName;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getAppKey() {
        return appKey;
    }
}
