/*
 * Static 4x4 and 3x3 matrix arithmetic over MATRIX objects, whose values field is indexed
 * [row][column], and over flat row-major float arrays. The methods share no state, call none of
 * each other, and each builds and returns a new result object, so they can be called in any order.
 * inverse does general Gauss-Jordan elimination with a small epsilon.
 * homogeneousCoordinatesInverse is a shortcut that expects a rotation in the upper 3x3 block and a
 * translation in row 3.
 */
package com.samsung.td.math_lib.math;

public class MATRIX_Calc {
//	행렬 연산에 관한 클래스
//	mat_a * mat_b :: mul(a,b) 로 정의됨

	/**
	 * 행렬의 곱 연산
	 * @param mat_a MATRIX
	 * @param mat_b MATRIX
	 * @return resultMat
	 */
	public static MATRIX mul(MATRIX mat_a, MATRIX mat_b) {

		// Each result element [i][j] is the dot product of row i of mat_a with column j of mat_b,
		// so mul(a, b) and mul(b, a) usually differ; for example, with mat_a the identity every
		// sum keeps one term and the result equals mat_b.
		MATRIX resultMat = new MATRIX();
		/// 1행
		resultMat.values[0][0] = mat_a.values[0][0] * mat_b.values[0][0] + mat_a.values[0][1] * mat_b.values[1][0]
				+ mat_a.values[0][2] * mat_b.values[2][0] + mat_a.values[0][3] * mat_b.values[3][0];
		resultMat.values[0][1] = mat_a.values[0][0] * mat_b.values[0][1] + mat_a.values[0][1] * mat_b.values[1][1]
				+ mat_a.values[0][2] * mat_b.values[2][1] + mat_a.values[0][3] * mat_b.values[3][1];
		resultMat.values[0][2] = mat_a.values[0][0] * mat_b.values[0][2] + mat_a.values[0][1] * mat_b.values[1][2]
				+ mat_a.values[0][2] * mat_b.values[2][2] + mat_a.values[0][3] * mat_b.values[3][2];
		resultMat.values[0][3] = mat_a.values[0][0] * mat_b.values[0][3] + mat_a.values[0][1] * mat_b.values[1][3]
				+ mat_a.values[0][2] * mat_b.values[2][3] + mat_a.values[0][3] * mat_b.values[3][3];

		/// 2행
		/// mat_a 의 2행과 mat_b 의 각 열을 이용하여 1행에서와 같이 연산..
		resultMat.values[1][0] = mat_a.values[1][0] * mat_b.values[0][0] + mat_a.values[1][1] * mat_b.values[1][0]
				+ mat_a.values[1][2] * mat_b.values[2][0] + mat_a.values[1][3] * mat_b.values[3][0];
		resultMat.values[1][1] = mat_a.values[1][0] * mat_b.values[0][1] + mat_a.values[1][1] * mat_b.values[1][1]
				+ mat_a.values[1][2] * mat_b.values[2][1] + mat_a.values[1][3] * mat_b.values[3][1];
		resultMat.values[1][2] = mat_a.values[1][0] * mat_b.values[0][2] + mat_a.values[1][1] * mat_b.values[1][2]
				+ mat_a.values[1][2] * mat_b.values[2][2] + mat_a.values[1][3] * mat_b.values[3][2];
		resultMat.values[1][3] = mat_a.values[1][0] * mat_b.values[0][3] + mat_a.values[1][1] * mat_b.values[1][3]
				+ mat_a.values[1][2] * mat_b.values[2][3] + mat_a.values[1][3] * mat_b.values[3][3];

		/// 3행
		/// mat_a 의 3행과 mat_b 의 각 열을 이용하여 연산..
		resultMat.values[2][0] = mat_a.values[2][0] * mat_b.values[0][0] + mat_a.values[2][1] * mat_b.values[1][0]
				+ mat_a.values[2][2] * mat_b.values[2][0] + mat_a.values[2][3] * mat_b.values[3][0];
		resultMat.values[2][1] = mat_a.values[2][0] * mat_b.values[0][1] + mat_a.values[2][1] * mat_b.values[1][1]
				+ mat_a.values[2][2] * mat_b.values[2][1] + mat_a.values[2][3] * mat_b.values[3][1];
		resultMat.values[2][2] = mat_a.values[2][0] * mat_b.values[0][2] + mat_a.values[2][1] * mat_b.values[1][2]
				+ mat_a.values[2][2] * mat_b.values[2][2] + mat_a.values[2][3] * mat_b.values[3][2];
		resultMat.values[2][3] = mat_a.values[2][0] * mat_b.values[0][3] + mat_a.values[2][1] * mat_b.values[1][3]
				+ mat_a.values[2][2] * mat_b.values[2][3] + mat_a.values[2][3] * mat_b.values[3][3];

		/// 4행
		/// mat_a 의 4행과 mat_b 의 각 열을 이용하여 연산..
		resultMat.values[3][0] = mat_a.values[3][0] * mat_b.values[0][0] + mat_a.values[3][1] * mat_b.values[1][0]
				+ mat_a.values[3][2] * mat_b.values[2][0] + mat_a.values[3][3] * mat_b.values[3][0];
		resultMat.values[3][1] = mat_a.values[3][0] * mat_b.values[0][1] + mat_a.values[3][1] * mat_b.values[1][1]
				+ mat_a.values[3][2] * mat_b.values[2][1] + mat_a.values[3][3] * mat_b.values[3][1];
		resultMat.values[3][2] = mat_a.values[3][0] * mat_b.values[0][2] + mat_a.values[3][1] * mat_b.values[1][2]
				+ mat_a.values[3][2] * mat_b.values[2][2] + mat_a.values[3][3] * mat_b.values[3][2];
		resultMat.values[3][3] = mat_a.values[3][0] * mat_b.values[0][3] + mat_a.values[3][1] * mat_b.values[1][3]
				+ mat_a.values[3][2] * mat_b.values[2][3] + mat_a.values[3][3] * mat_b.values[3][3];

		return resultMat;
	}

	/**
	 * 행렬 스칼라 곱
	 * @param mat_a MATRIX
	 * @param fVal float
	 * @return resultMat
	 */
	public static MATRIX mul(MATRIX mat_a, float fVal) {
		// The result starts as MATRIX(mat_a) and each of its 16 entries is then multiplied by
		// fVal; for example, fVal 2 doubles every entry and fVal 0 gives all zeros.
		MATRIX resultMat = new MATRIX(mat_a);
		// 모든 항목에 fVal을 곱해 줌
		resultMat.values[0][0] *= fVal;
		resultMat.values[0][1] *= fVal;
		resultMat.values[0][2] *= fVal;
		resultMat.values[0][3] *= fVal;

		resultMat.values[1][0] *= fVal;
		resultMat.values[1][1] *= fVal;
		resultMat.values[1][2] *= fVal;
		resultMat.values[1][3] *= fVal;

		resultMat.values[2][0] *= fVal;
		resultMat.values[2][1] *= fVal;
		resultMat.values[2][2] *= fVal;
		resultMat.values[2][3] *= fVal;

		resultMat.values[3][0] *= fVal;
		resultMat.values[3][1] *= fVal;
		resultMat.values[3][2] *= fVal;
		resultMat.values[3][3] *= fVal;
		return resultMat;
	}

	/**
	 * 행렬의 합
	 * <br>새 행렬에 mat 의 각 성분을 더해 줌
	 * @param mat MATRIX
	 * @return resultMat
	 */
	public static MATRIX sum(MATRIX mat) {
		// Only one matrix is passed in: each result entry is the no-argument MATRIX's entry at
		// that position plus the same entry of mat.
		MATRIX resultMat = new MATRIX();
		resultMat.values[0][0] += mat.values[0][0];
		resultMat.values[0][1] += mat.values[0][1];
		resultMat.values[0][2] += mat.values[0][2];
		resultMat.values[0][3] += mat.values[0][3];

		resultMat.values[1][0] += mat.values[1][0];
		resultMat.values[1][1] += mat.values[1][1];
		resultMat.values[1][2] += mat.values[1][2];
		resultMat.values[1][3] += mat.values[1][3];

		resultMat.values[2][0] += mat.values[2][0];
		resultMat.values[2][1] += mat.values[2][1];
		resultMat.values[2][2] += mat.values[2][2];
		resultMat.values[2][3] += mat.values[2][3];

		resultMat.values[3][0] += mat.values[3][0];
		resultMat.values[3][1] += mat.values[3][1];
		resultMat.values[3][2] += mat.values[3][2];
		resultMat.values[3][3] += mat.values[3][3];

		return resultMat;
	}


	/**
	 * 행렬의 행렬식 det<br>
	 * 1행의 각 성분에 대해 나머지 행들의 순열 항을 부호와 함께 모두 더함
	 * @param mat MATRIX
	 * @return float
	 */
	public static float det(MATRIX mat) {
		// Leibniz expansion written out as 24 products, six for each first-row element; each
		// product takes exactly one entry from every row and every column, with the sign of that
		// column permutation. For diag(2,3,4,5) only the first product is non-zero, giving 120.
		return mat.values[0][0] * mat.values[1][1] * mat.values[2][2] * mat.values[3][3]
				+ mat.values[0][0] * mat.values[1][2] * mat.values[2][3] * mat.values[3][1]
				+ mat.values[0][0] * mat.values[1][3] * mat.values[2][1] * mat.values[3][2]
				- mat.values[0][0] * mat.values[1][1] * mat.values[2][3] * mat.values[3][2]
				- mat.values[0][0] * mat.values[1][2] * mat.values[2][1] * mat.values[3][3]
				- mat.values[0][0] * mat.values[1][3] * mat.values[2][2] * mat.values[3][1]

				- mat.values[0][1] * mat.values[1][0] * mat.values[2][2] * mat.values[3][3]
				- mat.values[0][1] * mat.values[1][2] * mat.values[2][3] * mat.values[3][0]
				- mat.values[0][1] * mat.values[1][3] * mat.values[2][0] * mat.values[3][2]
				+ mat.values[0][1] * mat.values[1][3] * mat.values[2][2] * mat.values[3][0]
				+ mat.values[0][1] * mat.values[1][0] * mat.values[2][3] * mat.values[3][2]
				+ mat.values[0][1] * mat.values[1][2] * mat.values[2][0] * mat.values[3][3]

				- mat.values[0][2] * mat.values[1][3] * mat.values[2][1] * mat.values[3][0]
				- mat.values[0][2] * mat.values[1][0] * mat.values[2][3] * mat.values[3][1]
				- mat.values[0][2] * mat.values[1][1] * mat.values[2][0] * mat.values[3][3]
				+ mat.values[0][2] * mat.values[1][0] * mat.values[2][1] * mat.values[3][3]
				+ mat.values[0][2] * mat.values[1][1] * mat.values[2][3] * mat.values[3][0]
				+ mat.values[0][2] * mat.values[1][3] * mat.values[2][0] * mat.values[3][1]

				- mat.values[0][3] * mat.values[1][0] * mat.values[2][1] * mat.values[3][2]
				- mat.values[0][3] * mat.values[1][1] * mat.values[2][2] * mat.values[3][0]
				- mat.values[0][3] * mat.values[1][2] * mat.values[2][0] * mat.values[3][1]
				+ mat.values[0][3] * mat.values[1][0] * mat.values[2][2] * mat.values[3][1]
				+ mat.values[0][3] * mat.values[1][1] * mat.values[2][0] * mat.values[3][2]
				+ mat.values[0][3] * mat.values[1][2] * mat.values[2][1] * mat.values[3][0];
	}

	/**
	 * 동차 행렬 역행렬
	 * @param mat MATRIX
	 * @return buf
	 */
	public static MATRIX homogeneousCoordinatesInverse(MATRIX mat) {
		// The result starts as a copy of mat, so column 3 (values[0..3][3]) is kept from mat; only
		// the upper 3x3 block and row 3, columns 0 to 2, are rewritten below.
		MATRIX buf = new MATRIX().Copy(mat);

		// 회전 성분(0~2,0~2)의 역행렬 ( = 전치행렬 )
		buf.values[0][0] = mat.values[0][0];
		buf.values[0][1] = mat.values[1][0];
		buf.values[0][2] = mat.values[2][0];
		buf.values[1][0] = mat.values[0][1];
		buf.values[1][1] = mat.values[1][1];
		buf.values[1][2] = mat.values[2][1];
		buf.values[2][0] = mat.values[0][2];
		buf.values[2][1] = mat.values[1][2];
		buf.values[2][2] = mat.values[2][2];

		// 위치성분 ( 회전성분(0~2,0~2) * -position(3행) )
		buf.values[3][0] = -(mat.values[0][0] * mat.values[3][0] + mat.values[0][1]
				* mat.values[3][1] + mat.values[0][2] * mat.values[3][2]);
		buf.values[3][1] = -(mat.values[1][0] * mat.values[3][0] + mat.values[1][1]
				* mat.values[3][1] + mat.values[1][2] * mat.values[3][2]);
		buf.values[3][2] = -(mat.values[2][0] * mat.values[3][0] + mat.values[2][1]
				* mat.values[3][1] + mat.values[2][2] * mat.values[3][2]);

		return buf;
	}

	/**
	 * 역행렬
	 * @param mat MATRIX
	 * @return 역행렬
	 */
	public static MATRIX inverse(MATRIX mat) {
		// Gauss-Jordan elimination: matBuf, filled from mat, is reduced toward the identity while
		// every row operation is repeated on resultMat, which starts as the identity and so ends
		// as the inverse. Values inside ±1e-5 count as zero.
		float fEpsilon = 1e-05f;
		MATRIX matBuf = new MATRIX();
		matBuf.getMatrix(mat);

		MATRIX resultMat = new MATRIX();
		resultMat.Identity();

		// Column k is handled in one pass: pick a non-zero pivot, scale the pivot row to 1, then
		// clear column k in the other three rows.
		for (int k = 0; k < 4; k++) {
			// m[k][k]가 0일 경우 행 바꾸기 ( k행부터 아래로 )
			if (matBuf.values[k][k] < fEpsilon && matBuf.values[k][k] > -fEpsilon) {
				// The loop has no break, so every lower row with a non-zero entry in column k is
				// swapped into row k in turn, and the last such row ends up as the pivot. The same
				// swaps are applied to resultMat, so the two matrices stay consistent.
				for (int i = k; i < 4; i++) {
					// [k]열 값이 0이 아닌 행과 교환
					if (matBuf.values[i][k] >= fEpsilon || matBuf.values[i][k] <= -fEpsilon) {
						// All four columns are swapped in both matrices, because resultMat can
						// hold non-zero entries in any column.
						for (int j = 0; j < 4; j++) {
							float f = matBuf.values[k][j];
							matBuf.values[k][j] = matBuf.values[i][j];
							matBuf.values[i][j] = f;

							f = resultMat.values[k][j];
							resultMat.values[k][j] = resultMat.values[i][j];
							resultMat.values[i][j] = f;
						}
					}
				}
			}

			// m[k][k]가 1이 되게 만들기
			float fTie = matBuf.values[k][k];
			// A singular input raises no exception: if no pivot was found, fTie becomes very large
			// or Infinity and the results degrade to huge, Infinity or NaN values.
			fTie = 1.0f / fTie;
			for (int j = 0; j < 4; j++) {
				// Zero entries are left untouched, so they stay exactly 0 instead of becoming NaN
				// when fTie is infinite.
				if (matBuf.values[k][j] != 0.0f) {
					matBuf.values[k][j] *= fTie;
				}
				if (resultMat.values[k][j] != 0.0f) {
					resultMat.values[k][j] *= fTie;
				}
			}

			// Gauss-Jordan Method
			// m[k][k]=1이 되면, 이를 이용하여 다른 행들의 [k]열의 항목의 값을 0으로 소거함
			for (int i = 0; i < 4; i++) {
				// The pivot row is the reference for elimination and must not be subtracted from
				// itself.
				if (k == i) {
					continue;
				}

				// fCoef is read before the j loop because values[i][k] is overwritten inside it;
				// for example, with fCoef 3 and a pivot of 1, entry [i][k] becomes 3 - 3*1 = 0.
				float fCoef = matBuf.values[i][k];
				if (fCoef != 0.0f) {
					for (int j = 0; j < 4; j++) {
						matBuf.values[i][j] -= (fCoef * matBuf.values[k][j]);

						// Rounding residue is snapped to 0 so that later pivot tests and the != 0
						// skips treat it as a real zero.
						if (matBuf.values[i][j] < fEpsilon && matBuf.values[i][j] > -fEpsilon) {
							matBuf.values[i][j] = 0.0f;
						}

						// Row k of resultMat has already been scaled by fTie, which keeps it
						// matched with the normalised pivot row of matBuf.
						resultMat.values[i][j] -= (fCoef * resultMat.values[k][j]);

						if (resultMat.values[i][j] < fEpsilon && resultMat.values[i][j] > -fEpsilon) {
							resultMat.values[i][j] = 0.0f;
						}
					}
				}
			}
		}

		return resultMat;
	}

	/**
	 * 3x3 행렬 곱
	 * @param matA float[9]
	 * @param matB float[9]
	 * @return 결과 행렬 리턴
	 */
	public static float[] mul33Mat(float[] matA, float[] matB) {
		// Both arrays are read row-major with index r*3+c, and element (r,c) is the sum over k of
		// matA[r*3+k]*matB[k*3+c]; for example, retMat[1] is row 0 of matA times column 1 of matB.
		// Arrays shorter than 9 throw ArrayIndexOutOfBoundsException.
		float[] retMat = new float[]{matA[0] * matB[0] + matA[1] * matB[3] + matA[2] * matB[6],
									 matA[0] * matB[1] + matA[1] * matB[4] + matA[2] * matB[7],
									 matA[0] * matB[2] + matA[1] * matB[5] + matA[2] * matB[8],

									 matA[3] * matB[0] + matA[4] * matB[3] + matA[5] * matB[6],
									 matA[3] * matB[1] + matA[4] * matB[4] + matA[5] * matB[7],
									 matA[3] * matB[2] + matA[4] * matB[5] + matA[5] * matB[8],

									 matA[6] * matB[0] + matA[7] * matB[3] + matA[8] * matB[6],
									 matA[6] * matB[1] + matA[7] * matB[4] + matA[8] * matB[7],
									 matA[6] * matB[2] + matA[7] * matB[5] + matA[8] * matB[8]};

		return retMat;
	}

	/**
	 * 4 * 4 행렬 곱
	 * @param matA float[16]
	 * @param matB float[16]
	 * @return 결과 행렬 리턴
	 */
	public static float[] mul44Mat(float[] matA, float[] matB) {
		// The same row-major product for 16-element arrays, with index r*4+c, matching what mul
		// does on MATRIX values; arrays shorter than 16 throw ArrayIndexOutOfBoundsException.
		float[] retMat = new float[]{matA[0] * matB[0] + matA[1] * matB[4] + matA[2] * matB[8] + matA[3] * matB[12],
				matA[0] * matB[1] + matA[1] * matB[5] + matA[2] * matB[9] + matA[3] * matB[13],
				matA[0] * matB[2] + matA[1] * matB[6] + matA[2] * matB[10] + matA[3] * matB[14],
				matA[0] * matB[3] + matA[1] * matB[7] + matA[2] * matB[11] + matA[3] * matB[15],

				matA[4] * matB[0] + matA[5] * matB[4] + matA[6] * matB[8] + matA[7] * matB[12],
				matA[4] * matB[1] + matA[5] * matB[5] + matA[6] * matB[9] + matA[7] * matB[13],
				matA[4] * matB[2] + matA[5] * matB[6] + matA[6] * matB[10] + matA[7] * matB[14],
				matA[4] * matB[3] + matA[5] * matB[7] + matA[6] * matB[11] + matA[7] * matB[15],

				matA[8] * matB[0] + matA[9] * matB[4] + matA[10] * matB[8] + matA[11] * matB[12],
				matA[8] * matB[1] + matA[9] * matB[5] + matA[10] * matB[9] + matA[11] * matB[13],
				matA[8] * matB[2] + matA[9] * matB[6] + matA[10] * matB[10] + matA[11] * matB[14],
				matA[8] * matB[3] + matA[9] * matB[7] + matA[10] * matB[11] + matA[11] * matB[15],

				matA[12] * matB[0] + matA[13] * matB[4] + matA[14] * matB[8] + matA[15] * matB[12],
				matA[12] * matB[1] + matA[13] * matB[5] + matA[14] * matB[9] + matA[15] * matB[13],
				matA[12] * matB[2] + matA[13] * matB[6] + matA[14] * matB[10] + matA[15] * matB[14],
				matA[12] * matB[3] + matA[13] * matB[7] + matA[14] * matB[11] + matA[15] * matB[15]};

		return retMat;
	}

}
