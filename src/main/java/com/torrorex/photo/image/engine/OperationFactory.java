/*
 * Creates ImageOperation effects by OpType for one of three callback channels. All three methods
 * share one table of 17 OpType-to-class pairs and differ only in the channel constant handed to
 * each constructor: Channel_Native, Channel_File or Channel_Remote. Each call first runs
 * BitmapEngine.init with the context, so that setup has happened before any effect is built, and
 * each call builds a new effect object. A type without a case leaves the result null, so callers
 * must check it. A new OpType, or a change of the class behind one, has to be made in all three
 * switches, or the channels will disagree.
 */
package com.torrorex.photo.image.engine;

import android.content.Context;

import com.torrorex.photo.image.BitmapEngine;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.effect.AdjustEffect;
import com.torrorex.photo.image.effect.AutoEffect;
import com.torrorex.photo.image.effect.BeautyEffect;
import com.torrorex.photo.image.effect.BlurEffect;
import com.torrorex.photo.image.effect.CvFilterExProcessor;
import com.torrorex.photo.image.effect.DecolorProcessor;
import com.torrorex.photo.image.effect.EditJavaProcess;
import com.torrorex.photo.image.effect.EffectProcessor;
import com.torrorex.photo.image.effect.EnhanceProcessor;
import com.torrorex.photo.image.effect.FilterEffect;
import com.torrorex.photo.image.effect.GpuEffectProcessor;
import com.torrorex.photo.image.effect.GpuImageProcessor;
import com.torrorex.photo.image.effect.GpuMagicProcessor;
import com.torrorex.photo.image.effect.OpenCvEffectEngine;
import com.torrorex.photo.image.effect.PhotoshopEffects;
import com.torrorex.photo.image.effect.SharpenEffects;
import com.torrorex.photo.image.effect.WhiteBalanceEffects;

public class OperationFactory {
    /**
     * Builds the effect for type and gives it the Channel_Native callback channel.
     */
    public static ImageOperation createNativeOperation(Context context, EditConstants.OpType type) {
        // This runs on every call, before the switch, so it also runs when no case matches and
        // null is returned.
        BitmapEngine.init(context);
        // Stays null unless a case below matches.
        ImageOperation op = null;
        // Switching on a null enum throws NullPointerException, so type must not be null.
        switch (type) {
            // Case order matches the other two methods, which makes the three tables easy to
            // compare line by line.
            case OP_ADJUST:
                op = new AdjustEffect(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_BLUR:
                op = new BlurEffect(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_AUTO:
                op = new AutoEffect(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_ENHANCE:
                op = new EnhanceProcessor(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_WHITEBALANCE:
                op = new WhiteBalanceEffects(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_SHARPEN:
                op = new SharpenEffects(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_EFFECT:
                op = new EffectProcessor(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_DECOLOR:
                op = new DecolorProcessor(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_PS:
                op = new PhotoshopEffects(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_BEAUTY:
                op = new BeautyEffect(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_OPENCV:
                op = new OpenCvEffectEngine(context, EditConstants.Callback2.Channel_Native);
                break;
            // OP_CVFILTER maps to FilterEffect and OP_CVFILTEREX to CvFilterExProcessor; the class
            // names do not follow the constant names, so these pairs are easy to swap by mistake.
            case OP_CVFILTER:
                op = new FilterEffect(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_CVFILTEREX:
                op = new CvFilterExProcessor(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_GPUIMAGE:
                op = new GpuImageProcessor(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_GPUMAGIC:
                op = new GpuMagicProcessor(context, EditConstants.Callback2.Channel_Native);
                break;
            case OP_GPUEFFECT:
                op = new GpuEffectProcessor(context, EditConstants.Callback2.Channel_Native);
                break;
            // EditJavaProcess is the client of the Java channel.
            case OP_EDITJAVA:
                // Built with Channel_Native like every other case in this method.
                op = new EditJavaProcess(context, EditConstants.Callback2.Channel_Native);
                break;
        }
        // Null when the type matched no case.
        return op;
    }

    /**
     * Same table as createNativeOperation, but each effect gets the Channel_File callback channel.
     */
    public static ImageOperation createFileOperation(Context context, EditConstants.OpType type) {
        // Runs on every call, so the engine setup also happens when the type later matches no
        // case.
        BitmapEngine.init(context);
        // Stays null if no case matches; a null type throws from the switch instead.
        ImageOperation op = null;
        switch (type) {
            case OP_ADJUST:
                op = new AdjustEffect(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_BLUR:
                op = new BlurEffect(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_AUTO:
                op = new AutoEffect(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_ENHANCE:
                op = new EnhanceProcessor(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_WHITEBALANCE:
                op = new WhiteBalanceEffects(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_SHARPEN:
                op = new SharpenEffects(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_EFFECT:
                op = new EffectProcessor(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_DECOLOR:
                op = new DecolorProcessor(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_PS:
                op = new PhotoshopEffects(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_BEAUTY:
                op = new BeautyEffect(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_OPENCV:
                op = new OpenCvEffectEngine(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_CVFILTER:
                op = new FilterEffect(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_CVFILTEREX:
                op = new CvFilterExProcessor(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_GPUIMAGE:
                op = new GpuImageProcessor(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_GPUMAGIC:
                op = new GpuMagicProcessor(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_GPUEFFECT:
                op = new GpuEffectProcessor(context, EditConstants.Callback2.Channel_File);
                break;
            case OP_EDITJAVA:
                // Built with Channel_File like every other case in this method.
                op = new EditJavaProcess(context, EditConstants.Callback2.Channel_File);
                break;
        }
        // Null for any OpType without a case here.
        return op;
    }

    /**
     * Same table again, with the Channel_Remote callback channel given to each effect.
     */
    public static ImageOperation createRemoteOperation(Context context, EditConstants.OpType type) {
        // Runs on every call, so the engine setup also happens when no case matches.
        BitmapEngine.init(context);
        // Stays null if no case matches; a null type throws NullPointerException from the switch.
        ImageOperation op = null;
        switch (type) {
            case OP_ADJUST:
                op = new AdjustEffect(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_BLUR:
                op = new BlurEffect(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_AUTO:
                op = new AutoEffect(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_ENHANCE:
                op = new EnhanceProcessor(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_WHITEBALANCE:
                op = new WhiteBalanceEffects(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_SHARPEN:
                op = new SharpenEffects(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_EFFECT:
                op = new EffectProcessor(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_DECOLOR:
                op = new DecolorProcessor(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_PS:
                op = new PhotoshopEffects(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_BEAUTY:
                op = new BeautyEffect(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_OPENCV:
                op = new OpenCvEffectEngine(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_CVFILTER:
                op = new FilterEffect(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_CVFILTEREX:
                op = new CvFilterExProcessor(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_GPUIMAGE:
                op = new GpuImageProcessor(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_GPUMAGIC:
                op = new GpuMagicProcessor(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_GPUEFFECT:
                op = new GpuEffectProcessor(context, EditConstants.Callback2.Channel_Remote);
                break;
            case OP_EDITJAVA:
                // Built with Channel_Remote like every other case in this method.
                op = new EditJavaProcess(context, EditConstants.Callback2.Channel_Remote);
                break;
        }
        // Null for any OpType without a case here, as with the other two methods.
        return op;
    }
}
