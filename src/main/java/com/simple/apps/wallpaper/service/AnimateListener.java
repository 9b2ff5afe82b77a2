/*
 * Callbacks for an Animate's start, update and end, each passed the firing instance.
 */
package com.simple.apps.wallpaper.service;

public interface AnimateListener {
  void AnimationEnded(Animate animate);
  
  void AnimationStarted(Animate animate);
  
  void AnimationUpdated(Animate animate);
}
