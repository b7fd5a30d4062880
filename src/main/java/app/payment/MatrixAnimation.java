/*
 * Zero-length animation whose fill-after setting keeps a held Matrix applied to the view.
 * appendMatrix stacks each new transform after the current ones. setMatrix keeps the caller's own
 * object, so later appends change that object.
 */
package app.payment;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MatrixAnimation extends Animation
{
	private Matrix matrix = new Matrix();

	public MatrixAnimation()
	{
		this.setDuration(0);
		this.setFillAfter(true);
	}

	public void setMatrix(Matrix matrix)
	{
		this.matrix = matrix;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		super.applyTransformation(interpolatedTime, t);
		t.getMatrix().set(matrix);
	}

	public void appendMatrix(Matrix matrix)
	{
		this.matrix.postConcat(matrix);
	}

	public void resetMatrix()
	{
		this.matrix = new Matrix();
	}

}
