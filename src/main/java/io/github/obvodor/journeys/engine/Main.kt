package io.github.obvodor.journeys.engine

import java.io.File
import kotlin.system.exitProcess

/** Arguments: journeys directory, reports directory, agent command, and optionally one journey's name. */
fun main(args: Array<String>) {
    val config = JourneyConfig(File(args[0]), File(args[1]), args[2])
    // Without a fourth argument every journey runs, and run's result becomes the exit status.
    exitProcess(JourneyLauncher.run(config, args.getOrNull(3)).toInt())
}
