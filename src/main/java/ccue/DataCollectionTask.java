/*
 * Applies a data collection setting to the analytics core's measurement service when run, logs how
 * the new state compares with the earlier and default states, then notifies the core of the
 * change.
 */
package ccue;

public final class DataCollectionTask implements Runnable {

  public final AnalyticsCore analyticsCore;
  public final boolean enabled;

  public DataCollectionTask(AnalyticsCore core, boolean enabled) {
    this.analyticsCore = core;
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    // Read before the set so the later check can compare against the state before this task.
    boolean previous = analyticsCore.measurementService.isDataCollectionEnabled();
    boolean defaults = analyticsCore.measurementService.isDefaultDataCollectionEnabled();
    analyticsCore.measurementService.setDataCollectionEnabled(enabled);
    if (defaults == enabled) {
      analyticsCore.measurementService.getLogger().verbose().log("Default data collection state already set to", enabled);
    }

    // Warns when the state after the set equals the earlier one, or when the resulting state
    // differs from the default.
    if (analyticsCore.measurementService.isDataCollectionEnabled() == previous || analyticsCore.measurementService.isDataCollectionEnabled() != analyticsCore.measurementService.isDefaultDataCollectionEnabled()) {
      analyticsCore.measurementService.getLogger().warning().log("Default data collection is different than actual status", enabled, previous);
    }

    AnalyticsCore.notifyCollectionStateChanged(analyticsCore);
  }
}
