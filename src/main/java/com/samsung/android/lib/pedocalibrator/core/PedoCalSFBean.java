/*
 * Holds one scale-factor set: 20 factors starting at 1.0, a gene index and value starting at 0,
 * and an update flag starting at 2, the value of PEDOCAL_SF_NOT_UPDATED.
 */
package com.samsung.android.lib.pedocalibrator.core;

public class PedoCalSFBean {
    private int updatedSF = 2;

    private float[] sf = new float[20];

    private int geneIdx;

    private float geneVal;

    protected PedoCalSFBean() {
        for (int i = 0; i < 20; i++) {
            this.sf[i] = 1.0f;
        }
        this.geneIdx = 0;
        this.geneVal = 0.0f;
    }

    public final int isUpdatedSF() {
        return this.updatedSF;
    }

    protected final void setUpdatedSF(int value) {
        this.updatedSF = value;
    }

    /**
     * Returns the stored array itself, whereas setSF stores a copy, so edits through the returned
     * array change the bean but later edits to the array passed to setSF do not.
     */
    public final float[] getSF() {
        return this.sf;
    }

    protected final void setSF(float[] sfArray) {
        this.sf = sfArray.clone();
    }

    public final int getGeneIdx() {
        return this.geneIdx;
    }

    protected final void setGeneIdx(int geneIdx) {
        this.geneIdx = geneIdx;
    }

    public final float getGeneVal() {
        return this.geneVal;
    }

    protected final void setGeneVal(float geneVal) {
        this.geneVal = geneVal;
    }
}
