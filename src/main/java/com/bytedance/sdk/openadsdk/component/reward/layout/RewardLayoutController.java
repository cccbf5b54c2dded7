/*
 * Drives which parts of a reward ad page are shown: the constructor copies the ad model, counts
 * and four UI controllers out of a shared RewardPageContext, and the methods then read live
 * context flags to decide whether playback may continue, push a device-state flag to the bottom
 * bar, and set the bottom bar and end-card visibility. Flags such as isFinished and isClosing are
 * always read from the context, not copied.
 */
package com.bytedance.sdk.openadsdk.component.reward.layout;

import android.view.View;

import com.bytedance.sdk.component.utils.CallbackHandler;
import com.bytedance.sdk.openadsdk.component.reward.manager.BottomBarControl;
import com.bytedance.sdk.openadsdk.component.reward.manager.PageControl;
import com.bytedance.sdk.openadsdk.component.reward.manager.PlayerState;
import com.bytedance.sdk.openadsdk.component.reward.manager.RewardPageContext;
import com.bytedance.sdk.openadsdk.component.reward.view.EndCardMode;
import com.bytedance.sdk.openadsdk.component.reward.view.EndCardView;
import com.bytedance.sdk.openadsdk.core.interaction.listener.AdInteractor;
import com.bytedance.sdk.openadsdk.core.model.AdPlayState;
import com.bytedance.sdk.openadsdk.core.model.AdTypeChecker;
import com.bytedance.sdk.openadsdk.core.model.AdTypeUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;

public class RewardLayoutController {
	protected final PlayerState playerState;
	protected final EndCardView endCardView;
	protected final PageControl pageController;
	protected final BottomBarControl bottomBar;

	protected RewardPageContext context;
	protected AdPlayState adModel;
	protected CallbackHandler loader;
	protected AdInteractor adInteractor;
	protected int videoDuration;
	protected int rewardTimes;

	/**
	 * These fields are copied once, so if the context later points at different objects, this
	 * controller keeps using the old ones.
	 */
	public RewardLayoutController(RewardPageContext context) {
		this.context = context;
		adModel = context.adModel;
		videoDuration = context.videoDuration;
		rewardTimes = context.rewardTimes;

		playerState = context.playerState;
		endCardView = context.endCardView;
		pageController = context.pageControl;
		bottomBar = context.bottomBarControl;
	}

	/**
	 * Returns false whenever the cover is redrawn, even if nothing else blocks. Otherwise it
	 * returns true only when the page is neither finished nor closing and the ad is not a blocking
	 * type.
	 */
	public boolean canContinue(){
		if (AdTypeUtils.needsCoverRefresh(context.adModel) && context.coverVisible.get()) {
			View rewardFullCover = context.endCardView.getRewardFullCover();
			// Toggle the visibility so the cover is laid out and drawn again
			rewardFullCover.setVisibility(View.INVISIBLE);
			rewardFullCover.setVisibility(View.VISIBLE);
			return false;
		}

		return !context.isFinished.get() && !context.isClosing.get() && !AdTypeChecker.isBlockingType(context.adModel);
	}

	protected void refreshRewardState() {
		// deviceStateFlag is only ever set to true here and never cleared, so once set it stays
		// set for later calls.
		if (AdTypeChecker.needsDeviceCheck(context.adModel) && DeviceUtils.getDeviceState() == 0) {
			context.deviceStateFlag = true;
		}

		context.bottomBarControl.applyDeviceState(context.deviceStateFlag);
	}

	public void bindAdAndLoader(AdInteractor interactor, CallbackHandler loader) {
		adInteractor = interactor;
		this.loader = loader;
	}

	public boolean isVideoTypeAd() {
		// An ad counts as video-like if the model says so or its ad mode is 15, 5 or 50.
		return context.adModel.isVideoType() || context.adModel.getAdMode() == 15 || context.adModel.getAdMode() == 5 || context.adModel.getAdMode() == 50;
	}

	public void showEndCard(boolean showEndcard) {
		if(context.isFinished.get()){
			return;
		}
		// Custom layouts keep only the primary bottom-bar item and hide both end-card views,
		// whatever showEndcard is.
		if(adModel != null && adModel.isCustomLayout()){
			bottomBar.setSecondaryShown(false);
			bottomBar.setPrimaryShown(true);
			context.endCardView.setPrimaryVisibility(View.GONE);
			context.endCardView.setSecondaryVisibility(View.GONE);
			return;
		}
		if (!showEndcard) {
			bottomBar.setSecondaryShown(false);
			bottomBar.setPrimaryShown(false);
			bottomBar.setExtraShown(false);
			context.endCardView.setContentVisibility(View.GONE);
		} else {
			bottomBar.setPrimaryShown(context.adModel.shouldShowPrimary());
			if (AdTypeChecker.isBlockingType(context.adModel) || this.isVideoTypeAd()) {
				bottomBar.setSecondaryShown(true);
			}

			// Non-video ads get the default bar and visible content unless this is a
			// FullScreenLayoutController whose model has an alternate layout. Those ads and video
			// ads show the extra item instead.
			if (!this.isVideoTypeAd() && (!(this instanceof FullScreenLayoutController)
					|| !context.adModel.hasAlternateLayout())) {

				bottomBar.showDefault();
				context.endCardView.setContentVisibility(View.VISIBLE);
			} else {
				bottomBar.setExtraShown(true);
			}
		}

		if (showEndcard) {
			// Only STANDARD mode shows the primary and secondary end-card views.
			if (context.endCardMode != EndCardMode.STANDARD) {
				context.endCardView.setPrimaryVisibility(View.GONE);
				context.endCardView.setSecondaryVisibility(View.GONE);
			} else {
				context.endCardView.setPrimaryVisibility(View.VISIBLE);
				context.endCardView.setSecondaryVisibility(View.VISIBLE);
			}
		} else {
			// The primary view keeps its layout space (INVISIBLE), while the secondary view is
			// removed (GONE).
			context.endCardView.setPrimaryVisibility(View.INVISIBLE);
			context.endCardView.setSecondaryVisibility(View.GONE);
		}
	}

}
