// Stand-in for florent37's ViewAnimator library (not served here): AnimationListener, the callbacks of
// an animation; only Stop is used.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Stop {
        void onStop();
    }
}
