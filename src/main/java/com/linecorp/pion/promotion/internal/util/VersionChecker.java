/*
 * Answers Android API-level questions by comparing Build.VERSION.SDK_INT with a given level. The
 * feature predicates combine those comparisons with fixed version codes. The one shared instance
 * comes from a lazy holder class.
 */
package com.linecorp.pion.promotion.internal.util;

import android.os.Build;

/**
 * A helper class for Android version checking.
 */
public class VersionChecker {

  /**
   * Private, so getInstance is the only way to obtain an instance.
   */
  private VersionChecker() {}

  public static VersionChecker getInstance() {
    // The JVM initializes InstanceHolder once, on its first access, so every call returns the same
    // object.
    return InstanceHolder.instance;
  }

  public boolean isVersionLessThan(int desiredVersion) {
    return Build.VERSION.SDK_INT < desiredVersion;
  }

  public boolean isVersionEqualOrLessThan(int desiredVersion) {
    return Build.VERSION.SDK_INT <= desiredVersion;
  }

  public boolean isVersionGreaterThan(int desiredVersion) {
    return Build.VERSION.SDK_INT > desiredVersion;
  }

  public boolean isVersionEqualOrGreaterThan(int desiredVersion) {
    return Build.VERSION.SDK_INT >= desiredVersion;
  }

  public boolean isVersionEqual(int desiredVersion) {
    return Build.VERSION.SDK_INT == desiredVersion;
  }

  public boolean isHardwareAccelerationSupportVersion() {
    return isVersionEqualOrGreaterThan(Build.VERSION_CODES.JELLY_BEAN);
  }

  public boolean isDisplayCutoutSupportVersion() {
    return isVersionEqualOrGreaterThan(Build.VERSION_CODES.P);
  }

  public boolean isSoftwareAccelerationIssueVersion() {
    return isVersionEqualOrLessThan(Build.VERSION_CODES.LOLLIPOP);
  }

  public boolean isHardwareAccelerationIssueVersion() {
    return isVersionEqualOrLessThan(Build.VERSION_CODES.LOLLIPOP);
  }

  public boolean isHidingNavigationBarSupportVersion() {
    return isVersionEqualOrGreaterThan(Build.VERSION_CODES.KITKAT);
  }

  public boolean canSetOrientationOfOpaqueActivityVersion() {
    // False only when the device runs exactly O. For example, SDK_INT 26 gives false and 27 gives
    // true.
    return !isVersionEqual(Build.VERSION_CODES.O);
  }

  public boolean canUseSoftwareAccelerationVersion() {
    // Requires at least JELLY_BEAN and strictly above LOLLIPOP, so the result is true only for
    // levels above LOLLIPOP. For example, SDK_INT 21 gives false and 22 gives true.
    return isHardwareAccelerationSupportVersion() && !isSoftwareAccelerationIssueVersion();
  }

  /**
   * The third condition tests the same range as the second, so this returns the same result as
   * canUseSoftwareAccelerationVersion.
   */
  public boolean canUseHardwareAccelerationVersion() {
    return isHardwareAccelerationSupportVersion()
        && !isSoftwareAccelerationIssueVersion()
        && !isHardwareAccelerationIssueVersion();
  }

  private static class InstanceHolder {

    private static VersionChecker instance = new VersionChecker();
  }
}
