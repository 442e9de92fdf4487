package com.torrorex.xcamera.filter;

import com.torrorex.xcamera.R;

/**
 * The live camera filters, each with its fragment shader in res/raw (drawn over
 * R.raw.default_vertex).
 */
public enum FilterType {
    NONE(R.raw.default_fragment),
    SAKURA(R.raw.sakura),
    LATTE(R.raw.latte),
    CALM(R.raw.calm),
    SKINWHITEN(R.raw.skinwhiten),
    HEALTHY(R.raw.healthy),
    SIERRA(R.raw.sierra),
    TENDER(R.raw.tender),
    TOASTER2(R.raw.toaster2_filter_shader),
    VALENCIA(R.raw.valencia),
    BLACKCAT(R.raw.blackcat),
    WHITECAT(R.raw.whitecat),
    INKWELL(R.raw.inkwell),
    SKETCH(R.raw.sketch),
    CRAYON(R.raw.crayon),
    ROMANCE(R.raw.romance),
    COOL(R.raw.cool),
    SWEETS(R.raw.sweets),
    XPROII(R.raw.xproii_filter_shader),
    AMARO(R.raw.amaro),
    BROOKLYN(R.raw.brooklyn),
    EARLYBIRD(R.raw.earlybird),
    HEFE(R.raw.hefe),
    SUTRO(R.raw.sutro),
    FREUD(R.raw.freud),
    ANTIQUE(R.raw.antique),
    BRANNAN(R.raw.brannan),
    EMERALD(R.raw.emerald),
    EVERGREEN(R.raw.evergreen),
    NOSTALGIA(R.raw.nostalgia),
    KEVIN(R.raw.kevin_new),
    WARM(R.raw.warm),
    N1977(R.raw.n1977),
    PIXAR(R.raw.pixar),
    WALDEN(R.raw.walden),
    SUNSET(R.raw.sunset),
    SUNRISE(R.raw.sunrise),
    RISE(R.raw.rise),
    NASHVILLE(R.raw.nashville),
    HUDSON(R.raw.hudson),
    FAIRYTALE(R.raw.suger_tablets),
    LOMO(R.raw.lomo);

    private final int shaderRes;

    FilterType(int shaderRes) {
        this.shaderRes = shaderRes;
    }

    /** The raw resource of the fragment shader. */
    public int getShaderRes() {
        return shaderRes;
    }
}
