/*
 * Reports page-view enter and exit events for a fragment to PageViewTracker and supplies the page
 * details the tracker reads. Three opt-in modes decide when an enter is recorded: on resume, on
 * the first resume after visible tracking is enabled, or when the user-visible hint turns true.
 * pvAllowed acts as a latch: recording an enter clears it so repeated triggers do not record
 * again. onPause, or a hint turning false, reopens the latch for the modes that use it. The exit
 * is recorded in onDestroy.
 */
package com.fenlezo.qiaoxuan.common.fragment;

import android.support.v4.app.Fragment;

import unnamed.AppUtils;
import unnamed.PageViewInfo;
import unnamed.PageViewTracker;

public class BaseStatisticFragment extends Fragment implements PageViewInfo {
  private boolean paused;
  private boolean resumeTrackEnabled = false;
  private boolean visibleTrackEnabled = false;
  private boolean hintTrackEnabled = false;
  private boolean pvAllowed = true;
  private String pageId;

  protected boolean visibleToUser;

  public void setResumeTrackEnabled(boolean resumeTrackEnabled) {
    this.resumeTrackEnabled = resumeTrackEnabled;
  }

  public void setVisibleTrackEnabled(boolean visibleTrackEnabled) {
    this.visibleTrackEnabled = visibleTrackEnabled;
  }

  public void setHintTrackEnabled(boolean hintTrackEnabled) {
    this.hintTrackEnabled = hintTrackEnabled;
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
    if ((resumeTrackEnabled || visibleTrackEnabled) && pvAllowed) {
      if (!isHidden()) {
        PageViewTracker.onPageEnter(this);
        pvAllowed = false;
        // Visible tracking is one-shot: once this flag is cleared, later resumes record only if
        // resume tracking is also on.
        visibleTrackEnabled = false;
      }
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
  }

  @Override
  public void setUserVisibleHint(boolean visibleToUser) {
    this.visibleToUser = visibleToUser;
    super.setUserVisibleHint(visibleToUser);
    if (visibleToUser) {
      if (hintTrackEnabled && pvAllowed) {
        PageViewTracker.onPageEnter(this);
        pvAllowed = false;
      }
    } else {
      if (hintTrackEnabled && !pvAllowed) {
        pvAllowed = true;
      }
    }
  }

  @Override
  public void onPause() {
    paused = true;
    super.onPause();
    if ((hintTrackEnabled || resumeTrackEnabled) && !pvAllowed) {
      pvAllowed = true;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    PageViewTracker.onPageExit(this);
    visibleToUser = false;
  }

  @Override
  public String getObjectName() {
    return toString();
  }

  @Override
  public String getPosType() {
    return PageViewTracker.mapClassNameToPosType(getClass().getName());
  }

  @Override
  public String getPageId() {
    // A null or empty pageId is reported as an empty string.
    return AppUtils.isEmptyOrNull(pageId)?"":pageId;
  }

  @Override
  public boolean delayPV() {
    return false;
  }
}
