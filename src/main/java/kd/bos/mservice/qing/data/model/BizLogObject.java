/*
 * One business log or metrics record, written to the log queue as JSON.
 */
package kd.bos.mservice.qing.data.model;

import java.util.Date;
import java.util.Map;

/**
 * A plain mutable bean: each of its eleven fields has one getter and one setter with no checks.
 * Every reference field may be null, and value is 0.0 until it is set.
 */
public class BizLogObject {
    private String tenantid;
    private String accountid;
    private String app;
    private String form;
    private String fnumber;
    private String cluster;
    private String instance;
    /**
     * The same Date object is stored and returned, so a caller that changes it after setBizDate or
     * getBizDate changes this record as well.
     */
    private Date bizDate;
    /**
     * The map is kept by reference, not copied. It may be null, and edits by anyone holding it
     * show up in this record.
     */
    private Map<String, String> labels;
    private String traceid;
    /**
     * A primitive, so an unset value reads as 0.0 rather than null and cannot be told apart from a
     * real zero.
     */
    private double value;

    public String getTenantid() {
        return tenantid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
