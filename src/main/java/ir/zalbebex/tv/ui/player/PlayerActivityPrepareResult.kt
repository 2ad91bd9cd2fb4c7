package ir.zalbebex.tv.ui.player

import ir.zalbebex.shared.data.PlaybackPlan

/** Resolve a playable id into its playback plan via the repo. */
private suspend fun PlayerActivity.prepareResult(): PlaybackPlan = repo.prepare(playableId)
