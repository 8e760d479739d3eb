/*
 * Keeps a cache of natively created render patterns and the d objects built from them, keyed by
 * model string, plus a current model chosen with setCurPatternBuff. The two maps are filled
 * together under the same key. getPatternBuff builds and caches the current model's entry the
 * first time it is requested, and the remaining methods create or resize patterns in native code
 * for that model.
 */
package com.nordaren.core.view.decoderView.data;

import android.text.TextUtils;
import android.util.Log;

import com.nordaren.core.e.b_2;
import com.nordaren.core.sys.av;

import java.util.HashMap;

public class GlRenderDatas {
    private HashMap<String, d> mPatternBuffs;
    private HashMap<String, NVRPattern> mPatterns;
    private boolean isPatternCreate;
    private b_2 mlogger;
    private String mCurPatternBuff;

    public GlRenderDatas() {
        this.mPatternBuffs = new HashMap();
        this.mPatterns = new HashMap();
        this.isPatternCreate = false;
        this.mCurPatternBuff = "";
        this.mlogger = av.d().a();
    }

    /**
     * Acts only for a model not yet cached: a native pattern is made at the default 400x300 size,
     * passed to d.a, and both results are stored. Returns true for an already cached model and
     * false on either failure, leaving both maps unchanged.
     */
    public boolean addDevModel(String model) {
        if (this.mPatternBuffs.get(model) == null) {
            NVRPattern pattern = this.createPattern(model, 400, 300);
            if (pattern == null) {
                Log.e("GlDataGet", "--createPattern err-model:" + model + " " + pattern);
                this.mlogger.b("addDevModel ERR : model:" + model);
                return false;
            }

            d patternBuff = d.a(model, pattern);
            if (patternBuff == null) {
                return false;
            }

            this.mPatternBuffs.put(model, patternBuff);
            this.mPatterns.put(model, pattern);
            this.mlogger.a("--addDevModel---{}", model);
        }

        return true;
    }

    /**
     * Keeps trying the remaining models after a failure and returns false if any failed; an empty
     * array gives true.
     */
    public boolean addDevModel(String[] models) {
        boolean allAdded = true;

        for (int index = 0; index < models.length; ++index) {
            if (!this.addDevModel(models[index])) {
                allAdded = false;
            }
        }

        return allAdded;
    }

    /**
     * Returns null when no model is selected (null or empty). If addDevModel fails here, the
     * lookup after it also yields null.
     */
    public d getPatternBuff() {
        if (TextUtils.isEmpty(this.mCurPatternBuff)) {
            return null;
        } else {
            if (this.mPatternBuffs.get(this.mCurPatternBuff) == null) {
                this.addDevModel(this.mCurPatternBuff);
            }

            return this.mPatternBuffs.get(this.mCurPatternBuff);
        }
    }

    /**
     * Builds a new d for the current model without adding it to the cache.
     */
    public d getPatternBuff(NVRPattern pattern) {
        return pattern == null ? null : d.a(this.mCurPatternBuff, pattern);
    }

    public void setCurPatternBuff(String buff) {
        this.mCurPatternBuff = buff;
        this.mlogger.a("--setCurPatternBuff---{}", buff);
    }

    public String getCurModel() {
        return this.mCurPatternBuff;
    }

    public NVRPattern changeCurPattern(int width, int height) {
        return this.changePattern(width, height);
    }

    /**
     * Takes the native create path for the current model while isPatternCreate is false, otherwise
     * the native resize path.
     */
    public NVRPattern getCurPattern(int width, int height) {
        return !this.isPatternCreate ? this.createPattern(this.mCurPatternBuff, width, height) : this.changePattern(width, height);
    }

    /**
     * Unlike getCurPattern, returns null instead of calling native code when no model is selected.
     */
    public NVRPattern creatPattern(int width, int height) {
        return TextUtils.isEmpty(this.mCurPatternBuff) ? null : this.createPattern(this.mCurPatternBuff, width, height);
    }

    // Implemented in the native renderer library.
    private native NVRPattern createPattern(String model, int width, int height);

    private native NVRPattern changePattern(int width, int height);
}
