/*
 * Holds one tag read as EPC and TID strings plus a read count. equals and hashCode use only EPC
 * and TID, compared null-safely, so a Tag works as a list or set key. Changing invTimes never
 * changes its identity.
 */
package com.elmeno.uhf.lib.serialport.bean;

import j$.util.Objects;

public class Tag {
    String EPC;
    String TID;

    /**
     * Starts at 1 because a Tag is created on its first read.
     */
    int invTimes = 1;

    public int getInvTimes() {
        return invTimes;
    }

    public void setInvTimes(int invTimes) {
        this.invTimes = invTimes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tag tag = (Tag) o;
        return Objects.equals(EPC, tag.EPC) && Objects.equals(TID, tag.TID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(EPC, TID);
    }

    public String getEPC() {
        return EPC;
    }

    public void setEPC(String EPC) {
        this.EPC = EPC;
    }

    public String getTID() {
        return TID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public static final class TagBuilder {
        private String EPC;
        private String TID;

        private TagBuilder() {
        }

        public static TagBuilder aTag() {
            return new TagBuilder();
        }

        public TagBuilder withEPC(String EPC) {
            this.EPC = EPC;
            return this;
        }

        public TagBuilder withTID(String TID) {
            this.TID = TID;
            return this;
        }

        /**
         * Built through the setters, so invTimes keeps its default of 1.
         */
        public Tag build() {
            Tag tag = new Tag();
            tag.setEPC(EPC);
            tag.setTID(TID);
            return tag;
        }
    }
}
