package ir.zalbebex.shared.data

/** Why a title can't be played yet. */
enum class Gate { SUBSCRIPTION, LOGIN, PURCHASE }
