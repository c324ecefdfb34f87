package net.galvitia.rl;

/**
 * Static vector helpers for the function approximators. Each returns a new array.
 */
public class VectorTools
{
	public static double vdot(double[] a, double[] b)
	{
		double result = 0;
		for (int i = 0; i < a.length; i++)
			result += a[i] * b[i];
		return result;
	}

	public static double vdot(int[] a, double[] b)
	{
		double result = 0;
		for (int i = 0; i < a.length; i++)
			result += a[i] * b[i];
		return result;
	}

	/** Scales the vector to unit length; a zero vector is returned unchanged. */
	public static double[] normalize(double[] v)
	{
		double length = Math.sqrt(vdot(v, v));
		if (length == 0)
			return v.clone();
		return vmul(1.0 / length, v);
	}

	/**
	 * An integer vector can only be scaled by a whole factor: it is divided by its largest
	 * absolute entry, so a binary vector stays as it is.
	 */
	public static int[] normalize(int[] v)
	{
		int max = 0;
		for (int i = 0; i < v.length; i++)
			max = Math.max(max, Math.abs(v[i]));
		int[] result = new int[v.length];
		for (int i = 0; i < v.length; i++)
			result[i] = (max == 0) ? v[i] : v[i] / max;
		return result;
	}

	/** The products of every pair of features i <= j, so that a binary vector keeps its own bits too. */
	public static int[] crossProduct(int[] v)
	{
		int[] result = new int[v.length * (v.length + 1) / 2];
		int k = 0;
		for (int i = 0; i < v.length; i++)
			for (int j = i; j < v.length; j++)
				result[k++] = v[i] * v[j];
		return result;
	}

	/** 1 - x for every element. */
	public static int[] binaryComplement(int[] v)
	{
		int[] result = new int[v.length];
		for (int i = 0; i < v.length; i++)
			result[i] = 1 - v[i];
		return result;
	}

	public static double[] vmul(double scalar, double[] v)
	{
		double[] result = new double[v.length];
		for (int i = 0; i < v.length; i++)
			result[i] = scalar * v[i];
		return result;
	}

	public static double[] vmul(double scalar, int[] v)
	{
		double[] result = new double[v.length];
		for (int i = 0; i < v.length; i++)
			result[i] = scalar * v[i];
		return result;
	}

	public static double[] vsub(double[] a, int[] b)
	{
		double[] result = new double[a.length];
		for (int i = 0; i < a.length; i++)
			result[i] = a[i] - b[i];
		return result;
	}

	public static double[] vadd(double[] a, double[] b)
	{
		double[] result = new double[a.length];
		for (int i = 0; i < a.length; i++)
			result[i] = a[i] + b[i];
		return result;
	}

	/** The sum of the absolute values. */
	public static double abssum(double[] v)
	{
		double result = 0;
		for (int i = 0; i < v.length; i++)
			result += Math.abs(v[i]);
		return result;
	}
}
