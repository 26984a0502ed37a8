package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * A {@link Runnable} that calls {@code CarouselLayoutManager.R1} on the given {@link CarouselLayoutManager}.
 */
public final class CarouselRelayoutTask implements Runnable {

  public final CarouselLayoutManager layoutManager;

  public CarouselRelayoutTask(CarouselLayoutManager layoutManager) {
      this.layoutManager = layoutManager;
  }

  @Override
  public final void run() {
    // Acts on the manager captured at construction, even if the task runs much later.
    CarouselLayoutManager.R1(this.layoutManager);
  }
}
