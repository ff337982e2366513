/*
 * Animates a view turning in its own plane from one angle to another while seen at a fixed
 * 15-degree tilt. initialize builds that rotation about the X axis once with a Camera. On each
 * frame, applyTransformation rotates and scales about the given center and then applies the tilt.
 */
package com.taldatra.app.widgets.tilteffect;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class TiltRotateAnimation extends Animation {

    private Matrix mTiltMatrix = new Matrix();
        private final float mCenterX;
        private final float mCenterY;
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mTiltDegrees;
        private final float mScale;

        public TiltRotateAnimation(float fromDegrees, float toDegrees,
                                   float centerX, float centerY, float scale) {
            mCenterX = centerX;
            mCenterY = centerY;
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mTiltDegrees = 15;
            mScale = scale;
        }

        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            Camera camera = new Camera();
            camera.save();
            camera.rotateX(mTiltDegrees);
            camera.getMatrix(mTiltMatrix);
            camera.restore();
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            final float fromDegrees = mFromDegrees;
            // The angle is linear in interpolated time: going from 0 to 90 degrees, time 0.5 gives
            // 45.
            float degrees = fromDegrees
                    + ((mToDegrees - fromDegrees) * interpolatedTime);
            matrix.setRotate(degrees * 1, mCenterX, mCenterY * 1);
            matrix.postScale(mScale, mScale, mCenterX, mCenterY);
            // The Camera tilt pivots at the origin, so the point (centerX, 2 × centerY) is moved
            // there first and moved back afterwards. The tilt then hinges on the line at twice
            // centerY, which is the bottom edge when centerY is half the height.
            matrix.postTranslate(-mCenterX, -2* mCenterY);
            matrix.postConcat(mTiltMatrix);
            matrix.postTranslate(mCenterX, 2 * mCenterY);
        }
    }
