/*
 * libAIDetection: the native half of com.welravel.AIDetectionlib.AIDetection.
 *
 * Bitmaps are reached only through their Java methods (getWidth, getHeight, getPixels, setPixels,
 * isMutable, reconfigure), not through the NDK's AndroidBitmap API, so the library runs on a
 * desktop JVM too (under Robolectric, android.graphics.Bitmap is Robolectric's). Pixels are
 * ARGB ints as getPixels returns them. Points are android.graphics.Point objects in bitmap pixels.
 *
 *   nativeDsnt       soft-argmax (DSNT) over a [1,rows,cols,4] float heatmap: one point per
 *                    channel (leftTop, rightTop, rightBottom, leftBottom), in the detector's
 *                    600x800 input pixels.
 *   nativeScan       the largest convex quadrilateral in an edge map (distance == false) or in
 *                    the picture itself (distance == true: Otsu threshold, then edges); corners
 *                    ordered leftTop, rightTop, rightBottom, leftBottom; the picture's own
 *                    corners when nothing fits.
 *   nativeCrop       perspective warp of the quadrilateral onto the whole output bitmap
 *                    (bilinear sampling).
 *   nativeRotate     clockwise turn by 90 (code -1), 180 (0) or 270 (1) degrees; for 90 and 270
 *                    an output of the source's size is reconfigured to the swapped size.
 *   nativeInferImage DSNT on a heatmap scaled to `bitmap`, falling back to a scan of the edge
 *                    map; optionally draws the heatmaps into `outBuffer`.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MODEL_INPUT_WIDTH 600   /* AIHeadMapDetector's input size */
#define MODEL_INPUT_HEIGHT 800
#define HEATMAP_CHANNELS 4
#define SCAN_MAX_SIDE 512       /* scans run on a box-averaged copy at most this large */
#define MAX_CANDIDATES 32

/* ------------------------------------------------------------------------------------------ */
/* JNI helpers                                                                                 */

typedef struct {
    jclass bitmapClass;
    jmethodID getWidth, getHeight, getPixels, setPixels, isMutable, reconfigure;
    jclass pointClass;
    jmethodID pointInit;
} Jni;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

static int jni_init(JNIEnv *env, Jni *j) {
    memset(j, 0, sizeof(*j));
    j->bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    if (j->bitmapClass == NULL) return 0;
    j->getWidth = (*env)->GetMethodID(env, j->bitmapClass, "getWidth", "()I");
    j->getHeight = (*env)->GetMethodID(env, j->bitmapClass, "getHeight", "()I");
    j->getPixels = (*env)->GetMethodID(env, j->bitmapClass, "getPixels", "([IIIIIII)V");
    j->setPixels = (*env)->GetMethodID(env, j->bitmapClass, "setPixels", "([IIIIIII)V");
    j->isMutable = (*env)->GetMethodID(env, j->bitmapClass, "isMutable", "()Z");
    j->reconfigure = (*env)->GetMethodID(env, j->bitmapClass, "reconfigure",
                                         "(IILandroid/graphics/Bitmap$Config;)V");
    if ((*env)->ExceptionCheck(env)) return 0;
    j->pointClass = (*env)->FindClass(env, "android/graphics/Point");
    if (j->pointClass == NULL) return 0;
    j->pointInit = (*env)->GetMethodID(env, j->pointClass, "<init>", "(II)V");
    return !(*env)->ExceptionCheck(env);
}

static int bitmap_size(JNIEnv *env, Jni *j, jobject bmp, int *w, int *h) {
    *w = (*env)->CallIntMethod(env, bmp, j->getWidth);
    if ((*env)->ExceptionCheck(env)) return 0;
    *h = (*env)->CallIntMethod(env, bmp, j->getHeight);
    if ((*env)->ExceptionCheck(env)) return 0;
    return *w > 0 && *h > 0;
}

/* Reads the w x h region at (x, y) into dst (row-major, stride w). */
static int read_pixels(JNIEnv *env, Jni *j, jobject bmp, int x, int y, int w, int h, jint *dst) {
    jintArray arr = (*env)->NewIntArray(env, (jsize) w * h);
    if (arr == NULL) return 0;
    (*env)->CallVoidMethod(env, bmp, j->getPixels, arr, 0, w, x, y, w, h);
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->GetIntArrayRegion(env, arr, 0, (jsize) w * h, dst);
    }
    (*env)->DeleteLocalRef(env, arr);
    return !(*env)->ExceptionCheck(env);
}

/* Writes a w x h block (stride w) to the top-left of bmp. */
static int write_pixels(JNIEnv *env, Jni *j, jobject bmp, const jint *src, int w, int h) {
    jintArray arr = (*env)->NewIntArray(env, (jsize) w * h);
    if (arr == NULL) return 0;
    (*env)->SetIntArrayRegion(env, arr, 0, (jsize) w * h, src);
    (*env)->CallVoidMethod(env, bmp, j->setPixels, arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
    return !(*env)->ExceptionCheck(env);
}

static int set_point(JNIEnv *env, Jni *j, jobjectArray arr, int index, int x, int y) {
    jobject p = (*env)->NewObject(env, j->pointClass, j->pointInit, x, y);
    if (p == NULL) return 0;
    (*env)->SetObjectArrayElement(env, arr, index, p);
    (*env)->DeleteLocalRef(env, p);
    return !(*env)->ExceptionCheck(env);
}

/* Reads the 4 points (x, y ints) of a Point[]; 0 with an exception on nulls or a short array. */
static int get_points(JNIEnv *env, Jni *j, jobjectArray arr, double xy[8]) {
    if (arr == NULL || (*env)->GetArrayLength(env, arr) < 4) {
        throw_new(env, "java/lang/IllegalArgumentException", "four points are needed");
        return 0;
    }
    jfieldID fx = (*env)->GetFieldID(env, j->pointClass, "x", "I");
    jfieldID fy = (*env)->GetFieldID(env, j->pointClass, "y", "I");
    if (fx == NULL || fy == NULL) return 0;
    for (int i = 0; i < 4; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, arr, i);
        if (p == NULL) {
            throw_new(env, "java/lang/IllegalArgumentException", "a point is null");
            return 0;
        }
        xy[2 * i] = (*env)->GetIntField(env, p, fx);
        xy[2 * i + 1] = (*env)->GetIntField(env, p, fy);
        (*env)->DeleteLocalRef(env, p);
    }
    return 1;
}

/* Reads count floats from a ByteBuffer by absolute getFloat(int), so its byte order is honoured. */
static float *read_floats(JNIEnv *env, jobject buffer, int count) {
    if (buffer == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "imageData cannot be null");
        return NULL;
    }
    jclass bc = (*env)->GetObjectClass(env, buffer);
    jmethodID capacity = (*env)->GetMethodID(env, bc, "capacity", "()I");
    jmethodID getFloat = (*env)->GetMethodID(env, bc, "getFloat", "(I)F");
    if (capacity == NULL || getFloat == NULL) return NULL;
    jint cap = (*env)->CallIntMethod(env, buffer, capacity);
    if ((*env)->ExceptionCheck(env)) return NULL;
    if ((long long) cap < (long long) count * 4) {
        throw_new(env, "java/lang/IllegalArgumentException", "imageData is smaller than the heatmap");
        return NULL;
    }
    float *out = malloc(sizeof(float) * (size_t) count);
    if (out == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "heatmap");
        return NULL;
    }
    for (int i = 0; i < count; i++) {
        out[i] = (*env)->CallFloatMethod(env, buffer, getFloat, i * 4);
        if ((*env)->ExceptionCheck(env)) {
            free(out);
            return NULL;
        }
    }
    return out;
}

/* ------------------------------------------------------------------------------------------ */
/* DSNT                                                                                        */

/* Soft-argmax of channel c of a [rows, cols, channels] heatmap, as fractions (0..1) of the
 * width and height, each cell standing for its centre. */
static void dsnt_channel(const float *hm, int rows, int cols, int channels, int c, double *u, double *v) {
    double max = -INFINITY;
    for (int i = 0; i < rows * cols; i++) {
        double val = hm[i * channels + c];
        if (val > max) max = val;
    }
    double sum = 0, ex = 0, ey = 0;
    if (isfinite(max)) {
        for (int r = 0; r < rows; r++) {
            for (int col = 0; col < cols; col++) {
                double val = hm[(r * cols + col) * channels + c];
                double e = isfinite(val) ? exp(val - max) : 0;
                sum += e;
                ex += e * col;
                ey += e * r;
            }
        }
    }
    if (!(sum > 0)) {
        *u = 0.5;
        *v = 0.5;
        return;
    }
    *u = (ex / sum + 0.5) / cols;
    *v = (ey / sum + 0.5) / rows;
}

static int clampi(int v, int lo, int hi) {
    return v < lo ? lo : (v > hi ? hi : v);
}

/* ------------------------------------------------------------------------------------------ */
/* Quadrilateral search                                                                        */

typedef struct {
    int w, h;        /* size of the reduced image */
    int f;           /* reduction factor: reduced pixel (x, y) covers source pixels x*f.. */
    int srcW, srcH;
    unsigned char *px;
} Grey;

typedef struct {
    int x, y;
} IPt;

/* Box-averages the bitmap's grey levels down to at most SCAN_MAX_SIDE a side, reading the
 * source a band of rows at a time. */
static int load_grey(JNIEnv *env, Jni *j, jobject bmp, Grey *g) {
    memset(g, 0, sizeof(*g));
    if (!bitmap_size(env, j, bmp, &g->srcW, &g->srcH)) return 0;
    int side = g->srcW > g->srcH ? g->srcW : g->srcH;
    g->f = (side + SCAN_MAX_SIDE - 1) / SCAN_MAX_SIDE;
    if (g->f < 1) g->f = 1;
    g->w = (g->srcW + g->f - 1) / g->f;
    g->h = (g->srcH + g->f - 1) / g->f;
    g->px = malloc((size_t) g->w * g->h);
    uint32_t *sum = malloc(sizeof(uint32_t) * g->w);
    uint32_t *cnt = malloc(sizeof(uint32_t) * g->w);
    jint *buf = malloc(sizeof(jint) * (size_t) g->srcW * g->f);
    jintArray band = (*env)->NewIntArray(env, (jsize) g->srcW * g->f);
    int ok = g->px && sum && cnt && buf && band;
    for (int by = 0; ok && by < g->h; by++) {
        int y0 = by * g->f;
        int rows = g->srcH - y0 < g->f ? g->srcH - y0 : g->f;
        (*env)->CallVoidMethod(env, bmp, j->getPixels, band, 0, g->srcW, 0, y0, g->srcW, rows);
        if ((*env)->ExceptionCheck(env)) {
            ok = 0;
            break;
        }
        (*env)->GetIntArrayRegion(env, band, 0, g->srcW * rows, buf);
        memset(sum, 0, sizeof(uint32_t) * g->w);
        memset(cnt, 0, sizeof(uint32_t) * g->w);
        for (int r = 0; r < rows; r++) {
            const jint *row = buf + (size_t) r * g->srcW;
            for (int x = 0; x < g->srcW; x++) {
                uint32_t p = (uint32_t) row[x];
                uint32_t grey = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
                sum[x / g->f] += grey;
                cnt[x / g->f]++;
            }
        }
        for (int bx = 0; bx < g->w; bx++) {
            g->px[by * g->w + bx] = (unsigned char) (cnt[bx] ? sum[bx] / cnt[bx] : 0);
        }
    }
    if (band) (*env)->DeleteLocalRef(env, band);
    free(sum);
    free(cnt);
    free(buf);
    if (!ok) {
        free(g->px);
        g->px = NULL;
        if (!(*env)->ExceptionCheck(env)) throw_new(env, "java/lang/OutOfMemoryError", "scan");
    }
    return ok;
}

static int otsu(const unsigned char *px, int n) {
    double hist[256] = {0};
    for (int i = 0; i < n; i++) hist[px[i]]++;
    double total = 0;
    for (int t = 0; t < 256; t++) total += t * hist[t];
    double wB = 0, sumB = 0, best = -1;
    int threshold = 0;
    for (int t = 0; t < 256; t++) {
        wB += hist[t];
        if (wB == 0) continue;
        double wF = n - wB;
        if (wF == 0) break;
        sumB += t * hist[t];
        double mB = sumB / wB, mF = (total - sumB) / wF;
        double between = wB * wF * (mB - mF) * (mB - mF);
        if (between > best) {
            best = between;
            threshold = t;
        }
    }
    return threshold;
}

static void box3(const unsigned char *in, unsigned char *out, int w, int h) {
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int s = 0, c = 0;
            for (int dy = -1; dy <= 1; dy++) {
                int yy = y + dy;
                if (yy < 0 || yy >= h) continue;
                for (int dx = -1; dx <= 1; dx++) {
                    int xx = x + dx;
                    if (xx < 0 || xx >= w) continue;
                    s += in[yy * w + xx];
                    c++;
                }
            }
            out[y * w + x] = (unsigned char) (s / c);
        }
    }
}

static void dilate3(const unsigned char *in, unsigned char *out, int w, int h) {
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            unsigned char v = 0;
            for (int dy = -1; dy <= 1 && !v; dy++) {
                int yy = y + dy;
                if (yy < 0 || yy >= h) continue;
                for (int dx = -1; dx <= 1; dx++) {
                    int xx = x + dx;
                    if (xx >= 0 && xx < w && in[yy * w + xx]) {
                        v = 1;
                        break;
                    }
                }
            }
            out[y * w + x] = v;
        }
    }
}

/* Sobel magnitude scaled to 0..255. */
static void sobel(const unsigned char *in, unsigned char *out, int w, int h) {
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int xm = x > 0 ? x - 1 : x, xp = x < w - 1 ? x + 1 : x;
            int ym = y > 0 ? y - 1 : y, yp = y < h - 1 ? y + 1 : y;
#define P(xx, yy) in[(yy) * w + (xx)]
            int gx = P(xp, ym) + 2 * P(xp, y) + P(xp, yp) - P(xm, ym) - 2 * P(xm, y) - P(xm, yp);
            int gy = P(xm, yp) + 2 * P(x, yp) + P(xp, yp) - P(xm, ym) - 2 * P(x, ym) - P(xp, ym);
#undef P
            int m = (abs(gx) + abs(gy)) / 8;
            out[y * w + x] = (unsigned char) (m > 255 ? 255 : m);
        }
    }
}

static long long cross(IPt o, IPt a, IPt b) {
    return (long long) (a.x - o.x) * (b.y - o.y) - (long long) (a.y - o.y) * (b.x - o.x);
}

static int cmp_ipt(const void *a, const void *b) {
    const IPt *p = a, *q = b;
    if (p->x != q->x) return p->x < q->x ? -1 : 1;
    return p->y < q->y ? -1 : (p->y > q->y);
}

/* Andrew's monotone chain; pts is sorted in place, hull gets the vertices (no collinear ones),
 * positive orientation in a y-down frame (leftTop -> rightTop -> rightBottom). */
static int convex_hull(IPt *pts, int n, IPt *hull) {
    if (n < 3) return 0;
    qsort(pts, n, sizeof(IPt), cmp_ipt);
    int k = 0;
    for (int i = 0; i < n; i++) {
        while (k >= 2 && cross(hull[k - 2], hull[k - 1], pts[i]) <= 0) k--;
        hull[k++] = pts[i];
    }
    for (int i = n - 2, t = k + 1; i >= 0; i--) {
        while (k >= t && cross(hull[k - 2], hull[k - 1], pts[i]) <= 0) k--;
        hull[k++] = pts[i];
    }
    return k - 1;
}

static double tri_area(IPt a, IPt b, IPt c) {
    return fabs((double) cross(a, b, c)) / 2.0;
}

static double polygon_area(const IPt *p, int n) {
    double s = 0;
    for (int i = 0; i < n; i++) {
        IPt a = p[i], b = p[(i + 1) % n];
        s += (double) a.x * b.y - (double) b.x * a.y;
    }
    return fabs(s) / 2.0;
}

/* Largest-area quadrilateral with its corners among the vertices of a convex polygon: for each
 * first corner i and diagonal end k, the best j (between i and k) and l (after k) only move
 * forward as k grows. */
static double best_quad(const IPt *h, int n, IPt out[4]) {
    double best = -1;
    for (int i = 0; i + 3 < n; i++) {
        int j = i + 1, l = i + 3;
        for (int k = i + 2; k + 1 < n; k++) {
            while (j + 1 < k && tri_area(h[i], h[j + 1], h[k]) >= tri_area(h[i], h[j], h[k])) j++;
            if (l <= k) l = k + 1;
            while (l + 1 < n && tri_area(h[i], h[k], h[l + 1]) >= tri_area(h[i], h[k], h[l])) l++;
            double a = tri_area(h[i], h[j], h[k]) + tri_area(h[i], h[k], h[l]);
            if (a > best) {
                best = a;
                out[0] = h[i];
                out[1] = h[j];
                out[2] = h[k];
                out[3] = h[l];
            }
        }
    }
    return best;
}

/* Finds the largest acceptable quadrilateral among the 8-connected components of bin
 * (reduced-image pixel corners). With checkFill the component must also fill most of its hull
 * (a solid region rather than an outline). Returns its area, or -1. */
static double find_quad(const unsigned char *bin, int w, int h, int checkFill, IPt quad[4]) {
    int n = w * h;
    int *lab = calloc((size_t) n, sizeof(int));
    int *stack = malloc(sizeof(int) * (size_t) n);
    int cap = 64, count = 0;
    int *cnt = malloc(sizeof(int) * cap), *bb = malloc(sizeof(int) * 4 * cap);
    double bestArea = -1;
    if (!lab || !stack || !cnt || !bb) goto done;
    for (int s = 0; s < n; s++) {
        if (!bin[s] || lab[s]) continue;
        if (count == cap) {
            cap *= 2;
            int *c2 = realloc(cnt, sizeof(int) * cap), *b2 = realloc(bb, sizeof(int) * 4 * cap);
            if (c2) cnt = c2;
            if (b2) bb = b2;
            if (!c2 || !b2) goto done;
        }
        int id = ++count, *box = bb + 4 * (id - 1), top = 0;
        cnt[id - 1] = 0;
        box[0] = box[2] = s % w;
        box[1] = box[3] = s / w;
        lab[s] = id;
        stack[top++] = s;
        while (top) {
            int p = stack[--top], x = p % w, y = p / w;
            cnt[id - 1]++;
            if (x < box[0]) box[0] = x;
            if (x > box[2]) box[2] = x;
            if (y < box[1]) box[1] = y;
            if (y > box[3]) box[3] = y;
            for (int dy = -1; dy <= 1; dy++) {
                int yy = y + dy;
                if (yy < 0 || yy >= h) continue;
                for (int dx = -1; dx <= 1; dx++) {
                    int xx = x + dx, q = yy * w + xx;
                    if (xx < 0 || xx >= w || !bin[q] || lab[q]) continue;
                    lab[q] = id;
                    stack[top++] = q;
                }
            }
        }
    }

    int minPix = n / 2000 > 20 ? n / 2000 : 20;
    for (int round = 0; round < MAX_CANDIDATES; round++) {
        /* next-largest component not yet tried */
        int id = 0;
        for (int c = 0; c < count; c++) {
            if (cnt[c] >= minPix && (id == 0 || cnt[c] > cnt[id - 1])) id = c + 1;
        }
        if (id == 0) break;
        int pixels = cnt[id - 1], *box = bb + 4 * (id - 1);
        cnt[id - 1] = -1;
        int rows = box[3] - box[1] + 1, np = 0;
        IPt *pts = malloc(sizeof(IPt) * 4 * (size_t) rows), *hull = malloc(sizeof(IPt) * (4 * (size_t) rows + 1));
        if (!pts || !hull) {
            free(pts);
            free(hull);
            break;
        }
        for (int y = box[1]; y <= box[3]; y++) {
            int xl = -1, xr = -1;
            for (int x = box[0]; x <= box[2]; x++) {
                if (lab[y * w + x] == id) {
                    if (xl < 0) xl = x;
                    xr = x;
                }
            }
            if (xl < 0) continue;
            pts[np++] = (IPt) {xl, y};
            pts[np++] = (IPt) {xr + 1, y};
            pts[np++] = (IPt) {xl, y + 1};
            pts[np++] = (IPt) {xr + 1, y + 1};
        }
        int nh = convex_hull(pts, np, hull);
        IPt q[4];
        if (nh >= 4) {
            double hullArea = polygon_area(hull, nh);
            double area = best_quad(hull, nh, q);
            if (area >= 0.02 * n && area <= 0.97 * n && area >= 0.85 * hullArea &&
                (!checkFill || pixels >= 0.7 * hullArea) && area > bestArea) {
                bestArea = area;
                memcpy(quad, q, sizeof(q));
            }
        }
        free(pts);
        free(hull);
    }
done:
    free(lab);
    free(stack);
    free(cnt);
    free(bb);
    return bestArea;
}

/* The quadrilateral of a reduced image, in source pixels, ordered leftTop, rightTop,
 * rightBottom, leftBottom. distance: search the picture itself rather than an edge map. */
static int scan_grey(const Grey *g, int distance, int out[8]) {
    int w = g->w, h = g->h, n = w * h;
    unsigned char *a = calloc((size_t) n, 1), *b = calloc((size_t) n, 1);
    IPt quad[4];
    double area = -1;
    if (!a || !b) goto done;
    if (distance) {
        box3(g->px, a, w, h);
        int t = otsu(a, n);
        for (int i = 0; i < n; i++) b[i] = a[i] > t;           /* bright region (a sheet) */
        area = find_quad(b, w, h, 1, quad);
        if (area < 0) {
            for (int i = 0; i < n; i++) b[i] = a[i] <= t;      /* dark region on light ground */
            area = find_quad(b, w, h, 1, quad);
        }
        if (area < 0) {                                        /* outlines */
            sobel(a, b, w, h);
            int te = otsu(b, n);
            if (te < 10) te = 10;
            for (int i = 0; i < n; i++) a[i] = b[i] > te;
            dilate3(a, b, w, h);
            area = find_quad(b, w, h, 0, quad);
        }
    } else {
        int t = otsu(g->px, n);
        if (t < 40) t = 40;
        for (int i = 0; i < n; i++) a[i] = g->px[i] > t;
        dilate3(a, b, w, h);
        area = find_quad(b, w, h, 0, quad);
    }
done:
    free(a);
    free(b);
    if (area < 0) return 0;
    /* hull order is leftTop -> rightTop -> ...; start at the corner nearest the origin */
    int start = 0;
    for (int i = 1; i < 4; i++) {
        if (quad[i].x + quad[i].y < quad[start].x + quad[start].y) start = i;
    }
    for (int i = 0; i < 4; i++) {
        IPt p = quad[(start + i) % 4];
        out[2 * i] = clampi(p.x * g->f, 0, g->srcW);
        out[2 * i + 1] = clampi(p.y * g->f, 0, g->srcH);
    }
    return 1;
}

/* Scans bmp; returns 1 with the corners in out, 0 when nothing fits, -1 on an exception. */
static int scan_bitmap(JNIEnv *env, Jni *j, jobject bmp, int distance, int out[8]) {
    Grey g;
    if (!load_grey(env, j, bmp, &g)) return -1;
    int found = scan_grey(&g, distance, out);
    free(g.px);
    return found;
}

/* ------------------------------------------------------------------------------------------ */
/* Exported methods                                                                            */

JNIEXPORT void JNICALL
Java_com_welravel_AIDetectionlib_AIDetection_nativeDsnt(JNIEnv *env, jclass clazz, jint rows, jint cols,
                                                       jobject imageData, jobjectArray results) {
    Jni j;
    if (!jni_init(env, &j)) return;
    if (rows <= 0 || cols <= 0 || results == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "bad heatmap size or results");
        return;
    }
    float *hm = read_floats(env, imageData, rows * cols * HEATMAP_CHANNELS);
    if (hm == NULL) return;
    int len = (*env)->GetArrayLength(env, results);
    for (int c = 0; c < HEATMAP_CHANNELS && c < len; c++) {
        double u, v;
        dsnt_channel(hm, rows, cols, HEATMAP_CHANNELS, c, &u, &v);
        if (!set_point(env, &j, results, c, (int) (u * MODEL_INPUT_WIDTH), (int) (v * MODEL_INPUT_HEIGHT))) break;
    }
    free(hm);
}

JNIEXPORT void JNICALL
Java_com_welravel_AIDetectionlib_AIDetection_nativeScan(JNIEnv *env, jclass clazz, jobject srcBitmap,
                                                       jobjectArray outPoints, jboolean distance) {
    Jni j;
    if (!jni_init(env, &j)) return;
    if (srcBitmap == NULL || outPoints == NULL || (*env)->GetArrayLength(env, outPoints) < 4) {
        throw_new(env, "java/lang/IllegalArgumentException", "srcBitmap and four outPoints are needed");
        return;
    }
    int q[8], w, h;
    int found = scan_bitmap(env, &j, srcBitmap, distance == JNI_TRUE, q);
    if (found < 0) return;
    if (!found) {
        /* nothing fits: the picture's own corners (hedScan reads all four points) */
        if (!bitmap_size(env, &j, srcBitmap, &w, &h)) return;
        int corners[8] = {0, 0, w, 0, w, h, 0, h};
        memcpy(q, corners, sizeof(q));
    }
    for (int i = 0; i < 4; i++) {
        if (!set_point(env, &j, outPoints, i, q[2 * i], q[2 * i + 1])) return;
    }
}

JNIEXPORT void JNICALL
Java_com_welravel_AIDetectionlib_AIDetection_nativeCrop(JNIEnv *env, jclass clazz, jobject srcBitmap,
                                                       jobjectArray cropPoints, jobject outBitmap) {
    Jni j;
    if (!jni_init(env, &j)) return;
    if (srcBitmap == NULL || outBitmap == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "bitmaps cannot be null");
        return;
    }
    double p[8];
    int sw, sh, ow, oh;
    if (!get_points(env, &j, cropPoints, p)) return;
    if (!bitmap_size(env, &j, srcBitmap, &sw, &sh) || !bitmap_size(env, &j, outBitmap, &ow, &oh)) return;

    /* unit square -> quadrilateral (Heckbert): (0,0)->p0, (1,0)->p1, (1,1)->p2, (0,1)->p3 */
    double x0 = p[0], y0 = p[1], x1 = p[2], y1 = p[3], x2 = p[4], y2 = p[5], x3 = p[6], y3 = p[7];
    double sx = x0 - x1 + x2 - x3, sy = y0 - y1 + y2 - y3;
    double a, b, c = x0, d, e, f = y0, gg = 0, hh = 0;
    if (fabs(sx) < 1e-9 && fabs(sy) < 1e-9) {
        a = x1 - x0; b = x3 - x0; d = y1 - y0; e = y3 - y0;
    } else {
        double dx1 = x1 - x2, dx2 = x3 - x2, dy1 = y1 - y2, dy2 = y3 - y2;
        double den = dx1 * dy2 - dx2 * dy1;
        if (fabs(den) < 1e-12) {
            throw_new(env, "java/lang/IllegalArgumentException", "degenerate cropPoints");
            return;
        }
        gg = (sx * dy2 - dx2 * sy) / den;
        hh = (dx1 * sy - sx * dy1) / den;
        a = x1 - x0 + gg * x1; b = x3 - x0 + hh * x3;
        d = y1 - y0 + gg * y1; e = y3 - y0 + hh * y3;
    }

    /* only the part of the source under the quadrilateral is read */
    double minx = x0, maxx = x0, miny = y0, maxy = y0;
    for (int i = 1; i < 4; i++) {
        if (p[2 * i] < minx) minx = p[2 * i];
        if (p[2 * i] > maxx) maxx = p[2 * i];
        if (p[2 * i + 1] < miny) miny = p[2 * i + 1];
        if (p[2 * i + 1] > maxy) maxy = p[2 * i + 1];
    }
    int rx = clampi((int) floor(minx) - 1, 0, sw - 1), ry = clampi((int) floor(miny) - 1, 0, sh - 1);
    int rw = clampi((int) ceil(maxx) + 1, 0, sw - 1) - rx + 1, rh = clampi((int) ceil(maxy) + 1, 0, sh - 1) - ry + 1;
    jint *src = malloc(sizeof(jint) * (size_t) rw * rh);
    jint *dst = malloc(sizeof(jint) * (size_t) ow * oh);
    if (!src || !dst) {
        free(src);
        free(dst);
        throw_new(env, "java/lang/OutOfMemoryError", "crop");
        return;
    }
    if (read_pixels(env, &j, srcBitmap, rx, ry, rw, rh, src)) {
        for (int y = 0; y < oh; y++) {
            double v = (y + 0.5) / oh;
            for (int x = 0; x < ow; x++) {
                double u = (x + 0.5) / ow;
                double wq = gg * u + hh * v + 1;
                double fx = (a * u + b * v + c) / wq - 0.5 - rx;  /* pixel-centre coordinates */
                double fy = (d * u + e * v + f) / wq - 0.5 - ry;
                if (!(fx >= 0)) fx = 0;  /* also NaN: a crossed outline divides by zero where it folds */
                if (!(fy >= 0)) fy = 0;
                if (fx > rw - 1) fx = rw - 1;
                if (fy > rh - 1) fy = rh - 1;
                int ix = (int) fx, iy = (int) fy;
                int ix1 = ix + 1 < rw ? ix + 1 : ix, iy1 = iy + 1 < rh ? iy + 1 : iy;
                double tx = fx - ix, ty = fy - iy;
                uint32_t q00 = src[iy * rw + ix], q10 = src[iy * rw + ix1];
                uint32_t q01 = src[iy1 * rw + ix], q11 = src[iy1 * rw + ix1];
                uint32_t pix = 0;
                for (int sh8 = 0; sh8 < 32; sh8 += 8) {
                    double top = ((q00 >> sh8) & 0xFF) * (1 - tx) + ((q10 >> sh8) & 0xFF) * tx;
                    double bot = ((q01 >> sh8) & 0xFF) * (1 - tx) + ((q11 >> sh8) & 0xFF) * tx;
                    uint32_t ch = (uint32_t) (top * (1 - ty) + bot * ty + 0.5);
                    pix |= (ch > 255 ? 255 : ch) << sh8;
                }
                dst[y * ow + x] = (jint) pix;
            }
        }
        write_pixels(env, &j, outBitmap, dst, ow, oh);
    }
    free(src);
    free(dst);
}

JNIEXPORT void JNICALL
Java_com_welravel_AIDetectionlib_AIDetection_nativeRotate(JNIEnv *env, jclass clazz, jobject srcBitmap,
                                                         jobject ratote, jobject outBitmap) {
    Jni j;
    if (!jni_init(env, &j)) return;
    if (srcBitmap == NULL || ratote == NULL || outBitmap == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "arguments cannot be null");
        return;
    }
    jfieldID valueField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, ratote), "value", "I");
    if (valueField == NULL) return;
    int code = (*env)->GetIntField(env, ratote, valueField);
    if (code < -1 || code > 1) {
        throw_new(env, "java/lang/IllegalArgumentException", "unknown rotation");
        return;
    }
    int w, h, ow, oh;
    if (!bitmap_size(env, &j, srcBitmap, &w, &h) || !bitmap_size(env, &j, outBitmap, &ow, &oh)) return;
    int tw = code == 0 ? w : h, th = code == 0 ? h : w;
    if (ow != tw || oh != th) {
        jboolean mutable = (*env)->CallBooleanMethod(env, outBitmap, j.isMutable);
        if ((*env)->ExceptionCheck(env)) return;
        if (!mutable) {
            throw_new(env, "java/lang/IllegalArgumentException", "outBitmap has the wrong size and is immutable");
            return;
        }
        jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
        if (configClass == NULL) return;
        jfieldID argb = (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
        if (argb == NULL) return;
        jobject config = (*env)->GetStaticObjectField(env, configClass, argb);
        (*env)->CallVoidMethod(env, outBitmap, j.reconfigure, tw, th, config);
        if ((*env)->ExceptionCheck(env)) return;
    }
    jint *src = malloc(sizeof(jint) * (size_t) w * h), *dst = malloc(sizeof(jint) * (size_t) w * h);
    if (!src || !dst) {
        free(src);
        free(dst);
        throw_new(env, "java/lang/OutOfMemoryError", "rotate");
        return;
    }
    if (read_pixels(env, &j, srcBitmap, 0, 0, w, h, src)) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx, ny;
                if (code == -1) {        /* 90 clockwise */
                    nx = h - 1 - y;
                    ny = x;
                } else if (code == 0) {  /* 180 */
                    nx = w - 1 - x;
                    ny = h - 1 - y;
                } else {                 /* 270 clockwise */
                    nx = y;
                    ny = w - 1 - x;
                }
                dst[ny * tw + nx] = src[y * w + x];
            }
        }
        write_pixels(env, &j, outBitmap, dst, tw, th);
    }
    free(src);
    free(dst);
}

JNIEXPORT void JNICALL
Java_com_welravel_AIDetectionlib_AIDetection_nativeInferImage(JNIEnv *env, jclass clazz, jobjectArray results,
                                                             jobject imageData, jint width, jint height,
                                                             jobject hedBitmap, jobject bitmap, jobject outBuffer) {
    Jni j;
    if (!jni_init(env, &j)) return;
    if (results == NULL || (*env)->GetArrayLength(env, results) < 4 || width <= 0 || height <= 0) {
        throw_new(env, "java/lang/IllegalArgumentException", "four results and a heatmap size are needed");
        return;
    }
    /* the points are given in `bitmap` pixels (else the edge map's, else the model input's) */
    int bw = MODEL_INPUT_WIDTH, bh = MODEL_INPUT_HEIGHT;
    jobject frame = bitmap != NULL ? bitmap : hedBitmap;
    if (frame != NULL && !bitmap_size(env, &j, frame, &bw, &bh)) return;

    float *hm = read_floats(env, imageData, width * height * HEATMAP_CHANNELS);
    if (hm == NULL) return;
    int pts[8];
    for (int c = 0; c < HEATMAP_CHANNELS; c++) {
        double u, v;
        dsnt_channel(hm, height, width, HEATMAP_CHANNELS, c, &u, &v);
        pts[2 * c] = (int) (u * bw);
        pts[2 * c + 1] = (int) (v * bh);
    }
    /* corners closer than a fifth of the picture mean the heatmaps failed (as detectionpoints) */
    double near = 0.2 * (bw > bh ? bw : bh);
    int failed = 0;
    for (int a = 0; a < 4; a++) {
        for (int b = a + 1; b < 4; b++) {
            if (hypot(pts[2 * a] - pts[2 * b], pts[2 * a + 1] - pts[2 * b + 1]) < near) failed = 1;
        }
    }
    if (failed && hedBitmap != NULL) {
        int q[8], hw, hh;
        int found = scan_bitmap(env, &j, hedBitmap, 0, q);
        if (found < 0 || !bitmap_size(env, &j, hedBitmap, &hw, &hh)) {
            free(hm);
            return;
        }
        if (found) {
            for (int i = 0; i < 4; i++) {
                pts[2 * i] = (int) ((double) q[2 * i] * bw / hw);
                pts[2 * i + 1] = (int) ((double) q[2 * i + 1] * bh / hh);
            }
        }
    }
    for (int i = 0; i < 4; i++) {
        if (!set_point(env, &j, results, i, pts[2 * i], pts[2 * i + 1])) {
            free(hm);
            return;
        }
    }

    /* outBuffer: the strongest heatmap response per cell as grey, stretched to its size */
    int ow, oh;
    if (outBuffer != NULL && bitmap_size(env, &j, outBuffer, &ow, &oh)) {
        float lo = INFINITY, hi = -INFINITY;
        int cells = width * height;
        float *m = malloc(sizeof(float) * (size_t) cells);
        jint *dst = malloc(sizeof(jint) * (size_t) ow * oh);
        if (m && dst) {
            for (int i = 0; i < cells; i++) {
                float v = hm[i * HEATMAP_CHANNELS];
                for (int c = 1; c < HEATMAP_CHANNELS; c++) {
                    if (hm[i * HEATMAP_CHANNELS + c] > v) v = hm[i * HEATMAP_CHANNELS + c];
                }
                m[i] = v;
                if (v < lo) lo = v;
                if (v > hi) hi = v;
            }
            for (int y = 0; y < oh; y++) {
                int r = y * height / oh;
                for (int x = 0; x < ow; x++) {
                    float v = m[r * width + x * width / ow];
                    int grey = hi > lo ? (int) ((v - lo) / (hi - lo) * 255 + 0.5f) : 0;
                    dst[y * ow + x] = (jint) (0xFF000000u | (uint32_t) grey << 16 | (uint32_t) grey << 8 | (uint32_t) grey);
                }
            }
            write_pixels(env, &j, outBuffer, dst, ow, oh);
        }
        free(m);
        free(dst);
    }
    free(hm);
}
