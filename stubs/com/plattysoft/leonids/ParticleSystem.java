/*
 * Stand-in for the Leonids ParticleSystem: oneShot throws copies of a drawable out of the middle
 * of a view. The particles are drawn by a view laid over the activity's content
 * (android.R.id.content) and moved by one ValueAnimator over their time to live; the overlay
 * removes itself when they are gone.
 */
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final Random random = new Random();

    /**
     * Speeds in dp per millisecond and angles in degrees, 0 pointing right and 90 down.
     */
    private float speedMin;
    private float speedMax;
    private int angleMin;
    private int angleMax;
    /**
     * Degrees per second.
     */
    private float rotationSpeed;
    /**
     * In dp per millisecond squared.
     */
    private float acceleration;
    private int accelerationAngle;
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.angleMin = minAngle;
        this.angleMax = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    /**
     * Particles fade to nothing over the last fadeOutDuration milliseconds of their life.
     */
    public ParticleSystem setFadeOut(long fadeOutDuration, Interpolator interpolator) {
        this.fadeOutDuration = fadeOutDuration;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    /**
     * Emits numParticles (at most maxParticles) at once from the centre of emitter.
     */
    public void oneShot(View emitter, int numParticles) {
        int count = Math.min(numParticles, maxParticles);
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        if (count <= 0 || content == null || drawable == null) {
            return;
        }

        int[] emitterLocation = new int[2];
        int[] contentLocation = new int[2];
        emitter.getLocationInWindow(emitterLocation);
        content.getLocationInWindow(contentLocation);
        float originX = emitterLocation[0] - contentLocation[0] + emitter.getWidth() / 2f;
        float originY = emitterLocation[1] - contentLocation[1] + emitter.getHeight() / 2f;

        float density = activity.getResources().getDisplayMetrics().density;
        double accelerationRadians = Math.toRadians(accelerationAngle);
        float accelerationX = (float) (acceleration * density * Math.cos(accelerationRadians));
        float accelerationY = (float) (acceleration * density * Math.sin(accelerationRadians));

        List<Particle> particles = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;
            double angle = Math.toRadians(angleMin + random.nextInt(Math.max(1, angleMax - angleMin + 1)));
            // Each particle starts at a random rotation of 0 to 359 degrees in this stub, whereas
            // Leonids starts particles unrotated unless an initial rotation range is set with
            // setInitialRotationRange.
            particles.add(new Particle(originX, originY, (float) (speed * Math.cos(angle)),
                    (float) (speed * Math.sin(angle)), accelerationX, accelerationY, random.nextInt(360)));
        }

        final ParticleField field = new ParticleField(activity, drawable.mutate(), particles);
        content.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                field.setTime((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                content.removeView(field);
            }
        });
        animator.start();
    }

    private static class Particle {

        final float x;
        final float y;
        final float speedX;
        final float speedY;
        final float accelerationX;
        final float accelerationY;
        final float rotation;

        Particle(float x, float y, float speedX, float speedY, float accelerationX, float accelerationY, float rotation) {
            this.x = x;
            this.y = y;
            this.speedX = speedX;
            this.speedY = speedY;
            this.accelerationX = accelerationX;
            this.accelerationY = accelerationY;
            this.rotation = rotation;
        }
    }

    /**
     * Draws every particle where it is after time milliseconds.
     */
    private class ParticleField extends View {

        private final Drawable drawable;
        private final List<Particle> particles;
        private float time;

        ParticleField(Context context, Drawable drawable, List<Particle> particles) {
            super(context);
            this.drawable = drawable;
            this.particles = particles;
            setClickable(false);
        }

        void setTime(float time) {
            this.time = time;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long fadeWindow = Math.min(fadeOutDuration, timeToLive);
            float fadeStart = timeToLive - fadeWindow;
            float alpha = 1f;
            if (fadeWindow > 0 && time > fadeStart) {
                alpha = 1f - fadeOutInterpolator.getInterpolation((time - fadeStart) / fadeWindow);
            }
            drawable.setAlpha(Math.max(0, Math.min(255, Math.round(alpha * 255))));
            int halfWidth = drawable.getIntrinsicWidth() / 2;
            int halfHeight = drawable.getIntrinsicHeight() / 2;
            for (Particle particle : particles) {
                float x = particle.x + particle.speedX * time + particle.accelerationX * time * time / 2;
                float y = particle.y + particle.speedY * time + particle.accelerationY * time * time / 2;
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(particle.rotation + rotationSpeed * time / 1000f);
                drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
