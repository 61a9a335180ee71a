/*
 * Helpers that change an ObjectAnimator in place and return the same instance, so calls can be
 * chained inline.
 */
package com.mitato.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public class AnimationUtils {

  public static ObjectAnimator withStartDelay(final ObjectAnimator animator, long delay) {
    animator.setStartDelay(delay);
    return animator;
  }

  public static ObjectAnimator withAnimatorListener(
      final ObjectAnimator animator,
      Animator.AnimatorListener listener) {
    // A null listener is ignored.
    if (listener != null) {
      animator.addListener(listener);
    }
    return animator;
  }
}
