/*
 * An immutable snapshot of one test enrollment that the SDK builds and apps only read: every field
 * is final, set once by the constructor and returned as is by its getter.
 */
package com.apptimize;

import java.util.Date;

public class ApptimizeTestInfo {
    private final String testName;
    private final Long testId;
    private final Long enrolledVariantId;
    private final String enrolledVariantName;
    private final Long id;
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    private final boolean participated;
    private final long revision;
    private final int phase;
    private final Integer participations;
    private final String customerUserId;
    private final String appKey;

    /**
     * Only code in this package can build one; boxed arguments (testId, enrolledVariantId, id,
     * participations) may be null and are stored as given, while revision and phase are primitives
     * and always hold a number.
     */
    ApptimizeTestInfo(String testName, Long testId, Long enrolledVariantId, String enrolledVariantName, Long id,
                      Date testStartedDate, Date testEnrolledDate, boolean participated, long revision, int phase,
                      Integer participations, String customerUserId, String appKey) {
        this.testName = testName;
        this.testId = testId;
        this.enrolledVariantId = enrolledVariantId;
        this.enrolledVariantName = enrolledVariantName;
        this.id = id;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.participated = participated;
        this.revision = revision;
        this.phase = phase;
        this.participations = participations;
        this.customerUserId = customerUserId;
        this.appKey = appKey;
    }

    public String getTestName() {
        return testName;
    }

    public Long getTestId() {
        return testId;
    }

    public Long getEnrolledVariantId() {
        return enrolledVariantId;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes what later calls see;
     * getTestEnrolledDate behaves the same way.
     */
    public Date getTestStartedDate() {
        return testStartedDate;
    }

    public Date getTestEnrolledDate() {
        return testEnrolledDate;
    }

    /**
     * Reports the participated flag given at construction; nothing here updates it later.
     */
    public boolean userHasParticipated() {
        return participated;
    }

    public long getRevision() {
        return revision;
    }

    public int getPhase() {
        return phase;
    }

    public Integer getParticipations() {
        return participations;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getAppKey() {
        return appKey;
    }
}
