/*
 * Builds an already finished userflow from a given start and end date and hands it to the
 * manager's persister and tenant manager. Reversed dates only log a warning. With generic
 * userflows turned off, the flow is built and then dropped. When generic userflows are enabled,
 * the flow is persisted with the current userflow rate, and its builder also becomes the tenant
 * manager's pending app load. That pending app load is sent right away only when remote tenant
 * reporting is on. Each run reads the manager's device, settings, persister and tenantManager
 * fields, so those must be set first.
 */
package com.crittercism.internal;

import com.crittercism.internal.Userflow.TrackingMode;
import com.crittercism.internal.Userflow.UserflowState;

import java.util.Date;

/** A task that creates a retroactive userflow object.
 * Retroactive refers to the backdating capability.
 */
public final class RetroactiveUserflowTask implements Runnable {

  private final UserflowManager manager;

  private final String userflowName;

  private final Date startDate;

  private final Date endDate;

  /** A retroactive userflow object constructor.
   * @param in_userflowManager The userflow manager for the task.
   * @param in_name The name of the userflow.
   * @param in_startDate The start time of the userflow.
   * @param in_endDate The end time of the userflow.
   */
  public RetroactiveUserflowTask(UserflowManager in_userflowManager, String in_name, Date in_startDate, Date in_endDate) {
    this.manager = in_userflowManager;
    this.userflowName = in_name;
    this.startDate = in_startDate;
    this.endDate = in_endDate;
  }

  @Override
  public void run() {
    GenericUserFlow.Builder genUserFlowBuilder;
    final long start = startDate.getTime();
    final long end = endDate.getTime();

    // Only a start later than the end is rejected. Equal dates give a zero-length flow.
    if (start - end > 0) {
      genUserFlowBuilder = null;
      CrittercismLog.warn(Issue.NegativeLifecycleUserflowTime.getMessage());
    }
    else {
      Userflow.Builder userflowBuilder = new Userflow.Builder();
      userflowBuilder.name = userflowName;
      userflowBuilder.startTime = start;
      userflowBuilder.value = -1;
      // An unlimited timeout and SIMPLE mode make the duration exactly end minus start, so end()
      // cannot turn the flow into TIMED_OUT.
      userflowBuilder.timeout = Long.MAX_VALUE;
      userflowBuilder.mode = TrackingMode.SIMPLE;
      Userflow userflow = userflowBuilder.build();

      // The flow is fresh and still RUNNING, so this sets ENDED and records end as its end time.
      userflow.end(UserflowState.ENDED, end);

      genUserFlowBuilder = GenericUserFlow.builder()
          .withContext(manager.device).withSettings(manager.settings);
      genUserFlowBuilder.flow = userflow;
    }

    // The builder is null only in the reversed-dates branch above.
    if (genUserFlowBuilder == null) {
      return;
    }

    final boolean genericEnabled = manager.settings.get(Settings.GENERIC_USERFLOWS_ENABLED);
    final boolean tenantRemote = manager.settings.get(Settings.TENANT_REMOTE_ENABLED);
    final float scale = manager.settings.get(Settings.USERFLOW_RATE);

    if (genericEnabled) {
      GenericUserFlow genericFlow = genUserFlowBuilder.build();
      genericFlow.rate = scale;
      manager.persister.add(genericFlow);
      CrittercismLog.publicDebug("persisted: generic userflow: \""
          + genericFlow.name + "\", " + genericFlow.getId());

      CrittercismLog.internalDebug("requesting tenant-only app load");
      // Replaces whatever builder was pending. A previous one is discarded and only logged. The
      // same builder object that was just built for persistence is stored here.
      GenericUserFlow.Builder b = manager.tenantManager.pendingAppLoad.getAndSet(genUserFlowBuilder);
      if (b != null) {
        CrittercismLog.internalDebug("tenant manager unexpectedly found app load userflow was already requested");
      }

      // Without remote tenant reporting, the builder stays pending for the tenant manager to
      // handle later.
      if (tenantRemote) {
        manager.tenantManager.sendAppLoad();
      }
    }
  }
}
