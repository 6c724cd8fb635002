package io.github.obvodor.journeys.engine

/** Internal description of what context the agent is generating a draft over. */
sealed interface DraftScope {
    /** Code changes, optionally since an explicit ref. */
    data class Changes(val since: String? = null) : DraftScope

    /** Free-text description. */
    data class About(val description: String) : DraftScope

    /** Nothing specified. */
    data object Explore : DraftScope
}
