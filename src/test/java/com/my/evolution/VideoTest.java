/*
 * Robolectric tests of MainActivity.playVideo: the VideoDialog it shows, its wake lock, the
 * IOSCallPlayMovieFinished message sent on completion or on back, the immediate finish when
 * launched with false, and the position kept across a pause. The video helper starts playback and
 * takes the VideoView as the first child of the dialog's content view.
 */
package com.my.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
	private static VideoView video(MainActivity activity)
	{
		activity.playVideo("intro.mp4");
		Game.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof VideoDialog && dialog.isShowing());
		// This cast relies on the VideoView being the first view in the dialog's content.
		return (VideoView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theVideoPlaysTheEntryUntilItEndsOrIsCancelled() throws Exception
	{
		MainActivity activity = Game.play();
		VideoView video = video(activity);
		Uri uri = Uri.parse(shadowOf(video).getVideoURIString());
		// The test expects the URI to open through the content resolver and to read back as the
		// text intro.mp4.
		assertEquals("intro.mp4", new String(activity.getContentResolver().openInputStream(uri).readAllBytes(), "UTF-8"));
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Completion sends one message with an empty string; back on the dialog sends a second
		// one.
		assertEquals(Arrays.asList(""), Game.received("IOSCallPlayMovieFinished"));

		video(activity);
		ShadowDialog.getLatestDialog().onBackPressed();
		assertEquals(2, Game.received("IOSCallPlayMovieFinished").size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void withoutThePatchTheVideoEndsAtOnce() throws Exception
	{
		MainActivity activity = Game.launch(false).get();
		activity.setUnityCallbackClassName(Game.ENGINE);
		// With false the dialog is never shown: the finished message is sent at once and the
		// latest dialog is not a VideoDialog.
		activity.playVideo("intro.mp4");

		assertEquals("", Game.last("IOSCallPlayMovieFinished"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof VideoDialog);
	}

	@Test
	public void pauseAndResumeKeepThePosition() throws Exception
	{
		ActivityController<MainActivity> game = Game.launch(true);
		VideoView video = video(game.get());
		video.seekTo(4000);

		game.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		video.seekTo(0); // the player is released while paused
		game.resume();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// The position was set to 0 while paused, yet it must be back at 4000 ms after resume, so
		// the activity itself keeps the position across the pause.
		assertEquals(4000, video.getCurrentPosition());
	}
}
