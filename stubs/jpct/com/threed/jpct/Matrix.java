// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

/** A rotation: its columns are the right, down and forward axes of what it turns, in world space. */
public class Matrix {
	private final double[][] m = new double[3][3];

	public Matrix() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m[i][j] = i == j ? 1 : 0;
	}

	/** Forward along dir, down against up, right completing a right-handed frame. */
	public void setOrientation(SimpleVector dir, SimpleVector up) {
		double[] f = unit(dir.x, dir.y, dir.z), d = unit(-up.x, -up.y, -up.z);
		double[] r = { d[1] * f[2] - d[2] * f[1], d[2] * f[0] - d[0] * f[2], d[0] * f[1] - d[1] * f[0] };
		for (int i = 0; i < 3; i++) {
			m[i][0] = r[i];
			m[i][1] = d[i];
			m[i][2] = f[i];
		}
	}

	/** Turns by angle about its own axis (0 x, 1 y, 2 z). */
	void rotate(int axis, double angle) {
		int a = (axis + 1) % 3, b = (axis + 2) % 3;
		double c = Math.cos(angle), s = Math.sin(angle);
		for (int i = 0; i < 3; i++) {
			double ma = m[i][a], mb = m[i][b];
			m[i][a] = ma * c + mb * s;
			m[i][b] = mb * c - ma * s;
		}
	}

	SimpleVector apply(double x, double y, double z) {
		return new SimpleVector(m[0][0] * x + m[0][1] * y + m[0][2] * z,
				m[1][0] * x + m[1][1] * y + m[1][2] * z, m[2][0] * x + m[2][1] * y + m[2][2] * z);
	}

	private static double[] unit(double x, double y, double z) {
		double l = Math.sqrt(x * x + y * y + z * z);
		return new double[] { x / l, y / l, z / l };
	}
}
