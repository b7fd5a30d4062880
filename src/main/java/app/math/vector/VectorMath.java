/*
 * Provides static helpers for three-component float vectors, mostly used on triangles: lengths,
 * sums, cross products, centroids and normals. Most helpers read indices 0 to 2 and return a new
 * array; normalize alone changes its argument. triangleNormal builds a unit normal and passes it
 * to offsetCentroid to get a segment. triangleNormalStable falls back to crossPrecise when the
 * faster product comes out zero. identityMatrix is a shared public array that callers can
 * overwrite.
 */
package app.math.vector;

import android.opengl.Matrix;

import java.math.BigDecimal;
import java.util.Locale;

public class VectorMath {

	public static final float identityMatrix[] = new float[16];
	static {
		Matrix.setIdentityM(identityMatrix, 0);
	}

	public static float length(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public static float length(float vec[]) {
		return length(vec[0], vec[1], vec[2]);
	}

	public static float[] cross(float ux, float uy, float uz,
			float vx, float vy, float vz) {
		float[] res = new float[3];
		res[0] = (uy * vz) - (uz * vy);
		res[1] = (uz * vx) - (ux * vz);
		res[2] = (ux * vy) - (uy * vx);
		return res;
	}

	public static float[] divideByScalar(float vec[], float by) {
		float[] res = new float[3];
		res[0] = vec[0] / by;
		res[1] = vec[1] / by;
		res[2] = vec[2] / by;
		return res;
	}

	public static float[] add(float a[], float b[]) {
		float res[] = new float[3];
		res[0] = a[0] + b[0];
		res[1] = a[1] + b[1];
		res[2] = a[2] + b[2];
		return res;
	}

	public static float[] centroid(float a[], float b[], float c[]) {
		float[] ab = add(a, b);
		float[] abc = add(ab, c);
		return divideByScalar(abc, 3);
	}

	/**
	 * Throws NumberFormatException on any entry it cannot parse; the result has the input's
	 * length.
	 */
	public static float[] parseFloats(String[] strVec) {
		float res[] = new float[strVec.length];
		for (int i = 0; i < strVec.length; i++) {
			res[i] = Float.parseFloat(strVec[i]);
		}
		return res;
	}

	/** returned array contains: centroid, end point of normal vector */
	public static float[][] triangleNormal(float[] p0, float p1[], float p2[],
										   final boolean normalized) {
		// The normal is (p1 − p0) × (p2 − p0) divided by its length. For p0 = (0,0,0), p1 =
		// (1,0,0) and p2 = (0,1,0) it is (0,0,1). With normalized true, the end point is the
		// centroid (1/3,1/3,0) plus that normal times the mean edge length (1 + 1 + √2)/3 ≈ 1.138.
		float u[] = new float[3];
		u[0] = p1[0] - p0[0];
		u[1] = p1[1] - p0[1];
		u[2] = p1[2] - p0[2];

		float v[] = new float[3];
		v[0] = p2[0] - p0[0];
		v[1] = p2[1] - p0[1];
		v[2] = p2[2] - p0[2];

		float[] n = new float[3];
		n[0] = u[1] * v[2] - u[2] * v[1];
		n[1] = u[2] * v[0] - u[0] * v[2];
		n[2] = u[0] * v[1] - u[1] * v[0];

		// Collinear points give l = 0, which makes every component NaN.
		float l = Matrix.length(n[0], n[1], n[2]);

		return offsetCentroid(p0, p1, p2, new float[]{n[0] / l, n[1] / l, n[2] / l}, normalized, 1);
	}

	/**
	 * Returns the centroid and that centroid moved along vec by normalize, times the mean edge
	 * length when normalized is true; vec itself is not rescaled.
	 */
	public static float[][] offsetCentroid(float[] p0, float p1[], float p2[],
										   float vec[] /*vector to offset centroid*/, final boolean normalized,
										   final float normalize) {
		final float state_centroid[] = centroid(p0, p1, p2);

		final float a2b[] = new float[3];
		final float b2c[] = new float[3];
		final float c2a[] = new float[3];

		// a2b holds p1 − p0, c2a holds p2 − p0 and b2c holds p2 − p1, so the three lengths are the
		// triangle's sides.
		a2b[0] = p1[0] - p0[0]; //u
		a2b[1] = p1[1] - p0[1];
		a2b[2] = p1[2] - p0[2];

		c2a[0] = p2[0] - p0[0]; //v
		c2a[1] = p2[1] - p0[1];
		c2a[2] = p2[2] - p0[2];

		b2c[0] = p2[0] - p1[0]; //w
		b2c[1] = p2[1] - p1[1];
		b2c[2] = p2[2] - p1[2];

		float _normalize = 1;

		if (normalized) {
			final float a2bLen = length(a2b[0], a2b[1], a2b[2]);
			final float a2cLen = length(c2a[0], c2a[1], c2a[2]);
			final float c2bLen = length(b2c[0], b2c[1], b2c[2]);
			_normalize = (a2bLen + a2cLen + c2bLen) / 3;
		}

		final float[] offset_pos = new float[3];
		offset_pos[0] = state_centroid[0] + vec[0] * _normalize * normalize;
		offset_pos[1] = state_centroid[1] + vec[1] * _normalize * normalize;
		offset_pos[2] = state_centroid[2] + vec[2] * _normalize * normalize;

		return new float[][]{state_centroid, offset_pos};
	}


	/**
	 * Scales vec to unit length in place; a zero vector throws rather than producing NaN.
	 */
	public static void normalize(float[] vec) {
		float l = length(vec);
		if (l == 0)
			throw new IllegalArgumentException("vector length is zero");
		vec[0] /= l;
		vec[1] /= l;
		vec[2] /= l;
	}

	public static float[] multiply2(float[] vec, float by) {
		float[] res = new float[3];
		res[0] = vec[0] * by;
		res[1] = vec[1] * by;
		res[2] = vec[2] * by;
		return res;
	}

	public static float[] cross(float[] u, float[] v) {
		float[] res = new float[3];
		res[0] = u[1] * v[2] - u[2] * v[1];
		res[1] = u[2] * v[0] - u[0] * v[2];
		res[2] = u[0] * v[1] - u[1] * v[0];
		return res;
	}

	/**
	 * Returns the normal without normalizing it. The differences are float subtractions widened to
	 * double, so only the products gain precision. A zero-length result is recomputed by
	 * crossPrecise.
	 */
	public static float[] triangleNormalStable(float[] p0, float p1[], float p2[]) {
		final double u[] = new double[3];
		u[0] = p1[0] - p0[0];
		u[1] = p1[1] - p0[1];
		u[2] = p1[2] - p0[2];

		final double v[] = new double[3];
		v[0] = p2[0] - p0[0];
		v[1] = p2[1] - p0[1];
		v[2] = p2[2] - p0[2];

		final float[] res = new float[3];
		res[0] = (float) (u[1] * v[2] - u[2] * v[1]);
		res[1] = (float) (u[2] * v[0] - u[0] * v[2]);
		res[2] = (float) (u[0] * v[1] - u[1] * v[0]);

		final float d = length(res);
		if (d != 0)
			return res;
		return crossPrecise(p0, p1, p2);

	}

	/**
	 * Uses the default locale, so the decimal mark may be a comma; (1, 2) prints as [1.000000
	 * 2.000000] under an English locale.
	 */
	public static String format(float[] vec) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < vec.length; i++) {
			if (i > 0)
				sb.append(" ");
			sb.append(String.format(Locale.getDefault(), "%f", vec[i]));
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * A zero in b gives infinity or NaN rather than an exception.
	 */
	public static float[] divide(float[] a, float[] b) {
		float res[] = new float[3];
		res[0] = a[0] / b[0];
		res[1] = a[1] / b[1];
		res[2] = a[2] / b[2];
		return res;
	}

	public static float[] subtract2(float[] a, float[] b) {
		float res[] = new float[3];
		res[0] = a[0] - b[0];
		res[1] = a[1] - b[1];
		res[2] = a[2] - b[2];
		return res;
	}

	public static float dot(float[] u, float[] v) {
		return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
	}

	/**
	 * Taking min and max of two corners gives the corners of the box that encloses both.
	 */
	public static float[] min(final float[] a, final float[] b) {
		return new float[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2])};
	}

	public static float[] max(final float[] a, final float[] b) {
		return new float[]{Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2])};
	}

	/**
	 * Each difference becomes a BigDecimal built from its decimal string. The products and
	 * subtractions are then exact, and only the final floatValue rounds.
	 */
	public static float[] crossPrecise(float[] p0, float p1[], float p2[]) {

		final float[] a = subtract2(p1, p0);
		final float[] b = subtract2(p2, p0);

		final BigDecimal[] d = new BigDecimal[]{
				new BigDecimal(Float.toString(a[0])),
				new BigDecimal(Float.toString(a[1])),
				new BigDecimal(Float.toString(a[2]))
		};

		final BigDecimal[] d2 = new BigDecimal[]{
				new BigDecimal(Float.toString(b[0])),
				new BigDecimal(Float.toString(b[1])),
				new BigDecimal(Float.toString(b[2]))
		};

		final BigDecimal x = d[1].multiply(d2[2]).subtract(d[2].multiply(d2[1]));
		final BigDecimal y = d[2].multiply(d2[0]).subtract(d[0].multiply(d2[2]));
		final BigDecimal z = d[0].multiply(d2[1]).subtract(d[1].multiply(d2[0]));

		return new float[]{x.floatValue(), y.floatValue(), z.floatValue()};
	}
}
