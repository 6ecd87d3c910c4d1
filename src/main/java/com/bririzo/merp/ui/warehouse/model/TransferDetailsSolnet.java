/*
 * Carries a transfer's parties and source document in one of two shapes: owner and supplier, or
 * department, job and employee, each with srcDoc. Each constructor fills only its own group and
 * leaves the other fields null, and the setters can change any field afterwards.
 */
package com.bririzo.merp.ui.warehouse.model;

import java.io.Serializable;

/**
 * Java serialization of an instance needs each non-null Customer field to be Serializable too, or
 * it fails with NotSerializableException.
 */
public class TransferDetailsSolnet implements Serializable {

    private Customer department;
    private Customer job;
    private Customer employee;

    private Customer owner;
    private Customer supplier;
    private String srcDoc;

    public TransferDetailsSolnet(Customer owner, Customer supplier, String srcDoc) {
        this.owner = owner;
        this.supplier = supplier;
        this.srcDoc = srcDoc;
    }

    public TransferDetailsSolnet(Customer department, Customer job, Customer employee, String srcDoc) {
        this.department = department;
        this.job = job;
        this.employee = employee;
        this.srcDoc = srcDoc;
    }

    public Customer getDepartment() {
        return department;
    }

    public Customer getEmployee() {
        return employee;
    }

    public Customer getJob() {
        return job;
    }

    public Customer getOwner() {
        return owner;
    }

    public String getSrcDoc() {
        return srcDoc;
    }

    public Customer getSupplier() {
        return supplier;
    }

    public void setDepartment(Customer department) {
        this.department = department;
    }

    public void setEmployee(Customer employee) {
        this.employee = employee;
    }

    public void setJob(Customer job) {
        this.job = job;
    }

    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    public void setSrcDoc(String srcDoc) {
        this.srcDoc = srcDoc;
    }

    public void setSupplier(Customer supplier) {
        this.supplier = supplier;
    }
}
