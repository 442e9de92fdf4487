// Stand-in for svg-android's SVGParser (com.larvalabs.svgandroid, not served): a small parser that
// records what the mask shapes and decals draw (path, rect, circle, ellipse, line, polyline and
// polygon inside svg and g, with fill, stroke, opacity, style and transform attributes) into a
// Picture. A parse failure throws IllegalArgumentException.
package com.larvalabs.svgandroid;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {
    private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    public static SVG getSVGFromInputStream(InputStream is) {
        return parse(is, 0, 0, null, null, 0f);
    }

    /**
     * The drawing is recorded at width x height instead of its own size.
     */
    public static SVG getScaledSVGFromInputStream(InputStream is, int width, int height) {
        return parse(is, width, height, null, null, 0f);
    }

    public static SVG getSVGFromInputStream(InputStream is, boolean blur, float radius) {
        return parse(is, 0, 0, null, null, blur ? radius : 0f);
    }

    /**
     * Every fill takes fillColor and every stroke takes strokeColor (both 0xRRGGBB, drawn opaque).
     */
    public static SVG getSVGFromInputStream(InputStream is, int fillColor, int strokeColor, boolean blur, float radius) {
        return parse(is, 0, 0, 0xFF000000 | fillColor, 0xFF000000 | strokeColor, blur ? radius : 0f);
    }

    private static SVG parse(InputStream is, int width, int height, Integer fill, Integer stroke, float blur) {
        try {
            XmlPullParser xp = Xml.newPullParser();
            xp.setInput(is, null);
            Recorder recorder = new Recorder(width, height, fill, stroke, blur);
            for (int ev = xp.next(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    recorder.start(xp);
                } else if (ev == XmlPullParser.END_TAG) {
                    recorder.end(xp.getName());
                }
            }
            if (recorder.canvas == null) {
                throw new IllegalArgumentException("no svg element");
            }
            recorder.picture.endRecording();
            return new SVG(recorder.picture);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("SVG parse error", e);
        }
    }

    /** Inherited presentation state. */
    private static class State implements Cloneable {
        Integer fill = Color.BLACK;
        Integer stroke = null;
        float strokeWidth = 1f;
        float opacity = 1f;
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        boolean evenOdd;

        State copy() {
            try {
                return (State) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static class Recorder {
        final Picture picture = new Picture();
        Canvas canvas;
        final int width, height;
        final Integer fillOverride, strokeOverride;
        final float blur;
        final ArrayDeque<State> states = new ArrayDeque<>();
        int hiddenDepth;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Recorder(int width, int height, Integer fill, Integer stroke, float blur) {
            this.width = width;
            this.height = height;
            this.fillOverride = fill;
            this.strokeOverride = stroke;
            this.blur = blur;
            states.push(new State());
            if (blur > 0f) {
                paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
            }
        }

        void start(XmlPullParser xp) {
            String name = xp.getName();
            HashMap<String, String> attrs = attributes(xp);
            State state = states.peek().copy();
            states.push(state);
            if (hiddenDepth > 0 || name.equals("defs") || name.equals("clipPath") || name.equals("mask")
                    || name.equals("symbol") || name.equals("pattern") || name.equals("style")) {
                hiddenDepth++;
                return;
            }
            if (name.equals("svg") && canvas == null) {
                beginDocument(attrs);
            }
            if (canvas == null) {
                return;
            }
            canvas.save();
            applyStyle(state, attrs);
            String transform = attrs.get("transform");
            if (transform != null) {
                applyTransform(transform);
            }
            Path path = shape(name, attrs);
            if (path != null) {
                draw(path, state, !name.equals("line"));
            }
        }

        void end(String name) {
            states.pop();
            if (hiddenDepth > 0) {
                hiddenDepth--;
                return;
            }
            if (canvas != null) {
                canvas.restore();
            }
        }

        private void beginDocument(HashMap<String, String> attrs) {
            float w = number(attrs.get("width"), 0f);
            float h = number(attrs.get("height"), 0f);
            float[] box = null;
            String viewBox = attrs.get("viewBox");
            if (viewBox != null) {
                List<Float> v = numbers(viewBox);
                if (v.size() == 4 && v.get(2) > 0 && v.get(3) > 0) {
                    box = new float[]{v.get(0), v.get(1), v.get(2), v.get(3)};
                }
            }
            if (box == null) {
                box = new float[]{0, 0, w > 0 ? w : 100, h > 0 ? h : 100};
            }
            int outW = width > 0 ? width : (int) Math.ceil(w > 0 ? w : box[2]);
            int outH = height > 0 ? height : (int) Math.ceil(h > 0 ? h : box[3]);
            canvas = picture.beginRecording(outW, outH);
            canvas.scale(outW / box[2], outH / box[3]);
            canvas.translate(-box[0], -box[1]);
        }

        private void applyStyle(State state, HashMap<String, String> attrs) {
            String v;
            if ((v = attrs.get("fill")) != null) {
                state.fill = color(v, state.fill);
            }
            if ((v = attrs.get("stroke")) != null) {
                state.stroke = color(v, state.stroke);
            }
            if ((v = attrs.get("stroke-width")) != null) {
                state.strokeWidth = number(v, state.strokeWidth);
            }
            if ((v = attrs.get("opacity")) != null) {
                state.opacity *= number(v, 1f);
            }
            if ((v = attrs.get("fill-opacity")) != null) {
                state.fillOpacity = number(v, 1f);
            }
            if ((v = attrs.get("stroke-opacity")) != null) {
                state.strokeOpacity = number(v, 1f);
            }
            if ((v = attrs.get("fill-rule")) != null) {
                state.evenOdd = v.trim().equals("evenodd");
            }
        }

        private void draw(Path path, State state, boolean fillable) {
            path.setFillType(state.evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
            if (state.fill != null && fillable) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillOverride != null ? fillOverride : state.fill);
                paint.setAlpha((int) (Color.alpha(paint.getColor()) * state.opacity * state.fillOpacity));
                canvas.drawPath(path, paint);
            }
            if (state.stroke != null && state.strokeWidth > 0f) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(state.strokeWidth);
                paint.setColor(strokeOverride != null ? strokeOverride : state.stroke);
                paint.setAlpha((int) (Color.alpha(paint.getColor()) * state.opacity * state.strokeOpacity));
                canvas.drawPath(path, paint);
            }
        }

        private void applyTransform(String transform) {
            Matcher m = TRANSFORM.matcher(transform);
            while (m.find()) {
                List<Float> v = numbers(m.group(2));
                Matrix matrix = new Matrix();
                String op = m.group(1);
                if (op.equals("matrix") && v.size() == 6) {
                    matrix.setValues(new float[]{v.get(0), v.get(2), v.get(4), v.get(1), v.get(3), v.get(5), 0, 0, 1});
                } else if (op.equals("translate") && v.size() > 0) {
                    matrix.setTranslate(v.get(0), v.size() > 1 ? v.get(1) : 0);
                } else if (op.equals("scale") && v.size() > 0) {
                    matrix.setScale(v.get(0), v.size() > 1 ? v.get(1) : v.get(0));
                } else if (op.equals("rotate") && v.size() > 0) {
                    if (v.size() > 2) {
                        matrix.setRotate(v.get(0), v.get(1), v.get(2));
                    } else {
                        matrix.setRotate(v.get(0));
                    }
                } else if (op.equals("skewX") && v.size() > 0) {
                    matrix.setSkew((float) Math.tan(Math.toRadians(v.get(0))), 0);
                } else if (op.equals("skewY") && v.size() > 0) {
                    matrix.setSkew(0, (float) Math.tan(Math.toRadians(v.get(0))));
                }
                canvas.concat(matrix);
            }
        }
    }

    private static HashMap<String, String> attributes(XmlPullParser xp) {
        HashMap<String, String> attrs = new HashMap<>();
        for (int i = 0; i < xp.getAttributeCount(); i++) {
            String name = xp.getAttributeName(i);
            int colon = name.indexOf(':');
            attrs.put(colon >= 0 ? name.substring(colon + 1) : name, xp.getAttributeValue(i));
        }
        // style declarations win over presentation attributes
        String style = attrs.get("style");
        if (style != null) {
            for (String decl : style.split(";")) {
                int colon = decl.indexOf(':');
                if (colon > 0) {
                    attrs.put(decl.substring(0, colon).trim(), decl.substring(colon + 1).trim());
                }
            }
        }
        return attrs;
    }

    private static Path shape(String name, HashMap<String, String> a) {
        Path path = new Path();
        switch (name) {
            case "path":
                String d = a.get("d");
                if (d == null) {
                    return null;
                }
                parsePathData(d, path);
                return path;
            case "rect": {
                float x = number(a.get("x"), 0), y = number(a.get("y"), 0);
                float w = number(a.get("width"), 0), h = number(a.get("height"), 0);
                float rx = number(a.get("rx"), number(a.get("ry"), 0));
                float ry = number(a.get("ry"), rx);
                RectF r = new RectF(x, y, x + w, y + h);
                if (rx > 0 || ry > 0) {
                    path.addRoundRect(r, rx, ry, Path.Direction.CW);
                } else {
                    path.addRect(r, Path.Direction.CW);
                }
                return path;
            }
            case "circle":
                path.addCircle(number(a.get("cx"), 0), number(a.get("cy"), 0), number(a.get("r"), 0), Path.Direction.CW);
                return path;
            case "ellipse": {
                float cx = number(a.get("cx"), 0), cy = number(a.get("cy"), 0);
                float rx = number(a.get("rx"), 0), ry = number(a.get("ry"), 0);
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            }
            case "line":
                path.moveTo(number(a.get("x1"), 0), number(a.get("y1"), 0));
                path.lineTo(number(a.get("x2"), 0), number(a.get("y2"), 0));
                return path;
            case "polyline":
            case "polygon": {
                List<Float> p = numbers(a.get("points") == null ? "" : a.get("points"));
                for (int i = 0; i + 1 < p.size(); i += 2) {
                    if (i == 0) {
                        path.moveTo(p.get(i), p.get(i + 1));
                    } else {
                        path.lineTo(p.get(i), p.get(i + 1));
                    }
                }
                if (name.equals("polygon")) {
                    path.close();
                }
                return path;
            }
            default:
                return null;
        }
    }

    /**
     * SVG path data: M L H V C S Q T A Z, absolute and relative.
     */
    static void parsePathData(String d, Path path) {
        PathScanner s = new PathScanner(d);
        float x = 0, y = 0, startX = 0, startY = 0, lastCtrlX = 0, lastCtrlY = 0;
        char cmd = 0, prev = 0;
        while (s.skipSeparators()) {
            char c = s.peek();
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                cmd = c;
                s.pos++;
            } else if (cmd == 0) {
                return;
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    x = ox + s.next();
                    y = oy + s.next();
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // further pairs after a moveto are linetos
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + s.next();
                    y = oy + s.next();
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + s.next();
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + s.next();
                    path.lineTo(x, y);
                    break;
                case 'C': {
                    float x1 = ox + s.next(), y1 = oy + s.next();
                    lastCtrlX = ox + s.next();
                    lastCtrlY = oy + s.next();
                    x = ox + s.next();
                    y = oy + s.next();
                    path.cubicTo(x1, y1, lastCtrlX, lastCtrlY, x, y);
                    break;
                }
                case 'S': {
                    boolean smooth = "CcSs".indexOf(prev) >= 0;
                    float x1 = smooth ? 2 * x - lastCtrlX : x, y1 = smooth ? 2 * y - lastCtrlY : y;
                    lastCtrlX = ox + s.next();
                    lastCtrlY = oy + s.next();
                    x = ox + s.next();
                    y = oy + s.next();
                    path.cubicTo(x1, y1, lastCtrlX, lastCtrlY, x, y);
                    break;
                }
                case 'Q':
                    lastCtrlX = ox + s.next();
                    lastCtrlY = oy + s.next();
                    x = ox + s.next();
                    y = oy + s.next();
                    path.quadTo(lastCtrlX, lastCtrlY, x, y);
                    break;
                case 'T': {
                    boolean smooth = "QqTt".indexOf(prev) >= 0;
                    lastCtrlX = smooth ? 2 * x - lastCtrlX : x;
                    lastCtrlY = smooth ? 2 * y - lastCtrlY : y;
                    x = ox + s.next();
                    y = oy + s.next();
                    path.quadTo(lastCtrlX, lastCtrlY, x, y);
                    break;
                }
                case 'A': {
                    float rx = s.next(), ry = s.next(), angle = s.next();
                    boolean large = s.flag(), sweep = s.flag();
                    float ex = ox + s.next(), ey = oy + s.next();
                    arcTo(path, x, y, rx, ry, angle, large, sweep, ex, ey);
                    x = ex;
                    y = ey;
                    break;
                }
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    path.moveTo(x, y);
                    break;
                default:
                    return;
            }
            prev = cmd;
        }
    }

    /**
     * Elliptical arc from the endpoint form (SVG implementation notes F.6), drawn as cubic
     * segments of at most 90 degrees.
     */
    private static void arcTo(Path path, float x0, float y0, float rx, float ry, float angle,
                              boolean large, boolean sweep, float x, float y) {
        if (x0 == x && y0 == y) {
            return;
        }
        if (rx == 0 || ry == 0) {
            path.lineTo(x, y);
            return;
        }
        double rX = Math.abs(rx), rY = Math.abs(ry);
        double phi = Math.toRadians(angle), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx2 = (x0 - x) / 2.0, dy2 = (y0 - y) / 2.0;
        double x1p = cos * dx2 + sin * dy2, y1p = -sin * dx2 + cos * dy2;
        double lambda = x1p * x1p / (rX * rX) + y1p * y1p / (rY * rY);
        if (lambda > 1) {
            rX *= Math.sqrt(lambda);
            rY *= Math.sqrt(lambda);
        }
        double num = rX * rX * rY * rY - rX * rX * y1p * y1p - rY * rY * x1p * x1p;
        double den = rX * rX * y1p * y1p + rY * rY * x1p * x1p;
        double coef = (large == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
        double cxp = coef * rX * y1p / rY, cyp = -coef * rY * x1p / rX;
        double cx = cos * cxp - sin * cyp + (x0 + x) / 2.0, cy = sin * cxp + cos * cyp + (y0 + y) / 2.0;
        double t1 = Math.atan2((y1p - cyp) / rY, (x1p - cxp) / rX);
        double t2 = Math.atan2((-y1p - cyp) / rY, (-x1p - cxp) / rX);
        double dt = t2 - t1;
        if (sweep && dt < 0) {
            dt += 2 * Math.PI;
        } else if (!sweep && dt > 0) {
            dt -= 2 * Math.PI;
        }
        int segments = (int) Math.ceil(Math.abs(dt) / (Math.PI / 2));
        double step = dt / segments, alpha = 4.0 / 3.0 * Math.tan(step / 4);
        double t = t1;
        for (int i = 0; i < segments; i++) {
            double ta = t, tb = t + step;
            double ax = cx + rX * Math.cos(ta) * cos - rY * Math.sin(ta) * sin;
            double ay = cy + rX * Math.cos(ta) * sin + rY * Math.sin(ta) * cos;
            double bx = cx + rX * Math.cos(tb) * cos - rY * Math.sin(tb) * sin;
            double by = cy + rX * Math.cos(tb) * sin + rY * Math.sin(tb) * cos;
            double dax = -rX * Math.sin(ta) * cos - rY * Math.cos(ta) * sin;
            double day = -rX * Math.sin(ta) * sin + rY * Math.cos(ta) * cos;
            double dbx = -rX * Math.sin(tb) * cos - rY * Math.cos(tb) * sin;
            double dby = -rX * Math.sin(tb) * sin + rY * Math.cos(tb) * cos;
            path.cubicTo((float) (ax + alpha * dax), (float) (ay + alpha * day),
                    (float) (bx - alpha * dbx), (float) (by - alpha * dby), (float) bx, (float) by);
            t = tb;
        }
    }

    private static class PathScanner {
        final String s;
        int pos;

        PathScanner(String s) {
            this.s = s;
        }

        boolean skipSeparators() {
            while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
                pos++;
            }
            return pos < s.length();
        }

        char peek() {
            return s.charAt(pos);
        }

        float next() {
            skipSeparators();
            Matcher m = NUMBER.matcher(s);
            if (!m.find(pos) || m.start() != pos) {
                throw new IllegalArgumentException("bad path data at " + pos);
            }
            pos = m.end();
            return Float.parseFloat(m.group());
        }

        boolean flag() {
            skipSeparators();
            return s.charAt(pos++) == '1';
        }
    }

    private static List<Float> numbers(String text) {
        List<Float> list = new ArrayList<>();
        Matcher m = NUMBER.matcher(text);
        while (m.find()) {
            list.add(Float.parseFloat(m.group()));
        }
        return list;
    }

    private static float number(String text, float fallback) {
        if (text == null) {
            return fallback;
        }
        Matcher m = NUMBER.matcher(text);
        return m.find() ? Float.parseFloat(m.group()) : fallback;
    }

    /**
     * Returns null for "none"; keeps the inherited value for what it can't read.
     */
    private static Integer color(String value, Integer inherited) {
        String v = value.trim();
        if (v.equals("none") || v.equals("transparent")) {
            return null;
        }
        try {
            if (v.startsWith("#") && v.length() == 4) {
                v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
            }
            if (v.startsWith("rgb(")) {
                List<Float> c = numbers(v);
                boolean percent = v.contains("%");
                int[] rgb = new int[3];
                for (int i = 0; i < 3 && i < c.size(); i++) {
                    rgb[i] = Math.round(percent ? c.get(i) * 2.55f : c.get(i));
                }
                return Color.rgb(rgb[0], rgb[1], rgb[2]);
            }
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return inherited;
        }
    }
}
